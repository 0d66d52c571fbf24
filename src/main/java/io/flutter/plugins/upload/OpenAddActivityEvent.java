/*
 * EventBus message carrying a file type, posted by SpaceFragment's add button.
 */
package io.flutter.plugins.upload;

class OpenAddActivityEvent {
    private int type;

    public OpenAddActivityEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

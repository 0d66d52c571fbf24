/*
 * Mutable holder of one menu entry: title, icon and hide can change after construction, while type
 * is set only by the constructor.
 */
package io.flutter.plugins.baidu;

/**
 * An entry of the side menu of the cloud phone screens.
 */
public class MenuBean {
    private String title;
    private int icon;
    /**
     * There is no setter, so an entry keeps its type for life.
     */
    private int type;
    private boolean hide;

    public MenuBean(String title, int icon, int type, boolean hide) {
        this.title = title;
        this.icon = icon;
        this.type = type;
        this.hide = hide;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}

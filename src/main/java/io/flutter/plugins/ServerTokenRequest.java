/*
 * Plain data holder for a server token request, carrying a uuid, an online time, a grant-control
 * value and instance codes, all as strings read and written through matching getters and setters
 * with no checks.
 */
package io.flutter.plugins;

public class ServerTokenRequest {
    private String uuid;
    private String onlineTime;
    private String grantControl;
    private String[] instanceCodes;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String[] getInstanceCodes() {
        return instanceCodes;
    }

    /**
     * Keeps the caller's array reference itself, so later changes to that array show through
     * getInstanceCodes.
     */
    public void setInstanceCodes(String[] instanceCodes) {
        this.instanceCodes = instanceCodes;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getGrantControl() {
        return grantControl;
    }

    public void setGrantControl(String grantControl) {
        this.grantControl = grantControl;
    }
}

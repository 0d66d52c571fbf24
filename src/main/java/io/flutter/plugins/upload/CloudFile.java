/*
 * Only status and the two local marks have setters, so everything else stays as parsed, and status
 * is the only server field that can change after parsing.
 */
package io.flutter.plugins.upload;

/**
 * A row of cloudDisk/userFile/page, filled by Gson; selected and showSelected are local marks.
 */
public class CloudFile {
    private String id;
    // 1 = app, 2 = file, 3 = picture
    private int fileType;
    private String imgUrl;
    private String appName;
    // 1 = installed
    private int status;
    private String appStore;
    // in KB
    private long storage;
    private String versionName;
    private boolean selected;
    /**
     * Unless the JSON carries these keys, Gson leaves both marks false on every parsed row.
     */
    private boolean showSelected;

    public String getId() {
        return id;
    }

    public int getFileType() {
        return fileType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAppName() {
        return appName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppStore() {
        return appStore;
    }

    public long getStorage() {
        return storage;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowSelected() {
        return showSelected;
    }

    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
    }
}

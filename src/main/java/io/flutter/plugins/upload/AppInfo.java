/*
 * Name, path, sizes and versions are fixed at construction, while selected, progressSize, state
 * and uploadCancel are changed through setters as the upload runs. Being Serializable lets a whole
 * list go into an Intent, so any field added must be serializable too.
 */
package io.flutter.plugins.upload;

import java.io.Serializable;

/**
 * A file queued for upload (an app package, a file or a picture). It travels between the upload
 * screens as the "apps" extra.
 */
public class AppInfo implements Serializable {
    private String name;
    private String packagePath;
    /**
     * The size as display text. AddPicFragment leaves it empty and gives the byte count in
     * fileSize, taken from File.length().
     */
    private String size;
    private String packageName;
    private boolean selected;
    private long fileSize;
    // upload progress in percent
    private long progressSize;
    private String versionName;
    private String versionCode;
    private String qiNiuToken;
    // 0 = running, 1 = paused
    private int state;
    private boolean uploadCancel;

    /**
     * Arguments follow field order. qiNiuToken, state and uploadCancel are not set here, so they
     * start as null, 0 (running) and false.
     */
    public AppInfo(String name, String packagePath, String size, String packageName, boolean selected, long fileSize, long progressSize, String versionName, String versionCode) {
        this.name = name;
        this.packagePath = packagePath;
        this.size = size;
        this.packageName = packageName;
        this.selected = selected;
        this.fileSize = fileSize;
        this.progressSize = progressSize;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getName() {
        return name;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public String getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getProgressSize() {
        return progressSize;
    }

    public void setProgressSize(long progressSize) {
        this.progressSize = progressSize;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getQiNiuToken() {
        return qiNiuToken;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUploadCancel(boolean uploadCancel) {
        this.uploadCancel = uploadCancel;
    }
}

/*
 * AddPicFragment flips selected in place on each tap and keeps the same object in its selection
 * list, so the flag and list membership have to change together.
 */
package io.flutter.plugins.upload;

import java.io.File;

/**
 * A file or directory row of the pickers, with its selection mark.
 */
public class AddFile {
    private boolean selected;
    private File file;

    public AddFile(boolean selected, File file) {
        this.selected = selected;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

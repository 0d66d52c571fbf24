package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's cancel listener (XPopup is not published to a registry). */
public interface OnCancelListener {
    void onCancel();
}

package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's confirm listener (XPopup is not published to a registry). */
public interface OnConfirmListener {
    void onConfirm();
}

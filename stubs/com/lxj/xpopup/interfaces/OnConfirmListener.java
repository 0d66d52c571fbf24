// Stand-in for XPopup's confirm listener (XPopup is not published to a registry).
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}

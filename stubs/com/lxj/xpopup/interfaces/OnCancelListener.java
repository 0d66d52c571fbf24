// Stand-in for XPopup's cancel listener (XPopup is not published to a registry).
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}

// Stand-in for XPopup's positioned popup (XPopup is not published to a registry): shown at the top.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class PositionPopupView extends BasePopupView {

    public PositionPopupView(Context context) {
        super(context);
    }

    @Override
    protected void place(Window window) {
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }
}

// Stand-in for XPopup's attached and bottom lists (XPopup is not published to a registry): one row per item, under the
// watched view or at the bottom; a tap reports (position, text) and closes the list.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class ListPopupView extends BasePopupView {
    private final View atView;
    private final CharSequence title;
    private final String[] data;
    private final OnSelectListener selectListener;

    public ListPopupView(Context context, View atView, CharSequence title, String[] data, OnSelectListener selectListener) {
        super(context);
        this.atView = atView;
        this.title = title;
        this.data = data;
        this.selectListener = selectListener;
    }

    @Override
    protected void place(Window window) {
        if (atView == null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }
        // The list always opens just below the watched view's left edge, while XPopup's attached
        // popups can open above the view when there is too little space below.
        int[] location = new int[2];
        atView.getLocationOnScreen(location);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1] + atView.getHeight();
        window.setAttributes(params);
    }

    @Override
    protected void onCreate() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (title != null) {
            list.addView(ConfirmPopupView.text(getContext(), title));
        }
        for (int i = 0; i < data.length; i++) {
            int position = i;
            TextView item = ConfirmPopupView.text(getContext(), data[i]);
            item.setOnClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onSelect(position, data[position]);
                }
                dismiss();
            });
            list.addView(item);
        }
        addView(list);
    }
}

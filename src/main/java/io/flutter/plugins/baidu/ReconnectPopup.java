/*
 * A centered dialog asking whether to reconnect. Both buttons dismiss the dialog first and then
 * call the matching SureListener method. The listener is set through setSureListener, which
 * returns the popup so the next call can be chained.
 */
package io.flutter.plugins.baidu;

import android.content.Context;

import com.cccloudphone.android.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

public class ReconnectPopup extends CenterPopupView {
    private boolean flag = false;
    public ReconnectPopup(Context context) {
        super(context);
    }

    public BasePopupView setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
        return this;
    }

    /**
     * Both button handlers call this unchecked, so it must be set before the user can tap either
     * button.
     */
    public SureListener sureListener;
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_sure_reconnect;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.cancelTextView).setOnClickListener(view -> {
            dismiss();
            sureListener.onCancel();
        });
        findViewById(R.id.confirmTextView).setOnClickListener(view -> {
            dismiss();
            sureListener.onSure();
        });
    }
    @Override
    protected int getMaxWidth() {
        return 0;
    }
}

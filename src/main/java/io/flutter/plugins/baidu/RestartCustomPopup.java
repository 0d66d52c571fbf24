/*
 * A centered dialog with cancel and restart buttons. Cancel only dismisses it. Restart dismisses
 * it and then calls the listener supplied to the constructor, so that listener exists before any
 * click can happen.
 */
package io.flutter.plugins.baidu;

import android.content.Context;
import android.widget.TextView;

import com.cccloudphone.android.R;
import com.lxj.xpopup.core.CenterPopupView;

public class RestartCustomPopup extends CenterPopupView {

    OnRestartClickListener onRestartClickListener;
    public RestartCustomPopup(Context context, OnRestartClickListener onRestartClickListener) {
        super(context);
        this.onRestartClickListener = onRestartClickListener;
    }


    public interface OnRestartClickListener {
        void onRestart();
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_restart;
    }






    @Override
    protected void onCreate() {
        super.onCreate();
        TextView cancelButton = findViewById(R.id.cancelButton);
        TextView restartButton = findViewById(R.id.restartButton);

        cancelButton.setOnClickListener(view -> {
            dismiss();
        });
        restartButton.setOnClickListener(view -> {
            dismiss();
            onRestartClickListener.onRestart();
        });
    }

    @Override
    protected int getMaxWidth() {
        // Returns 0 in place of the base class's maximum width, the same as the other centered
        // dialogs here.
        return 0;
    }

}

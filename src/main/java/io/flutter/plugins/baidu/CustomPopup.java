/*
 * A centered dialog with a "don't remind me again" marker and cancel and confirm buttons. The
 * marker starts from the stored remind_flag preference, and each tap on the image flips it and
 * swaps the image between two drawables. Confirming saves the choice, calls the listener and then
 * finishes the topmost activity.
 */
package io.flutter.plugins.baidu;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cccloudphone.android.R;
import com.lxj.xpopup.core.CenterPopupView;

public class CustomPopup extends CenterPopupView {
    private boolean flag = false;
    public CustomPopup(Context context, OnSureClickListener onSureClickListener) {
        super(context);
        this.onSureClickListener = onSureClickListener;
    }

    OnSureClickListener onSureClickListener;

    public interface OnSureClickListener {
        void onSure();
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_dont_remind;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView imageView = findViewById(R.id.dontRemindMeAgainImageView);
        // A missing preference reads as false, so the marker starts unset on the first run.
        flag = SPUtils.getInstance().getBoolean("remind_flag",false);
        imageView.setOnClickListener(view -> {
            flag = !flag;
            imageView.setImageResource(flag ? R.drawable.dot : R.drawable.t);
        });
        findViewById(R.id.cancelTextView).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.confirmTextView).setOnClickListener(view -> {
            // Only true is ever written here, so once saved the preference cannot be turned back
            // to false from this dialog.
            if(flag){
                SPUtils.getInstance().put("remind_flag",true);
            }
            onSureClickListener.onSure();
            // The dialog does not dismiss itself on confirm; it finishes whatever activity is on
            // top after the listener has run.
            ActivityUtils.getTopActivity().finish();
        });
    }
    @Override
    protected int getMaxWidth() {
        return 0;
    }
}

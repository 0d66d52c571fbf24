/*
 * Treats the drawer as open only when its translationX is exactly 0, so a drawer caught
 * mid-animation reads as closed. A tap starts the 500 ms open animation and then calls the
 * setOnclick listener while the drawer is still sliding.
 */
package io.flutter.plugins.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * Floating menu button of the cloud phone screens. A tap slides in the side drawer the screen
 * handed over (kept off-screen at translationX = -screen width) and tells the screen's listener.
 */
public class ProFloatMenuView extends AppCompatTextView {
    private LinearLayout mDrawerLayout;
    private View.OnClickListener mOnClickListener;

    public ProFloatMenuView(Context context) {
        this(context, null);
    }

    public ProFloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This listener is taken for the drawer, so callers pass theirs through setOnclick;
        // calling setOnClickListener would replace this behaviour.
        setOnClickListener(v -> {
            if (mDrawerLayout != null) {
                slideDrawer(0);
            }
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });
    }

    public void setDrawerLayout(LinearLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public void setOnclick(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public boolean isDrawerLayoutIsOpen() {
        return mDrawerLayout != null && mDrawerLayout.getTranslationX() == 0;
    }

    public void closeDrawerLayout() {
        // Slides the drawer fully off the left edge, for example to -1080 on a screen 1080 pixels
        // wide.
        slideDrawer(-ScreenUtils.getScreenWidth());
    }

    // The menu is the screen's drawer, so there is no dialog of its own to dismiss.
    public void dismissMenuDialog() {
    }

    private void slideDrawer(float translationX) {
        // Animates from the current translationX, so a slide interrupted by another one starts
        // from where it stopped.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDrawerLayout, "translationX", translationX);
        animator.setDuration(500);
        animator.start();
    }
}

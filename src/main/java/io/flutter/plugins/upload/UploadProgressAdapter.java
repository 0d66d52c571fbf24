/*
 * Binds each AppInfo to an upload row and turns its state button into a pause and resume toggle.
 * Progress is read as a percentage on a 0 to 100 bar, and its band decides the state text and
 * whether the button shows. Pausing only flags the item as cancelled, while resuming clears the
 * flag and hands the item to the listener set through setOnRestartUploadListener.
 */
package io.flutter.plugins.upload;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class UploadProgressAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

  private OnRestartUploadListener onRestartUploadListener;

  public UploadProgressAdapter(List<AppInfo> data) {
    super(R.layout.item_upload,data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder baseViewHolder,final AppInfo appInfo) {
    try {
      baseViewHolder.setImageDrawable(R.id.ivIcon, AppUtils.getAppIcon(appInfo.getPackageName()));
    } catch (Exception e) {
      // A failed icon lookup is logged and replaced by the system default app icon.
      Log.e("UploadProgressAdapter", "Failed to get app icon for package: " + appInfo.getPackageName(), e);
         baseViewHolder.setImageResource(R.id.ivIcon,android.R.drawable.sym_def_app_icon);
    }
    baseViewHolder.setText(R.id.tvName, appInfo.getName());
    baseViewHolder.setText(R.id.tvTotalSize, "100%");
    baseViewHolder.setText(R.id.tvCurSize, appInfo.getProgressSize()+"%");
    ProgressBar progressBar = baseViewHolder.getView(R.id.progressBar);
    progressBar.setMax(100);
    int progress = (int) appInfo.getProgressSize();
    progressBar.setProgress(progress,true);
    // 0 hides the button as waiting, 1 to 99 shows it as uploading, and 100 or more hides it as
    // succeeded.
    if (progress == 0) {
      baseViewHolder.setGone(R.id.rlStateClick,true);
      baseViewHolder.setText(R.id.tvCurState,"等待上傳");
    } else if (progress < 100) {
      baseViewHolder.setGone(R.id.rlStateClick,false);
      baseViewHolder.setText(R.id.tvCurState,"正在上傳");
    } else {
      baseViewHolder.setGone(R.id.rlStateClick,true);
      baseViewHolder.setText(R.id.tvCurState,"上傳成功");
    }

    // A missing token hides the button in every band.
    if (appInfo.getQiNiuToken() == null) {
      baseViewHolder.setGone(R.id.rlStateClick,true);
    }
    baseViewHolder.setText(R.id.tvState,appInfo.getState() == 0 ? "暫停":"開始");
    baseViewHolder.getView(R.id.rlStateClick).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Acting only on ACTION_DOWN makes one tap toggle once, not again on move or up events.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (appInfo.getState() == 0) {
            //暂停
            appInfo.setState(1);
            //取消上传
            appInfo.setUploadCancel(true);
          } else {
            //开始
            appInfo.setState(0);
            appInfo.setUploadCancel(false);
            // A listener must be set before a paused row is tapped.
            onRestartUploadListener.onRestart(appInfo);
          }
          // Redrawing the list flips the button label to match the new state.
          notifyDataSetChanged();
        }
        // Returning true consumes every touch on the button.
        return true;
      }
    });
  }

  public void setOnRestartUploadListener(OnRestartUploadListener onRestartUploadListener) {
    this.onRestartUploadListener = onRestartUploadListener;
  }

  interface OnRestartUploadListener {
    void onRestart(AppInfo appInfo);
  }
}

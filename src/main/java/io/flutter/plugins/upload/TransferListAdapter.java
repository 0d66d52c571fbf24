/*
 * Binds each AppInfo to an upload row that shows an icon, the name, a percentage progress bar and
 * a state label. The icon comes from the installed app, or else from the file itself when its path
 * is an image; otherwise a generic file block is shown. updateProgress writes a new percentage
 * into the backing list and rebinds that one row, and convert then redraws the bar and state text
 * from the stored value.
 */
package io.flutter.plugins.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TransferListAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

  private Context context;
  private UploadProgressAdapter.OnRestartUploadListener onRestartUploadListener;

  public TransferListAdapter(List<AppInfo> data, Context context) {
    super(R.layout.item_upload,data);
    this.context = context;
  }

  @Override
  protected void convert(@NonNull BaseViewHolder baseViewHolder, AppInfo appInfo) {
    // A lookup that throws is swallowed, which leaves appIcon null so the image-path and
    // file-block branches decide instead.
    Drawable appIcon = null;
    try {
      appIcon = AppUtils.getAppIcon(appInfo.getPackageName());
    } catch (Exception e) {
    }

    if (appIcon != null) {
      // rlFile and ivIcon are set as a pair in every branch, so a recycled row never shows both or
      // neither.
      baseViewHolder.setGone(R.id.rlFile, true);
      baseViewHolder.setGone(R.id.ivIcon, false);
      baseViewHolder.setImageDrawable(R.id.ivIcon, appIcon);
    } else if (ImageUtils.isImage(appInfo.getPackagePath())) {
      baseViewHolder.setGone(R.id.rlFile, true);
      baseViewHolder.setGone(R.id.ivIcon, false);
      Glide.with(baseViewHolder.getView(R.id.ivIcon)).load(appInfo.getPackagePath()).into(((ImageView)baseViewHolder.getView(R.id.ivIcon)));
    } else {
      baseViewHolder.setGone(R.id.rlFile, false);
      baseViewHolder.setGone(R.id.ivIcon, true);
    }
    baseViewHolder.setText(R.id.tvName, appInfo.getName());
    baseViewHolder.setText(R.id.tvTotalSize, "100%");
    baseViewHolder.setText(R.id.tvCurSize, appInfo.getProgressSize()+"%");
    ProgressBar progressBar = baseViewHolder.getView(R.id.progressBar);
    // The range is fixed at 100, so the stored progress reads as a percentage: 42 fills 42 of 100
    // steps and tvCurSize shows "42%".
    progressBar.setMax(100);
    int progress = (int) appInfo.getProgressSize();
    progressBar.setProgress(progress,true);
    // Three bands: 0 hides the state button and shows waiting, 1 to 99 shows it with uploading,
    // and 100 or more hides it with success. A negative value also lands in the middle band.
    if (progress == 0)
    {
      baseViewHolder.setGone(R.id.rlStateClick,true);
      baseViewHolder.setText(R.id.tvCurState, context.getString(R.string.Waiting, "等待上傳"));
    } else if (progress < 100) {
      baseViewHolder.setGone(R.id.rlStateClick,false);
      baseViewHolder.setText(R.id.tvCurState, context.getString(R.string.Uploading, "正在上傳"));
    } else {
      baseViewHolder.setGone(R.id.rlStateClick,true);
      baseViewHolder.setText(R.id.tvCurState, context.getString(R.string.Upload_success, "上傳成功"));
    }

    // Without a token the state button stays hidden, whatever the progress band chose.
    if (appInfo.getQiNiuToken() == null) {
      baseViewHolder.setGone(R.id.rlStateClick,true);
    }
    // A state of 0 labels the button with the pause text, and any other value with the start text.
    baseViewHolder.setText(R.id.tvState, appInfo.getState() == 0 ? context.getString(R.string.Pause, "暫停")
      : context.getString(R.string.Start, "開始"));
    // Consume touches on the state button without acting on them
    baseViewHolder.getView(R.id.rlStateClick).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
  }

  /**
   * position must index an existing item of getData(); only that row is rebound.
   */
  public void updateProgress(int position, int progress) {
    AppInfo appInfo = getData().get(position);
    appInfo.setProgressSize(progress);
    notifyItemChanged(position);
  }

  public void setOnRestartUploadListener(UploadProgressAdapter.OnRestartUploadListener onRestartUploadListener) {
    this.onRestartUploadListener = onRestartUploadListener;
  }

  interface OnRestartUploadListener {
    void onRestart(AppInfo appInfo);
  }
}

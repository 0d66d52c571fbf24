/*
 * Binds each scanned app to a grid cell showing its name, size text, icon and a ticked or unticked
 * image; the image follows isSelected, which UploadActivity toggles on tap.
 */
package io.flutter.plugins.upload;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class UploadAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

  public UploadAdapter(List<AppInfo> data) {
    super(R.layout.item_apk,data);
  }

  @Override
  protected void convert(@NonNull BaseViewHolder baseViewHolder, AppInfo appInfo) {
    baseViewHolder.setImageResource(R.id.ivSelect, appInfo.isSelected() ? R.drawable.gou : R.drawable.t);
    try {
      // When the icon lookup throws, the system default app icon is shown instead.
      baseViewHolder.setImageDrawable(R.id.ivIcon, AppUtils.getAppIcon(appInfo.getPackageName()));
    } catch (Exception e) {
      baseViewHolder.setImageResource(R.id.ivIcon,android.R.drawable.sym_def_app_icon);
    }
    baseViewHolder.setText(R.id.tvName, appInfo.getName());
    baseViewHolder.setText(R.id.tvSize, appInfo.getSize());
  }
}

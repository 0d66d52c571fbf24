/*
 * Renders each CloudFile as a list row and sends the file to the user's devices when its install
 * or push button is tapped. Every bind chooses the visible widgets from the file type and from the
 * item's selection-mode flag. A tap fans out into one POST per entry in the comma-separated codes
 * string, and all requests share the token given at construction. Each reply is handled on its
 * own: 200 shows a per-type message and may mark the file installed, 401 starts the logout
 * sequence, and any other code shows an error. Checkbox taps call SelectedListener so the host can
 * refresh its selected count.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CloudFileAdapter extends BaseQuickAdapter<CloudFile, BaseViewHolder> {
    /**
     * Called from the checkbox click without a null check, so setSelectedListener must run before
     * any row can be put into selection mode.
     */
    private SelectedListener selectedListener;
    private static final String TAG = "CloudFileAdapter";
    /**
     * Comma-separated device codes, and each part gets its own push request. An empty string still
     * splits into one empty code, so one request is sent.
     */
    private String codes;
    /**
     * Sent unchanged as the Authorization header on every push.
     */
    private String token;
    private Context mContext;

    public CloudFileAdapter(List<CloudFile> data, String codes, String token, Context mContext) {
        super(R.layout.item_cloud_file, data);
        this.codes = codes;
        this.token = token;
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder holder, CloudFile cloudFile) {

        // Only types 1 and 3 load an icon from imgUrl. Type 2 hides ivIcon further down, so a
        // recycled row's old image never shows for it.
        if (cloudFile.getFileType() == 1 || cloudFile.getFileType() == 3) {
            Glide.with(holder.getView(R.id.ivIcon)).load(cloudFile.getImgUrl()).into((ImageView) holder.getView(R.id.ivIcon));
        }
        holder.setText(R.id.tvName, cloudFile.getAppName());
        // A status of 1 means the file is already installed. It sets the label and, on the next
        // line, disables the install area so it cannot send a second push.
        holder.setText(R.id.tvInstall, cloudFile.getStatus() == 1 ? mContext.getString(R.string.Installed, "已安裝") : mContext.getString(R.string.Install, "安裝"));

        holder.setEnabled(R.id.rlInstall, cloudFile.getStatus() != 1);

        //管理模式下
        if (cloudFile.isShowSelected()) {
            // setGone(id, false) shows a view. In selection mode only the checkbox is visible and
            // both action buttons are hidden, so no push can start while picking items.
            holder.setGone(R.id.ivSelect, false);
            holder.setGone(R.id.rlInstall, true);
            holder.setGone(R.id.rlPush, true);
            holder.setImageResource(R.id.ivSelect, cloudFile.isSelected() ? R.drawable.gou : R.drawable.t);
        } else {
            //非管理模式下
            holder.setGone(R.id.ivSelect, true);
            // Outside selection mode, type 1 gets the install button and every other type gets the
            // push button. Both buttons call push with the same arguments.
            if (cloudFile.getFileType() == 1) {
                //安装包
                holder.setGone(R.id.rlInstall, false);
                holder.setGone(R.id.rlPush, true);
            } else {
                holder.setGone(R.id.rlInstall, true);
                holder.setGone(R.id.rlPush, false);
            }
        }

        if (cloudFile.getFileType() == 1) {
            //安装包
            holder.setGone(R.id.rlFile, true);
            holder.setGone(R.id.ivIcon, false);
            holder.setText(R.id.tvPackageName, cloudFile.getAppStore());
            // The size is integer-divided by 1024. For example, a storage of 20480 with
            // versionName 1.2 shows "20MB ｜ 1.2", and 2047 shows "1MB".
            holder.setText(R.id.tvSize, cloudFile.getStorage() / 1024L + "MB ｜ " + cloudFile.getVersionName());
            holder.setVisible(R.id.tvPackageName,true);
        } else {
            holder.setVisible(R.id.tvPackageName,false);
            holder.setText(R.id.tvSize, cloudFile.getStorage() / 1024L + "MB");
            // Type 2 shows the generic file block instead of an icon. Other non-package types keep
            // the icon loaded above.
            if (cloudFile.getFileType() == 2) {
                //文件
                holder.setGone(R.id.rlFile, false);
                holder.setGone(R.id.ivIcon, true);
            } else {
                holder.setGone(R.id.rlFile, true);
                holder.setGone(R.id.ivIcon, false);
            }
        }


        // Listeners are set again on every bind and capture the current cloudFile, so a recycled
        // row acts on its new item. notifyDataSetChanged redraws the checkbox image.
        holder.getView(R.id.ivSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudFile.setSelected(!cloudFile.isSelected());
                notifyDataSetChanged();
                selectedListener.onSelected();
            }
        });

        holder.getView(R.id.rlPush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One request is sent per device code. Replies arrive independently, so with three
                // codes the user can see up to three toasts.
                String[] deviceCodes = codes.split(",");
                for (int i = 0; i < deviceCodes.length; i++) {
                    push(cloudFile, deviceCodes[i]);
                }
            }
        });


        // Same fan-out as the push button. This area is disabled while status is 1, so installed
        // packages cannot trigger it.
        holder.getView(R.id.rlInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] deviceCodes = codes.split(",");
                for (int i = 0; i < deviceCodes.length; i++) {
                    push(cloudFile, deviceCodes[i]);
                }
            }
        });
    }

    /**
     * Posts the file id and one device code as a JSON body, with the token and current language
     * code as headers. The reply then decides the toast and any local status change.
     */
    private void push(CloudFile cloudFile, String deviceCode) {
        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/filePush");
        requestParams.addBodyParameter("id", cloudFile.getId());
        requestParams.addBodyParameter("bdyCode", deviceCode);
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        requestParams.setAsJsonContent(true);
        Log.e(TAG, "cloudDisk/filePush requestParams:" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, and the user gets no toast.
                Log.e("kkk", "" + ex.getLocalizedMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.e(TAG, "cloudDisk/filePush:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // If the reply has no numeric code, getInt throws a JSONException, which is
                    // caught at the end. The request then ends silently.
                    int code = jsonObject.getInt("code");
                    // 401 means the session is over: Flutter is told to log out, every screen
                    // except MainActivity is closed unless a cloud phone screen is running, and
                    // LogoutMessage is posted. requireNonNull throws if the logout channel is not set.
                    if (code == 401) {
                        Objects.requireNonNull(MainActivity.Companion.getLogoutMethodChannel()).invokeMethod("logout", result);
                        List<Activity> activities = ActivityUtils.getActivityList();
                        if (!ActivityUtils.isActivityExistsInStack(BaiduCloudPhoneActivity.class) && !ActivityUtils.isActivityExistsInStack(HWCloudPhoneActivity.class) && !ActivityUtils.isActivityExistsInStack(ZjCloudPhoneActivity.class)) {
                            for (int i = 0; i < activities.size(); i++) {
                                if (! (activities.get(i) instanceof MainActivity)) {
                                    activities.get(i).finish();
                                }
                            }
                        }
                        EventBus.getDefault().post(new LogoutMessage());
                    } else if (jsonObject.getInt("code") == 200) {
                        // On success, types 2 and 3 only show a message. Any other type, in
                        // practice the type 1 package, is marked as status 1 locally, which
                        // relabels it and disables its button before the device reports anything.
                        if (cloudFile.getFileType() == 2) {
                            // The default toast maker is centred right before each toast is shown.
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong(mContext.getString(R.string.The_operation_was_successful_Download));
                        }else if (cloudFile.getFileType() == 3) {
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong(mContext.getString(R.string.The_operation_was_successful_DCIM));
                        } else {
                            cloudFile.setStatus(1);
                            notifyDataSetChanged();
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong(mContext.getString(R.string.Installing));
                        }
                    } else {
                        // For types 2 and 3, every failure code shows the fixed "already exists"
                        // text and ignores the server message. For other types, the server's msg
                        // is shown.
                        if (cloudFile.getFileType() == 2 || cloudFile.getFileType() == 3) {
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong(mContext.getString(R.string.The_file_already_exists));
                        } else {
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply is only printed, and the UI stays unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Fired once after each checkbox toggle, after the adapter has been told to redraw.
     */
    interface SelectedListener {
        void onSelected();
    }
}

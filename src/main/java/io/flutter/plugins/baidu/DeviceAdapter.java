/*
 * A list adapter for Device rows that keeps its own copy of the full list and displays a subset
 * filtered by name. filter builds a fresh list and hands it to setNewData, and updateOriginalData
 * replaces the copy and shows everything again. convert binds the icon, name and code, an
 * authorization badge chosen from authType and isAuthorizedOperate, and a preview badge for the
 * row whose code equals selectId.
 */
package io.flutter.plugins.baidu;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {
    /**
     * convert reads this at bind time, so a new value shows only on rows bound after it is
     * changed.
     */
    public String selectId;
    private List<Device> originalData;

    public DeviceAdapter(List<Device> data, String selectId) {
        super(R.layout.item_device, data);
        this.selectId = selectId;
        // The copy keeps the filter source apart from the list the adapter displays; null becomes
        // an empty list.
        this.originalData = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public void updateOriginalData(List<Device> newData) {
        this.originalData = newData == null ? new ArrayList<>() : new ArrayList<>(newData);
        // An empty query resets the display to the full new list.
        filter("");
    }

    public void filter(String query) {
        List<Device> result = new ArrayList<>();
        // A null or blank query shows everything. Otherwise the match is a trimmed,
        // case-insensitive substring test on the name, and null names never match. For example, "
        // PH " becomes "ph" and matches "CloudPhone01".
        if (query == null || query.trim().isEmpty()) {
            result.addAll(originalData);
        } else {
            String lower = query.trim().toLowerCase();
            for (Device d : originalData) {
                String name = d.getName();
                if (name != null && name.toLowerCase().contains(lower)) {
                    result.add(d);
                }
            }
        }
        // A new list is passed each time, so the display never shares a backing list with
        // originalData.
        setNewData(result);
    }

    @Override
    protected void convert(BaseViewHolder helper, Device item) {
        Glide.with(getContext()).load(item.getIcon()).into((ImageView) helper.getView(R.id.ivIcon));
        helper.setText(R.id.tvName, item.getName());
        helper.setText(R.id.tvDeviceId, "ID:" + item.getCode());

        //隐藏授权信息
        helper.setGone(R.id.llAuth, true);
        helper.setGone(R.id.ivTriangle, true);
        helper.setBackgroundResource(R.id.llAuth, R.drawable.bg_device_auth_transparent);

        if (item.getAuthType() == 1) {
            helper.setText(R.id.tvAuth, getContext().getString(R.string.Auth, "已授权"));
            helper.setTextColor(R.id.tvAuth, Color.parseColor("#007AFF"));
            helper.setBackgroundResource(R.id.dot, R.drawable.bg_device_auth_dot);
            helper.setGone(R.id.llAuth, false);
        } else if (item.getAuthType() == 2) {
            // An isAuthorizedOperate of 0 gives the view-only label; any other value gives the
            // control label.
            if (item.getIsAuthorizedOperate() == 0) {
                helper.setText(R.id.tvAuth, getContext().getString(R.string.Visible, "可查看"));
                helper.setTextColor(R.id.tvAuth, Color.parseColor("#00BE32"));
                helper.setBackgroundResource(R.id.dot, R.drawable.bg_device_view_dot);
                helper.setGone(R.id.llAuth, false);
            } else {
                helper.setText(R.id.tvAuth, getContext().getString(R.string.Controlled, "可控制"));
                helper.setTextColor(R.id.tvAuth, Color.parseColor("#FF5116"));
                helper.setBackgroundResource(R.id.dot, R.drawable.bg_device_ctrl_dot);
                helper.setGone(R.id.llAuth, false);
            }
        }

        //选中的设备显示预览状态，其余隐藏
        if (item.getCode().equals(selectId)) {
            helper.setGone(R.id.ivTriangle, false);
            helper.setText(R.id.tvStatus, getContext().getString(R.string.Running, "预览中"));
            helper.setTextColor(R.id.tvStatus, Color.parseColor("#ffffff"));
            helper.setBackgroundResource(R.id.llStatus, R.drawable.bg_device_auth_green);
            helper.setGone(R.id.llStatus, false);
        } else {
            helper.setGone(R.id.llStatus, true);
        }
    }
}

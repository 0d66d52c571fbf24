/*
 * Shows one category of the user's cloud-disk files and supports picking several of them for
 * deletion. After its views exist, getFileList fetches the list over GET and refills mData, which
 * backs the CloudFileAdapter. A type of 0 sends no fileType filter. showRemove() switches
 * selection mode on and off. In that mode, row taps, checkbox taps and the select-all icon flip
 * item flags, and showSelectedCount rewrites the counter. removeFile posts the selected ids and,
 * on success, only posts MyMessage on EventBus. Type, token and codes live in the arguments bundle
 * and are read in onCreate, before any view or request uses them. A 401 from any request starts
 * the logout sequence.
 */
package io.flutter.plugins.upload;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cccloudphone.android.R;
import com.chuanchuanyun.android.jsq_project.Config;
import com.chuanchuanyun.android.jsq_project.MainActivity;
import com.google.gson.reflect.TypeToken;

import io.flutter.plugins.baidu.BaiduCloudPhoneActivity;
import io.flutter.plugins.huawei.HWCloudPhoneActivity;
import io.flutter.plugins.util.IntlUtil;
import io.flutter.plugins.zijie.ZjCloudPhoneActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SpaceFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private CloudFileAdapter adapter;
    /**
     * The same list object is handed to the adapter. Fetches clear and refill it in place and then
     * call notifyDataSetChanged instead of replacing it.
     */
    private List<CloudFile> mData = new ArrayList<>();
    /**
     * A value of 0 means no fileType parameter is sent, so the server's unfiltered list is shown.
     */
    private int type;
    private LinearLayout mLLDelete;
    /**
     * True in selection mode. Row taps only toggle selection while this is set.
     */
    private boolean showRemove;
    private TextView mTvSelectAll;
    private ImageView ivSelectAll;
    /**
     * Follows only the select-all icon. Toggling single items does not change it, so the icon can
     * disagree with the actual selection.
     */
    private boolean selectAll = false;
    private String token;
    private String codes;
    private LinearLayout mLLNoFile;

    /**
     * The system recreates the fragment with this constructor and its arguments.
     */
    public SpaceFragment() {
    }

    /**
     * The values go into the arguments bundle rather than fields, so they survive when the system
     * rebuilds the fragment through the empty constructor. onCreate copies them back.
     */
    public SpaceFragment(int type, String token, String codes) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("token", token);
        args.putString("codes", codes);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was created directly with
        // the empty constructor and no bundle was set.
        type = requireArguments().getInt("type");
        token = requireArguments().getString("token");
        codes = requireArguments().getString("codes");
    }

    /**
     * Uses mLLDelete and ivSelectAll, so it is only valid after onViewCreated. It leaves selection
     * mode, resets the select-all icon and fetches the list again.
     */
    public void refreshState() {
        showRemove = false;
        selectAll = false;
        mLLDelete.setVisibility(View.GONE);
        ivSelectAll.setImageResource(R.drawable.t);
        getFileList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_space, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        adapter = new CloudFileAdapter(mData, codes, token,getContext());
        // Lets the adapter's checkbox taps refresh the counter text.
        adapter.setSelectedListener(() -> showSelectedCount());
        // Outside selection mode, row taps do nothing. Inside it, a tap flips the same flag as the
        // checkbox and then recounts.
        adapter.setOnItemClickListener((adapter, itemView, position) -> {
            if (showRemove) {
                CloudFile cloudFile = (CloudFile) adapter.getData().get(position);
                cloudFile.setSelected(!cloudFile.isSelected());
                adapter.notifyDataSetChanged();
                showSelectedCount();
            }
        });
        mRecyclerView.setAdapter(adapter);
        mLLDelete = view.findViewById(R.id.llDelete);
        mTvSelectAll = view.findViewById(R.id.tvSelectAll);
        ivSelectAll = view.findViewById(R.id.ivSelectAll);
        ivSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the new state to every item. With three items, turning it on shows a
                // count of 3, and turning it off shows 0.
                selectAll = !selectAll;
                ivSelectAll.setImageResource(selectAll ? R.drawable.gou : R.drawable.t);
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setSelected(selectAll);
                }
                adapter.notifyDataSetChanged();
                showSelectedCount();
            }
        });
        view.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFile();
            }
        });
        mLLNoFile = view.findViewById(R.id.llNoFile);
        view.findViewById(R.id.btn2Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment's type along so the receiver knows which category to add
                // to.
                EventBus.getDefault().post(new OpenAddActivityEvent(type));
            }
        });
        // The first fetch waits until the adapter and views exist, because the reply handler
        // touches mRecyclerView, mLLNoFile and the adapter.
        getFileList();
    }

    /**
     * Gathers the ids of the selected items and sends nothing when none are selected. The list is
     * not changed locally; a success only posts MyMessage.
     */
    private void removeFile() {
        List<CloudFile> data = adapter.getData();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CloudFile cloudFile = data.get(i);
            if (cloudFile.isSelected()) {
                ids.add(cloudFile.getId());
            }
        }
        if (ids.size() > 0) {
            RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/remove");
            requestParams.addHeader("Authorization", token);
            requestParams.addHeader("language", IntlUtil.getLanguageCode());
            // GsonUtils turns the id list into a JSON array, for example ids 12 and 15 become
            // ["12","15"], and that array is the whole request body.
            requestParams.setBodyContent(GsonUtils.toJson(ids));
            requestParams.setAsJsonContent(true);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged, and the selection stays as it was.
                    Log.e("kkk", "" + ex.getLocalizedMessage());
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Same logout sequence as in the adapter: notify Flutter, close every
                        // screen but MainActivity unless a cloud phone screen runs, then post LogoutMessage.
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
                            // The local list is left as it is, so any reload depends on whoever
                            // handles MyMessage.
                            EventBus.getDefault().post(new MyMessage());
                        } else {
                            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0);
                            ToastUtils.showLong(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the file list with the token and language headers. On 200, it parses the data field
     * into CloudFile objects and swaps either the list or the empty placeholder into view. Errors
     * and cancellations leave the current list in place.
     */
    private void getFileList() {
        RequestParams requestParams = new RequestParams(Config.HOST + "cloudDisk/userFile/page");
        requestParams.addHeader("Authorization", token);
        requestParams.addHeader("language", IntlUtil.getLanguageCode());
        // For example, type 2 adds fileType=2 to the query, while type 0 adds nothing.
        if (type != 0)
            requestParams.addParameter("fileType", type);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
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
                    } else {
                        code = jsonObject.getInt("code");
                        if (code == 200) {
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds CloudFile objects rather than maps.
                            Type listType = new TypeToken<List<CloudFile>>() {
                            }.getType();
                            // If data is missing, getString throws a JSONException, which is
                            // caught below and leaves the list unchanged.
                            List<CloudFile> datas = GsonUtils.fromJson(jsonObject.getString("data"), listType);
                            if (datas.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mLLNoFile.setVisibility(View.GONE);
                                // Clearing first makes the server's list replace the old items
                                // rather than add to them.
                                mData.clear();
                                mData.addAll(datas);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty result also clears mData, so old rows disappear when
                                // the placeholder shows.
                                mRecyclerView.setVisibility(View.GONE);
                                mLLNoFile.setVisibility(View.VISIBLE);
                                mData.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else if (code == 401) {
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
                        } else {
                            // Any code other than 200 or 401 shows the server's msg text.
                            ToastUtils.showLong(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 按照原List指定顺序去掉重复数据
     */
    private List removeDuplicateWithOrder(List list) {
        // HashSet.add returns false for an element already seen, so only the first copy of each is
        // kept by equals and hashCode. For example, [a, b, a, c] becomes [a, b, c].
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Each call flips the mode and sets showSelected on every item, so the adapter swaps the
     * action buttons for checkboxes. Selection flags are not cleared when leaving, so earlier
     * picks reappear on re-entry. The count is refreshed only when entering.
     */
    public void showRemove() {
        showRemove = !showRemove;
        if (showRemove) {
            showSelectedCount();
        }
        mLLDelete.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setShowSelected(showRemove);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts the items whose selected flag is set and writes the label followed by the count, for
     * example two picks end in （2）. Fragment.getString needs the fragment to be attached to a
     * context.
     */
    private void showSelectedCount() {
        List<CloudFile> selectList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            CloudFile cloudFile = mData.get(i);
            if (cloudFile.isSelected()) {
                selectList.add(cloudFile);
            }
        }
        mTvSelectAll.setText(getString(R.string.Select_All, "全選") + "（" + selectList.size() + "）");
    }

}

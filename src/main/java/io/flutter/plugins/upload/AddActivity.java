/*
 * Hosts the upload picker screen, where three tabbed fragments for apps, files and pictures share
 * the token taken from the launching intent, and a MagicIndicator tab strip is bound to the
 * ViewPager so taps and swipes stay in step. onCreate registers with EventBus, wires the back and
 * transfer-list buttons, builds the pages and tabs, then asks for media read permissions chosen by
 * SDK level. The activity closes itself when the string event "closeAddActivity" arrives on the
 * main thread. It unregisters from EventBus in onDestroy, so it only receives events between
 * create and destroy.
 */
package io.flutter.plugins.upload;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.cccloudphone.android.R;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddActivity extends AppCompatActivity {

    BasePopupView popupView;
    /**
     * Tab titles, whose order must match the fragment list built in onCreate, because tapping
     * title i selects page i.
     */
    List<String> mTitleDataList = new ArrayList<>();
    ViewPager mViewPager;
    /**
     * Registered in onCreate, before requestPermission launches it at the end of that method.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        // Pairs with the unregister call in onDestroy; onMessageEvent receives posts only between
        // the two.
        EventBus.getDefault().register(this);
        // getExtras() is used without a null check, so the launching intent must carry extras
        // containing a token string.
        String token = getIntent().getExtras().getString("token");
        // Apps chosen before this screen opened. This may be null, in which case
        // AddApplicationFragment starts with an empty list and opens the APK picker.
        List<AppInfo> appInfoList = (List<AppInfo>) getIntent().getSerializableExtra("selectedApks");

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.llTransfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same extras, so the transfer list receives the token this screen
                // was given.
                ActivityUtils.startActivity(getIntent().getExtras(), TransferListActivity.class);
            }
        });

        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), grantResults -> {
            for (Map.Entry<String, Boolean> entry : grantResults.entrySet()) {
                String permission = entry.getKey();
                boolean isPermissionGranted = entry.getValue();
            }
        });

        mViewPager = findViewById(R.id.viewPager);

        // Indexes 0, 1 and 2 pair with the application, file and picture fragments added below, in
        // the same order.
        mTitleDataList.add("App");
        mTitleDataList.add("檔案");
        mTitleDataList.add("圖片");

        List<Fragment> list = new ArrayList<>();
        // Only the application page receives the preselected apps; all three pages receive the
        // token.
        list.add(new AddApplicationFragment(token, appInfoList));
        list.add(new AddFileFragment(token));
        list.add(new AddPicFragment(token));

        // 使用Activity的getSupportFragmentManager来获取fragmentManager
        MyFragmentPagerAdapter myFragmentPagerAdapter =  new MyFragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, list);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state, while the other pages stay started.
        mViewPager.setAdapter(myFragmentPagerAdapter);
        // ViewPager keeps pages within this distance of the current one, and with three pages the
        // farthest is two away. Every fragment therefore stays alive, and switching tabs does not
        // rebuild views or drop selections.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当选择页面发生变化时，你可以在这里处理逻辑
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 当页面滚动状态发生变化时，你可以在这里处理逻辑
            }
        });

        MagicIndicator magicIndicator = findViewById(R.id.magicIndicator);
        CommonNavigator commonNavigator = new CommonNavigator(AddActivity.this);
        commonNavigator.setAdjustMode(true); //是否自适应模式
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The navigator asks for one title view per entry, so index in getTitleView runs
                // from 0 to size minus 1.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Both callbacks reset the text size to 14, so selected and unselected tabs keep
                // the same size and differ only in colour.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context) {
                    //选中
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        setTextSize(14);
                        setTextColor(Color.parseColor("#01BEBE"));
                    }

                    //未选中
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        setTextSize(14);
                        setTextColor(Color.parseColor("#333333"));
                    }
                };
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final and captured per title view, so each tab jumps to its own
                        // page, and the bound indicator then follows the pager.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // MODE_EXACTLY draws the line at the fixed 25dp width set below rather than at the
                // title's width.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                //设置显示模式为：exactly  wrap_content  match_parent
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                //设置小圆角的大小
                linePagerIndicator.setRoundRadius(ConvertUtils.dp2px(2));
                //设置线段颜色（只设置一个颜色时，选中的颜色会和非选中的颜色一样，所以只能通过选中文字颜色改变）
                linePagerIndicator.setColors(Color.parseColor("#01BEBE"));
                //设置线段的高度
                linePagerIndicator.setLineHeight(ConvertUtils.dp2px(3));
                //设置线宽
                linePagerIndicator.setLineWidth(ConvertUtils.dp2px(25));
                return linePagerIndicator;

            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // bind forwards the ViewPager's scroll and selection callbacks to the indicator, so
        // swiping moves the underline and recolours the titles.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        // Runs only after the pages and tabs exist; the answer goes to the launcher registered
        // earlier in onCreate.
        requestPermission();
    }

    private void requestPermission() {

        // API 34 and above also requests READ_MEDIA_VISUAL_USER_SELECTED, API 33 requests only the
        // image and video permissions, and any lower level requests READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 34) {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            });

        } else if (Build.VERSION.SDK_INT == 33) {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
            });
        } else {
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }

    }


    /**
     * Receives every String posted to the default EventBus. ThreadMode.MAIN makes finish() run on
     * the main thread, and any string other than "closeAddActivity" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {

        if ("closeAddActivity".equals(message)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so a destroyed activity is no longer delivered
        // events.
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Binds each MenuBean to an item_menu row, putting its title in the text view and its icon
 * resource id in the image view. All list handling comes from BaseQuickAdapter.
 */
package io.flutter.plugins.baidu;

import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MenuAdapter extends BaseQuickAdapter<MenuBean, BaseViewHolder> {
    public MenuAdapter(List<MenuBean> data) {
        super(R.layout.item_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuBean item) {
        helper.setText(R.id.textView, item.getTitle());
        helper.setImageResource(R.id.imageView, item.getIcon());
    }
}

/*
 * Binds AddFile items to picture rows: the selected flag picks one of two marker drawables, and
 * Glide loads a thumbnail from the file's absolute path.
 */
package io.flutter.plugins.upload;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AddPicAdapter extends BaseQuickAdapter<AddFile, BaseViewHolder> implements LoadMoreModule {


    public AddPicAdapter(List<AddFile> data) {
        super(R.layout.item_add_pic,data);

    }
    @Override
    protected void convert(@NonNull BaseViewHolder holder, AddFile item) {
        if(item.isSelected()){
            holder.setImageResource(R.id.ivSelect,R.drawable.gou);
        }else{
            holder.setImageResource(R.id.ivSelect,R.drawable.t);
        }

        // Glide is bound to the icon view, so the load follows that view's lifecycle.
        Glide.with(holder.getView(R.id.ivIcon)).load(item.getFile().getAbsolutePath()).into((ImageView) holder.getView(R.id.ivIcon));
    }
}

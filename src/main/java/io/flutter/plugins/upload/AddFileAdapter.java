/*
 * Binds each AddFile in a BaseQuickAdapter list to item_add_file. A directory gets a folder row
 * with its name; anything else gets a file row with its name and a selection icon.
 */
package io.flutter.plugins.upload;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.util.List;

public class AddFileAdapter extends BaseQuickAdapter<AddFile,BaseViewHolder> {
    public AddFileAdapter(@Nullable List<AddFile> data) {
        super(R.layout.item_add_file, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddFile item) {

        File file = item.getFile();
        // Both rows are set on every bind because holders are reused; a holder that showed a
        // directory must hide llDir again when it shows a file.
        if (FileUtils.isDir(file)) {
            helper.setVisible(R.id.llDir, true);
            helper.setGone(R.id.llFile, true);
            helper.setText(R.id.tvDirName, file.getName());

        } else {
            helper.setVisible(R.id.llFile, true);
            helper.setGone(R.id.llDir, true);
            helper.setText(R.id.tvFileName, file.getName());
            // Only file rows show a selection icon: gou when the item is selected, t otherwise.
            helper.setImageResource(R.id.ivSelect, item.isSelected() ? R.drawable.gou : R.drawable.t);
        }



    }
}

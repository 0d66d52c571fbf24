package io.flutter.plugins;

import android.view.View;

import com.cccloudphone.android.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ClipboardAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ClipboardAdapter(List<String> data) {
        super(R.layout.item_clipboard, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tvClipboardContent, item);
        //复制按钮
        helper.getView(R.id.rlCopyClipboardContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyOnListener.onCopyListener(item);
            }
        });
        //删除按钮
        helper.getView(R.id.rlDeleteItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own position when the button is clicked, so a duplicate string deletes this row.
                onDeleteListener.onDeleteListener(helper.getAdapterPosition() - getHeaderLayoutCount());
            }
        });
    }

    /**
     * The clipboard history is stored as entries joined by commas; an entry's own comma or percent
     * sign is kept as %2C or %25. toStored gives an entry's stored form, fromStored reads it back.
     */
    public static String toStored(String entry) {
        return entry.replace("%", "%25").replace(",", "%2C");
    }

    public static String fromStored(String stored) {
        return stored.replace("%2C", ",").replace("%25", "%");
    }

    public interface OnDeleteListener {
        void onDeleteListener(int position);
    }

    /**
     * Both listeners are called without a null check, so they must be set before any row is
     * clicked.
     */
    private OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface CopyOnListener {
        void onCopyListener(String value);
    }

    private CopyOnListener copyOnListener;

    public void setCopyOnListener(CopyOnListener copyOnListener) {
        this.copyOnListener = copyOnListener;
    }
}

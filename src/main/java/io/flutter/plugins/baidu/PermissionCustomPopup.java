/*
 * A positioned popup that explains why a permission is requested. The title and body text are
 * chosen from the integer type passed at construction. Types 0 to 7 each set a fixed pair of
 * strings, and any other value leaves whatever text the dialog_permission layout holds.
 */
package io.flutter.plugins.baidu;

import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.cccloudphone.android.R;
import com.lxj.xpopup.core.PositionPopupView;

public class PermissionCustomPopup extends PositionPopupView {
    /**
     * Values 0, 1, 2 and 4 are storage explanations for different uses, 3 and 6 are camera, 5 is
     * microphone, and 7 covers camera and storage together.
     */
    int type;

    public PermissionCustomPopup(Context context,int type) {
        super(context);
        this.type = type;
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        TextView textViewContent = findViewById(R.id.textViewContent);

        if(type ==0){
            textViewTitle.setText("儲存權限使用說明");
            textViewContent.setText("用於您選擇照片上傳產生帳號頭像場景");
        }
        else if(type == 1){
            textViewTitle.setText("儲存權限使用說明");
            textViewContent.setText("用於您選擇照片、影片、檔案傳送給客服場景");
        }
        else if(type == 2){
            textViewTitle.setText("儲存權限使用說明");
            textViewContent.setText("用於您選擇照片、檔案或影片上傳至雲端硬碟場景");
        }
        else if(type == 3){
            textViewTitle.setText("相機權限使用說明");
            textViewContent.setText("用於拍攝照片或錄製影片發送給客服場景");
        }
        else if(type == 4){
            textViewTitle.setText("儲存權限使用說明");
            textViewContent.setText("用於您儲存圖片至本地相簿場景");
        }
        else if(type == 5){
            textViewTitle.setText("麥克風權限使用說明");
            textViewContent.setText("用於您錄製語音場景");
        }
        else if(type == 6){
            textViewTitle.setText("相機權限使用說明");
            textViewContent.setText("用於拍攝照片或錄製影片的場景");
        }
        else if(type == 7){
            textViewTitle.setText("相機權限和存储權限使用說明");
            textViewContent.setText("用於選擇照片、影片、文件，拍攝照片、錄製影片發送給客服場景");
        }
    }

    @Override
    protected int getPopupWidth() {
        // The screen width is in pixels, so the margin is 40 px rather than dp. For example, a
        // 1080 px screen gives a 1040 px popup.
        return ScreenUtils.getScreenWidth() - 40;
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_permission;
    }
}

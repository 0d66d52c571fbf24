package io.flutter.plugins.upload;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 上傳進度
 */
public class UploadProgressActivity extends AppCompatActivity {
}

// Stand-in for the cloud-phone play SDK's screen view (the SDK is not published to a registry): BgsSdk
// shows the stream in it.
package com.baidu.armvm.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SdkView extends View {
    public SdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the cloud-phone stream SDK's action codes (the SDK is not published to a registry).
package com.cyjh.ddy.media.media;

public class ActionCode {
    // Codes from 2000 on report that the stream has ended.
    public static boolean isErrExitAction(int code) {
        return code >= 2000;
    }
}

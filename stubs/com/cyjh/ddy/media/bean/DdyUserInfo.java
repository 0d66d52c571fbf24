// Stand-in for the cloud-phone stream SDK's user bean (the SDK is not published to a registry).
package com.cyjh.ddy.media.bean;

public class DdyUserInfo {
    public String UCID;
    public long OrderId;
}

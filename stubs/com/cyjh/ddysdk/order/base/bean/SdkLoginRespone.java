// Stand-in for the cloud-phone SDK's login answer (the SDK is not published to a registry).
package com.cyjh.ddysdk.order.base.bean;

public class SdkLoginRespone {
    public String UCID;
}

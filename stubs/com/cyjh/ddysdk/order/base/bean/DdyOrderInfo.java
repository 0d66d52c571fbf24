// Stand-in for the cloud-phone SDK's order bean (the SDK is not published to a registry).
package com.cyjh.ddysdk.order.base.bean;

public class DdyOrderInfo {
    public long OrderId;
    public String UCID;
}

// Stand-in for the cloud-phone SDK's notice bean (the SDK is not published to a registry).
package com.cyjh.ddysdk.order.base.bean;

public class NoticeSyncInfo {
}

// Stand-in for the cloud-phone stream SDK's handler of requests from the remote phone (shake, scan...).
package com.cyjh.ddy.media.media.listener;

public interface IHwySdkFuncProcess {
    void request(String param);
}

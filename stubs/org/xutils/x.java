// Stand-in for the entry point of xUtils3, which is not published to a registry: only its HTTP part is used, and that
// hands on to OkHttp.
package org.xutils;

import org.xutils.http.HttpManager;

/**
 * Only http() here; xUtils3's x also offers task, image, view and db, after x.Ext.init.
 */
public final class x {
    private static final HttpManager HTTP = new HttpManager();

    public static HttpManager http() {
        return HTTP;
    }
}

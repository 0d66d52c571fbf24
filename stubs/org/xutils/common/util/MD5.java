// Stand-in for the MD5 helper of xUtils3, which is not published to a registry.
package org.xutils.common.util;

import com.blankj.utilcode.util.EncryptUtils;

public final class MD5 {

    /** Lower-case hex MD5 digest of the text. */
    public static String md5(String string) {
        return EncryptUtils.encryptMD5ToString(string).toLowerCase();
    }
}

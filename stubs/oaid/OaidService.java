// Stand-in for the device's OAID (open anonymous device identifier) service, which no device here offers:
// the identifier is derived from the device's ANDROID_ID, or from an id made once per install.
package oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OaidService {
    public static String getOaid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
            id = prefs.getString("install_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("install_id", id).apply();
            }
        }
        return UUID.nameUUIDFromBytes(("oaid:" + id).getBytes(StandardCharsets.UTF_8)).toString();
    }
}

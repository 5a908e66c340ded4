/*
 * Returns a per-install identifier built from a random UUID, a hyphen and the ANDROID_ID. It is
 * created once, stored in default shared preferences under "DEVICEIDEX", and cached in a static
 * field for later calls.
 */
package app.billing2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

public abstract class DeviceIdUtils {

	private static String deviceId;

	public static synchronized String getDeviceId(Context context) {
		if (deviceId == null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			String deviceIdEx = preferences.getString("DEVICEIDEX", "");
			// An empty stored value counts as absent, so a new identifier is generated and saved.
			if (deviceIdEx.length() == 0) {
				deviceId = UUID.randomUUID().toString() + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				preferences.edit().putString("DEVICEIDEX", deviceId).commit();
			} else {
				deviceId = deviceIdEx;
			}
		}
		return deviceId;
	}

}

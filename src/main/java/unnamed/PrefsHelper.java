/*
 * Saves, reads and removes string settings in the app's private SharedPreferences file, named
 * after the package, keying each entry as prefix plus key. Values are stored through
 * String.valueOf, so null becomes "null", and reads return "" when the key is absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public final class PrefsHelper
{
	public static final void putPreference(Context context, String prefix, String key, Serializable value)
	{
		final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefix + key, String.valueOf(value));
		// commit writes to storage synchronously and blocks until done.
		editor.commit();
	}
	
	public static final String getPreference(Context context, String prefix, String setting)
	{
		final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return settings.getString(prefix + setting, "");
	}
	
	public static final void removePreference(Context context, String prefix, String setting)
	{
		final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.remove(prefix + setting);
		editor.commit();
	}
}

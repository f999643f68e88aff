/*
 * Loads each typeface from the app's assets once per file path and reuses it. Every lookup
 * synchronizes on the shared table, so concurrent callers load a font at most once; a failed load
 * returns null and is not cached, so the next call tries again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public final class TypefaceCache
{
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	
	public static Typeface getTypeface(Context context, String file)
	{
		synchronized (TypefaceCache.typefaceCache)
		{
			if (!TypefaceCache.typefaceCache.containsKey(file))
			{
				try
				{
					final Typeface typeface = Typeface.createFromAsset(context.getAssets(), file);
					TypefaceCache.typefaceCache.put(file, typeface);
				}
				catch (Exception ex)
				{
					Log.e("TypefaceCache", "Could not get typeface '" + file + "' because " + ex.getMessage());
					return null;
				}
			}

			return TypefaceCache.typefaceCache.get(file);
		}
	}
}

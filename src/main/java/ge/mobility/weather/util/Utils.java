package ge.mobility.weather.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	/**
	 * Accepts null; an IOException on close is swallowed, so callers cannot tell whether closing
	 * failed.
	 */
	public static void closeStreamQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }
	
	/**
	 * returns if the string is null, or empty after trimming, or equal to "null" ignoring case.
	 * @param str	the string to check.
	 * @return		<code>true</code> if the string is null, or empty after trimming, or equal to "null" ignoring case, <code>false</code> otherwise.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0 || str.equalsIgnoreCase("null");
	}
	
	/**
	 * "ka" and "ru" share one font; any other code, including null, gets the other.
	 */
	public static Typeface getFont(Context context, String lang) {
		Typeface tf;
		if ("ka".equals(lang) || "ru".equals(lang)) {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/bpg_arial_2009.ttf");
		} else {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_roman.otf");
		}
		return tf;
	}
	
	/**
	 * defines the app font style
	 * depending on the language.
	 * 
	 * @param context	the context used to access the assets.
	 * @param lang		the language name.
	 * @return			the {@link Typeface} object.
	 */
	public static Typeface getAppFont(Context context, String lang) {
		Typeface	tf;
		
		if ("ka".equals(lang) || "ru".equals(lang)) {
			tf = Typeface.createFromAsset(context.getAssets(), "geo.ttf");
		} else {
			tf = Typeface.createFromAsset(context.getAssets(), "MuseoSansCyrl-100-1.otf");
		}
		
		return tf;
	}
	
	/**
	 * Unlike getFont, only "ka" gets the shared font here; "ru" falls through to the bold one.
	 */
	public static Typeface getBoldFont(Context context, String lang) {
		Typeface tf;
		if ("ka".equals(lang)) {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/bpg_arial_2009.ttf");
		} else {
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_bold.otf");
		}
		return tf;
	}
	
	public static String getString(Context context, int resId) {
		Resources res = context.getResources();
		return res.getString(resId);
		
	}
	
	/**
	 * Returns null for blank input, including the text "null". Otherwise keeps only digits, e.g.
	 * "+995 (32) 12-34" gives "995321234", and input without digits gives an empty string.
	 */
	public static String clearPhoneNumber(String phoneNumber) {
		String value = null;
		if (!isBlank(phoneNumber)) {
			StringBuilder builder = new StringBuilder();
			char[] chars = phoneNumber.toCharArray();
			for (Character aChar : chars) {
				if (Character.isDigit(aChar)) {
					builder.append(aChar);
				}
			}
			value = builder.toString();
		}
		return value;
	}

}

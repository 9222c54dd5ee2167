package ge.mobility.weather.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import java.util.Locale;

/**
 * The fragment every screen extends: it keeps the language ("en" or "ka") and the unit ("c" or
 * "f") saved in the activity's preferences, and shows the resources in that language.
 */
public class BaseActivitySec extends Fragment {

	private static final String ENGLISH = "en";
	private static final String LANGUAGE_KEY = "language";
	private static final String UNIT_KEY = "unit";

	private String language;
	private String unit;

	/**
	 * Reads the saved language and unit, English and Celsius when none is saved, and applies the
	 * language to the resources.
	 */
	public void setupPreferences() {
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		language = sharedPref.getString(LANGUAGE_KEY, ENGLISH);
		unit = sharedPref.getString(UNIT_KEY, "c");
		applyLanguage();
	}

	public String getLanguage() {
		return language;
	}

	public String getUnit() {
		return unit;
	}

	public String getEnglishLanguage() {
		return ENGLISH;
	}

	public void setLanguage(String language) {
		this.language = language;
		save(LANGUAGE_KEY, language);
		applyLanguage();
	}

	public void setUnit(String unit) {
		this.unit = unit;
		save(UNIT_KEY, unit);
	}

	private void save(String key, String value) {
		getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private void applyLanguage() {
		Resources res = getActivity().getResources();
		Configuration config = res.getConfiguration();
		config.locale = new Locale(language);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

}

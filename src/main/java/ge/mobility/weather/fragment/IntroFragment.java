/*
 * Splash screen that loads the home-page weather for the user's favourite cities on a background
 * task and hands the result to the hosting activity. The favourite city codes are kept in the
 * activity's private preferences under the keys fav0 to fav3. A boot key records whether the
 * defaults have already been saved; on first launch the four default codes from resources are
 * stored and requested. Loading is padded so the splash stays up for a minimum time. On success
 * the activity's passCityObject callback receives the Home data; on a DataException an error
 * dialog appears whose OK button calls closeApp, and both callbacks are bound in onAttach.
 */
package ge.mobility.weather.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ge.mobility.weather.R;
import ge.mobility.weather.activity.BaseActivitySec;
import ge.mobility.weather.activity.Home;
import ge.mobility.weather.exception.DataException;
import ge.mobility.weather.service.WeatherService;
import ge.mobility.weather.service.WeatherServiceImpl;
import ge.mobility.weather.util.Response;
import ge.mobility.weather.util.TypefaceSpan;

public class IntroFragment extends BaseActivitySec{
	
	/**
	 * Holds the stored boot flag, or -1 when the key was never written, which is how first launch
	 * is detected; it is read before the task starts.
	 */
	int firstBootOfApp = 0;
	
	/**
	 * Passing Home object to main activity 
	 */
	passCityObject mCallback;
	/**
	 * If application shows error dialog, and click in Ok button, application is closing
	 */
	closeApp closer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intro_fragment_layout, container, false);
		// The editor is created here on the UI thread but written from the background task on
		// first launch.
		final SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();
		firstBootOfApp = sharedPref.getInt("boot", -1);
		setupPreferences();
		new AsyncTask<Integer, Void, Home>() {
			private long currentTime = 0;
			private long sleepTime = 0;
			private DataException exception = null;

			@Override
			protected Home doInBackground(Integer... params) {
				/**
				 * Default favorite cities 
				 */
				String[] defaultFavCities = { getResources().getString(R.string.default_fav_city_1),
											  getResources().getString(R.string.default_fav_city_2),
											  getResources().getString(R.string.default_fav_city_3),
											  getResources().getString(R.string.default_fav_city_4)
											};
				// Slots with no stored key stay null, e.g. fav0=3 and fav2=8 give ["3", null, "8",
				// null].
				String[] favCities = new String[4];
				for (int i = 0; i < favCities.length; i++) {
					if (sharedPref.getInt("fav" + i, -1) != -1) {
						favCities[i] = Integer.toString(sharedPref
								.getInt("fav" + i, -1));
					}
				}
				// Counts the stored (non-null) slots, 2 in the example above, to size the
				// compacted array.
				int nullCounter = 0;

				for (int j = 0; j < favCities.length; j++) {
					if (favCities[j] != null) {
						nullCounter += 1;
					}
				}
				String[] lastArray;
				if(firstBootOfApp == -1){
					lastArray = defaultFavCities;
					editor.putInt("boot", 1);
					/**
					 * Saving default favorite cities in shared preferences
					 */
					for(int i = 0; i < defaultFavCities.length; i++){
						// The default strings from resources must parse as integers because they
						// are stored with putInt.
						editor.putInt("fav" + i, Integer.parseInt(defaultFavCities[i]));
						editor.commit();
					}
				} else{
					// Sized to the stored count so the copy loop below fills every slot.
					lastArray = new String[nullCounter];	
				}
				int indexCounter = 0;
				for (int i = 0; i < favCities.length; i++) {
					if (favCities[i] != null) {
						// Compacts the stored codes to the front, turning the example into ["3",
						// "8"]; on first launch they overwrite the leading default entries
						// instead.
						lastArray[indexCounter] = favCities[i];
						indexCounter += 1;
					}
				}
				
				WeatherService weath = WeatherServiceImpl.getInstance();
				Response<Home> r = null;
				try {
					// On failure the exception is kept for onPostExecute and the method returns at
					// once, skipping the minimum wait below.
					r = weath.getHome(getLanguage(), getUnit(), lastArray);
				} catch (DataException e) {
					e.printStackTrace();
					exception = e;
					return null;
				}

				Home h = null;
				if (r == null) {
					Log.i("return r", "r nulia");
				} else {
					Log.i("return r", "r nulia");
					h = r.getData();
				}
				// The splash stays at least three seconds; the wait runs here, off the UI thread.
				sleepTime = 3000 - (System.currentTimeMillis() - currentTime);
				// Example: a fetch taking 1200 ms gives a 1800 ms sleep; one taking 3500 ms gives
				// -500, so there is no sleep.
				if (sleepTime > 0) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return h;
			}

			@Override
			protected void onPreExecute() {
				// The start time is taken on the UI thread before doInBackground runs, so the
				// elapsed time includes the whole fetch.
				currentTime = System.currentTimeMillis();
			}
			@Override
			protected void onPostExecute(Home h) {
				super.onPostExecute(h);
				// A detached fragment has no activity to show a dialog in or to pass data to.
				if (getActivity() == null) {
					return;
				}

				if (exception != null) {
					SpannableString AlertText = new SpannableString(getResources().getString(R.string.no_internet_description));
					// Applies the language-specific font to the whole message.
					AlertText.setSpan(new TypefaceSpan(getActivity(), getLanguage(), Typeface.NORMAL), 0, AlertText.length(),
		                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle("");
					// Not cancellable, so the only way out is OK, which asks the host to close the
					// app.
					alertDialogBuilder
						.setMessage(AlertText)
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								closer.close();
							}
						  });
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					Log.i("curTime" , sleepTime +"");
					
					/**
					 * passing Home object to main activity
					 */
					try {
						// Exceptions from the host's handler are caught and only logged.
						mCallback.cityObject(h);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}.execute();
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement both interfaces; otherwise attaching fails with a
			// ClassCastException.
			closer = (closeApp) activity;
			mCallback = (passCityObject) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	/**
	 * Used in main activity. Method cityObject is called after weather data is successfully received.
	 */
	public interface passCityObject {
		/**
		 * Receives the loaded Home data on the UI thread; MainFragment also calls it after a
		 * refresh.
		 */
		public void cityObject(Home cityObject);
	}
	
	/**
	 * Used in main activity. Method close is called when the error dialog is confirmed.
	 */
	public interface closeApp {
		public void close();
	}
}

/*
 * Shows the options screen where the user picks the display language and temperature unit and
 * manages up to four favourite cities, one of which is the main city. Favourites live in the
 * activity's private SharedPreferences under keys fav0 to fav3, with fav0 always the main city and
 * -1 marking an empty slot; favouriteCitiesCodes and mainCityCode mirror those keys in memory.
 * updateOptionsView re-reads the preferences, restyles the labels and starts a background fetch of
 * all cities in the current language, and the fetched list is bound to CityAdapter. It runs on
 * creation, on refresh and after each language switch, and the adapter's check and star buttons
 * write preferences and array together and then redraw the list.
 */
package ge.mobility.weather.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ge.mobility.weather.R;
import ge.mobility.weather.activity.BaseActivitySec;
import ge.mobility.weather.entity.City;
import ge.mobility.weather.exception.DataException;
import ge.mobility.weather.service.WeatherService;
import ge.mobility.weather.service.WeatherServiceImpl;
import ge.mobility.weather.util.Response;
import ge.mobility.weather.util.TypefaceSpan;
import ge.mobility.weather.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends BaseActivitySec

{
	private WeatherService mCityServ = WeatherServiceImpl.getInstance();
	private CityAdapter mListViewAdapter;
	ListView list;
	ProgressBar loadingbar;
	TextView loadingtext,language, georgianView, englishView, georgia, measurement, celsiusView, fahrenheitView;
	SpannableString optionsFirstMessage, optionsSecondMessage,optionsCheckMessage;
	ImageView optionsLogoFooter;
	private String optionsColor = "#FFAD33";
	private String optionsColorWhite = "#FFFFFF";
	/**
	 * One entry per preference slot fav0..fav3, index 0 being the main city; -1 means the slot is
	 * empty.
	 */
	private int [] favouriteCitiesCodes = new int [4];
	/**
	 * Number of filled slots, counted in onCreateView and then adjusted by check clicks instead of
	 * being recounted.
	 */
	int checkCounter = 0;
	int maincCityDisabledFromCheckFlag = 0;
	/**
	 * Always loaded from fav0, so the starred row is the one in slot 0.
	 */
	int mainCityCode = -1;
	static int oldMaincCityPosition;
	static int starCounter = 1;


	List<City> cities = new ArrayList<City>();
	String url = "http://www.weather-app.example";
	/**
	 * Set only when a check click has just added a city, so that filling the last slot does not
	 * also raise the "list full" toast.
	 */
	Boolean checkCounterFlag = false;


	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.options_fragment_layout,
				container, false);

		optionsFirstMessage = new SpannableString(getResources().getString(
				R.string.options_star_message_first));
		// The span covers the whole string so the toast text uses the app font for the current
		// language.
		optionsFirstMessage.setSpan(new TypefaceSpan(getActivity(), getLanguage(), Typeface.NORMAL), 0, optionsFirstMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		optionsSecondMessage = new SpannableString(getResources().getString(
				R.string.options_star_message_second));
		optionsSecondMessage.setSpan(new TypefaceSpan(getActivity(), getLanguage(), Typeface.NORMAL), 0, optionsSecondMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		optionsCheckMessage = new SpannableString(getResources().getString(
				R.string.options_check_message));
		optionsCheckMessage.setSpan(new TypefaceSpan(getActivity(), getLanguage(), Typeface.NORMAL), 0, optionsCheckMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		list = (ListView) view.findViewById(R.id.city_list_view);
		// setOverScrollMode only exists on releases after Froyo, hence the version guard.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			list.setOverScrollMode
					(View.OVER_SCROLL_NEVER);
		}

		language = (TextView) view.findViewById(R.id.language);
		georgianView = (TextView) view.findViewById(R.id.ge);
		englishView = (TextView) view.findViewById(R.id.en);
		georgia = (TextView) view.findViewById(R.id.text_georgia2);
		measurement = (TextView) view.findViewById(R.id.measurement);
		celsiusView = (TextView) view.findViewById(R.id.c);
		fahrenheitView = (TextView) view.findViewById(R.id.f);
		loadingtext = (TextView) view.findViewById(R.id.optionsloading_text);
		loadingbar = (ProgressBar) view.findViewById(R.id.optionsprogress_bar);

		final ImageButton optionsback = (ImageButton) view.findViewById(R.id.optionsback_button);
		final ImageButton optionsrefresh = (ImageButton) view.findViewById(R.id.arrow);
		optionsLogoFooter = (ImageView) view.findViewById(R.id.optionslogofooter);

		// Opens url in whatever app handles ACTION_VIEW, usually a browser.
		optionsLogoFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		// The loading indicators stay up until the fetch started by updateOptionsView finishes and
		// hides them.
		loadingbar.setVisibility(View.VISIBLE);
		loadingtext.setVisibility(View.VISIBLE);



		optionsback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		optionsrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Hiding the list while the reload runs stops stale rows showing; onPostExecute
				// makes it visible again on success.
				updateOptionsView();
				list.setVisibility(View.INVISIBLE);
				loadingbar.setVisibility(View.VISIBLE);
				loadingtext.setVisibility(View.VISIBLE);
			}
		});

		// Besides starting the fetch, this synchronously fills favouriteCitiesCodes from
		// preferences, so the count below sees saved slots; e.g. fav0=12, fav1=-1, fav2=7, fav3=-1
		// gives checkCounter 2.
		updateOptionsView();

		checkCounter = 0;
		for (int i = 0 ; i < favouriteCitiesCodes.length ; i++){

			if	(favouriteCitiesCodes[i] != -1){
				checkCounter ++;
				Log.i("mess",checkCounter +"");
			}
		}

		georgianView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a real change acts; the reload that follows fetches city names again in the
				// new language.
				if (!getLanguage().equals("ka")) {
					georgianView.setTextColor(Color.parseColor(optionsColor));
					englishView.setTextColor(Color.parseColor(optionsColorWhite));
					setLanguage("ka");
					// The size and margin resources are parsed as integers, so a non-numeric value
					// would throw here.
					georgia.setTextSize(Integer.parseInt(getResources().getString(
							R.string.header_georgia_size)));
					georgia.setPadding(0,
							dp2Pixel(Integer.parseInt(getResources().getString(
									R.string.main_header_georgia_margin))), 0, 0);
					Log.i("LANG_CHANGE", "georgian was selected");
					updateOptionsView();

				}
			}
		});

		englishView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getLanguage().equals("en")) {
					englishView.setTextColor(Color.parseColor(optionsColor));
					georgianView.setTextColor(Color.parseColor(optionsColorWhite));
					setLanguage("en");
					georgia.setTextSize(Integer.parseInt(getResources().getString(
							R.string.header_georgia_size)));
					// Unlike the Georgian branch, this padding is a raw pixel value and is not
					// passed through dp2Pixel.
					georgia.setPadding(0, -9, 0, 0);
					Log.i("LANG_CHANGE", "english was selected");
					updateOptionsView();
				}
			}
		});

		return view;

	}

	public  void updateOptionsView(){
		setupPreferences();
		georgia.setText(getResources().getString(R.string.georgia));
		georgia.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		language.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		georgianView.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		englishView.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		celsiusView.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		fahrenheitView.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		measurement.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		loadingtext.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		language.setText(getResources().getString(R.string.OptionsLanguage));
		measurement.setText(getResources().getString(R.string.OptionsMeasurment));
		loadingtext.setText(getResources().getString(R.string.OptionsLoading));
		// Same preference file the adapter writes, so favourites changed in the list survive a
		// reload.
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		favouriteCitiesCodes[0] = sharedPref.getInt("fav0", -1);
		favouriteCitiesCodes[1] = sharedPref.getInt("fav1", -1);
		favouriteCitiesCodes[2] = sharedPref.getInt("fav2", -1);
		favouriteCitiesCodes[3] = sharedPref.getInt("fav3", -1);
		mainCityCode = sharedPref.getInt("fav0", -1);

		Log.i("ena da sazomi" , getUnit() + " " + getLanguage());


		// Only the selected option is highlighted here; resetting the other option to white is
		// left to the click handlers.
		if (getLanguage().equals("en")) {
			englishView.setTextColor(Color.parseColor(optionsColor));
		}
		if (getLanguage().equals("ka")) {
			georgianView.setTextColor(Color.parseColor(optionsColor));
		}
		if (getUnit().equals("c")) {
			celsiusView.setTextColor(Color.parseColor(optionsColor));
		}
		if (getUnit().equals("f")) {
			fahrenheitView.setTextColor(Color.parseColor(optionsColor));
		}

		// Registered on every call; each new listener replaces the previous one on the same view.
		celsiusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				celsiusView.setTextColor(Color.parseColor(optionsColor));
				fahrenheitView.setTextColor(Color.parseColor(optionsColorWhite));
				setUnit("c");
			}
		});

		fahrenheitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fahrenheitView.setTextColor(Color.parseColor(optionsColor));
				celsiusView.setTextColor(Color.parseColor(optionsColorWhite));
				setUnit("f");
			}
		});

		new AsyncTask<Integer, Void, Response<List<City>>>() {
			Response<List<City>> response = null;
			private DataException exception = null;

			@Override
			protected Response<List<City>> doInBackground(Integer... params) {
				try {
					response = mCityServ.getAllCities(getLanguage());
				} catch (DataException ex) {
					exception = ex;
					ex.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(Response<List<City>> retList) {
				super.onPostExecute(retList);
				// The fragment may have been detached while the fetch ran; with no activity the
				// views are not touched.
				if (getActivity() == null) {
					return;
				}
				if (null != exception) {

					// On failure the list is left as it was, which is invisible after a refresh.
					loadingtext.setVisibility(View.GONE);
					loadingbar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), exception.getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					// Any failure building the adapter, such as a null response, is only logged,
					// and the list is still shown.
					try {

						loadingtext.setVisibility(View.GONE);
						loadingbar.setVisibility(View.GONE);
						cities = response.getData();
						// The layout id passed here is not used for rows, because getView inflates
						// its own row layout.
						mListViewAdapter = new CityAdapter(getActivity(),
								R.layout.options_fragment_layout,
								cities);

						list.setAdapter(mListViewAdapter);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					list.setVisibility(View.VISIBLE);
					loadingbar.setVisibility(View.INVISIBLE);
					loadingtext.setVisibility(View.INVISIBLE);
				}

			}
		}.execute();
	}

	/**
	 * Builds one row per city with a check button that adds or removes the city from the favourite
	 * slots and a star button that makes it the main city. Both buttons write the preference slot
	 * and the matching array entry together and then redraw every row.
	 */
	public class CityAdapter extends ArrayAdapter<City> {
		/**
		 * These initialisers need an attached activity; the adapter is only built after
		 * onPostExecute's null check.
		 */
		SharedPreferences sharedPref2 = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref2.edit();
		private List<City> CityList;

		public CityAdapter(Context context, int resource, List<City> objects) {
			super(context, resource, objects);
			CityList = objects;
		}



		/**
		 * Returning false makes rows themselves unselectable, so the only interaction is through
		 * the two buttons.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * A new row is inflated on every call instead of reusing convertView; if a
		 * NullPointerException is caught, null is returned for the row.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				final City s;
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				s = CityList.get(position);
				oldMaincCityPosition = position;

				View view = inflater.inflate(
						R.layout.options_fragment_list_view, parent,
						false);
				TextView textView = (TextView) view
						.findViewById(R.id.options_city_name);

				textView.setTypeface(Utils.getAppFont(getContext(), getLanguage()));

				final ImageButton checkIcon = (ImageButton) view
						.findViewById(R.id.check_box);

				final ImageButton starIcon = (ImageButton) view
						.findViewById(R.id.star);



				// The city's code must parse as an integer; the check mark appears when it matches
				// any slot, the star only when it matches slot 0.
				for (int i = 0; i < favouriteCitiesCodes.length; i++) {
					if (Integer.parseInt(s.getCode()) == favouriteCitiesCodes[i]) {
						checkIcon.setImageResource(R.drawable.check);
					}
				}
				if (Integer.parseInt(s.getCode()) == mainCityCode) {
					starIcon.setImageResource(R.drawable.star);
				}

				checkIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Walks the slots in order: a match in slot 0 stops at once, so the main
						// city cannot be unchecked; a match in a later slot clears it; no match by
						// the last slot adds the city to the first empty one. E.g. slots
						// [12,-1,7,-1] and city 5: slots 0 to 3 miss, counter reaches 4, and slot
						// 1 becomes 5, giving checkCounter 3.
						int counter = 0;
						for (int i = 0; i < favouriteCitiesCodes.length; i++) {
							counter++;
							if (i == 0 && s.getCode().equals(Integer.toString( sharedPref2.getInt("fav"+0, -1)))){
								break;
							}
							else if(s.getCode().equals(Integer.toString( sharedPref2.getInt("fav"+i, -1)))){
								checkCounter --;
								checkCounterFlag = false;
								favouriteCitiesCodes[i] = -1;
								editor.putInt("fav"+i, -1);
								editor.commit();
								break;
							}
							else if (counter >= favouriteCitiesCodes.length) {
								if	 (counter >= favouriteCitiesCodes.length){
									// When every slot is taken, no slot is written and the city
									// stays unchecked.
									for (int j = 0; j < favouriteCitiesCodes.length; j++) {
										if (sharedPref2.getInt("fav"+j, -1) == -1) {
											checkCounter ++;
											checkCounterFlag = true;
											favouriteCitiesCodes[j] = Integer.parseInt(s.getCode());
											editor.putInt("fav"+j, Integer.parseInt(s.getCode()));
											editor.commit();
											break;
										}
									}
								}
							}
						}
						Log.i("check", checkCounter + " " + checkCounterFlag);
						// With all slots full and nothing added in this click, the toast tells the
						// user the favourites are full; otherwise the flag is reset for the next
						// click.
						if(checkCounter == favouriteCitiesCodes.length && !checkCounterFlag) {
							Toast.makeText(getContext(), optionsCheckMessage, Toast.LENGTH_SHORT).show();
						}
						else checkCounterFlag = false;
						mListViewAdapter.notifyDataSetChanged();
					}
				});


				starIcon.setOnClickListener(new View.OnClickListener() {
					// Kept on the listener object, so it is not reset between clicks on the same
					// row.
					int counter = 0;
					@Override
					public void onClick(View v) {
						// Does nothing when the city is already in slot 0, unless
						// maincCityDisabledFromCheckFlag is non-zero.
						if (!s.getCode().equals(Integer.toString(sharedPref2.getInt("fav"+0, -1))) || maincCityDisabledFromCheckFlag != 0){
							for (int i = 0; i < favouriteCitiesCodes.length; i++) {
								counter++;
								// If the city already holds a slot, it swaps with the old main
								// city; e.g. [12,5,7,-1] and star on 7 gives fav0=7, then slot 2
								// takes 12, leaving [7,5,12,-1].
								if	(s.getCode().equals(Integer.toString(favouriteCitiesCodes[i]))){
									int tempCityCode = sharedPref2.getInt("fav"+0, -1);
									editor.putInt("fav"+0, Integer.parseInt(s.getCode()));
									editor.commit();
									favouriteCitiesCodes[0] = Integer.parseInt(s.getCode());
									mainCityCode = Integer.parseInt(s.getCode());
									for (int z = 1 ; z < favouriteCitiesCodes.length; z++) {
										if (s.getCode().equals(Integer.toString(sharedPref2.getInt("fav" + z, -1)))) {
											editor.putInt("fav" + z, tempCityCode);
											editor.commit();
											favouriteCitiesCodes[z] = tempCityCode;
										}
									}

								}
								else if (counter >= favouriteCitiesCodes.length){
									editor.putInt("fav"+0, Integer.parseInt(s.getCode()));
									editor.commit();
									favouriteCitiesCodes[0] = Integer.parseInt(s.getCode());
									mainCityCode = Integer.parseInt(s.getCode());
								}
							}
						}
						mListViewAdapter.notifyDataSetChanged();
					}
				});

				textView.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
				textView.setText(s.getName());

				return view;


			} catch (NullPointerException e) {
				Log.i("null", "inflateri nulia");
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, returned as 5.
	 */
	public int dp2Pixel(int sizeInDp) {
		float scale = getResources().getDisplayMetrics().density;
		int dpAsPixels = (int) (sizeInDp * scale + 0.5f);
		return dpAsPixels;
	}

}

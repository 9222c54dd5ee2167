/*
 * Home screen that shows the main favourite city's current weather at the top, a list of the
 * loaded cities below, and a footer row for choosing other cities. When the fragment is first
 * created it renders the Home object passed in its arguments under homePageData. When its view is
 * rebuilt after onDestroyView, for example on returning from the options screen on the back stack,
 * it refetches through getMainView instead. getMainView reads up to five favourite codes, fav0 to
 * fav4, requests them from WeatherService in the background, fills the same widgets and pushes the
 * fresh data to the host through passCityObject. City taps and footer taps go to the host through
 * ButtonPressListner.
 */
package ge.mobility.weather.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ge.mobility.weather.R;
import ge.mobility.weather.activity.BaseActivitySec;
import ge.mobility.weather.activity.Home;
import ge.mobility.weather.entity.City;
import ge.mobility.weather.entity.CityWeather;
import ge.mobility.weather.exception.DataException;
import ge.mobility.weather.service.WeatherService;
import ge.mobility.weather.service.WeatherServiceImpl;
import ge.mobility.weather.util.Response;
import ge.mobility.weather.util.Utils;

import java.util.List;

public class MainFragment extends BaseActivitySec implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	ImageView favouriteCityImage;
	TextView georg, mainCity, timeDate, scale, prediction, unit;
	ProgressBar mainbar;
	TextView loadingtext;
	ImageView logofooter;
	ListView list;
	private CityAdapter mListViewAdapter;

	public int numberOfListItems = 0;
	ButtonPressListner buttonListener;
	IntroFragment.passCityObject mCallback;
	/**
	 * True between onDestroyView and onDestroy; onCreateView uses it to tell a first build from a
	 * rebuild of the same instance.
	 */
	boolean viewDestroyed = false;
	/**
	 * Assigned in getMainView's background step and read in its onPostExecute; onCreateView reads
	 * a local of the same name instead.
	 */
	SharedPreferences sharedPref;
	/**
	 * Code used for the main city when fav0 was never stored, and as the only code requested when
	 * no favourite is stored.
	 */
	private int DEFAULT_FAVOURITE_CITY_CODE = 1;

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("tag", "destroyeeeeeeeeeeeeeeeeeed");
		viewDestroyed = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("tag", "viewdestroyeeeeeeeeeeeeeeeed");
		viewDestroyed = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setupPreferences();
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

		View view = inflater.inflate(R.layout.main_fragment_layout, container, false);

		list = (ListView) view.findViewById(R.id.list);
		// setOverScrollMode exists only on API levels above Froyo, hence the version check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		list.setOnItemClickListener(this);
		favouriteCityImage = (ImageView) view.findViewById(R.id.imageView4);
		unit = (TextView) view.findViewById(R.id.measurement_unit);
		georg = (TextView) view.findViewById(R.id.text_georgia);
		timeDate = (TextView) view.findViewById(R.id.text_tim_and_date);
		mainCity = (TextView) view.findViewById(R.id.text_main_city);
		scale = (TextView) view.findViewById(R.id.text_scale);
		prediction = (TextView) view.findViewById(R.id.text_prediction);
		ImageView arrowbut = (ImageView) view.findViewById(R.id.arrow);
		mainbar = (ProgressBar) view.findViewById(R.id.mainprogress_bar);
		loadingtext = (TextView) view.findViewById(R.id.mainloading_text);
		logofooter = (ImageView) view.findViewById(R.id.imageView3);
		logofooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.weather-maker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		georg.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		timeDate.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		mainCity.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		// Temperature and unit text use the English-language font whatever the chosen language.
		scale.setTypeface(Utils.getAppFont(getActivity(), getEnglishLanguage()));
		prediction.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		loadingtext.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		unit.setTypeface(Utils.getAppFont(getActivity(), getEnglishLanguage()));
		arrowbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainView();
			}
		});
		ImageView img = (ImageView) view.findViewById(R.id.settings_button);
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {

				// Replacing the container destroys this fragment's view, and the back-stack entry
				// brings the same instance back, which takes the refetch path below.
				Fragment opFrag = new OptionsFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.fragment_container, opFrag);
				ft.addToBackStack(null);
				ft.commit();
			}
		};
		img.setOnClickListener(clickListener);

		LayoutInflater inflaterda = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflaterda.inflate(
				R.layout.main_page_selec_other_cities_view, null, false);
		TextView selectOtherCity = (TextView) footer
				.findViewById(R.id.select_other_city);
		selectOtherCity.setTypeface(Utils
				.getAppFont(getActivity(), getLanguage()));

		// The footer is placed after the adapter's rows, so its list position equals the adapter
		// count; onItemClick relies on this.
		list.addFooterView(footer);
		footer.setOnClickListener(this);

		// On a first build the data comes from the arguments; on a rebuild it is fetched again.
		if (viewDestroyed == false) {
			Bundle args = getArguments();
			// The creator must put the Home object in the arguments under homePageData.
			Home h = args.getParcelable("homePageData");
			List<City> listofCities = h.getCities();
			// Slot 0 holds the main city's code and the rest mirror the list, e.g. fav0=5 with
			// list codes [5, 7, 9] gives ["5", "5", "7", "9"].
			String[] cityCodes = new String[listofCities.size() + 1];

			if (sharedPref.getInt("fav0", -1) == -1) {
				cityCodes[0] = Integer.toString(DEFAULT_FAVOURITE_CITY_CODE);
			} else if (listofCities.isEmpty()) {
				cityCodes[0] = Integer.toString(sharedPref.getInt("fav0",
						DEFAULT_FAVOURITE_CITY_CODE));
			} else {
				// If the first list code is not numeric, parseInt throws before getInt runs, and
				// the catch leaves cityCodes[0] null, so no city matches below.
				try {
					cityCodes[0] = Integer.toString(sharedPref.getInt("fav0",
							Integer.parseInt(listofCities.get(0).getCode())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (int i = 1; i < cityCodes.length; i++) {
				cityCodes[i] = listofCities.get(i - 1).getCode();
			}
			// city
			City mainCityP = new City();
			// The last city whose code matches wins; with no match mainCityP stays a fresh City.
			for (int i = 0; i < listofCities.size(); i++) {
				if (listofCities.get(i).getCode().equals(cityCodes[0])) {
					mainCityP = listofCities.get(i);
				}
			}
			// set time and date
			timeDate.setText(h.getCurrentDate());
			// main city name
			mainCity.setText(mainCityP.getName());
			// getting cityweather u are able to get weather, temperature and
			// temperature unit
			List<CityWeather> cityW = mainCityP.getWeathers();
			// main city weather
			CityWeather cityWeath = cityW.get(0);
			// temperature unit
			unit.setText(cityWeath.getTemperatureUnit());
			// weather image
			favouriteCityImage.setImageResource(WeatherServiceImpl
					.getWeatherImages(Integer.toString(cityWeath
							.getWeatherCode())));
			// showing rainy, sunny, etc..
			prediction.setText(cityWeath.getWeatherDescription());
			// main temperature
			scale.setText(cityWeath.getCurrentTemperature());
			// The list shows every loaded city, including the one displayed at the top.
			mListViewAdapter = new CityAdapter(getActivity(),
					R.layout.home_page_list_view, listofCities);
			list.setAdapter(mListViewAdapter);
			return view;
		} else {
			// The widgets are already bound, so getMainView can hide them, show the progress bar
			// and refill them when data arrives.
			getMainView();
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Reached from a direct tap on the footer and from onItemClick when the footer row is
		// selected.
		buttonListener.onSelectOtherCitiesPressed();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement both ButtonPressListner and IntroFragment.passCityObject, or
			// attaching throws ClassCastException.
			buttonListener = (ButtonPressListner) activity;
			mCallback = (IntroFragment.passCityObject) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onButtonPressed");
		}
	}

	/**
	 * Each row shows the city name, its current temperature and a small icon, all taken from the
	 * city's first weather entry.
	 */
	public class CityAdapter extends ArrayAdapter<City> {
		private List<City> CityList;

		public CityAdapter(Context context, int resource, List<City> objects) {
			super(context, resource, objects);
			CityList = objects;
			Log.i("Tag", "mainfragmentis adapteriiiiiiiiiiiiiiiiiiiiiiiii");
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView;
			// Reuses a recycled row when the list offers one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.home_page_list_view,
						parent, false);
			} else {
				rowView = convertView;
			}

			TextView textView = (TextView) rowView.findViewById(R.id.City_name);
			textView.setTypeface(Utils.getAppFont(getContext(), getLanguage()));
			ImageView mainweatherimage = (ImageView) rowView
					.findViewById(R.id.mainweather_icon);

			City city = CityList.get(position);

			// getting cityweather u are able to get weather, temperature and
			// temperature unit
			List<CityWeather> cityW = city.getWeathers();
			// main city weather
			CityWeather cityWeath = cityW.get(0);

			TextView temperature = (TextView) rowView.findViewById(R.id.temp);
			temperature.setTypeface(Utils.getAppFont(getContext(),
					getEnglishLanguage()));
			// main temperature
			temperature.setText(cityWeath.getCurrentTemperature());
			// weather image
			mainweatherimage.setImageResource(WeatherServiceImpl
					.getSmallWeatherImage(Integer.toString(cityWeath
							.getWeatherCode())));

			textView.setText(city.getName());
			return rowView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer comes after the cities and opens the other cities, as its own tap does.
		if (position == mListViewAdapter.getCount()) {
			onClick(view);
			return;
		}
		// Positions below the adapter count map directly to cities, since the list has no header.
		City city = mListViewAdapter.getItem(position);
		buttonListener.ButtonPressed(city);
	}

	public void getMainView() {
		new AsyncTask<Integer, Void, Home>() {
			private DataException exception = null;

			@Override
			protected Home doInBackground(Integer... params) {
				Log.i("Tag",
						"doinbackgroundi mainfragmentiiiiiiiiiiiiiiiiiiiiiiiiii");
				// Reads five slots, fav0 to fav4, where IntroFragment writes four.
				String[] favCities = new String[5];
				// Assigned here so that onPostExecute, which runs after this method, reads the
				// same preferences.
				sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
				for (int i = 0; i < favCities.length; i++) {
					if (sharedPref.getInt("fav" + i, -1) != -1) {
						favCities[i] = Integer.toString(sharedPref.getInt(
								"fav" + i, -1));
					}
				}

				int nullCounter = 0;
				for (int j = 0; j < favCities.length; j++) {
					if (favCities[j] != null) {
						nullCounter += 1;
					}
				}
				String[] lastArray;
				// With nothing stored, the request falls back to the single default code; the copy
				// loop then adds nothing, so the default survives.
				if (nullCounter == 0) {
					lastArray = new String[] { Integer.toString(DEFAULT_FAVOURITE_CITY_CODE) };
				} else {
					lastArray = new String[nullCounter];
				}
				int indexCounter = 0;
				for (int i = 0; i < favCities.length; i++) {
					if (favCities[i] != null) {
						lastArray[indexCounter] = favCities[i];
						indexCounter += 1;
					}
				}
				WeatherService weath = WeatherServiceImpl.getInstance();
				Response<Home> r = null;
				try {
					// A DataException is kept in exception and h stays null; onPostExecute checks
					// exception before using h.
					r = weath.getHome(getLanguage(), getUnit(), lastArray);
				} catch (DataException e) {

					e.printStackTrace();
					exception = e;
				}
				Home h = null;
				if (r != null) {
					h = r.getData();
				}

				return h;
			}

			@Override
			protected void onPreExecute() {
				// Hides the content and shows the progress bar and loading text until
				// onPostExecute runs.
				timeDate.setVisibility(View.INVISIBLE);
				mainCity.setVisibility(View.INVISIBLE);
				prediction.setVisibility(View.INVISIBLE);
				list.setVisibility(View.INVISIBLE);
				favouriteCityImage.setVisibility(View.INVISIBLE);
				scale.setVisibility(View.INVISIBLE);
				unit.setVisibility(View.INVISIBLE);
				mainbar.setVisibility(View.VISIBLE);
				loadingtext.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Home h) {
				super.onPostExecute(h);
				// The fragment may be detached by the time the fetch ends, and then there is
				// nothing to update.
				if (getActivity() == null) {
					return;
				}
				if (exception == null) {
					List<City> listofCities = h.getCities();
					String[] cityCodes = new String[listofCities.size() + 1];
					// Chooses the main city as onCreateView does, but this copy has no try around
					// parseInt.
					if (sharedPref.getInt("fav0", -1) == -1) {
						cityCodes[0] = Integer.toString(DEFAULT_FAVOURITE_CITY_CODE);
					} else {
						cityCodes[0] = Integer.toString(sharedPref.getInt(
								"fav0",
								Integer.parseInt(listofCities.get(0).getCode())));
					}

					for (int i = 1; i < cityCodes.length; i++) {
						cityCodes[i] = listofCities.get(i - 1).getCode();
					}
					// city
					City mainCityP = new City();
					for (int i = 0; i < listofCities.size(); i++) {
						if (listofCities.get(i).getCode().equals(cityCodes[0])) {
							mainCityP = listofCities.get(i);
						}
					}
					try {
						// Only while home is shown, so that a screen opened since stays.
						if (isResumed()) {
							mCallback.cityObject(h);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// set time and date
					timeDate.setText(h.getCurrentDate());
					// main city name
					mainCity.setText(mainCityP.getName());
					// getting cityweather u are able to get weather,
					// temperature
					// and temperature unit
					List<CityWeather> cityW = mainCityP.getWeathers();
					// main city weather
					CityWeather cityWeath = cityW.get(0);
					// temperature unit
					unit.setText(cityWeath.getTemperatureUnit());
					// weather image
					favouriteCityImage.setImageResource(WeatherServiceImpl
							.getWeatherImages(Integer.toString(cityWeath
									.getWeatherCode())));
					// showing rainy, sunny, etc..
					prediction.setText(cityWeath.getWeatherDescription());
					// main temperature
					scale.setText(cityWeath.getCurrentTemperature());

					// Builds a fresh adapter each time, so mListViewAdapter always matches the
					// latest list.
					try {
						mListViewAdapter = new CityAdapter(getActivity(),
								R.layout.home_page_list_view, listofCities);
						list.setAdapter(mListViewAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Content is shown again only on the success path.
					timeDate.setVisibility(View.VISIBLE);
					mainCity.setVisibility(View.VISIBLE);
					prediction.setVisibility(View.VISIBLE);
					list.setVisibility(View.VISIBLE);
					favouriteCityImage.setVisibility(View.VISIBLE);
					scale.setVisibility(View.VISIBLE);
					unit.setVisibility(View.VISIBLE);
					mainbar.setVisibility(View.INVISIBLE);
					loadingtext.setVisibility(View.INVISIBLE);
				} else {
					// On failure the message is toasted and only the progress indicators are
					// hidden, so the content stays invisible until the next successful load.
					Toast.makeText(getActivity(), exception.getMessage(),
							Toast.LENGTH_SHORT).show();
					loadingtext.setVisibility(View.INVISIBLE);
					mainbar.setVisibility(View.INVISIBLE);
				}
			}
		}.execute();
	}
}

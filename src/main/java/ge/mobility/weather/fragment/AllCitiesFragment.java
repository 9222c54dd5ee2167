/*
 * Shows the current weather for every city as a list and passes a tapped city to the hosting
 * activity. Creating the view and pressing refresh both call allCityGetView. Its AsyncTask fetches
 * the list off the UI thread through the shared WeatherService. Back on the UI thread, it builds a
 * CityAdapter, shows the list and copies a date into the header. Service errors show up as a
 * toast. The host must implement ButtonPressListner, which onAttach checks, because onItemClick
 * hands the City on through it.
 */
package ge.mobility.weather.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import ge.mobility.weather.entity.CityWeather;
import ge.mobility.weather.exception.DataException;
import ge.mobility.weather.service.WeatherService;
import ge.mobility.weather.service.WeatherServiceImpl;
import ge.mobility.weather.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AllCitiesFragment extends BaseActivitySec implements OnItemClickListener, OnClickListener{

	ImageView allcityLogoFooter;
	WeatherService myservice = WeatherServiceImpl.getInstance();
	/**
	 * Refers to the fragment itself, because inside the anonymous AsyncTask "this" means the task;
	 * onPostExecute registers it as the list's item click listener.
	 */
	final AllCitiesFragment me = this;
	TextView georgia, date, cityname;
	ImageButton refresh;
	ListView listview;
	ProgressBar allcitybar;
	TextView progtext;
	/**
	 * Holds the date text last shown in the header, taken from the first weather entry of the
	 * first city.
	 */
	String dro;
	CityAdapter myadapter;
	Typeface font;
	String fontPath;
	 ButtonPressListner buttonListener;
	 /**
	  * Address opened through an ACTION_VIEW intent when the footer logo is tapped.
	  */
	 String url="http://vendor.example";
	

	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		
		View allcities = inflater.inflate(R.layout.allcities_fragment_layout, container, false);
		georgia = (TextView) allcities.findViewById(R.id.georgia);
		date = (TextView) allcities.findViewById(R.id.time_date);
		refresh = (ImageButton) allcities.findViewById(R.id.refresh);
		listview = (ListView) allcities.findViewById(R.id.mylist);
		allcitybar = (ProgressBar) allcities.findViewById(R.id.allcityprogress);
		progtext = (TextView) allcities.findViewById(R.id.progress_text);
		ImageButton allback = (ImageButton) allcities.findViewById(R.id.menue);
		allcityLogoFooter=(ImageView) allcities.findViewById(R.id.mobility_logo);
		allcityLogoFooter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i); 
			}
		});
		
		allback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			getFragmentManager().popBackStack();
				
			}
		});
		progtext.setVisibility(View.VISIBLE);
		allcitybar.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);
		// Header fonts follow the current language through Utils.getAppFont.
		georgia.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		date.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		progtext.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		// Starts the first fetch; the list gets its adapter later, in onPostExecute, so the
		// returned view has no adapter at first.
		allCityGetView();
		
		return allcities;
	}

	/**
	 * Reads preferences and checks that the host implements ButtonPressListner; a host that does
	 * not fails here with a ClassCastException naming it, not later on the first tap.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		setupPreferences();
		try {
			buttonListener = (ButtonPressListner) activity;
			
		} catch (ClassCastException e) {
			// The hosting activity does not implement the listener
			throw new ClassCastException(activity.toString()
					+ " must implement onButtonPressed");
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// The adapter's item at the tapped position is the City object from the fetched list.
		City object = myadapter.getItem(position);
        buttonListener.ButtonPressed(object);
    
	}

	/**
	 * Refresh restarts the fetch; execute runs onPreExecute at once, and the list stays hidden
	 * until a successful onPostExecute makes it visible again.
	 */
	@Override
	public void onClick(View v) {
		allCityGetView();
		listview.setVisibility(View.INVISIBLE);

	}


	public void allCityGetView() {

		// doInBackground runs off the UI thread and the other two callbacks run on it, so only
		// those two touch views. A DataException is stored in the task's field, not thrown, and
		// onPostExecute reads it to choose the error or success branch.
		new AsyncTask<Void, Void, List<City>>() {
			private DataException exception = null;

			@Override
			protected List<City> doInBackground(Void... p) {
				// Starts as an empty list, so a failed fetch still returns a non-null value.
				List<City> list = new ArrayList<City>();
				try {
					list = myservice.getAllCityWeather(getLanguage(),getUnit()).getData();
				} catch (DataException e) {
					exception = e;
				}

				return list;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progtext.setVisibility(View.VISIBLE);
				allcitybar.setVisibility(View.VISIBLE);
				date.setVisibility(View.INVISIBLE);

			}

			@Override
			protected void onPostExecute(List<City> result) {
				super.onPostExecute(result);
				// The fragment may have been detached while the fetch ran; without an activity
				// there is no context for the toast or the adapter, so nothing is updated.
				if (getActivity() == null) {
					return;
				}
				if (exception != null) { 
					Toast.makeText(getActivity(), exception.getMessage(),
							Toast.LENGTH_SHORT).show();
					progtext.setVisibility(View.INVISIBLE);
					allcitybar.setVisibility(View.INVISIBLE);
					date.setVisibility(View.INVISIBLE);

				} else {
					progtext.setVisibility(View.GONE);
					allcitybar.setVisibility(View.GONE);
					try{
				    // Each fetch builds a new adapter over the returned list instead of updating
				    // the old one.
				    myadapter = new CityAdapter(getActivity(),
							R.layout.row, result);
					listview.setAdapter(myadapter);
					}catch(Exception e){
						e.printStackTrace();
					}
					listview.setOnItemClickListener(me);
					listview.setVisibility(View.VISIBLE);
					
					// The header shows the date of the first weather entry of the first city in
					// the result.
					dro = result.get(0).getWeathers().get(0).getDate();
					date.setText(dro);
					date.setVisibility(View.VISIBLE);
					

				}
			}

		}.execute();
	}

	/**
	 * Adapter over the fetched cities; cityList keeps the list passed to the constructor, and
	 * getView reads rows from it by position.
	 */
	public class CityAdapter extends ArrayAdapter<City> {

		List<City> cityList;  

		public CityAdapter(Context context, int resource, List<City> objects) {
			super(context, resource, objects);
			try{
			cityList = objects;
			}catch(Exception e){
				e.printStackTrace();
			}
		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a new row on every call without reusing convertView, then fills it from the
			// city's first CityWeather: name, current temperature, and a small icon chosen by the
			// weather code passed as a string.
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.row, parent, false);
			// cityname is a fragment field, so after each call it points to the label of the row
			// built most recently.
			cityname = (TextView) rowView.findViewById(R.id.city_name1);
			TextView temperat = (TextView) rowView.findViewById(R.id.temperature);
			ImageView allweathericon = (ImageView) rowView.findViewById(R.id.row_weather);
			cityname.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
			// The temperature uses the English-language font, while the city name uses the current
			// language's font.
			temperat.setTypeface(Utils.getAppFont(getActivity(),getEnglishLanguage()));
            City city = cityList.get(position);
            List<CityWeather> weatherlist = city.getWeathers();
            CityWeather object = weatherlist.get(0);
			cityname.setText(city.getName());
			temperat.setText(object.getCurrentTemperature());
			allweathericon.setImageResource(WeatherServiceImpl.
			getSmallWeatherImage(Integer.toString(object.getWeatherCode())));
			
			return rowView;
		}
 
	}

}

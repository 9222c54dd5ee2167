/*
 * Shows one city's current conditions plus a list of forecast rows. onCreateView binds the views
 * and takes the City stored under the argument key "message". It keeps that city's code in the
 * static tempCityCode and starts getDetailedView, which the refresh button also calls with the
 * stored code. While loading, the task hides the three content layouts and fetches the city's
 * weather list off the UI thread. On success it fills the header from the first entry and the list
 * through CityWeatherAdapter. The back arrow pops the fragment back stack.
 */
package ge.mobility.weather.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import java.util.List;

@SuppressLint("NewApi")
public class CityFragment extends BaseActivitySec implements OnClickListener {
	/**
	 * Written by the background task and read by onPostExecute; it keeps the last successful list,
	 * so a failed fetch returns the earlier value, or null if no fetch has succeeded yet.
	 */
	List<CityWeather> weatherList;
	TextView min, max, currenttemp, mintemp, maxtemp, humidity,
			wind, datetime,nextDays,tempunit,cityname,weatherinfo,progresstext;
	ListView forlist;
	ProgressBar detailprogress;
	ImageButton arrowback, detailrefreshed;
	WeatherService weatherService = WeatherServiceImpl.getInstance();
	ImageView weathericon,detailLogoFooter;
	ImageView humicon, windicon, maxicon, minicon;
	CityWeatherAdapter weatheradapter;
	String code, detailhumidity, detailwind, detailmaxtemp, detailmintemp;
	/**
	 * cityn and tempCityCode are static, so every CityFragment instance shares them and they hold
	 * the values from the instance created most recently.
	 */
	static String cityn;
	Typeface font;
	RelativeLayout layout1,layout2,layout3;
	String fontPath;
	static String tempCityCode;
	String url="http://vendor.example";
	static Boolean flag=true;
 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Runs before the font lookups below, which call getLanguage and getEnglishLanguage.
		setupPreferences();
		View detail = inflater.inflate(R.layout.detail_fragment_layout, container, false);
		// Label strings are loaded once here and put in front of the header values in
		// onPostExecute.
		detailhumidity = getResources().getString(R.string.detailHumidity);
		detailwind = getResources().getString(R.string.detailWind);
		detailmaxtemp = getResources().getString(R.string.detailmaxTemp);
		detailmintemp = getResources().getString(R.string.detailMinTemp);
		fontPath = "MuseoSansCyrl-100-1.otf";
		font = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
		
		min = (TextView) detail.findViewById(R.id.for_min);
		max = (TextView) detail.findViewById(R.id.for_max);
		cityname = (TextView) detail.findViewById(R.id.city_name1);
		datetime=(TextView) detail.findViewById(R.id.date_text1);
		weatherinfo=(TextView) detail.findViewById(R.id.weather_info_text1);
		mintemp = (TextView) detail.findViewById(R.id.mintemp_text1);
		maxtemp = (TextView) detail.findViewById(R.id.maxtemp_text1);
		humidity = (TextView) detail.findViewById(R.id.humidity_text1);
		wind = (TextView) detail.findViewById(R.id.wind_text1);
		nextDays=(TextView) detail.findViewById(R.id.next_days);
		currenttemp = (TextView) detail.findViewById(R.id.temp_info1);
		weathericon = (ImageView) detail.findViewById(R.id.weather_icon1);
		minicon = (ImageView) detail.findViewById(R.id.mintemp_image1);
		maxicon = (ImageView) detail.findViewById(R.id.maxtemp_image2);
		humicon = (ImageView) detail.findViewById(R.id.humidty_image1);
		windicon = (ImageView) detail.findViewById(R.id.wind_image1);
		layout1=(RelativeLayout) detail.findViewById(R.id.for_list1);
		layout2=(RelativeLayout) detail.findViewById(R.id.detailrellayout);
		layout3=(RelativeLayout) detail.findViewById(R.id.iconlayout);
		tempunit=(TextView) detail.findViewById(R.id.temp_unit);
		detailprogress = (ProgressBar) detail.findViewById(R.id.detailprogress);
		forlist = (ListView) detail.findViewById(R.id.listView1);
		progresstext=(TextView) detail.findViewById(R.id.cityprog_text);
		arrowback = (ImageButton) detail.findViewById(R.id.arrow_back);
		detailrefreshed = (ImageButton) detail.findViewById(R.id.refresh_image1);
		detailLogoFooter=(ImageView) detail.findViewById(R.id.mobility_footer);
		detailLogoFooter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				CityFragment.this.startActivity(i); 
				
			}
		});
		
		arrowback.setOnClickListener(this);
		// Refresh reloads using the static tempCityCode, which is the code set by the most recent
		// onCreateView of any CityFragment.
		detailrefreshed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("tag", "aaaaaaaaaaaaaaaaaaa");
					getDetailedView(tempCityCode);
				}
		});
		// setOverScrollMode exists only from API level 9, the first level above FROYO, so the call
		// is guarded and the class carries SuppressLint NewApi.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			forlist.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		cityname.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
		datetime.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		weatherinfo.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		mintemp.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		maxtemp.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		humidity.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		wind.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
		nextDays.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));	
		// Numbers use the English-language font, while labels use the current language's font.
		currenttemp.setTypeface(Utils.getAppFont(getActivity(), getEnglishLanguage()));	
		progresstext.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));	
		min.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));	
		max.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));	
		tempunit.setTypeface(Utils.getAppFont(getActivity(), getEnglishLanguage()));	
			Log.i("Tag", "flaaaaaaag"+flag);
			
        // The caller must supply arguments holding a City Parcelable under the key "message"; its
        // code drives every fetch, and its name is shown at once, before any weather arrives.
        City object1 = getArguments().getParcelable("message");
	tempCityCode = object1.getCode();
	cityn = object1.getName();	
	cityname.setText(cityn);
	getDetailedView(tempCityCode);
	
	return detail;
	}

	/**
	 * Handles only the back arrow, since the other buttons have their own listeners.
	 */
	public void onClick(View arg0) {
		getFragmentManager().popBackStack();

	}
	
	/**
	 * code is final so the anonymous task can read it; each fetch uses the current language and
	 * unit.
	 */
	public void getDetailedView(final String code) {

		new AsyncTask<Void, Void, List<CityWeather>>() {
			private DataException exception = null;
		

			@Override
			protected List<CityWeather> doInBackground(Void... p) {
				try {
					City city = weatherService.getDetailedWeather(getLanguage(),getUnit(), code).getData();
					weatherList = city.getWeathers();
				} catch (DataException e) {
					exception = e;
				}

				return weatherList;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				 // All three content layouts are hidden while loading, so old values never appear
				 // next to the progress bar.
				 layout3.setVisibility(View.INVISIBLE);
				 layout1.setVisibility(View.INVISIBLE);
				 layout2.setVisibility(View.INVISIBLE);
				 detailprogress.setVisibility(View.VISIBLE);
				 progresstext.setVisibility(View.VISIBLE);


			}

			@Override
			protected void onPostExecute(List<CityWeather> result) {
				super.onPostExecute(result);	
				if (getActivity() == null) {
					return;
				}
				// On failure the message is shown in a toast and the content layouts stay hidden.
				if (exception != null) {	
					Toast.makeText(getActivity(), exception.getMessage(),
							Toast.LENGTH_SHORT).show();	
					 layout3.setVisibility(View.INVISIBLE);
					 layout1.setVisibility(View.INVISIBLE);
					 layout2.setVisibility(View.INVISIBLE);
					

				} else {
				
					try {
						// The adapter gets the whole list, so entry 0 appears both in the header
						// and as the first forecast row.
						weatheradapter = new CityWeatherAdapter(getActivity(),
								R.layout.inflater_forecast, result);
				        forlist.setAdapter(weatheradapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Every header value comes from entry 0 of the list.
					CityWeather object = weatherList.get(0);
					String temper = object.getMinTemperature();
					// Wraps the value in a font tag so only the number is coloured; for example,
					// label L and value 5 give "L <font color = '#D2DDE1'>5</font>", and
					// Html.fromHtml colours only the 5.
					final String descriptionmin = detailmintemp +" " + "<font color = '#D2DDE1'>"+temper+"</font>";
					mintemp.setText(Html.fromHtml(descriptionmin));
					final String descriptionmax = detailmaxtemp +" " + "<font color = '#D8B0AE'>"+object.getMaxTemperature()+"</font>"+" ";
					maxtemp.setText(Html.fromHtml(descriptionmax));
					humidity.setText(detailhumidity + " " +object
							.getHumadity());
					wind.setText(detailwind + " "
							+ object.getWind());
					weatherinfo.setText(object.getWeatherDescription());
					currenttemp.setText(object.getCurrentTemperature());
					tempunit.setText(object.getTemperatureUnit());
					// Picks the large icon by the weather code turned into a string, while the
					// rows use getSmallWeatherImage.
					weathericon
							.setImageResource(WeatherServiceImpl
									.getWeatherImages(Integer.toString(object
											.getWeatherCode())));
					datetime.setText(object.getDate());
					// Only this success path shows the content and hides the progress indicators.
					layout3.setVisibility(View.VISIBLE);
				    layout1.setVisibility(View.VISIBLE);
				 	layout2.setVisibility(View.VISIBLE);
				    detailprogress.setVisibility(View.INVISIBLE);
				    progresstext.setVisibility(View.INVISIBLE);
				}
			}

		}.execute();
	}

	/**
	 * Adapter for the forecast rows; it keeps the list it was given and reads rows from it by
	 * position.
	 */
	public class CityWeatherAdapter extends ArrayAdapter<CityWeather> {
		List<CityWeather> cityWeatherList;

		public CityWeatherAdapter(Context context, int resource,
				List<CityWeather> objects) {
			super(context, resource, objects);
			cityWeatherList = objects;
			setupPreferences();
		}
		  /**
		   * Returning false for every position makes the forecast rows non-clickable and
		   * non-selectable.
		   */
		  @Override 
		     public boolean isEnabled(int position) {
		         return false;
		     }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, without reusing convertView.
			View forecast = inflater.inflate(R.layout.inflater_forecast, parent, false);
			setupPreferences();
			TextView forecastday = (TextView) forecast.findViewById(R.id.forecast_day);
			TextView forecastmin=(TextView) forecast.findViewById(R.id.forecast_min);
			TextView forecastmax=(TextView) forecast.findViewById(R.id.forecast_max);
			ImageView forecastweather=(ImageView) forecast.findViewById(R.id.forecast_weather_icon);
			forecastday.setTypeface(Utils.getAppFont(getActivity(),getLanguage()));
			forecastmin.setTypeface(Utils.getAppFont(getActivity(),getEnglishLanguage()));
			forecastmax.setTypeface(Utils.getAppFont(getActivity(),getEnglishLanguage()));
			progresstext.setTypeface(Utils.getAppFont(getActivity(), getLanguage()));
			// These fixed colours match the ones in the header's HTML, so min and max look the
			// same in both places.
			forecastmin.setTextColor(Color.parseColor("#D2DDE1"));
			forecastmax.setTextColor(Color.parseColor("#D8B0AE"));
            // Each row shows the entry's day, minimum, maximum, and a small icon chosen by the
            // weather code turned into a string.
            CityWeather weatherobject = cityWeatherList.get(position);
            forecastmin.setText(weatherobject.getMinTemperature());
            forecastday.setText(weatherobject.getDay());
            forecastmax.setText(weatherobject.getMaxTemperature());
            forecastweather.setImageResource(WeatherServiceImpl
    				.getSmallWeatherImage(Integer.toString(weatherobject.getWeatherCode())));
     
          
             
           return forecast;
        }
    }  
 
}

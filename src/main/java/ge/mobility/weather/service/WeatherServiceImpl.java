/*
 * Fetches JSON from a weather API through one HttpRetriever and turns it into City objects holding
 * CityWeather entries, wrapped in a Response with the reply's errorCode and message. getInstance
 * lazily creates a single shared instance that callers reuse. getHome, getAllCityWeather and
 * getDetailedWeather each pass every city object to extractdata, which merges top-level fields
 * with the first forecast entry into the current weather and appends the later forecasts. A static
 * table maps weather code strings to drawable pairs, read through two static lookups. Every
 * request method throws DataException when the retriever returns null, before any parsing.
 */
package ge.mobility.weather.service;

import android.util.Log;

import ge.mobility.weather.R;
import ge.mobility.weather.activity.Home;
import ge.mobility.weather.entity.City;
import ge.mobility.weather.entity.CityWeather;
import ge.mobility.weather.entity.IconImage;
import ge.mobility.weather.exception.DataException;
import ge.mobility.weather.util.HttpRetriever;
import ge.mobility.weather.util.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is BASE_URL plus an action name and query parameters. The JSON reply has
 * errorCode, message and data. On a JSONException the stack trace is printed and whatever was
 * parsed so far is returned, so lists can come back partial or empty; getDetailedWeather throws
 * a DataException when the reply has no data object.
 */
public class WeatherServiceImpl implements WeatherService {

	private static final String TAG = "WeatherServiceImpl";
	/**
	 * Created once in the constructor; every request method passes it a complete URL and treats a
	 * null result as having no connection.
	 */
	HttpRetriever retriever;
	/**
	 * Read from the weather.api.url system property when an instance is built, otherwise the
	 * default. Action names are appended directly, so the default plus "getAllCities" becomes
	 * "...api.php?action=getAllCities".
	 */
	String BASE_URL = System.getProperty("weather.api.url",
			"http://forecast.example/api.php?action=");

	private static WeatherService instance = null;

	protected WeatherServiceImpl() {
		retriever = new HttpRetriever();
	}

	/**
	 * Builds the instance on the first call and returns that same object afterwards; the
	 * constructor is protected, so subclasses or code in this package can still create separate
	 * instances.
	 */
	public static WeatherService getInstance() {
		if (instance == null) {
			instance = new WeatherServiceImpl();
		}
		return instance;
	}

	/**
	 * Unlike getAllCities, an errorCode of 1 is thrown to the caller as DataException, the URL
	 * carries no u parameter, and the result is a bare list without error code or message.
	 */
	public List<City> getCityList(String language) throws DataException {
		List<City> cityList = new ArrayList<City>();
		String response = retriever.retrieve(BASE_URL + "getAllCities&lang="
				+ language);
		if (response == null) {
			throw new DataException("No internet connection");
		}

		try {
			JSONObject object = new JSONObject(response);
			if (object.getInt("errorCode") == 1) {
				throw new DataException("was error");
			}
			JSONArray data = object.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject dataobject = data.getJSONObject(i);
				City city = new City();
				city.setCode(dataobject.getString("code"));
				city.setName(dataobject.getString("name"));
				cityList.add(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cityList;
	}

	@Override
	public Response<List<City>> getAllCities(String language)
			throws DataException {
		String response = retriever
				.retrieve(BASE_URL + "getAllCities&u=&lang="
						+ language);
		Log.i("res", "aaaaa" + response);

		List<City> cities = new ArrayList<City>();
		String message = null;
		int error = 0;

		if (response == null) {
			throw new DataException("No internet connection");
		}

		try {
			JSONObject object = new JSONObject(response);
			// errorCode and message are read before data, so a reply that lacks data still returns
			// them, together with an empty list.
			error = object.getInt("errorCode");
			message = object.getString("message");
			// An errorCode of 1 only prints a stack trace; parsing goes on, and the code reaches
			// the caller through the Response.
			if (error == 1) {
				try {
					throw new DataException("was error");
				} catch (DataException e) {
					e.printStackTrace();
				}
			}

			JSONArray data = object.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject dataobject = data.getJSONObject(i);
				City city = new City();
				city.setCode(dataobject.getString("code"));
				city.setName(dataobject.getString("name"));
				cities.add(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Response<List<City>> resp = new Response<List<City>>(cities, error,
				message);

		return resp;
	}

	@Override
	public Response<Home> getHome(String lang, String unit, String[] cityCodes)
			throws DataException {
		// Builds the URL from the unit, the language and one codes[] parameter per city; with
		// codes {"A","B"} the URL ends "&lang=" + lang + "&codes[]=A&codes[]=B".
		String url = BASE_URL + "getHomeData&" + "u=" + unit
				+ "&lang=" + lang;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(url);
		for (int i = 0; i < cityCodes.length; i++) {
			stringBuilder.append("&codes[]=" + cityCodes[i]);
		}

		String response = retriever.retrieve(stringBuilder.toString());
		Log.i("res", "" + response);

		String message = null;
		int error = 0;

		Home home = new Home();
		if (response == null) {
			throw new DataException("No internet connection");
		}
		try {
			Log.i(TAG, response);
			JSONObject object = new JSONObject(response);
			error = object.getInt("errorCode");
			message = object.getString("message");
			// As in getAllCities, an errorCode of 1 is only logged and the remaining data is still
			// parsed.
			if (error == 1) {
				try {
					throw new DataException("was error");
				} catch (DataException e) {
					e.printStackTrace();
				}
			}

			JSONArray data = object.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject dataobject = data.getJSONObject(i);
				// Each entry overwrites the date, so the Home keeps the date of the last entry in
				// data.
				home.setCurrentDate(dataobject.getString("date"));
				City city = extractdata(dataobject);
				home.addCity(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new Response<Home>(home, error, message);
	}

	/**
	 * Keys are weather codes as decimal strings, 0 through 47 plus 3200; each value pairs an icon_
	 * drawable with a small_ drawable, and several codes share the same pair.
	 */
	private static Map<String, IconImage> weatherImages = new HashMap<String, IconImage>();

	static {
		weatherImages.put("0", new IconImage(R.drawable.icon_rainthunder,
				R.drawable.small_rainthunder));
		weatherImages.put("1", new IconImage(R.drawable.icon_rainthunder,
				R.drawable.small_rainthunder));
		weatherImages.put("2", new IconImage(R.drawable.icon_rainthunder,
				R.drawable.small_rainthunder));
		weatherImages.put("3", new IconImage(R.drawable.icon_rainthunder,
				R.drawable.small_rainthunder));
		weatherImages.put("4",
				new IconImage(R.drawable.icon_thunder, R.drawable.small_thunder));
		weatherImages.put("5",
				new IconImage(R.drawable.icon_snow, R.drawable.small_snow));
		weatherImages.put("6",
				new IconImage(R.drawable.icon_rain, R.drawable.small_rain));
		weatherImages.put("7",
				new IconImage(R.drawable.icon_snow, R.drawable.small_snow));
		weatherImages.put("8",
				new IconImage(R.drawable.icon_rain, R.drawable.small_rain));
		weatherImages.put("9",
				new IconImage(R.drawable.icon_rain, R.drawable.small_rain));
		weatherImages.put("10",
				new IconImage(R.drawable.icon_rain, R.drawable.small_rain));
		weatherImages.put("11", new IconImage(R.drawable.icon_sunrain,
				R.drawable.small_sunrain));
		weatherImages.put("12", new IconImage(R.drawable.icon_sunrain,
				R.drawable.small_sunrain));
		weatherImages.put("13", new IconImage(R.drawable.icon_sunsnow,
				R.drawable.small_sunsnow));
		weatherImages.put("14", new IconImage(R.drawable.icon_sunsnow,
				R.drawable.small_sunsnow));
		weatherImages.put("15",
				new IconImage(R.drawable.icon_snow, R.drawable.small_snow));
		weatherImages.put("16",
				new IconImage(R.drawable.icon_snow, R.drawable.small_snow));
		weatherImages.put(
				"17",
				new IconImage(R.drawable.icon_thunder, R.drawable.small_thunder));
		weatherImages.put("18", new IconImage(R.drawable.icon_moonsnow,
				R.drawable.small_moonsnow));
		weatherImages.put("19",
				new IconImage(R.drawable.icon_wind, R.drawable.small_wind));
		weatherImages.put("20",
				new IconImage(R.drawable.icon_cloud, R.drawable.small_cloud));
		weatherImages.put("21",
				new IconImage(R.drawable.icon_cloud, R.drawable.small_cloud));
		weatherImages.put("22",
				new IconImage(R.drawable.icon_cloud, R.drawable.small_cloud));
		weatherImages.put("23",
				new IconImage(R.drawable.icon_cloud, R.drawable.small_cloud));
		weatherImages.put("24",
				new IconImage(R.drawable.icon_wind, R.drawable.small_wind));
		weatherImages.put("25", new IconImage(R.drawable.icon_suncloud,
				R.drawable.small_suncloud));
		weatherImages.put("26",
				new IconImage(R.drawable.icon_cloud, R.drawable.small_cloud));
		weatherImages.put("27", new IconImage(R.drawable.icon_mooncloud,
				R.drawable.small_mooncloud));
		weatherImages.put("28",
				new IconImage(R.drawable.icon_suncloud, R.drawable.small_cloud));
		weatherImages.put("29", new IconImage(R.drawable.icon_mooncloud,
				R.drawable.small_mooncloud));
		weatherImages.put("30", new IconImage(R.drawable.icon_suncloud,
				R.drawable.small_suncloud));
		weatherImages.put("31",
				new IconImage(R.drawable.icon_moon, R.drawable.small_moon));
		weatherImages.put("32",
				new IconImage(R.drawable.icon_sun, R.drawable.small_sun));
		weatherImages.put("33",
				new IconImage(R.drawable.icon_moon, R.drawable.small_moon));
		weatherImages.put("34",
				new IconImage(R.drawable.icon_sun, R.drawable.small_sun));
		weatherImages.put("35",
				new IconImage(R.drawable.icon_rain, R.drawable.small_rain));
		weatherImages.put("36",
				new IconImage(R.drawable.icon_sun, R.drawable.small_sun));
		weatherImages.put("37",
				new IconImage(R.drawable.icon_thunder, R.drawable.small_thunder));
		weatherImages.put("38", new IconImage(R.drawable.icon_rainthunder,
				R.drawable.small_rainthunder));
		weatherImages.put("39", new IconImage(R.drawable.icon_rainthunder,
				R.drawable.small_rainthunder));
		weatherImages.put("40", new IconImage(R.drawable.icon_sunshower,
				R.drawable.small_sunshower));
		weatherImages.put("41",
				new IconImage(R.drawable.icon_snow, R.drawable.small_snow));
		weatherImages.put("42", new IconImage(R.drawable.icon_sunsnow,
				R.drawable.small_sunsnow));
		weatherImages.put("43",
				new IconImage(R.drawable.icon_snow, R.drawable.small_snow));
		weatherImages.put("44", new IconImage(R.drawable.icon_suncloud,
				R.drawable.small_suncloud));
		weatherImages.put("45", new IconImage(R.drawable.icon_sunthunder,
				R.drawable.small_sunthunder));
		weatherImages.put("46", new IconImage(R.drawable.icon_sunsnow,
				R.drawable.small_snow));
		weatherImages.put("47", new IconImage(R.drawable.icon_sunthunder,
				R.drawable.small_sunthunder));
		weatherImages.put("3200", new IconImage(R.drawable.icon_snow, 0));
	}

	/**
	 * The code must be a key of the table: for any other string get returns null and calling
	 * getBigIcon throws NullPointerException.
	 */
	public static int getWeatherImages(String weatherCode) {
		return weatherImages.get(weatherCode).getBigIcon();
	}

	/**
	 * Same lookup as getWeatherImages, returning the small drawable, with the same
	 * NullPointerException for an unknown code.
	 */
	public static int getSmallWeatherImage(String weatherCode) {
		return weatherImages.get(weatherCode).getSmallIcon();
	}

	@Override
	public Response<City> getDetailedWeather(String lang, String unit,
			String cityCode) throws DataException {
		String response = retriever.retrieve(BASE_URL
				+ "getWeatherByCity&u=" + unit + "&lang=" + lang + "&code="
				+ cityCode);
		// errorCode and message are never read from the reply, so the Response always carries
		// these initial values.
		String message = "";
		int errorCode = 0;
		JSONObject object;
		JSONObject data = null;
		if (response == null) {
			throw new DataException("No internet connection");
		}

		try {
			object = new JSONObject(response);
			// Only the data object is required here, and any parse failure becomes a
			// DataException, whereas the list methods print the error and return what they have.
			data = object.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DataException("was error");
		}

		// extractdata catches its own JSON errors, so a data object missing fields still yields a
		// City, possibly with only code and name set.
		City cityObject = extractdata(data);

		return new Response<City>(cityObject, errorCode, message);
	}

	@Override
	public Response<List<City>> getAllCityWeather(String lang, String unit)
			throws DataException {
		String responseString = retriever
				.retrieve(BASE_URL + "getAllCityWeather&"
						+ "u=" + unit + "&lang=" + lang);
		Log.i("res2", "" + responseString);

		String message = null;
		int error = 0;
		List<City> citiesList = new ArrayList<City>();

		if (responseString == null)
			throw new DataException("No internet connection");
		// No errorCode check is made here; error and message are read before data, so a reply
		// without data returns them with an empty list.
		JSONObject object;
		JSONArray data = new JSONArray();
		try {
			object = new JSONObject(responseString);
			error = object.getInt("errorCode");
			message = object.getString("message");
			data = object.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				JSONObject dataobject = data.getJSONObject(i);
				City city = extractdata(dataobject);
				citiesList.add(city);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new Response<List<City>>(citiesList, error, message);
	}

	/**
	 * Builds one City from a city object: code and name, then a current CityWeather, then one
	 * CityWeather per later forecast entry, in reply order.
	 */
	private City extractdata(JSONObject data) {
		City myCity = new City();
		try {
			myCity.setCode(data.getString("code"));
			myCity.setName(data.getString("name"));

			CityWeather currentweather = new CityWeather();
			JSONArray forecast = data.getJSONArray("forecasts");
			// Entry 0 of forecasts supplies today's high, low and day, while the other current
			// fields come from the top level; an empty forecasts array throws here, leaving a City
			// with only code and name.
			JSONObject object1 = forecast.getJSONObject(0);

			currentweather.setCurrentTemperature(data
					.getString("temperature"));
			currentweather.setMaxTemperature(object1.getString("high"));
			currentweather.setMinTemperature(object1.getString("low"));
			currentweather.setDate(data.getString("date"));
			currentweather.setDay(object1.getString("day"));
			currentweather
					.setTemperatureUnit(data.getString("temperatureUnit"));
			currentweather.setWeatherDescription(data.getString("temperatureText"));
			currentweather.setHumadity(data.getString("humadity"));
			currentweather.setWind(data.getString("windSpeed"));
			// The code arrives as a string; a non-numeric value throws NumberFormatException,
			// which is not caught here and reaches the caller.
			currentweather.setWeatherCode(Integer.parseInt(data.getString("temperatureCode")));
			myCity.addCityWeather(currentweather);

			// Starts at 1 because entry 0 is already merged into the current weather; with five
			// forecasts the City ends up with five CityWeather entries, current first.
			for (int i = 1; i < forecast.length(); i++) {
				CityWeather detailweather = new CityWeather();
				JSONObject detobject = forecast.getJSONObject(i);
				detailweather.setDay(detobject.getString("day"));
				detailweather.setMaxTemperature(detobject.getString("high"));
				detailweather.setMinTemperature(detobject.getString("low"));
				detailweather.setWeatherDescription(detobject.getString("text"));
				detailweather.setWeatherCode(Integer.parseInt(detobject.getString("code")));
				myCity.addCityWeather(detailweather);

			}
			return myCity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myCity;
	}

}

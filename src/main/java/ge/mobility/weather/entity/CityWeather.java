package ge.mobility.weather.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a city's weather: the current day carries every field, forecast days only day,
 * min and max temperature, description and weather code.
 */
public class CityWeather implements Parcelable {

	private String currentTemperature;
	private String maxTemperature;
	private String minTemperature;
	private String date;
	private String day;
	private String temperatureUnit;
	private String weatherDescription;
	private String humadity;
	private String wind;
	private int weatherCode;

	public CityWeather() {
	}

	private CityWeather(Parcel in) {
		currentTemperature = in.readString();
		maxTemperature = in.readString();
		minTemperature = in.readString();
		date = in.readString();
		day = in.readString();
		temperatureUnit = in.readString();
		weatherDescription = in.readString();
		humadity = in.readString();
		wind = in.readString();
		weatherCode = in.readInt();
	}

	public String getCurrentTemperature() {
		return currentTemperature;
	}

	public void setCurrentTemperature(String currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public String getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(String maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public String getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(String minTemperature) {
		this.minTemperature = minTemperature;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public String getHumadity() {
		return humadity;
	}

	public void setHumadity(String humadity) {
		this.humadity = humadity;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public int getWeatherCode() {
		return weatherCode;
	}

	public void setWeatherCode(int weatherCode) {
		this.weatherCode = weatherCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(currentTemperature);
		dest.writeString(maxTemperature);
		dest.writeString(minTemperature);
		dest.writeString(date);
		dest.writeString(day);
		dest.writeString(temperatureUnit);
		dest.writeString(weatherDescription);
		dest.writeString(humadity);
		dest.writeString(wind);
		dest.writeInt(weatherCode);
	}

	public static final Parcelable.Creator<CityWeather> CREATOR = new Parcelable.Creator<CityWeather>() {
		public CityWeather createFromParcel(Parcel in) {
			return new CityWeather(in);
		}

		public CityWeather[] newArray(int size) {
			return new CityWeather[size];
		}
	};

}

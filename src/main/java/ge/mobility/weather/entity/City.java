package ge.mobility.weather.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A city by its code and name, with its weathers: index 0 is the current day, then the forecast
 * days in order.
 */
public class City implements Parcelable {

	private String code;
	private String name;
	private List<CityWeather> weathers = new ArrayList<CityWeather>();

	public City() {
	}

	private City(Parcel in) {
		code = in.readString();
		name = in.readString();
		in.readTypedList(weathers, CityWeather.CREATOR);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityWeather> getWeathers() {
		return weathers;
	}

	public void addCityWeather(CityWeather cityWeather) {
		weathers.add(cityWeather);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeTypedList(weathers);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		public City[] newArray(int size) {
			return new City[size];
		}
	};

}

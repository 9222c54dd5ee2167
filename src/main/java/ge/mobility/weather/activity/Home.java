package ge.mobility.weather.activity;

import android.os.Parcel;
import android.os.Parcelable;

import ge.mobility.weather.entity.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's data: the date and the favourite cities in the order they were asked for.
 */
public class Home implements Parcelable {

	private String currentDate;
	private List<City> cities = new ArrayList<City>();

	public Home() {
	}

	private Home(Parcel in) {
		currentDate = in.readString();
		in.readTypedList(cities, City.CREATOR);
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public List<City> getCities() {
		return cities;
	}

	public void addCity(City city) {
		cities.add(city);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(currentDate);
		dest.writeTypedList(cities);
	}

	public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {
		public Home createFromParcel(Parcel in) {
			return new Home(in);
		}

		public Home[] newArray(int size) {
			return new Home[size];
		}
	};

}

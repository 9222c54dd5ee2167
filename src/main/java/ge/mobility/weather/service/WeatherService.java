/*
 * Declares the weather data operations: the city list, weather for every city, one city's detailed
 * forecast, and home-screen data for chosen city codes; each returns a Response or throws
 * DataException.
 */
package ge.mobility.weather.service;

import ge.mobility.weather.activity.Home;
import ge.mobility.weather.entity.City;
import ge.mobility.weather.exception.DataException;
import ge.mobility.weather.util.Response;

import java.util.List;

public interface WeatherService {

	public Response<List<City>> getAllCities(String language)
			throws DataException;

	public Response<List<City>> getAllCityWeather(String lang, String unit)
			throws DataException;

	public Response<City> getDetailedWeather(String lang, String unit,
			String cityCode) throws DataException;

	public Response<Home> getHome(String lang, String units, String[] codes)
			throws DataException;

}

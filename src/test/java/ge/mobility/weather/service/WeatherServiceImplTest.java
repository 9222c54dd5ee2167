package ge.mobility.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ge.mobility.weather.R;
import ge.mobility.weather.StubApi;
import ge.mobility.weather.activity.Home;
import ge.mobility.weather.entity.City;
import ge.mobility.weather.entity.CityWeather;
import ge.mobility.weather.exception.DataException;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceImplTest {

	private WeatherService service;

	@Before
	public void setUp() throws Exception {
		StubApi.start();
		service = WeatherServiceImpl.getInstance();
	}

	@Test
	public void citiesComeInTheAskedLanguage() throws Exception {
		List<City> cities = service.getAllCities("ka").getData();
		assertEquals(7, cities.size());
		assertEquals("1", cities.get(0).getCode());
		assertEquals("თბილისი", cities.get(0).getName());
		List<City> list = ((WeatherServiceImpl) service).getCityList("en");
		assertEquals("Batumi", list.get(2).getName());
	}

	@Test
	public void detailedWeatherMergesTodayIntoCurrentAndListsTheNextDays() throws Exception {
		City city = service.getDetailedWeather("en", "c", "3").getData();
		assertEquals("Batumi", city.getName());
		List<CityWeather> days = city.getWeathers();
		assertEquals(5, days.size());
		CityWeather today = days.get(0);
		assertEquals("16", today.getCurrentTemperature());
		assertEquals("11", today.getMinTemperature());
		assertEquals("17", today.getMaxTemperature());
		assertEquals("°C", today.getTemperatureUnit());
		assertEquals("82%", today.getHumadity());
		assertEquals("14 km/h", today.getWind());
		assertEquals("Thunderstorms", today.getWeatherDescription());
		assertEquals(4, today.getWeatherCode());
		assertTrue(today.getDate().contains(Integer.toString(LocalDate.now().getYear())));
		CityWeather next = days.get(1);
		assertEquals("10", next.getMinTemperature());
		assertEquals("16", next.getMaxTemperature());
		assertEquals("Showers", next.getWeatherDescription());
		assertEquals(11, next.getWeatherCode());
	}

	@Test
	public void allCityWeatherConvertsToFahrenheit() throws Exception {
		List<City> cities = service.getAllCityWeather("en", "f").getData();
		assertEquals(7, cities.size());
		CityWeather telavi = cities.get(6).getWeathers().get(0);
		assertEquals("28", telavi.getCurrentTemperature());
		assertEquals("°F", telavi.getTemperatureUnit());
	}

	@Test
	public void homeKeepsTheAskedOrderAndTheDate() throws Exception {
		Home home = service.getHome("ka", "c", new String[] { "4", "2" }).getData();
		assertEquals(2, home.getCities().size());
		assertEquals("რუსთავი", home.getCities().get(0).getName());
		assertEquals("ქუთაისი", home.getCities().get(1).getName());
		assertTrue(home.getCurrentDate().contains(Integer.toString(LocalDate.now().getYear())));
	}

	@Test
	public void weatherCodesMapToTheirIcons() {
		assertEquals(R.drawable.icon_sun, WeatherServiceImpl.getWeatherImages("32"));
		assertEquals(R.drawable.small_sun, WeatherServiceImpl.getSmallWeatherImage("32"));
		assertEquals(R.drawable.icon_suncloud, WeatherServiceImpl.getWeatherImages("28"));
		assertEquals(R.drawable.small_cloud, WeatherServiceImpl.getSmallWeatherImage("28"));
		assertEquals(0, WeatherServiceImpl.getSmallWeatherImage("3200"));
	}

	@Test
	public void detailedWeatherThrowsWhenTheReplyHasNoData() throws Exception {
		try {
			service.getDetailedWeather("en", "c", "99");
			fail();
		} catch (DataException e) {
			assertEquals("was error", e.getMessage());
		}
	}

	@Test
	public void everyCallThrowsWhenNoResponseComesBack() throws Exception {
		StubApi.down(() -> {
			try {
				service.getHome("en", "c", new String[] { "1" });
				fail();
			} catch (DataException e) {
				assertEquals("No internet connection", e.getMessage());
			}
		});
	}
}

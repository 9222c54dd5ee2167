package ge.mobility.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ge.mobility.weather.R;
import ge.mobility.weather.StubApi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StubApi.start();
	}

	@Test
	public void splashSavesDefaultFavouritesAndShowsHomeInSavedLanguageAndUnit() throws Exception {
		preferences().edit().putString("language", "ka").putString("unit", "f").commit();
		startAndWaitForHome();
		SharedPreferences prefs = preferences();
		assertEquals(1, prefs.getInt("boot", -1));
		for (int i = 0; i < 4; i++) {
			assertEquals(i + 1, prefs.getInt("fav" + i, -1));
		}
		assertEquals("თბილისი", text(R.id.text_main_city));
		assertEquals("57", text(R.id.text_scale));
		assertEquals("°F", text(R.id.measurement_unit));
		assertEquals("ნაწილობრივ ღრუბლიანი", text(R.id.text_prediction));
		assertEquals(R.drawable.icon_suncloud, shadowOf(((android.widget.ImageView) view(R.id.imageView4))
				.getDrawable()).getCreatedFromResId());
		assertEquals(4, homeCities().getCount());
		assertEquals("ბათუმი", rowText(homeList(), 2, R.id.City_name));
		assertEquals("61", rowText(homeList(), 2, R.id.temp));
	}

	@Test
	public void homeRefreshAsksAgainForTheSavedFavourites() throws Exception {
		startAndWaitForHome();
		preferences().edit().putInt("fav0", 5).commit();
		view(R.id.arrow).performClick();
		waitFor(() -> "Zugdidi".equals(text(R.id.text_main_city)));
		assertEquals(View.VISIBLE, view(R.id.list).getVisibility());
		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertEquals("5", ((Home) home.getArguments().getParcelable("homePageData")).getCities().get(0).getCode());
	}

	@Test
	public void cityFromHomeListShowsItsDetailAndForecast() throws Exception {
		startAndWaitForHome();
		homeList().performItemClick(null, 1, 0);
		waitFor(() -> view(R.id.temp_info1) != null && "12".equals(text(R.id.temp_info1)));
		assertEquals("Kutaisi", text(R.id.city_name1));
		assertEquals("Min 8", text(R.id.mintemp_text1));
		assertEquals("Max 13 ", text(R.id.maxtemp_text1));
		assertEquals("Humidity 70%", text(R.id.humidity_text1));
		assertEquals("Wind 5 km/h", text(R.id.wind_text1));
		assertEquals("Showers", text(R.id.weather_info_text1));
		ListView forecast = (ListView) view(R.id.listView1);
		assertEquals(5, forecast.getAdapter().getCount());
		assertEquals("7", rowText(forecast, 1, R.id.forecast_min));
		assertEquals("14", rowText(forecast, 1, R.id.forecast_max));
		view(R.id.refresh_image1).performClick();
		assertEquals(View.INVISIBLE, view(R.id.iconlayout).getVisibility());
		waitFor(() -> view(R.id.iconlayout).getVisibility() == View.VISIBLE);
		view(R.id.arrow_back).performClick();
		waitFor(() -> view(R.id.text_main_city) != null);
	}

	@Test
	public void footerOpensAllCitiesWhoseRowsOpenTheirDetail() throws Exception {
		startAndWaitForHome();
		homeList().performItemClick(null, homeCities().getCount(), 0);
		waitFor(() -> view(R.id.mylist) != null && ((ListView) view(R.id.mylist)).getAdapter() != null);
		ListView all = (ListView) view(R.id.mylist);
		assertEquals(7, all.getAdapter().getCount());
		assertEquals("Telavi", rowText(all, 6, R.id.city_name1));
		assertEquals("-2", rowText(all, 6, R.id.temperature));
		assertTrue(text(R.id.time_date).length() > 0);
		all.performItemClick(null, 4, 0);
		waitFor(() -> view(R.id.temp_info1) != null && "13".equals(text(R.id.temp_info1)));
		assertEquals("Zugdidi", text(R.id.city_name1));
	}

	@Test
	public void optionsChangeLanguageUnitAndFavouritesThatHomeThenShows() throws Exception {
		startAndWaitForHome();
		leaveBeforeTheResultShows(() -> view(R.id.arrow).performClick(), () -> {
			view(R.id.settings_button).performClick();
			activity.getSupportFragmentManager().executePendingTransactions();
		});
		waitFor(() -> cityNameInOptions(0).equals("Tbilisi"));
		assertEquals(Color.parseColor("#FFAD33"), ((TextView) view(R.id.en)).getCurrentTextColor());

		optionsRow(4).findViewById(R.id.check_box).performClick();
		assertEquals("You can choose only four favourite cities", ShadowToast.getTextOfLatestToast());
		optionsRow(0).findViewById(R.id.check_box).performClick();
		assertEquals(1, preferences().getInt("fav0", -1));
		optionsRow(1).findViewById(R.id.check_box).performClick();
		assertEquals(-1, preferences().getInt("fav1", 0));
		optionsRow(4).findViewById(R.id.check_box).performClick();
		assertEquals(5, preferences().getInt("fav1", -1));
		optionsRow(2).findViewById(R.id.star).performClick();
		assertEquals(3, preferences().getInt("fav0", -1));
		assertEquals(1, preferences().getInt("fav2", -1));

		view(R.id.ge).performClick();
		waitFor(() -> cityNameInOptions(0).equals("თბილისი"));
		assertEquals("ka", preferences().getString("language", null));
		assertEquals("საქართველო", text(R.id.text_georgia2));
		assertEquals("ენა", text(R.id.language));
		view(R.id.f).performClick();
		assertEquals("f", preferences().getString("unit", null));

		view(R.id.optionsback_button).performClick();
		waitFor(() -> view(R.id.text_main_city) != null && "ბათუმი".equals(text(R.id.text_main_city)));
		assertEquals("61", text(R.id.text_scale));
		assertEquals("°F", text(R.id.measurement_unit));
		assertEquals("ზუგდიდი", rowText(homeList(), 1, R.id.City_name));
	}

	@Test
	public void logoOfEachScreenOpensItsSite() throws Exception {
		startAndWaitForHome();
		assertOpens(R.id.imageView3, "http://www.weather-maker.example");
		homeList().performItemClick(null, 0, 0);
		waitFor(() -> view(R.id.mobility_footer) != null);
		assertOpens(R.id.mobility_footer, "http://vendor.example");
		view(R.id.arrow_back).performClick();
		waitFor(() -> view(R.id.settings_button) != null);
		view(R.id.settings_button).performClick();
		waitFor(() -> view(R.id.optionslogofooter) != null);
		assertOpens(R.id.optionslogofooter, "http://www.weather-app.example");
	}

	@Test
	public void splashWithoutApiAlertsAndItsOkClosesTheApp() throws Exception {
		StubApi.down(() -> {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_internet_description),
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screensToastTheMessageWhenApiIsUnreachable() throws Exception {
		startAndWaitForHome();
		StubApi.down(() -> {
			view(R.id.arrow).performClick();
			waitForToast();
			homeList().performItemClick(null, 0, 0);
			waitForToast();
			view(R.id.arrow_back).performClick();
			waitForToast();
			view(R.id.settings_button).performClick();
			waitForToast();
		});
		view(R.id.optionsback_button).performClick();
		waitFor(() -> view(R.id.list) != null && homeList().getAdapter() != null);
		StubApi.down(() -> {
			clickFooter();
			waitForToast();
		});
	}

	@Test
	public void leavingAScreenWhileItsLoadFailsKeepsTheAppRunning() throws Exception {
		startAndWaitForHome();
		StubApi.down(() -> {
			leaveBeforeTheResultShows(this::clickFooter, activity::onBackPressed);
			leaveBeforeTheResultShows(() -> homeList().performItemClick(null, 0, 0), activity::onBackPressed);
			leaveBeforeTheResultShows(() -> view(R.id.settings_button).performClick(), activity::onBackPressed);
			leaveBeforeTheResultShows(() -> view(R.id.arrow).performClick(), () -> controller.pause().stop().destroy());
			leaveBeforeTheResultShows(() -> controller = Robolectric.buildActivity(MainActivity.class).setup(),
					() -> controller.pause().stop().destroy());
		});
	}

	private void startAndWaitForHome() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> view(R.id.text_main_city) != null && text(R.id.text_main_city).length() > 0);
	}

	/** Opens a screen, runs its load while the result waits, and leaves before the result is shown. */
	private void leaveBeforeTheResultShows(Runnable open, Runnable leave) {
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		open.run();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		loads.forEach(Runnable::run);
		leave.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpens(int logo, String url) {
		view(logo).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private void waitForToast() throws Exception {
		ShadowToast.reset();
		waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ListView homeList() {
		return (ListView) view(R.id.list);
	}

	private void clickFooter() {
		ListView home = homeList();
		home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home).performClick();
	}

	/** The home list's cities, without its footer. */
	private ListAdapter homeCities() {
		return ((android.widget.HeaderViewListAdapter) homeList().getAdapter()).getWrappedAdapter();
	}

	private View optionsRow(int position) {
		ListView list = (ListView) view(R.id.city_list_view);
		return list.getAdapter().getView(position, null, list);
	}

	private String cityNameInOptions(int position) {
		ListView list = (ListView) view(R.id.city_list_view);
		if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= position) {
			return "";
		}
		return ((TextView) optionsRow(position).findViewById(R.id.options_city_name)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

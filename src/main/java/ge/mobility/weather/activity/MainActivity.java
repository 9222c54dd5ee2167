package ge.mobility.weather.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import ge.mobility.weather.R;
import ge.mobility.weather.entity.City;
import ge.mobility.weather.fragment.AllCitiesFragment;
import ge.mobility.weather.fragment.ButtonPressListner;
import ge.mobility.weather.fragment.CityFragment;
import ge.mobility.weather.fragment.IntroFragment;
import ge.mobility.weather.fragment.MainFragment;

/**
 * The launcher: shows the splash, then the home screen, and opens the other screens on the back
 * stack.
 */
public class MainActivity extends FragmentActivity implements IntroFragment.passCityObject,
		IntroFragment.closeApp, ButtonPressListner {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new IntroFragment()).commit();
		}
	}

	@Override
	public void cityObject(Home cityObject) {
		show(new MainFragment(), "homePageData", cityObject, false);
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void ButtonPressed(City city) {
		show(new CityFragment(), "message", city, true);
	}

	@Override
	public void onSelectOtherCitiesPressed() {
		show(new AllCitiesFragment(), null, null, true);
	}

	@Override
	public void onBackButtonPressed() {
		getSupportFragmentManager().popBackStack();
	}

	private void show(Fragment fragment, String key, Parcelable value, boolean addToBackStack) {
		if (key != null) {
			Bundle args = new Bundle();
			args.putParcelable(key, value);
			fragment.setArguments(args);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

}

/*
 * Callbacks the hosting activity must implement; AllCitiesFragment calls ButtonPressed with the
 * tapped city.
 */
package ge.mobility.weather.fragment;

import ge.mobility.weather.entity.City;

public interface ButtonPressListner {
	
 void onBackButtonPressed();
 
 void ButtonPressed(City city);
 
 void onSelectOtherCitiesPressed();
}

/*
 * Unlike the other screen interfaces here, it does not extend Screen; it declares only
 * withOnclick.
 */
package com.mirero.ecloud.ui;

public interface ConferenceScreen  {
	public void withOnclick();

}

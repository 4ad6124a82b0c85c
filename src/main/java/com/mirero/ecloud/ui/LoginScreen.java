/*
 * Lets login logic read and fill the username, password and save-password option, and move input
 * focus between the two fields.
 */
package com.mirero.ecloud.ui;

public interface LoginScreen extends Screen {
	public String getPassword();

	public String getUsername();

	public void setUsername(String username);

	public void setPassword(String pass);

	public boolean isSavePassword();

	public void setSavePassword(boolean isSave);

	public void setPasswordEditFocus();

	public void setUserNameEditFocus();
}

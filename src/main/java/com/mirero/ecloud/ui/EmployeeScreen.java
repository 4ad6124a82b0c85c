/*
 * Profile display contract with one setter per field, such as name, sex, contacts, signature,
 * position, department and user code. It also sets the album as a Bitmap or resource id and the
 * favourite state, and has hooks to hide buttons or user info and to run checkForRobot.
 */
package com.mirero.ecloud.ui;

import android.graphics.Bitmap;

public interface EmployeeScreen extends Screen {
	public void setUserName(String username);

	public void setSex(int sex);

	public void setEmail(String email);

	public void setPhone(String phone);

	public void setTel(String tel);

	public void setFax(String fax);

	public void setAlbum(Bitmap album);

	public void setAlbumRes(int res);

	public void setFavorite(boolean status);

	public void setSign(String sign);

	public void setPosition(String position);

	public void setDept(String dept);

	public void SetAddress(String address);

	public void setUserCode(String code);

	public void changeFavorite(boolean status);

	public void hiddenButton();

	public void hiddenUserInfo(int sex);

	public void checkForRobot();
}

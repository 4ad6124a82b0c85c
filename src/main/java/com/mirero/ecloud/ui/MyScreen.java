/*
 * Personal page contract: name, signature and album setters, a change signal, and access to the
 * menu list.
 */
package com.mirero.ecloud.ui;

import android.graphics.Bitmap;

import com.mirero.ecloud.model.MyMenuModel;

import java.util.ArrayList;

public interface MyScreen extends Screen {
	void setUserName(String username);

	void setUserSign(String sign);

	void setAlbumRes(int res);

	void setAlbum(Bitmap album);

	void notifyChangeData();

	ArrayList<MyMenuModel> getMenus();
}

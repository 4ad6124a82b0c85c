/*
 * Builds the data behind the "My" page: the header shows the logged-in user's name, signature and
 * avatar from the organization store, and the menu grid gets its entries in a fixed order. Each
 * entry is created by createMenu, and the one optional entry depends on a login permission.
 */
package com.mirero.ecloud.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.MyMenuModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.MyScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;

/**
 * “我的”页面控制器：头部显示登录用户的姓名、签名和头像，菜单宫格按权限列出各功能入口。
 */
public class IMMyController {

	/** 热点服务号 */
	private static final int HOT_PLATFORM = 1387201386;
	/** 一呼万应发送权限 */
	private static final int PURVIEW_YHWY = 6;

	private Context context;
	private MyScreen screen;
	private ECloudApp app;

	public IMMyController(Context context, MyScreen screen) {
		this.context = context;
		this.screen = screen;
		this.app = ECloudApp.i();
	}

	/**
	 * 头部：姓名（英文界面优先英文名）、签名、头像（没有头像时按性别的默认图）
	 */
	public void initUserDate(int userid) {
		Employee employee = OrganizationDAO.getInstance().getEmployee(userid);
		String name = employee.getUsername();
		// An English name is preferred only when the UI language is not 0 and that name is
		// non-empty.
		if (app.GetCurrnetLang() != 0 && employee.getUsernameEn() != null
				&& employee.getUsernameEn().length() > 0) {
			name = employee.getUsernameEn();
		}
		// If the stored name is still empty, the login username from the app is used, so the
		// header always has text when login info exists.
		if (name == null || name.length() == 0) {
			name = app.getLoginInfo().getUsername();
		}
		screen.setUserName(name);
		screen.setUserSign(employee.getSign());
		// The header asks for a smaller 90x120 album than the contact card does.
		Bitmap album = FileHelper.readUserAlbum(userid, 90, 120, 1);
		if (album != null) {
			screen.setAlbum(ImageUtil.toRoundCorner(album, 10));
		} else {
			// With no local album, a sex value of 0 selects the lady drawable; all other values
			// select the man drawable.
			screen.setAlbumRes(employee.getSex() == 0 ? R.drawable.lady : R.drawable.man);
		}
	}

	/**
	 * 菜单：常用联系人、热点、日程、文件助手、服务号、闪投；有一呼万应权限时加一呼万应
	 */
	public void initMenu(ArrayList<MyMenuModel> menus) {
		// Entries are appended to the caller's list without clearing it, in this order: contact,
		// hot, schedule, file, ec, the optional yhwy, then mmtf.
		int userid = app.getLoginInfo().getUserid();
		menus.add(createMenu("contact", R.string.common_contact, R.drawable.my_menu_contact));
		MyMenuModel hot = createMenu("hot", R.string.my_menu_hot, R.drawable.csair_hot_icon);
		// The hot entry carries the unread count of news from the HOT_PLATFORM service account for
		// this user.
		hot.setUnReadCount(PlatFormDao.getInstance().getNewPlatformNews(HOT_PLATFORM, userid));
		menus.add(hot);
		menus.add(createMenu("schedule", R.string.my_menu_schedule, R.drawable.my_menu_schedule));
		menus.add(createMenu("file", R.string.file_help, R.drawable.file_assis));
		menus.add(createMenu("ec", R.string.my_menu_ec, R.drawable.service_default_ico));
		if (app.getLoginInfo().containsPurview(PURVIEW_YHWY)) {
			menus.add(createMenu("yhwy", R.string.my_menu_yhwy, R.drawable.broadcast_ico));
		}
		menus.add(createMenu("mmtf", R.string.mmtf, R.drawable.fly_plane_icon));
	}

	/**
	 * The code string is what callers use to identify the entry, while the name is the localized
	 * label resolved at creation time.
	 */
	private MyMenuModel createMenu(String code, int name, int icon) {
		MyMenuModel menu = new MyMenuModel();
		menu.setMenucode(code);
		menu.setMenuName(context.getResources().getString(name));
		menu.setIconRes(icon);
		return menu;
	}
}

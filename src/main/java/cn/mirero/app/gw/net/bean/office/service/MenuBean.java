/*
 * Menu envelope whose data holds top-level items, and each item may carry a list of sub-items.
 * Both kinds implement MenuTag, so one collection or adapter can hold them side by side and tell
 * them apart with isMenu().
 */
package cn.mirero.app.gw.net.bean.office.service;

import cn.mirero.app.gw.net.bean.BaseBean;

import java.util.ArrayList;

/**
 * 服务号底部菜单（OfficeService.SERVICE_MENU_URL）
 */
public class MenuBean extends BaseBean<MenuBean.MenuItemBean> {

	/**
	 * 菜单视图中一级菜单与子菜单共用的标记：isMenu 区分二者
	 */
	public interface MenuTag {
		boolean isMenu();
	}

	/**
	 * 一级菜单。type：1 发送消息（msgCode），2 打开页面（url），3 展开子菜单（submenus）
	 */
	public static class MenuItemBean implements MenuTag {

		private String name;
		private int type;
		private String msgCode;
		private String url;
		private ArrayList<SubMenuBean> submenus;
		/** 在菜单栏中的位置：0 首项，1 中间项，2 末项；本地设置 */
		private transient int menuPosition = 1;

		@Override
		public boolean isMenu() {
			// Always true here and always false in SubMenuBean; that is all isMenu distinguishes.
			return true;
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public String getMsgCode() {
			return msgCode;
		}

		public String getUrl() {
			return url;
		}

		public ArrayList<SubMenuBean> getSubmenus() {
			return submenus;
		}

		/**
		 * menuPosition is transient, so Java serialization and Gson's default settings skip it; it
		 * starts at 1 and changes only through setMenuPosition.
		 */
		public int getMenuPosition() {
			return menuPosition;
		}

		public void setMenuPosition(int menuPosition) {
			this.menuPosition = menuPosition;
		}

		/**
		 * 子菜单。type：1 发送消息（msgCode），2 打开页面（url）
		 */
		public static class SubMenuBean implements MenuTag {

			private String name;
			private int type;
			private String msgCode;
			private String url;

			@Override
			public boolean isMenu() {
				return false;
			}

			public String getName() {
				return name;
			}

			public int getType() {
				return type;
			}

			public String getMsgCode() {
				return msgCode;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}

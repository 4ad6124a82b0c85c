/*
 * Picks one of two background drawables for a room facility icon, based on the facility's view id
 * and a flag for whether it is present.
 */
package cn.mirero.app.gw.meeting.util;

import android.widget.ImageView;

import cn.mirero.app.gw.R;

/**
 * 会议室设施图标工具
 */
public class ImageUtils {

	/**
	 * 按设施（视频、电话、投影）及有无（1有 0无）设置图标
	 * 
	 * @param iv 图标控件
	 * @param viewId R.id.room_video、R.id.room_phone 或 R.id.room_projection
	 * @param has 1有 0无
	 */
	public static void setBackground(ImageView iv, int viewId, int has) {
		// Only has == 1 counts as present, and any other value gives the absent icon. A viewId
		// matching none of the three ids leaves the background unchanged.
		boolean on = has == 1;
		if (viewId == R.id.room_video) {
			iv.setBackgroundResource(on ? R.drawable.meeting_office_room_video_1
					: R.drawable.meeting_office_room_video_0);
		} else if (viewId == R.id.room_phone) {
			iv.setBackgroundResource(on ? R.drawable.meeting_office_room_phone_1
					: R.drawable.meeting_office_room_phone_0);
		} else if (viewId == R.id.room_projection) {
			iv.setBackgroundResource(on ? R.drawable.meeting_office_room_projection_1
					: R.drawable.meeting_office_room_projection_0);
		}
	}
}

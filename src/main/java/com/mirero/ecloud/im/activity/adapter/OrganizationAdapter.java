/*
 * Shows a department tree as a flat list with three kinds of rows: department nodes, employee rows
 * and label rows. getItemViewType maps each DeptElement's element type to a view type, and getView
 * either inflates the matching layout with a holder stored in the view tag or reuses a recycled
 * row, then fills it. Employee rows read the user code and department from OrganizationDAO and
 * pick a status badge from the ECloudApp online and login types. They draw the stored avatar from
 * FileHelper and ask the app to refetch user info when no avatar is stored locally or the server
 * copy is newer. Tapping an avatar opens ContactViewActivity for that user id.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.adapter.holder.GroupHolder;
import com.mirero.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.mirero.ecloud.im.activity.adapter.holder.LabelHolder;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.List;

public class OrganizationAdapter extends ArrayAdapter<DeptElement> {

	private LayoutInflater mInflater;
	private ECloudApp app;

	public OrganizationAdapter(Context context, final List<DeptElement> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = ECloudApp.i();
	}

	@Override
	public int getItemViewType(int position) {
		final DeptElement element = getItem(position);
		// view types: 1 department, 2 user, -1 label, 0 unsupported
		if (element.getElementType() == DeptElement.DEPT_TYPE)
			return 1;
		if (element.getElementType() == DeptElement.CONTACT_TYPE)
			return 2;
		if (element.getElementType() == -1)
			return -1;
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupHolder groupHolder = null;
		GroupUserHolder userHolder = null;
		LabelHolder labelHolder = null;

		int type = getItemViewType(position);
		// Rows of an unrecognized element type get no binding, and the view the list passed in is
		// returned as it is.
		if (type == 0) {
			return convertView;
		}

		// New row: inflate the layout for its type and keep a holder in the tag, so later reuse of
		// this row skips the view lookups.
		if (convertView == null) {

			if (type == 1) {
				convertView = mInflater.inflate(R.layout.im_dept_dnode, null);
				groupHolder = new GroupHolder(convertView);
				convertView.setTag(groupHolder);
			} else if (type == 2) {
				convertView = mInflater.inflate(R.layout.im_dept_unode, null);
				userHolder = new GroupUserHolder(convertView);

				convertView.setTag(userHolder);
			} else if (type == -1) {
				convertView = mInflater.inflate(R.layout.im_dept_labelnode, null);
				labelHolder = new LabelHolder(convertView);
				convertView.setTag(labelHolder);
			} else {
				return convertView;
			}
		} else {
			// The list recycles a view only into a position of the same view type, so the tag
			// holds the holder created for that type.
			if (type == 1) {
				groupHolder = (GroupHolder) convertView.getTag();
			} else if (type == 2) {
				userHolder = (GroupUserHolder) convertView.getTag();
			} else if (type == -1) {
				labelHolder = (LabelHolder) convertView.getTag();
			} else {
				return convertView;
			}
		}

		final DeptElement element = getItem(position);
		if (type == 1) {
			// Folded departments get the expand icon. Unfolded ones get the normal icon and the
			// level-1 background, which the level check below may replace.
			if (element.isFold()) {
				groupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
			} else {
				groupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}
			groupHolder.getTvDeptName().setText(element.getTitle());

			// Indents the icon by 20 pixels per tree level and keeps its other paddings; for
			// example, level 2 gives 40 pixels of left padding.
			groupHolder.getIvDeptIcon().setPadding(element.getElementLevel() * 20, groupHolder.getIvDeptIcon().getPaddingTop(), groupHolder.getIvDeptIcon().getPaddingRight(),
					groupHolder.getIvDeptIcon().getPaddingBottom());

			// Only levels 0 and 1 set a background here; deeper levels keep what the fold branch
			// above set or what the recycled view already had.
			if (element.getElementLevel() == 0) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			} else if (element.getElementLevel() == 1) {
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}

		} else if (type == 2) {
			// With no DAO instance, the row shows only the R.string.xiaowan text and nothing else
			// is bound.
			if (OrganizationDAO.getInstance() == null) {
				String nameandcode = getContext().getResources().getString(R.string.xiaowan);
				userHolder.getUserName().setText(nameandcode);
			} else {
				Employee em = null;
				em = OrganizationDAO.getInstance().getEmployeeWithShortDept(element.getId());

				// For example, title "Li" with user code "1001" gives "Li (1001)".
				String nameandcode = element.getTitle() + " (" + em.getUsercode() + ")";

				// The contact whose title equals R.string.xiaowan shows its bare title, without a
				// code.
				if (element.getElementType() == DeptElement.CONTACT_TYPE && element.getTitle().equals(getContext().getResources().getString(R.string.xiaowan))) {
					userHolder.getUserName().setText(element.getTitle());
				} else {
					userHolder.getUserName().setText(nameandcode);
				}

				userHolder.getUserSign().setVisibility(View.GONE);
				// The department line appears only when the element asks for it, and it uses the
				// department name from the DAO record.
				if (element.getShowUserDept()) {
					userHolder.getUserDept().setVisibility(View.VISIBLE);
					userHolder.getUserDept().setText(em.getDeptname());
				} else {
					userHolder.getUserDept().setVisibility(View.GONE);
				}

				int resid = R.drawable.man;
				int logintype = ECloudApp.i().getUserLogintype(element.getId());
				int onlinetype = ECloudApp.i().getUserOnLineType(element.getId());
				// The status image from ImageUtil, chosen by user id and sex, is the icon shown
				// when no avatar bitmap replaces it below.
				resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
				
				userHolder.getUserIcon().setImageResource(resid);

				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
				int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());

				// No local album time and no stored album: request user info with flag 1 and keep
				// the status image for now.
				if (localalbumtime <= 0 && "".equals(FileHelper.getAlbum(element.getId()))) {
					app.getUserInfo(element.getId(), 1);
				} else {

					// Reads the stored album with arguments 90, 120 and 1, then rounds its corners
					// with radius 10 before showing it.
					Bitmap bitmap = FileHelper.readUserAlbum(element.getId(), 90, 120, 1);
					if (bitmap != null) {
						bitmap = ImageUtil.toRoundCorner(bitmap, 10);
						userHolder.getUserIcon().setImageBitmap(bitmap);
					}

					// The server album time is newer than the local one, so a refresh is requested
					// while the older local image stays shown.
					if (seralbumtime > localalbumtime) {
						ECloudApp.i().getUserInfo(element.getId(), 1);
					}
				}

				// The xiaowan contact uses the bundled drawable, which overrides any album set
				// above.
				if (element.getTitle().equals(getContext().getResources().getString(R.string.xiaowan))) {
					Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.drawable.xiaowan);
					bitmap = ImageUtil.toRoundCorner(bitmap, 10);
					userHolder.getUserIcon().setImageBitmap(bitmap);

				}

				// The online type is checked first: 0 or 3 shows offline and 2 shows leave. Only
				// after that does the login type pick phone (1 or 2) or PC (3); otherwise the
				// badge is hidden. For example, online type 1 with login type 3 shows the PC
				// badge.
				if (onlinetype == 0 || onlinetype == 3) {
					userHolder.getMobileIcon().setVisibility(View.VISIBLE);
					userHolder.getMobileIcon().setImageResource(R.drawable.state_offline);

				} else if (onlinetype == 2) {
					userHolder.getMobileIcon().setVisibility(View.VISIBLE);
					userHolder.getMobileIcon().setImageResource(R.drawable.state_leave);
				} else if (logintype == 2 || logintype == 1) {

					userHolder.getMobileIcon().setVisibility(View.VISIBLE);
					userHolder.getMobileIcon().setImageResource(R.drawable.state_phone);
				} else if (logintype == 3) {
					userHolder.getMobileIcon().setVisibility(View.VISIBLE);
					userHolder.getMobileIcon().setImageResource(R.drawable.state_pc);
				} else {
					userHolder.getMobileIcon().setVisibility(View.GONE);
				}
				
				// The xiaowan and file_help entries never show a status badge, whatever the checks
				// above chose.
				if(element.getTitle().equals(getContext().getResources().getString(R.string.xiaowan))
						|| element.getTitle().equals(getContext().getResources().getString(R.string.file_help))){
					userHolder.getMobileIcon().setVisibility(View.GONE);
				}

				// The user id goes into the avatar background's tag so the shared click listener
				// can read which user was tapped.
				userHolder.getUserIconBg().setTag(element.getId());
				userHolder.getUserIconBg().setOnClickListener(new viewContactOnClick(element.getHideType()));

				new RelativeLayout.LayoutParams(userHolder.getPaddingLayout().getLayoutParams());

				// Employee rows use the level-3 background.
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
			}
		} else if (type == -1) {
			// Label rows only set their text.
			labelHolder.getDeptTip().setText(element.getTitle());
		}
		return convertView;
	}

	/**
	 * Click listener for avatars; it holds the hide type the element had when the row was bound.
	 */
	private class viewContactOnClick implements View.OnClickListener {

		private int hideType;

		public viewContactOnClick(int hidetype) {
			hideType = hidetype;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Parses back the user id that getView stored in the tag.
			int userid = Integer.valueOf(v.getTag().toString());
			Employee em = OrganizationDAO.getInstance().getUserShortInfo(userid);
			// Users with no short info in the DAO open nothing; the trace exit is still called so
			// it stays paired with the enter call.
			if (em == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intent = new Intent(getContext(), ContactViewActivity.class);

			intent.putExtra("userid", userid);
			intent.putExtra("hideType", hideType);
			getContext().startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

}

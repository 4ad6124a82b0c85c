/*
 * Feeds an ExpandableListView with search results: group headers come from a list of titles, and
 * each child row stands for a bucket of matching ChatModel entries. Each row is built from the
 * bucket's first model, with an avatar chosen by chat type, presence icons, the subject, and a
 * snippet with the search key in green. Tapping a row opens a result list when the bucket holds
 * several matches, or the chat screen when it holds one. The constructor captures the lists, the
 * key and the app-wide hide-status map, and getChildView reads DAOs and app state on every call.
 */
package com.mirero.ecloud.im.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<String> fatherList;

	/**
	 * Indexed by group, then by row; the innermost list holds every match for that row, and
	 * element 0 drives what the row shows.
	 */
	private ArrayList<ArrayList<ArrayList<ChatModel>>> childList;

	private ExpandableListView listView;

	private Context context;

	private ECloudApp app;
	private PlatFormDao platformDAO;
	private LayoutInflater mInflater;
	/**
	 * Maps a chat id to a flag; a value of 1 shows notifyicon and moves the unread count from the
	 * badge into a bracketed prefix on the snippet.
	 */
	private HashMap<String, Integer> hideStatus;
	private ConversationController mController;
	private Context mContext;
	/**
	 * Used both to highlight the match inside the snippet and as an extra passed on to
	 * SearchResultListActivity.
	 */
	private String key;

	public SearchExpandableListViewAdapter(Context context, List<String> list, ArrayList<ArrayList<ArrayList<ChatModel>>> childList, ConversationController controller, String key, ExpandableListView expandableListView) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (ECloudApp) context.getApplicationContext();
		platformDAO = PlatFormDao.getInstance();
		hideStatus = app.getHideStatus();

		this.context = context;
		this.listView = expandableListView;
		this.fatherList = list;
		this.childList = childList;
		mContext = context;
		mController = controller;
		this.key = key;
	}

	// 返回一级Item的个数
	public int getGroupCount() {
		// One title gives one group, and two or more titles always give exactly two, so titles
		// after the second are never shown; an empty list gives zero groups.
		int c = 0;
		if (fatherList.size() > 1) {
			c = 2;
		} else if (fatherList.size() == 1) {
			c = 1;
		}
		return c;
	}

	// 返回二级Item的个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// childList needs an entry at every group index that getGroupCount reports, or get throws
		// IndexOutOfBoundsException.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fatherList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the child position alone, so the same id appears in each group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 对一级Item进行设置
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view;
		// A fresh view is inflated on each call and convertView is not reused.
		view = View.inflate(parent.getContext(), R.layout.search_list_father_item, null);
		// 得到父视图的文本框，显示相应的文字
		TextView textView_group_title = (TextView) view.findViewById(R.id.share_title);

		textView_group_title.setText(fatherList.get(groupPosition));
		return view;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		view = mInflater.inflate(R.layout.im_recent_chat_item, null);

		RelativeLayout mainRv = (RelativeLayout) view.findViewById(R.id.im_recent_chat_item_rv);
		ImageView leaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
		ImageView notifyicon = (ImageView) view.findViewById(R.id.iv_notifyicon);
		ImageView contactLogo = (ImageView) view.findViewById(R.id.contact_logo_iv);
		TextView contactName = (TextView) view.findViewById(R.id.contact_name_tv);
		TextView content = (TextView) view.findViewById(R.id.tv_lastChatContent);
		TextView time = (TextView) view.findViewById(R.id.contact_time_tv);
		TextView unReadCount = (TextView) view.findViewById(R.id.contact_unread_tv);
		ImageView newnotifyicon = (ImageView) view.findViewById(R.id.iv_newnotice);

		// Each bucket must hold at least one element, because get(0) throws on an empty list; a
		// null first element only skips the display block below.
		final ArrayList<ChatModel> models = childList.get(groupPosition).get(childPosition);
		ChatModel chat = models.get(0);
		mainRv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// With several matches, the whole bucket and the key go to the result list screen;
				// with exactly one, its subject, chat id, type and content go to ChatActivity as
				// extras.
				if(models.size() > 1) {
					Intent intent = new Intent(context, SearchResultListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("models", models);
					bundle.putString("key", key);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else if(models.size() > 0) {
					ChatModel chatModel = models.get(0);
					Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
					intent.putExtra("subject", chatModel.getSubject());
					intent.putExtra("chatid", chatModel.getChatid());
					intent.putExtra("chattype", chatModel.getChattype());
					intent.putExtra("content", chatModel.getContent());
					context.startActivity(intent);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if (chat != null) {
			leaveIco.setVisibility(View.GONE);
			notifyicon.setVisibility(View.GONE);
			int status = 0;
			// status stays 0 when the chat id is absent from hideStatus, and it is read again in
			// the unread block at the end.
			if (hideStatus.containsKey(chat.getChatid())) {
				status = hideStatus.get(chat.getChatid());
				if (status == 1) {
					notifyicon.setVisibility(View.VISIBLE);
				}
			}

			if (chat.getChattype() == 1) {// 设置群logo
				if (chat.getGrouptype() == 3) {
					contactLogo.setImageResource(R.drawable.group_default);
					// For this group type, group info is requested again whenever the locally
					// stored timespan is older than the chat's creation time; a member-composite
					// icon then replaces the default drawable if one can be built.
					if (mController.getGroupTimespan(chat.getChatid()) < chat.getCreateTime()) {
						mController.getGroupInfo(chat.getChatid(), chat.getCreateTime());
					}
					List<ChatMemberModel> memberlist = ChatDAO.getInstance().loadChatMember(chat.getChatid());
					Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
					if (groupBitmap != null) {
						groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10);
						contactLogo.setImageBitmap(groupBitmap);
					}

				} else if (chat.getGrouptype() == 1) {
					contactLogo.setImageResource(R.drawable.face_sgroup_icon);
					// The row's unread count is overwritten by the platform-group unread total for
					// the logged-in user, and any non-positive result is stored as 0.
					final int unRead = platformDAO.getPlatGroupUnReadCount(app.getLoginInfo().getUserid());
					if (unRead > 0) {
						chat.setUnReadCount(unRead);
					} else {
						chat.setUnReadCount(0);
					}
				} else if (chat.getGrouptype() == 0) {
					contactLogo.setImageResource(R.drawable.service_default_ico);
				}

			} else if (chat.getChattype() == 2) {// 设置自组群logo
				ArrayList<ChatMemberModel> memberlist = new ArrayList<ChatMemberModel>();
				ChatDAO.getInstance().loadFGroupMember(chat.getChatid(), memberlist);
				Bitmap groupBitmap = ImageUtil.createCGroupIcon(memberlist, app);
				if (groupBitmap != null) {
					groupBitmap = ImageUtil.toRoundCorner(groupBitmap, 10);
					contactLogo.setImageBitmap(groupBitmap);
				}
				// The stored group name wins: when it differs from the model's subject, the
				// database is updated, and the model is then given that name so the row shows it.
				String fGroupName = ChatDAO.getInstance().getFGroupName(chat.getChatid());
				if (!fGroupName.equals(chat.getSubject())) {
					ChatDAO.getInstance().updateGroupName(chat.getChatid(), fGroupName);
				}
				chat.setSubject(fGroupName);
			} else if (chat.getChattype() == 100) {
				contactLogo.setImageResource(R.drawable.invalid_group_icon);
			} else if (chat.getChattype() == 6) {
				if (chat.getGrouptype() == 5) {
					contactLogo.setImageResource(R.drawable.csair_hot_icon);
				}

			} else if (chat.getChattype() == 7) {
				final int userid = chat.getCreatorid();
				int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
				int logintype = app.getUserLogintype(userid);
				int onlinetype = app.getUserOnLineType(userid);
				// ==========设置协助人头像==========
				Bitmap album = null;
				// The creator's stored avatar is read only when its local update time is positive;
				// if no bitmap results, a status resource chosen from the user id and sex is used.
				if (localalbumtime > 0) {
					album = FileHelper.readUserAlbum(userid, 90, 120, 1);
					if (album != null) {
						album = ImageUtil.toRoundCorner(album, 10);
						contactLogo.setImageBitmap(album);
					}
				}

				if (album == null) {
					final int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
					contactLogo.setImageResource(resid);
				}

				// ==========结束设置协助人头像==========

				if (onlinetype == 0 || onlinetype == 3) {
					leaveIco.setVisibility(View.VISIBLE);
					leaveIco.setImageResource(R.drawable.state_offline);
				} else if (onlinetype == 2) {
					leaveIco.setVisibility(View.VISIBLE);
					leaveIco.setImageResource(R.drawable.state_leave);
				} else if (logintype == 1 || logintype == 2) {
					leaveIco.setImageResource(R.drawable.state_phone);
					leaveIco.setVisibility(View.VISIBLE);
				} else if (logintype == 3) {
					leaveIco.setImageResource(R.drawable.state_pc);
					leaveIco.setVisibility(View.VISIBLE);
				}
			} else if (chat.getChattype() == 0) {
				try {
					// For single chats the chat id is the user id; a non-numeric id throws here
					// and the catch below logs it, leaving the default icons in place.
					final int userid = Integer.parseInt(chat.getChatid());
					int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
					int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);
					int logintype = app.getUserLogintype(userid);
					int onlinetype = app.getUserOnLineType(userid);
					// ==========设置单聊人头像==========
					Bitmap album = null;
					// A local avatar is tried if its update time is positive or FileHelper reports
					// a non-empty album; when the server time is newer, getUserInfo is called with
					// 1, and with no local avatar at all it is called with 0.
					if (localalbumtime > 0 || !"".equals(FileHelper.getAlbum(userid))) {
						album = FileHelper.readUserAlbum(userid, 90, 120, 1);
						if (album != null) {
							album = ImageUtil.toRoundCorner(album, 10);
							contactLogo.setImageBitmap(album);
						}

						if (seralbumtime > localalbumtime) {
							ECloudApp.i().getUserInfo(userid, 1);
						}
					} else {
						ECloudApp.i().getUserInfo(userid, 0);
					}
					if (album == null) {
						final int resid = ImageUtil.getUserStatusRes(userid, chat.getSex());
						contactLogo.setImageResource(resid);
					}
					// ========用户状态标识==============================
					if (onlinetype == 0 || onlinetype == 3) {
						leaveIco.setVisibility(View.VISIBLE);
						leaveIco.setImageResource(R.drawable.state_offline);
					} else if (onlinetype == 2) {
						leaveIco.setVisibility(View.VISIBLE);
						leaveIco.setImageResource(R.drawable.state_leave);
					} else if (logintype == 1 || logintype == 2) {
						leaveIco.setImageResource(R.drawable.state_phone);
						leaveIco.setVisibility(View.VISIBLE);
					} else if (logintype == 3) {
						leaveIco.setImageResource(R.drawable.state_pc);
						leaveIco.setVisibility(View.VISIBLE);
					}

					// These two ids never show a presence icon, and the second also gets a bundled
					// drawable that replaces whatever avatar was set above.
					if (userid == Integer.valueOf("490000") || userid == Integer.valueOf("999996")) {
						leaveIco.setVisibility(View.GONE);
					}
					if (userid == Integer.valueOf("999996")) {
						Bitmap album_robot = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.xiaowan);
						album_robot = ImageUtil.toRoundCorner(album_robot, 10);
						contactLogo.setImageBitmap(album_robot);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DBLog.write_V39_Mesage("converstionadapter chat single exception==> " + e.getMessage());
				}
			}

			contactName.setText(chat.getSubject());

			// With several matches the snippet is just a count; for example, three models format
			// related_chat_records with "3".
			if(models.size() > 1) {
				String str = String.format(mContext.getString(R.string.related_chat_records), String.valueOf(models.size()));
				content.setText(str);
			} else {
				String str = "";
				// With one match, the group title picks the field: the conversation title uses the
				// subject and the record title uses the content; any other title leaves str empty
				// and clears the snippet.
				if(fatherList.get(groupPosition).equals(mContext.getString(R.string.main_lable_conversation))) {
					str = chat.getSubject();
				} else if(fatherList.get(groupPosition).equals(mContext.getString(R.string.txt_setting_record_title_1))) {
					str = chat.getContent();
				}

				if(!TextUtils.isEmpty(str)) {
					// Matching ignores case. For example, str "Hello World" and key "wor" give
					// index 6 and keyIndex 9, so characters 6 to 8 turn green; when the key is not
					// found, the whole string is coloured.
					int index = str.toLowerCase().indexOf(key.toLowerCase());
					if(index >= 0) {
						int keyIndex = index + key.length();
						SpannableStringBuilder builder = new SpannableStringBuilder(str);
						ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
						builder.setSpan(greenSpan, index, keyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setText(builder);
					} else {
						SpannableStringBuilder builder = new SpannableStringBuilder(str);
						ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
						builder.setSpan(greenSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setText(builder);
					}
				} else {
					content.setText("");
				}
			}
			// Time, badge and the new-notice icon start hidden on every row, and only the unread
			// branch below shows them again.
			time.setVisibility(View.GONE);
			unReadCount.setVisibility(View.GONE);
			newnotifyicon.setVisibility(View.GONE);
			if (chat.getUnReadCount() > 0) {
				if (status == 1) {
					newnotifyicon.setVisibility(View.VISIBLE);
					// toString drops the green span, so muted rows show a plain "[count]snippet"
					// text; for example, an unread count of 5 gives "[5]Hello".
					String lastContent = content.getText().toString();
					lastContent = String.format("[%d]%s", chat.getUnReadCount(), lastContent);
					content.setText(lastContent);
				} else {
					unReadCount.setVisibility(View.VISIBLE);
					int count = chat.getUnReadCount();
					// The badge is capped: 150 unread shows "99+" and 42 shows "42".
					if (count > 99) {
						unReadCount.setText("99+");
					} else {
						unReadCount.setText(count + "");
					}
				}
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child reports as selectable, but the row's own click listener on mainRv is what
		// handles navigation.
		return true;
	}
}

/*
 * Binds conversation records to rows that show an icon, a subject, a last-message preview and a
 * formatted time. getView picks the icon by chat type and group type: fixed drawables for group
 * and special chats, and for types 0 and 7 the peer's stored avatar, grayed when the login type is
 * 0, with a leave or phone badge. The preview turns content types 1, 2 and 4 into inline icons
 * through an Html.ImageGetter that reads a resource id from the img source, and content type 50
 * rewrites a recall marker. The notify icon follows a per-chat status map taken from the
 * application.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatRecordAdapter extends ArrayAdapter<ChatModel> {

    /**
     * Chat id to status; a value of 1 shows the notify icon for that chat.
     */
    private HashMap<String, Integer> hideStatus;
    private LayoutInflater mInflater;
    private PlatFormDao platformDAO;
    private ECloudApp app;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The source is the decimal resource id that getView writes into the img tag; parseInt throws
     * on anything else. Bounds are set to the intrinsic size, because a drawable with empty bounds
     * draws nothing.
     */
    private final Html.ImageGetter imageGetter01 = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {

            int id = Integer.parseInt(source);
            Drawable drawable = getContext().getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    public ChatRecordAdapter(Context context, List<ChatModel> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        platformDAO = PlatFormDao.getInstance();
        app = (ECloudApp) context.getApplicationContext();
        hideStatus = app.getHideStatus();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_contact_main_item, null);
            ConversationHolder holder = new ConversationHolder(convertView);
            convertView.setTag(holder);
        }

        ConversationHolder holder = (ConversationHolder) convertView.getTag();

        ChatModel chat = getItem(position);

        int type = 0;
        if (chat != null) {
            // Rows are recycled, so the badges and logo are reset; a chat type or group type with
            // no matching branch below keeps the empty logo.
            holder.getLeaveIco().setVisibility(View.GONE);
            holder.getNotifyicon().setVisibility(View.GONE);
            holder.getContactLogo().setImageDrawable(null);

            // Chats missing from the map keep the notify icon hidden by the reset above.
            if (hideStatus.containsKey(chat.getChatid())) {
                if (hideStatus.get(chat.getChatid()) == 1) {
                    holder.getNotifyicon().setVisibility(View.VISIBLE);
                } else {
                    holder.getNotifyicon().setVisibility(View.GONE);
                }
            }

            // Chat type 1 covers three group types: 3 uses the group icon, 1 the subscription icon
            // and 0 the service icon.
            if (chat.getChattype() == 1) {
                if (chat.getGrouptype() == 3) {// 多人会话
                    type = R.drawable.group_default;
                    holder.getContactLogo().setImageResource(type);
                } else if (chat.getGrouptype() == 1) {// 官方订阅
                    type = R.drawable.face_sgroup_icon;
                    holder.getContactLogo().setImageResource(type);
                    // For group type 1 the platform-group unread count replaces the model's count
                    // only when positive; zero leaves the model as it was.
                    int unReadCount = platformDAO.getPlatGroupUnReadCount(app
                            .getLoginInfo().getUserid());
                    if (unReadCount > 0) {
                        chat.setUnReadCount(unReadCount);
                    }
                } else if (chat.getGrouptype() == 0) {// 公共服务号
                    type = R.drawable.service_default_ico;
                    holder.getContactLogo().setImageResource(type);
                }
            } else if (chat.getChattype() == 100) {// clodroom失效图标
                type = R.drawable.invalid_group_icon;
                holder.getContactLogo().setImageResource(type);
            } else if (chat.getChattype() == 6) {
                if (chat.getGrouptype() == 5) {// 航司热点图标
                    type = R.drawable.csair_hot_icon;
                    holder.getContactLogo().setImageResource(type);
                }
            } else if (chat.getChattype() == 7) {
                // The avatar for chat type 7 belongs to the chat's creator, not to the chat id.
                int userid = chat.getCreatorid();
                int localalbumtime = OrganizationDAO.getInstance()
                        .getAlbumUpdateTime(userid);
                int logintype = app.getUserLogintype(userid);
                Bitmap bitmap = null;
                // Only an existing local album time triggers a file read; this adapter never
                // downloads.
                if (localalbumtime > 0) {

                    bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
                    if (bitmap != null) {
                        // Login type 0 draws the avatar in grayscale.
                        if (logintype == 0) {
                            bitmap = ImageUtil.getGray(bitmap);
                        }
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
                        holder.getContactLogo().setImageBitmap(bitmap);
                    }
                }
                if (bitmap == null) {
                    int resid = ImageUtil.getUserStatusRes(userid,
                            chat.getSex());
                    holder.getContactLogo().setImageResource(resid);
                }

                // Online type 2 shows the leave badge ahead of the phone badge; other cases hide
                // the badge.
                if (ECloudApp.getAppInstance().getUserOnLineType(userid) == 2) {
                    holder.getLeaveIco().setVisibility(View.VISIBLE);
                    holder.getLeaveIco().setImageResource(R.drawable.state_leave);
                } else {
                    if (logintype == 1 || logintype == 2) {
                        holder.getLeaveIco().setVisibility(View.VISIBLE);
                        holder.getLeaveIco().setImageResource(R.drawable.state_phone);
                    } else {
                        holder.getLeaveIco().setVisibility(View.GONE);
                    }
                }
            } else if (chat.getChattype() == 0) {
                // For chat type 0 the chat id is the peer's user id as decimal text; parseInt
                // throws NumberFormatException on non-numeric ids.
                int userid = Integer.parseInt(chat.getChatid());
                int localalbumtime = OrganizationDAO.getInstance()
                        .getAlbumUpdateTime(userid);
                int logintype = app.getUserLogintype(userid);
                Bitmap bitmap = null;
                if (localalbumtime > 0) {

                    bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
                    if (bitmap != null) {
                        if (logintype == 0) {// 离线
                            bitmap = ImageUtil.getGray(bitmap);
                        }
                        bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
                        holder.getContactLogo().setImageBitmap(bitmap);
                    }
                }
                if (bitmap == null) {
                    int resid = ImageUtil.getUserStatusRes(userid,
                            chat.getSex());
                    holder.getContactLogo().setImageResource(resid);
                }

                if (ECloudApp.getAppInstance().getUserOnLineType(userid) == 2) {
                    holder.getLeaveIco().setVisibility(View.VISIBLE);
                    holder.getLeaveIco().setImageResource(R.drawable.state_leave);
                } else {
                    if (logintype == 1 || logintype == 2) {
                        holder.getLeaveIco().setVisibility(View.VISIBLE);
                        holder.getLeaveIco().setImageResource(R.drawable.state_phone);
                    } else {
                        holder.getLeaveIco().setVisibility(View.GONE);
                    }
                }
            }

            holder.getContactName().setText(chat.getSubject());
            // A subject equal to this fixed text shows that same text as the preview, checked
            // before any content type.
            if (chat.getSubject().equals("会议管理")) {
                holder.getContent().setText("会议管理");
            } else if (chat.getContenttype() == 1) {
                // The img src is the numeric resource id, resolved by imageGetter01 into a
                // drawable placed inline.
                holder.getContent().setText(
                        Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>",
                                imageGetter01, null));
            } else if (chat.getContenttype() == 2) {
                holder.getContent().setText(
                        Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>",
                                imageGetter01, null));
            } else if (chat.getContenttype() == 4) {
                holder.getContent().setText(
                        Html.fromHtml("<img src='" + R.drawable.attachment_icon + "'/>",
                                imageGetter01, null));
            } else if (chat.getContenttype() == 50) {
                // For type 50, group chats (types 1 and 2) replace the recall marker with fixed
                // text, chat type 0 prefixes it with the subject, and other chat types show the
                // content unchanged.
                String temp = chat.getContent();
                if (chat.getChattype() == 1 || chat.getChattype() == 2) {
                    if(temp.contains("@\"recall msg\"")){
                        temp = temp.replace("@\"recall msg\"", "撤回一条消息");
                    }
                } else if (chat.getChattype() == 0) {
                    temp = temp.replace("@\"recall msg\"",chat.getSubject() + "撤回一条消息");
                }
                holder.getContent().setText(temp);
            } else {
                holder.getContent().setText(chat.getContent());
            }

            String temp = "";
            // A zero time leaves the text empty, which also clears a recycled row.
            if (chat.getChattime() != 0) {
                // The long cast before multiplying by 1000 keeps second counts above about 2.1
                // million from overflowing int.
                temp = sdf.format(new Date(((long) chat.getChattime()) * 1000));
                temp = formatTime(temp);
            }
            holder.getTime().setText(temp);

            // The unread badge is hidden on every bind, whatever count the model holds.
            holder.getUnReadCount().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Follows the same rules as the reader list's formatTime, but the today label here is a
     * literal with two trailing spaces rather than a resource string.
     */
    private String formatTime(String date) {
        String resultTime = "";
        if (date.indexOf("-") == -1) {
            return resultTime;
        }
        if (date.indexOf(" ") == -1) {
            return resultTime;
        }
        Calendar instance = Calendar.getInstance();

        int tYear = instance.get(Calendar.YEAR);
        int tMonth = instance.get(Calendar.MONTH) + 1;
        int tDay = instance.get(Calendar.DAY_OF_MONTH);

        int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
        int month = Integer.valueOf(date.substring(date.indexOf("-") + 1, date
                .lastIndexOf("-")));
        int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
                date.indexOf(" ")));

        String time = date.substring(date.indexOf(" ") + 1);

        if (tYear == year && tMonth == month && tDay == day) {
            resultTime = "今天  "+ time;
        } else if (tYear == year && tMonth == month && tDay == day + 1) {
            resultTime = ECloudApp.getAppInstance().getResources().getString(R.string.yesterday)  + time;
        } else if (tYear == year) {
            // Same year but not today or yesterday drops the year, giving "MM-dd HH:mm".
            resultTime = date.substring(date.indexOf("-") + 1);
        } else {
            resultTime = date;
        }

        return resultTime;
    }
}

/*
 * Renders chats as rows with a name, an icon and, for one-to-one chats, a presence badge. Group
 * chats get a composite icon built from members loaded through ChatDAO. One-to-one chats use the
 * user's stored album picture, greyed and rounded, or else a status resource. Presence comes from
 * the application object's login and online types, read per user on each bind.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.ForwardItemHolder;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends ArrayAdapter<ChatModel> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Application object that supplies per-user login and online types and is passed in when group
     * icons are built.
     */
    private ECloudApp app;

    public ForwardAdapter(Context context, List<ChatModel> objects) {
        super(context, 0, objects);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (ECloudApp) context
                .getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ForwardItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_forward_item, null);
            holder = new ForwardItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ForwardItemHolder) convertView.getTag();
        }
        ChatModel chat = getItem(position);
        // Hidden first so a recycled row never keeps the badge of the chat it showed before. Only
        // the one-to-one branch shows it again.
        holder.getLeaveIco().setVisibility(View.GONE);
        holder.getItemName().setText(chat.getSubject());
        if (chat.getChattype() == 1) {// 临时群聊
            holder.getItemIcon().setImageResource(R.drawable.group_default);
            // Only group type 3 gets a member-built icon. Other temporary groups keep the default
            // group drawable.
            if (chat.getGrouptype() == 3) {// 主动聊天
                List<ChatMemberModel> memberlist = ChatDAO
                        .getInstance().loadChatMember(chat.getChatid());
                Bitmap bt = ImageUtil.createCGroupIcon(memberlist,
                        app);
                if (bt != null) {
                    // Rounded with a 10f corner radius, as every bitmap icon in this adapter is.
                    bt = ImageUtil.toRoundCorner(bt, 10f);
                    holder.getItemIcon().setImageBitmap(bt);
                }

            }
        } else if (chat.getChattype() == 2) {// 固定群聊
            holder.getItemIcon().setImageResource(R.drawable.group_default);
            ArrayList<ChatMemberModel> memberList = new ArrayList<ChatMemberModel>();
            ChatDAO.getInstance()
                    .loadFGroupMember(chat.getChatid(), memberList);
            Bitmap bt = ImageUtil
                    .createCGroupIcon(memberList, app);
            if (bt != null) {
                bt = ImageUtil.toRoundCorner(bt, 10f);
                holder.getItemIcon().setImageBitmap(bt);
            }

            // A missing subject is filled from the fixed-group name. The name view was already set
            // above, so the looked-up name appears when the row is bound again.
            if (chat.getSubject() == null || chat.getSubject().equals("")) {
                chat.setSubject(ChatDAO
                        .getInstance().getFGroupName(chat.getChatid()));
            }
        } else if (chat.getChattype() == 0) {// 单人聊天
            DBLog.write_GROUP_Mesage("单聊的chatid是:" + chat.getChatid());
            
            // Chat ids longer than ten characters leave the row with only its name set and return
            // before Integer.parseInt. Shorter ids are parsed as the user id.
            if (chat.getChatid().length() > 10)
                return convertView;
            int userid = Integer.parseInt(chat.getChatid());

            int localalbumtime = OrganizationDAO
                    .getInstance().getAlbumUpdateTime(userid);
            Bitmap bt = null;

            int logintype = app
                    .getUserLogintype(userid);

            int onlinetype = app
                    .getUserOnLineType(userid);
            // Only a positive album update time leads to reading the album picture with the 90,
            // 120 and 1 arguments.
            if (localalbumtime > 0) {

                bt = FileHelper.readUserAlbum(userid,
                        90, 120,
                        1);
                if (bt != null) {

                    // offline (0) or invisible (3) users get a grey avatar
                    if (onlinetype == 0
                            || onlinetype == 3) {
                        bt = ImageUtil.getGray(bt);
                    }
                    bt = ImageUtil
                            .toRoundCorner(
                                    bt,
                                    10f);
                    holder.getItemIcon().setImageBitmap(bt);
                }

            }
            // Without a readable album, the icon falls back to a resource chosen from the user id
            // and the chat's sex value.
            if (bt == null) {
                int resid = ImageUtil.getUserStatusRes(
                        userid, chat.getSex());
                holder.getItemIcon().setImageResource(resid);
            }
            // This user id gets a fixed drawable, which replaces whatever album or status image
            // was set above.
            if (userid == Integer.valueOf("999996")) {
                Bitmap robot_bit = ImageUtil
                        .toRoundCorner(NBSBitmapFactoryInstrumentation
                                .decodeResource(mContext.getResources(),
                                        R.drawable.xiaowan),
                                10f);
                holder.getItemIcon().setImageBitmap(robot_bit);

            }
            // Badge priority is online type 0 or 3 first, then online type 2, then login type 1 or
            // 2, then login type 3. With none of these the badge stays hidden. For example,
            // onlinetype 2 with logintype 3 shows the leave badge.
            if (onlinetype == 0
                    || onlinetype == 3) {
                holder.getLeaveIco().setVisibility(View.VISIBLE);
                holder.getLeaveIco()
                        .setImageResource(R.drawable.state_offline);
            } else if (onlinetype == 2) {
                holder.getLeaveIco().setVisibility(View.VISIBLE);
                holder.getLeaveIco().setImageResource(R.drawable.state_leave);
            } else if (logintype == 1
                    || logintype == 2) {

                holder.getLeaveIco().setImageResource(R.drawable.state_phone);
                holder.getLeaveIco().setVisibility(View.VISIBLE);
            } else if (logintype == 3) {
                holder.getLeaveIco().setImageResource(R.drawable.state_pc);
                holder.getLeaveIco().setVisibility(View.VISIBLE);

            }
            // These two user ids never show a badge, whatever their presence.
            if (userid == Integer.valueOf("999996")
                    || userid == Integer
                    .valueOf("490000"))
                holder.getLeaveIco().setVisibility(View.GONE);
        }
        return convertView;
    }

}

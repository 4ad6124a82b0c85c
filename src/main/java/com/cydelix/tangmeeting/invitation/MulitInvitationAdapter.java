/*
 * A list adapter for the invitation screen, drawing each BeanInvitation as one of two row kinds.
 * Type 1 is a node header showing the node's name. Type 2 is a contact row: its check icon shows
 * whether the ContactCollection singleton holds that contact, and the row is disabled when the
 * contact has no phone. Views are recycled through a ViewHolder kept in each row's tag, and the
 * bottom split line is shown only on the final row.
 */
package com.cydelix.tangmeeting.invitation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.core.base.BaseAdapter;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.lang3.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.BeanInvitation;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;

import java.util.List;

public class MulitInvitationAdapter extends BaseAdapter<BeanInvitation> {

    /**
     * Caches the lookups for one inflated row so that recycled rows skip findViewById.
     */
    static final class ViewHolder {
        RelativeLayout rl_node;
        TextView tv_node;
        RelativeLayout rl_contact;
        ImageView image_select;
        TextView tv_head;
        TextView tv_contact;
        View lineView;
        View vDevide;
    }

    public MulitInvitationAdapter(Context mContext, List<BeanInvitation> lists) {
        super(mContext, lists);
    }

    public void updateListView(List<BeanInvitation> lists) {
        this.addAll(lists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Only a new row is inflated and tagged; a recycled row may come from the other row kind,
        // so the branches below reset each visibility and state they use.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.inflate(R.layout.gnet_layout_invitation_item,null);
            viewHolder.rl_node = (RelativeLayout)convertView.findViewById(R.id.rl_node);
            viewHolder.tv_node = (TextView)convertView.findViewById(R.id.tv_node);
            viewHolder.rl_contact = (RelativeLayout)convertView.findViewById(R.id.rl_contact);
            viewHolder.image_select = (ImageView)convertView.findViewById(R.id.image_select);
            viewHolder.tv_head = (TextView)convertView.findViewById(R.id.tv_head);
            viewHolder.tv_contact = (TextView)convertView.findViewById(R.id.tv_contact);
            viewHolder.lineView = convertView.findViewById(R.id.id_line_split_color_view);
            viewHolder.vDevide = convertView.findViewById(R.id.vDevide);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        BeanInvitation entity = this.getItem(position);

        if(entity.getType() == 1){  //节点
            viewHolder.rl_node.setVisibility(View.VISIBLE);
            viewHolder.rl_contact.setVisibility(View.GONE);
            viewHolder.vDevide.setVisibility(View.GONE);
            viewHolder.tv_node.setText(entity.getmNode().getName());
        }else if(entity.getType() == 2){    //联系人
            viewHolder.rl_node.setVisibility(View.GONE);
            viewHolder.rl_contact.setVisibility(View.VISIBLE);
            viewHolder.vDevide.setVisibility(View.VISIBLE);

            ContactData tempData = entity.getmContact();
            // Wraps the contact so that ContactCollection can be asked whether it is currently
            // selected.
            BeanCollection beanCollection = new BeanCollection(tempData);

            if (TextUtils.isEmpty(entity.getmContact().getPhone())) {
                // The enabled flag is set on both paths because a recycled row may carry the other
                // state.
                convertView.setEnabled(false);
                viewHolder.image_select.setImageResource(R.drawable.gnet_check_bg_enable);
            } else {
                convertView.setEnabled(true);
                //是否被选中
                if (ContactCollection.getInstance().haveContact(beanCollection)) {
                    viewHolder.image_select.setImageResource(R.drawable.gnet_check_bg_f);
                } else {
                    viewHolder.image_select.setImageResource(R.drawable.gnet_check_bg_n);
                }
            }

            String name = entity.getmContact().getName();
            viewHolder.tv_contact.setText(name);

            if (StringUtils.isNotBlank(name)){
                // The head badge shows the last two characters of the name; for example, "Alice"
                // gives "ce".
                String alais = StringUtils.substring(name, name.length() - 2, name.length());
                viewHolder.tv_head.setText(alais);
            } else {
                viewHolder.tv_head.setText("");
            }
            ThemeUtil.setHeadImage(tempData.getAvatar(),viewHolder.tv_head);
        }
        // Evaluated for every row, so a recycled row that was last shows the line only if it is
        // still last. With 5 items, only position 4 shows it.
        viewHolder.lineView.setVisibility(position == getList().size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

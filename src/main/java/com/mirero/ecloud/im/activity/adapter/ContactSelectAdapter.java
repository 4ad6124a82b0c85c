/*
 * Builds the rows of a contact-picker list from DeptElement items, using either a section-label
 * layout or a selectable-item layout, and reuses rows through holder objects stored as view tags.
 * For contact rows it loads the employee record and brings the checkbox into line with the
 * caller's selectContacts map, which is keyed by element id. It also shows a cached avatar or
 * requests a download, and picks a presence icon from the user's online and login types. Every
 * checkbox shares one click listener, which either shows a blocking dialog or passes the element
 * and its new state to the caller's CheckBoxClickListener.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.adapter.holder.ContactSelectHolder;
import com.mirero.ecloud.im.activity.adapter.holder.LabelHolder;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectAdapter extends ArrayAdapter<DeptElement> {

    private Context context;
    private LayoutInflater mInflater;
    private CheckBoxClickListener listener;
    private HashMap<Integer, String> selectContacts;
    /**
     * The super call passes resource id 0 because getView inflates its own layouts and never uses
     * ArrayAdapter's default row. The map is kept by reference, so changes the caller makes to it
     * appear on the next getView.
     */
    public ContactSelectAdapter(Context context, List<DeptElement> objects, HashMap<Integer, String> selectContacts, CheckBoxClickListener listener) {
        super(context, 0, objects);
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.selectContacts = selectContacts;
    }

    @Override
    public int getItemViewType(int position) {
        DeptElement element = getItem(position);
        // Labels return -1, which ListView treats as an ignored view type. Label rows are
        // therefore not put in the recycle pool and arrive here with a null convertView. Every
        // other element type shares type 0.
        return element.getElementType() == DeptElement.LABEL_TYPE ? -1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptElement element = getItem(position);

        int viewType = getItemViewType(position);

        ContactSelectHolder holder = null;
        LabelHolder labelHolder = null;

        if (convertView == null) {

            if (viewType == -1) { // 是标签元素
                convertView = mInflater.inflate(R.layout.im_dept_labelnode, null);
                labelHolder = new LabelHolder(convertView);
                convertView.setTag(labelHolder);
            } else { // 正常元素

                convertView = mInflater.inflate(R.layout.im_chat_addmember_item,
                        null);
                holder = new ContactSelectHolder(convertView);
                convertView.setTag(holder);
            }

        } else {
            // The cast depends on the recycler returning a view of the same type as this row.
            // Type-0 views always carry a ContactSelectHolder tag.
            if (viewType == -1) { // 是标签元素

                labelHolder = (LabelHolder) convertView.getTag();
            } else { // 正常元素
                holder = (ContactSelectHolder) convertView.getTag();
            }
        }

        if (element.getElementType() == DeptElement.LABEL_TYPE) { // 标签元素

            labelHolder.getDeptTip().setText(element.getTitle());
        } else {

            // The element is stored on the checkbox so the shared checkBoxOnClick listener can
            // find the row it belongs to.
            holder.getChk().setChecked(element.isChecked());
            holder.getChk().setTag(element);
            holder.getChk().setOnClickListener(checkBoxOnClick);

            if (!element.getShowUserDept()) {
                holder.getUserFullDept().setVisibility(View.GONE);
            }

            // 填充内容：标题
            holder.getTitle().setText(element.getTitle());

            // 填充内容：勾选项
            holder.getChk().setVisibility(View.VISIBLE);

            // 填充内容：行风格
            convertView
                    .setBackgroundResource(R.drawable.im_list_item_selector_level_1);
            // The avatar area and remark are hidden for every non-label row so a recycled contact
            // row does not show stale data. Only the contact branch below makes them visible
            // again.
            holder.getUserIconDiv().setVisibility(View.GONE);
            holder.getUserRemark().setVisibility(View.GONE);

            // Recent groups and departments are shown without a checkbox. Recent contacts and
            // groups keep the checkbox made visible above.
            if (element.getElementType() == DeptElement.RECENTGROUP_TYPE) {
                holder.getChk().setVisibility(View.GONE);
            } else if (element.getElementType() == DeptElement.RECENTCONTACT_TYPE) {
                // nothing to do
            } else if (element.getElementType() == DeptElement.DEPT_TYPE) {
                // 填充内容：勾选项
                holder.getChk().setVisibility(View.GONE);
            } else if (element.getElementType() == DeptElement.GROUP_TYPE) {
                // nothing to do
            } else {

                if (element.getElementType() == DeptElement.CONTACT_TYPE) {
                    // The title is rebuilt as "name (usercode)", for example "Li (1024)". It uses
                    // the employee record looked up by element id.
                    Employee employee = OrganizationDAO.getInstance().getEmployeeWithShortDept(element.getId());
                    // 填充内容：标题
                    holder.getTitle().setText(element.getTitle() + " ("
                            + employee.getUsercode() + ")");

                    if (element.getShowUserDept()) {
                        holder.getUserFullDept().setVisibility(View.VISIBLE);
                        holder.getUserFullDept().setText(employee.getDeptname());
                    }else{
                        holder.getUserFullDept().setVisibility(View.GONE);
                    }

                    // 填充内容：备注
                    String remark = element.getElementRemark();
                    if (!TextUtils.isEmpty(remark)) {
                        holder.getUserRemark().setVisibility(View.VISIBLE);
                        holder.getUserRemark().setText(remark);
                    }

                    // 填充内容：图像
                    holder.getUserIconDiv().setVisibility(View.VISIBLE);
                    if (!element.isCheckEnable()) {
                        holder.getChk().setVisibility(View.GONE);
                    } else {
                        // The map is the source of truth for selection. If id 42 is missing from
                        // the map, the element and checkbox are cleared. If id 42 is in the map
                        // but the element is unchecked, both are set to checked.
                        if (!selectContacts.containsKey(element.getId())) {
                            element.setChecked(false);
                            holder.getChk().setChecked(false);
                        }

                        if (selectContacts.containsKey(element.getId()) && !element.isChecked()) {
                            element.setChecked(true);
                            holder.getChk().setChecked(true);
                        }
                    }

                    // The status drawable is the default icon. It is replaced only if a cached
                    // album bitmap can be read.
                    int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
                    holder.getUserIcon().setImageResource(resid);
                    int onlinetype = ECloudApp.i().getUserOnLineType(element.getId());
                    int logintype = ECloudApp.i().getUserLogintype(element.getId());
                    int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(element.getId());
                    int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(element.getId());
                    // With no local album time and an empty album path, the avatar is only
                    // requested. Otherwise the cached image is decoded at 90 by 120 and given
                    // corners of radius 10. A download is also requested when the server time is
                    // newer; for example, local 100 and server 120 shows the cached image and
                    // fetches a fresh one.
                    if (localalbumtime <= 0 && "".equals(FileHelper.getAlbum(element.getId()))) {
                        ECloudApp.i().getUserInfo(element.getId(), 1); // 下载
                    } else {
                        Bitmap bitmap = FileHelper.readUserAlbum(
                                element.getId(), 90, 120, 1);
                        if (bitmap != null) {
                            bitmap = ImageUtil.toRoundCorner(bitmap, 10f);
                            holder.getUserIcon().setImageBitmap(bitmap);
                        }
                        if (seralbumtime > localalbumtime) {
                            ECloudApp.i().getUserInfo(element.getId(), 1); // 下载
                        }
                    }

                    // Online types 0 and 3 show the offline icon and type 2 shows the leave icon.
                    // For any other type, login types 1 and 2 show the phone icon, 3 shows the PC
                    // icon, and anything else hides the icon.
                    if (onlinetype == 0 || onlinetype == 3) {
                        holder.getMobileIcon().setVisibility(View.VISIBLE);
                        holder.getMobileIcon().setImageResource(R.drawable.state_offline);
                    } else {
                        if (onlinetype == 2) {
                            holder.getMobileIcon().setVisibility(View.VISIBLE);
                            holder.getMobileIcon().setImageResource(R.drawable.state_leave);
                        } else {
                            if (logintype == 1 || logintype == 2) {
                                holder.getMobileIcon().setVisibility(View.VISIBLE);
                                holder.getMobileIcon().setImageResource(R.drawable.state_phone);
                            } else if (logintype == 3) {
                                holder.getMobileIcon().setVisibility(View.VISIBLE);
                                holder.getMobileIcon().setImageResource(R.drawable.state_pc);
                            } else {
                                holder.getMobileIcon().setVisibility(View.GONE);
                            }
                        }
                    }
                    // Contact rows replace the level-1 background set earlier with the level-3
                    // selector.
                    convertView
                            .setBackgroundResource(R.drawable.im_list_item_selector_level_3);
                }
            }
        }
        return convertView;
    }

    /**
     * 多选框勾选事件
     */
    private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each enter call is paired with onClickEventExit on both return paths, so the trace
            // is closed whether or not the dialog is shown.
            NBSEventTraceEngine.onClickEventEnter(v, this);

            CheckBox chk = (CheckBox) v;
            // The tag is the DeptElement stored by getView for this row.
            DeptElement element = (DeptElement) chk.getTag();

            ECloudApp app = ECloudApp.i();
            // When isNoSession is true for the element's hide type, a non-cancelable dialog shows
            // the element title followed by the mask message. The method then returns without
            // notifying the listener.
            if (app.isNoSession(element.getHideType())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getResources().getString(R.string.hint));
                dialog.setMessage(element.getTitle()
                        + context.getResources().getString(R.string.setting_msg_mask));
                dialog.setCancelable(false);
                dialog.setPositiveButton(context.getResources().getString(R.string.ok),
                        (dialog1, which) -> dialog1.dismiss());
                dialog.show();
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // A CheckBox toggles before its click listener runs, so isChecked() gives the new
            // state. The adapter does not change selectContacts itself; the listener is expected
            // to do that.
            listener.onCheckBoxClick(element, chk.isChecked());
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Only the single-element method is called from this adapter. The list variant is left for
     * callers that change several rows at once.
     */
    public interface CheckBoxClickListener {
        void onCheckBoxClick(DeptElement element, boolean b);

        void onCheckBoxClick(ArrayList<DeptElement> select_userList,
                             boolean b);
    }
}

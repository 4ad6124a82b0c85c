/*
 * Backs an expandable list of chat files: each outer list in filesSearch is a group headed by a
 * date, and each inner item is a file row. Every file row shows its icon, name, size, send time
 * and source chat, and can be swiped sideways with SwLin to uncover a delete action. The boolean
 * "fileItemIscheck" in SharedPreferences switches rows between selection mode, with checkboxes,
 * and normal mode, with an open/download button. Row listeners share mTouch, showMenuTag and
 * showMenuView so that opening one row's menu closes the others. Selection, downloads and row
 * registration are reported to an ImageSelectListener.
 */
package com.mirero.ecloud.im.msgcfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are bound in getChildView, whose listeners capture the group and child positions at bind
 * time; deleting a file mutates filesSearch and rebinds every row through notifyDataSetChanged.
 */
public class FileMessageHelperAdapter extends BaseExpandableListAdapter {

    /**
     * Time shown on each file row, month/day then hour:minute with two spaces between, such as
     * "03/15  14:05".
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
    /**
     * 日期格式化
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * 动画
     */
    private Animation scale, scalegone;
    /**
     * Outer index is the group and inner index the file; the list is the caller's own object, and
     * the delete dialog removes entries from it directly.
     */
    private List<List<ChatFileModel>> filesSearch;
    /**
     * 存放消息id与对应的View
     */
    private Map<Long, View> views;
    /**
     * 选择、下载回调
     */
    private ImageSelectListener imageSelectListener;
    /**
     * 文件选择状态
     */
    private SharedPreferences mPrefs;
    private float downX;
    private float downY;
    /**
     * 上次滑出菜单的View的Tag
     */
    private String showMenuTag;
    /**
     * 上次滑出菜单的View
     */
    private SwLin showMenuView;
    /**
     * Set to true whenever a row changes screen and cleared by canTouch or by a touch on the same
     * row; startTouch returns it, so while it is true a touch on another row is answered by
     * closing the open menu.
     */
    private boolean mTouch = false;
    private boolean isBtnOpenShow = true;
    /**
     * Keys are child positions only, so a row at the same child position in another group replaces
     * the earlier entry; showMainLayout slides back whatever rows are stored here.
     */
    private Map<Integer, SwLin> mapView;
    private ECloudApp app;
    private int userid;
    private ChatDAO chatDAO;
    public final int rela1 = 0x01;
    public final int rela2 = 0x02;

    /**
     * Reads the logged-in user id from the application once, so login info has to be present
     * before the adapter is built; that id is later passed to ChatDAO for every row.
     */
    public FileMessageHelperAdapter(Context context, List<List<ChatFileModel>> files_search) {
        this.mContext = context;
        this.mPrefs = context.getSharedPreferences(ECloudApp.getAppInstance().getResources().getString(R.string.packagename), Activity.MODE_PRIVATE);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filesSearch = files_search;
        views = new HashMap<Long, View>();
        chatDAO = ChatDAO.getInstance();
        app = (ECloudApp) mContext.getApplicationContext();
        userid = app.getLoginInfo().getUserid();
        mapView = new HashMap<Integer, SwLin>();
    }

    /**
     * getChildView calls addGroupView and download on this listener without a null check, so it
     * has to be set before the list first binds rows.
     */
    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return filesSearch.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, which change when an earlier file is deleted;
        // hasStableIds reports false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        // View-holder pattern: a fresh row is inflated and its child views looked up once, then
        // recycled rows get their holder back from the tag.
        ChildViewHolder holder = null;
        if (null == convertView) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.child_item_file_message_layout, null);
            holder.sw = (SwLin) convertView.findViewById(R.id.layout);
            holder.ll_main = (LinearLayout) convertView.findViewById(R.id.layout1);
            holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
            holder.img_action = (ImageView) convertView.findViewById(R.id.img_action);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
            holder.cb_file = (CheckBox) convertView.findViewById(R.id.cb_file);
            holder.btnOpen = (Button) convertView.findViewById(R.id.btn_open);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The row's swipe container is tagged with its child position and recorded so
        // showMainLayout can reset it later.
        holder.sw.setTag(childPosition);
        mapView.put(childPosition, holder.sw);
        final SwLin sw = holder.sw;
        // startTouch: if a menu is open on this same row, the touch clears mTouch and returns
        // false; if it is open on another row, that row and all stored rows slide back and true is
        // returned.
        holder.sw.setScreenListener(new SwLin.ScreenListener() {

            @Override
            public boolean startTouch(String tag) {

                if (mTouch) {// 手指触摸到一个item获取其位置
                    // 如果滑出右边菜单再次点击查询
                    if (showMenuView == sw) {
                        mTouch = false;
                    } else {
                        // 关闭上次打开的滑块
                        // 获取当前指向的上次滑出的View
                        int currentPosition = Integer.parseInt(showMenuTag);
                        showMenuView.showScreen(0);
                        showMainLayout();
                    }

                }
                return mTouch;
            }

            @Override
            public void changeScreen(int whichScreen, String tag) {
                //显示右边菜单
                if (whichScreen == 1) {
                    sw.findViewById(R.id.btn_open).setVisibility(View.GONE);
                    mTouch = true;
                    showMenuTag = tag;
                    showMenuView = sw;
                }
                if (whichScreen == 0) {
                    //显示左边菜单
                    sw.findViewById(R.id.btn_open).setVisibility(View.VISIBLE);
                    mTouch = true;
                    showMenuTag = tag;
                    showMenuView = sw;
                }
            }


            @Override
            public void canTouch(boolean flag) {
                System.out.println("canTouch:" + flag);
                mTouch = false;
            }
        });

        holder.ll_main.setTag(childPosition);
        holder.tv_cancel.setTag(childPosition);

        // Captured for the bind-time parts below; the click handlers look the model up again by
        // position instead.
        final ChatFileModel fileModel = filesSearch.get(groupPosition).get(childPosition);

        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The holder is found by climbing two parents from ll_main, so the row layout must
                // keep ll_main exactly two levels below the inflated root.
                ChildViewHolder holder = (ChildViewHolder) ((View) arg0.getParent().getParent()).getTag();
                // In selection mode a tap anywhere on the row flips both the checkbox and the
                // model flag; only a switch to selected starts a FileValidThread for the file, and
                // the listener then gets the new state.
                if (mPrefs.getBoolean("fileItemIscheck", false)) {
                    boolean select = holder.cb_file.isChecked();
                    holder.cb_file.setChecked(!select);
                    filesSearch.get(groupPosition).get(childPosition).setSelect(!select);
                    if (!select) {
                        FileMessageHelperActivity.FileValidThread fileValidThread = new FileMessageHelperActivity.FileValidThread(filesSearch.get(groupPosition).get(childPosition));
                        fileValidThread.start();
                    }

                    if (imageSelectListener != null) {
                        imageSelectListener.onImageSelect(filesSearch.get(groupPosition)
                                        .get(childPosition).isSelect(), groupPosition, childPosition,
                                holder.cb_file);
                    }
                } else {
                    // In normal mode a tap on a row whose menu is out slides it back and returns
                    // early, so the keyboard is left alone; the open button comes back unless the
                    // checkbox is showing.
                    if (holder.sw.getCurrentScreen() == 1) {
                        //如果向左滑动，判断右边菜单是否显示，显示则隐藏
                        if (!holder.cb_file.isShown()) {

                            holder.btnOpen.setVisibility(View.VISIBLE);
                        }
                        holder.sw.showScreen(0);
                        return;
                    } else {
                        showMainLayout();
                    }
                }
                hideSoftInput();
            }
        });

        // Only the first view seen for each message id is stored and passed to addGroupView; later
        // binds of the same message do not register again.
        long msgId = fileModel.getMessageid();
        if (!views.containsKey(msgId)) {
            views.put(msgId, convertView);
            imageSelectListener.addGroupView(msgId, convertView);
        }
		/*
         * 文件名及图标
		 */
        String filename = fileModel.getFileName();
        holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename, app));
        holder.tv_name.setText(filename);
        holder.tv_size.setText(ECloudApp.getAppInstance().getResources().getString(R.string.file_size) + "    " + FileHelper.getFormatSize(fileModel.getFileSize()));
        // Sender time is in seconds; multiplying by the long literal 1000L gives milliseconds in
        // long arithmetic for Date.
        long time = fileModel.getSenderTime() * 1000L;
        String dateTime = format.format(new Date(time));
        holder.tv_time.setText(dateTime);

        boolean bbb = fileModel.isSelect();
        // The checkbox always mirrors the model's flag, and the preference decides whether the
        // checkbox or the open button is visible.
        holder.cb_file.setChecked(fileModel.isSelect());
        if (mPrefs.getBoolean("fileItemIscheck", false)) {
            holder.cb_file.setVisibility(View.VISIBLE);
            holder.btnOpen.setVisibility(View.GONE);
        } else {
            holder.cb_file.setVisibility(View.GONE);
            holder.btnOpen.setVisibility(View.VISIBLE);
        }

        // The chat is looked up on every bind; chat type 1 gets the group-source label, and any
        // other type gets the single-sender label, each followed by the chat subject.
        ChatModel chatModel = chatDAO.getChatModel(fileModel.getChatid(), userid);
        if (chatModel.getChattype() == 1) {
            holder.tv_from.setText(ECloudApp.getAppInstance().getResources().getString(R.string.file_from_group) + "：" + chatModel.getSubject());
        } else {
            holder.tv_from.setText(ECloudApp.getAppInstance().getResources().getString(R.string.file_from) + "：" + chatModel.getSubject());
        }

        // The button label doubles as state: its click handler compares the text with the "open"
        // string to choose between opening and downloading.
        if (fileModel.isDownload()) {
            holder.btnOpen.setText(ECloudApp.getAppInstance().getResources().getString(R.string.open));
        } else {
            holder.btnOpen.setText(ECloudApp.getAppInstance().getResources().getString(R.string.down));
        }

        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button sits three levels below the row root, and the holder lives in the
                // root's tag.
                View view = (View) v.getParent().getParent().getParent();
                ChildViewHolder holder = (ChildViewHolder) view.getTag();
                // The label is compared, not fileModel.isDownload(), so a label changed elsewhere
                // after a download also changes what a click does.
                if (ECloudApp.getAppInstance().getResources().getString(R.string.open).equals(holder.btnOpen.getText())) {
                    open(filesSearch.get(groupPosition).get(childPosition));
                } else {
                    imageSelectListener.download(view, filesSearch.get(groupPosition).get(childPosition));
                }
            }
        });

        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion asks for confirmation first; cancel uses a null listener, which only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(ECloudApp.getAppInstance().getResources().getString(R.string.hint));
                builder.setMessage(ECloudApp.getAppInstance().getResources().getString(R.string.confirm_file_delete));
                builder.setPositiveButton(ECloudApp.getAppInstance().getResources().getString(R.string.delete_lable), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChatFileModel model = filesSearch.get(groupPosition).get(childPosition);
                        // Removal order: the file on disk, then the list entry, then the group if
                        // it is now empty, then the database row; notifyDataSetChanged rebinds
                        // rows so their listeners capture the shifted positions.
                        File file = new File(model.getFilePath());
                        if (file != null) {
                            file.delete();
                        }
                        filesSearch.get(groupPosition).remove(childPosition);
                        if (filesSearch.get(groupPosition).isEmpty()) {
                            filesSearch.remove(groupPosition);
                        }
                        chatDAO.deleteChatFile(model.getId());
                        notifyDataSetChanged();
                    }

                });
                builder.setNegativeButton(ECloudApp.getAppInstance().getResources().getString(R.string.cancel), null);
                builder.show();
            }
        });

        // The checkbox has already toggled itself by the time this runs, so its current state is
        // copied into the model, and a validity check starts only when it became checked.
        holder.cb_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChildViewHolder holder = (ChildViewHolder) ((View) arg0.getParent().getParent()).getTag();
                if (mPrefs.getBoolean("fileItemIscheck", false)) {
                    boolean select = holder.cb_file.isChecked();
                    holder.cb_file.setChecked(select);
                    filesSearch.get(groupPosition).get(childPosition).setSelect(select);
                    if (select) {
                        FileMessageHelperActivity.FileValidThread fileValidThread = new FileMessageHelperActivity.FileValidThread(filesSearch.get(groupPosition).get(childPosition));
                        fileValidThread.start();
                    }
                    if (imageSelectListener != null) {
                        imageSelectListener.onImageSelect(filesSearch.get(groupPosition)
                                        .get(childPosition).isSelect(), groupPosition, childPosition,
                                holder.cb_file);
                    }


                }
                hideSoftInput();
            }
        });


        return convertView;
    }


    /**
     * 按文件类型打开文件
     */
    private void open(ChatFileModel model) {
        // The model's path is checked on disk first; a missing file only shows a toast.
        File currentPath = new File(model.getFilePath());
        // If the file doesn't exist, then throw out a message, do nothing
        // else do open file.
        if (!currentPath.exists()) {
            Toast.makeText(mContext, ECloudApp.getAppInstance().getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            // Suffixes are matched against the whole path with case-sensitive endsWith and tried
            // in the order below, so the first array that matches wins; a name matching none falls
            // through to the cannot-open toast.
            String fileName = currentPath.toString();
            try {
                if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingImage))) {
                    Intent imageIntent = new Intent(mContext, ImageViewActivity.class);
                    imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
                    imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
                    imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                    // Images open in the in-app viewer with the path and the file record id; every
                    // other type is given to the intent built by OpenFiles.
                    mContext.startActivity(imageIntent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingWebText))) {
                    Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
                    Intent intent = OpenFiles.getApkFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                    Intent intent = OpenFiles.getAudioFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
                    Intent intent = OpenFiles.getVideoFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingText))) {
                    Intent intent = OpenFiles.getTextFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
                    Intent intent = OpenFiles.getPdfFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingWord))) {
                    Intent intent = OpenFiles.getWordFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
                    Intent intent = OpenFiles.getExcelFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else if (checkEndsWithInStringArray(fileName,
                        mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
                    Intent intent = OpenFiles.getPPTFileIntent(currentPath);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, ECloudApp.getAppInstance().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(mContext, ECloudApp.getAppInstance().getResources().getString(R.string.file_cannot_open), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断文件名是否以数组中任一后缀结尾
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        // Linear scan that stops at the first matching suffix; an empty array yields false.
        for (String aEnd : fileEndings) {
            if (checkItsEnd.endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * 关闭输入法软键盘
     */
    private void hideSoftInput() {
        // Casts the context to Activity, so the adapter has to be built with an Activity context,
        // and it uses that window's focused view for the token.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each inner list is one group's children; the delete handler removes empty groups, so
        // every group has at least one child.
        return filesSearch.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return filesSearch.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return filesSearch.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, like child ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_item_layout, null);
            holder = new GroupViewHolder();
            holder.mGroupTime = (TextView) convertView.findViewById(R.id.file_time);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The header uses the first file's time; substring(0, 8) keeps four year digits, 年, two
        // month digits and 月, so the header shows year and month and drops the day and time.
        holder.mGroupTime.setText(sdf.format(new Date(filesSearch.get(groupPosition).get(0)
                .getSenderTime() * 1000L)).substring(0, 8));
        System.out.println("" + filesSearch.get(groupPosition).get(0)
                .getSenderTime());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because both group and child ids are positions that shift after deletes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached child views of one file row, stored in the row root's tag.
     */
    private class ChildViewHolder {
        SwLin sw;
        LinearLayout ll_main;
        ImageView img_type;
        ImageView img_action;
        TextView tv_name;
        TextView tv_size;
        TextView tv_time;
        TextView tv_from;
        CheckBox cb_file;
        Button btnOpen;
        TextView tv_cancel;
    }

    /**
     * Cached header view of one group row.
     */
    private class GroupViewHolder {
        TextView mGroupTime;
    }


    /**
     * onImageSelect gets the new selection state and position, addGroupView gets a row view the
     * first time its message id is bound, and download gets the row root and model when the button
     * reads as download.
     */
    public interface ImageSelectListener {
        public void onImageSelect(boolean select, int groupPosition, int childPosition,
                                  CheckBox checkBox);

        public void addGroupView(long id, View view);

        public void download(View view, ChatFileModel model);
    }

    /**
     * Slides every row stored in mapView back to screen 0; it is called from row taps and from
     * startTouch when another row's menu was open.
     */
    public void showMainLayout() {
        // 所有条目回到主界面
        for (int key : mapView.keySet()) {
            mapView.get(key).showScreen(0);
        }
    }
}

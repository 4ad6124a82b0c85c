package com.mirero.ecloud.im.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.UpgradeActivity;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.component.TouchListView;
import com.mirero.ecloud.controller.BroadcastController;
import com.mirero.ecloud.controller.ConversationController;
import com.mirero.ecloud.controller.ReLoginController;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.PlatformChatListActivity;
import com.mirero.ecloud.ec.activity.PlatformGroupActivity;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.BroadcastActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ConferenceActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.YhwyChatActivity;
import com.mirero.ecloud.im.activity.adapter.ConversationAdapter;
import com.mirero.ecloud.im.data.Chat;
import com.mirero.ecloud.im.search.SearchExpandableListViewAdapter;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.service.MessageContentObserver;
import com.mirero.ecloud.service.ScreenObserver;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.ConversationScreen;
import com.mirero.ecloud.ui.Screen;
import com.mirero.ecloud.utils.AnimationUtil;
import com.mirero.ecloud.utils.CalendarUtil;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话页面
 */
public class ConversationFragment extends BaseFragment implements ConversationScreen,
        AdapterView.OnItemClickListener,TouchListView.TouchEventListener,AdapterView.OnItemLongClickListener,Screen {

    private ConversationController controller;
    private TouchListView lvConversation;
    private ConversationAdapter contactListAdapter;
    private LoadChatHandler loadChatHandler;
    private ChatChangeListener chatChangeListener;
    private ListenerChatRead listenerChat;
    private List<ChatModel> listData = new ArrayList<ChatModel>();
    private static final int REMOVE_CHAT = 0;
    private static final int ADD_CONTACT = 2;
    private static final int ADD_GROUP = 4;
    private static final int AUTO_READ = 3;
    private View view, listLayout;
    private PopupWindow foldmenu;
    private ReLoginController reloginController;
    private ArrayList<Map<String, Object>> foldList;
    private ListView foldlist;
    private SimpleAdapter listAdapter;
    private RelativeLayout netwarnlayout;
    private TextView notifytitle, search_button;
    private Button loginButton;
    private EditText searchText;//搜索框
    private ImageView clearButton, ivSearchMask;
    private ExpandableListView listView_search;
    private SearchExpandableListViewAdapter expandableListViewAdapter;
    private BroadcastController broadcastController;
    public String searchParam = "";
    private ScreenObserver mScreenObserver;
    // 上一次跳转到的未读会话位置
    private int LASTTIMETAG = -1;

    public ConversationFragment() {
    }

    private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            if ((!intent.getAction().equals("com.mirero.ecloud.im.disconnect")) && (!intent.getAction().equals("com.mirero.ecloud.im.reconnect")) && (!intent.getAction().equals("com.mirero.ecloud.im.online")) && (!intent.getAction().equals("com.mirero.ecloud.im.connect")) && (!intent.getAction().equals("com.mirero.ecloud.im.upgrader"))) {
                return;
            }else {
                contactListAdapter.notifyDataSetChanged();
                showNetWarn();
                if (intent.getAction().equals("com.mirero.ecloud.im.disconnect")) {
                    DBLog.writeLoseMesage("onReceive() 收到断开广播");
                    showOverloadWarn();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // 初始化用户登录控制
        reloginController = new ReLoginController(context);
        reloginController.initialize(false);
        // 监听数据库拷贝状态
        mDatabaseCopyed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1) {
                int step = arg1.getIntExtra("databasecopyedBroadcast", 0);
                if(step == 0 || step == 1 || step == 3 || step == 2 || step == 4){
                    initContactListView();
                    controller.initialize(ConversationFragment.this.userid, ConversationFragment.this.usercode);
                    controller.loadData(searchParam);
                    onResume();
                }
                DBLog.write_V39_Mesage("ConversationFragment ShowCopyTip=====step>"+step);
                ShowCopyTip(step);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.im_conversation_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderView();
        initSearchView();
        controller = new ConversationController(context, this);
        initContactListView();
        controller.initialize(userid, usercode);
        showNetWarn();
        showOverloadWarn();
        IntentFilter fromOa = new IntentFilter("wanda.com.unread.select");
        getActivity().registerReceiver(fromOaNtoic, fromOa);
        IntentFilter intentfilter = new IntentFilter("com.mirero.ecloud.im.online");//自身状态改变
        intentfilter.addAction("com.mirero.ecloud.im.disconnect");//断开连接
        intentfilter.addAction("com.mirero.ecloud.im.reconnect");
        intentfilter.addAction("com.mirero.ecloud.im.connect");
        intentfilter.addAction("com.mirero.ecloud.im.upgrader");
        intentfilter.addAction("com.mirero.ecloud.im.login");
        context.registerReceiver(userStatusBroadCast, intentfilter);
        //监听聊天信息变化
        if (Build.VERSION.SDK_INT >= 16) {
            listenerChat = new ListenerChatRead(loadChatHandler);
            context.getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, listenerChat);
        } else {
            // 监听聊天信息变化
            chatChangeListener = new ChatChangeListener(loadChatHandler);
            app.getMessageContentResolver().registerContentObserver(Chat.CONTENT_URI, chatChangeListener);
        }
        // 取得聊天背背景图片
        String imagePath = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Activity.MODE_PRIVATE).
                getString(app.getLoginInfo().getUserid() + "chat_bg", "");
        System.out.println("bg:" + imagePath);
        ChatSettingActivity.setChatBackground(imagePath);
        app.getConfigInfo().setBackground(imagePath);
        if(ECloudApp.i().isLoginAndWait){
            if(app.dbcopyStep >= 0){
                ShowCopyTip(app.dbcopyStep);
            }
        }
        else
            controller.loadData(searchParam);
    }

    @Override
    public void onResume() {
        super.onResume();
        showNetWarn();
        showOverloadWarn();

        if(ECloudApp.i().GetCurrnetLang() == 0){
            setTopTitle("会话");
            search_button.setText("搜索");
            searchText.setHint("搜索(请至少输入2个关键字)");
        }
        else if(ECloudApp.i().GetCurrnetLang() == 1){
            setTopTitle("Chats");
            search_button.setText("Search");
            searchText.setHint("Search(2 chars or more)");
        }


        if(!ECloudApp.i().isLoginAndWait)
            controller.loadData(searchParam);
    }

    @Override
    public void onDestroy() {
        DBLog.write_V39_Mesage("Conversation  onDestroy========>>");
        Log.i(getTag(),"Conversation  onDestroy========>>");
        super.onDestroy();
        // 释放控制器资源
        if (controller != null) {
            // 释放会话登录控制器
            reloginController.destroy();
            // 释放会话列表控制器
            controller.destroy();

            // 注销广播接收器
            context.unregisterReceiver(fromOaNtoic);
            context.unregisterReceiver(userStatusBroadCast);
            // 注销消息变化监听器
            if (Build.VERSION.SDK_INT >= 16) {
                context.getContentResolver().unregisterContentObserver(listenerChat);
            } else {
                ECloudApp.i().getMessageContentResolver().unregisterContentObserver(Chat.CONTENT_URI);
            }
            if (ECloudApp.i().GetStatusThread() != null) {
                ECloudApp.i().GetStatusThread().Pause();
            }
        }
    }

    private void initHeaderView() {
        initHeader(view);
        setTitleRightButtonSrc(R.drawable.add_menu_ico);
        hiddenBackButton();

        netwarnlayout = (RelativeLayout) view.findViewById(R.id.net_warn_layout);
        notifytitle = (TextView) view.findViewById(R.id.notify_title);
        loginButton = (Button) view.findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                login_app(ConversationFragment.this.view);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void initSearchView() {
        search_button = (TextView) view.findViewById(R.id.search_button);
        searchText = (EditText) view.findViewById(R.id.et_search);
        clearButton = (ImageView) view.findViewById(R.id.iv_clear_input);
        ivSearchMask = (ImageView) view.findViewById(R.id.ivSearchMask);
        ivSearchMask.setVisibility(View.GONE);
        ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hiddenSearchMask();
                return true;
            }
        });

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                listData.clear();
                controller.loadData(searchParam);
                hiddenSearchMask();
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        searchText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSearchMask();
                return false;
            }
        });


        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!ECloudApp.i().isLoginAndWait)
                {

                    String str = s.toString();

                    if (TextUtils.isEmpty(str)) {
                        search_button.setEnabled(false);
                        clearButton.setVisibility(View.GONE);
                        hiddenSearchMask();
                        initContactListView();
                    } else if (str.length() == 1) {
                        search_button.setEnabled(false);
                        search_button.setTextColor(getResources().getColor(R.color.search_gray));
                        if (start == 0 && before == 0 && count == 1) {
                            clearButton.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            clearButton.setVisibility(View.VISIBLE);
                            str = "";
                        }
                    } else if (str.length() > 1) {
                        clearButton.setVisibility(View.VISIBLE);
                        search_button.setEnabled(true);
                        search_button.setTextColor(getResources().getColor(R.color.search));
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        ivSearchMask.setVisibility(View.GONE);
                    }
                    searchParam = str;

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                search_button.setTextColor(getResources().getColor(R.color.search_gray));
                searchText.setText("");
                searchParam = "";
                controller.loadData(searchParam);
                hiddenSearchMask();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * 初始化会话列表
     */
    private void initContactListView() {
        lvConversation = (TouchListView) view.findViewById(R.id.lv_conversation);
        contactListAdapter = new ConversationAdapter(context, listData, controller);
        lvConversation.setAdapter(contactListAdapter);
        lvConversation.setOnItemClickListener(this);
        lvConversation.setOnItemLongClickListener(this);
        lvConversation.setTouchEventListener(this);
        loadChatHandler = new LoadChatHandler(this);

    }

    private void initSearchListView(List<String> fatherList, ArrayList<ArrayList<ArrayList<ChatModel>>> childList) {
        listView_search = (ExpandableListView) view.findViewById(R.id.listView_search);
        listView_search.setGroupIndicator(null);//设置分组指示器为null
        expandableListViewAdapter =
                new SearchExpandableListViewAdapter(context, fatherList, childList, controller, searchParam, listView_search);
        listView_search.setAdapter(expandableListViewAdapter);
        listView_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return  true;
            }
        });
        for(int i = 0; i < fatherList.size(); i++){
            listView_search.expandGroup(i);//展开所有分组
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (adapterContextMenuInfo != null) {
            ChatModel model = listData.get(adapterContextMenuInfo.position);
            menu.add(1, REMOVE_CHAT, 0, getString(R.string.chat_remove_lable));
            menu.add(1, AUTO_READ, 0, getString(R.string.chat_auto_read_lable));
            if (model.getChattype() == 0 || model.getChattype() == 7) {
                menu.add(1, ADD_CONTACT, 0, getString(R.string.add_contact_lable));
            } else if (model.getChattype() == 1) {
                if (model.getGrouptype() == 3) {
                    menu.add(1, ADD_GROUP, 0, getString(R.string.add_group_lable));
                }
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            ChatModel model = listData.get(adapterContextMenuInfo.position);
            switch (item.getItemId()) {
                case REMOVE_CHAT:
                    controller.removeChat(model);
                    listData.remove(model);
                    controller.loadData(searchParam);
                    break;
                case AUTO_READ:
                    updateUnReadChat(listData);
                    break;
                case ADD_CONTACT:
                    if(model.getChattype()==7){
                        controller.addContact(String.valueOf(model.getCreatorid()));
                    }else {
                        controller.addContact(model.getChatid());
                    }
                    break;
                case ADD_GROUP:
                    controller.addGroup(model.getChatid(), model.getSubject());
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }


    /**
     * 全部已读未读消息
     * @param listData
     */
    private void updateUnReadChat(final List<ChatModel> listData){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.hint));
        builder.setMessage(context.getResources().getString(R.string.markAllReaded));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                controller.updateMessageRead(listData);
                contactListAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    protected void call() {
        hiddenSearchMask();

        if(foldmenu!=null&&foldmenu.isShowing()){
            foldmenu.dismiss();
        }else{
            foldList = new ArrayList<Map<String, Object>>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage",R.drawable.start_chat);
            map.put("itemText","发起会话");
            foldList.add(map);
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("itemImage",R.drawable.publish_conf_image);
            map1.put("itemText","发起会议");
            foldList.add(map1);
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2.put("itemImage",R.drawable.xiaowan_ico);
            map2.put("itemText","小万");
            foldList.add(map2);
            HashMap<String, Object> map4= new HashMap<String, Object>();
            map4.put("itemImage",R.drawable.file_assis);
            map4.put("itemText","文件助手");
            foldList.add(map4);


            LayoutInflater inflater = LayoutInflater.from(context);
            listLayout = inflater.inflate(R.layout.pop_menulist2,null);
            foldlist = (ListView)listLayout.findViewById(R.id.pmenulist);

            listAdapter = new SimpleAdapter(context, foldList, R.layout.fold_menuitem,
                    new String[]{"itemImage","itemText"}, new int[]{R.id.itemimage, R.id.itemtext});
            foldlist.setAdapter(listAdapter);

            foldlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {//会话的加号监听
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    Intent chatIntent;
                    Intent intent;
                    switch (position){
                        case 0:
                            chatIntent = new Intent(context.getApplicationContext(),ContactSelectActivity.class);
                            chatIntent.putExtra("chattype",-1);
                            chatIntent.putExtra("origin",2);
                            chatIntent.putExtra("value","");
                            startActivityForResult(chatIntent,0);
                            break;
                        case 1:
                            intent = new Intent(context.getApplicationContext(), ConferenceActivity.class);
                            intent.putExtra(ConferenceActivity.FromConversationTag, 1);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(context.getApplicationContext(), ChatActivity.class);
                            intent.putExtra("chattype", 0);
                            intent.putExtra("origin", 2);
                            intent.putExtra("chatid", "999996");
                            intent.putExtra("value", "");
                            startActivity(intent);
                            break;
                        case 3:
                            chatIntent = new Intent(context.getApplicationContext(),ChatActivity.class);
                            chatIntent.putExtra("chattype",0);
                            chatIntent.putExtra("origin",2);
                            chatIntent.putExtra("chatid","490000");
                            chatIntent.putExtra("value","");
                            startActivity(chatIntent);
                            break;
                        case 4:
                            CalendarUtil util = new CalendarUtil(getActivity());
                            util.deleteAccount();

                            break;
                        default:
                            break;
                    }
                    if (foldmenu != null && foldmenu.isShowing()) {
                        foldmenu.dismiss();
                    }
                    NBSEventTraceEngine.onItemClickExit();
                }
            });

            foldmenu = new PopupWindow(listLayout,400,ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable(0);
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);
            int topBarHeight = 58;
            foldmenu.showAsDropDown(function_button, 0, (topBarHeight - function_button.getHeight()) / 2);
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // 判断在窗口外单击后关闭窗口
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * 点击标题栏时滚动到列表顶部
     */
    @Override
    protected void titleCall() {
        super.titleCall();
        lvConversation.setSelection(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK){
            int chattype = data.getIntExtra("chattype", 0);
            String chatid = data.getStringExtra("chatid");
            String subject = data.getStringExtra("subject");
            Intent chatIntent = new Intent(context.getApplicationContext(),ChatActivity.class);
            chatIntent.putExtra("subject",subject);
            chatIntent.putExtra("chatid",chatid);
            chatIntent.putExtra("chattype",chattype);
            startActivity(chatIntent);
        }
    }

    @Override
    public Object getUiScreen() {
        return context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View currentView,
                            int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(currentView, position, this);

        if(contactListAdapter.getUnreadPosition().contains(position)){
            contactListAdapter.getUnreadPosition().remove(Integer.valueOf(position));
        }

        ChatModel model = listData.get(position);
        if(model.getChattype() == 5){
            Intent intent = new Intent(context.getApplicationContext(),ScheduleListActivity.class);
            startActivity(intent);
        }else if(model.getGrouptype()==1){
            Intent intent = new Intent(context,PlatformGroupActivity.class);
            intent.putExtra("pid", model.getChatid().substring(1,11));
            startActivity(intent);
        }else if(model.getGrouptype()==0){
            Intent intent = new Intent(context,PlatformChatListActivity.class);
            startActivity(intent);
        }else if (model.getGrouptype()==5){
            Platform platform=PlatFormDao.getInstance().getServivce(Integer.parseInt(model.getChatid()));
            Intent intent = new Intent(context.getApplicationContext(),PlatformChatActivity.class);

            intent.putExtra("pid", platform.getPid());
            intent.putExtra("subject", platform.getTitle());
            intent.putExtra("desc", platform.getDesc());
            intent.putExtra("imagePath", platform.getImgpath());
            startActivity(intent);
        }else if(model.getChattype()==7){
            boolean flag=controller.migrateYHWY(model.getChatid());
            if(flag){
                if(!app.getLoginInfo().containsPurview(6)){
                    controller.updateYhbyStatus(String.valueOf(model.getCreatorid()));
                }
                controller.loadData(searchParam);
                Intent intent = new Intent(context.getApplicationContext(),ChatActivity.class);
                intent.putExtra("subject",model.getSubject());
                intent.putExtra("chatid",String.valueOf(model.getCreatorid()));
                intent.putExtra("chattype",0);
                startActivity(intent);
            }else {
                Intent intent = new Intent(context.getApplicationContext(),YhwyChatActivity.class);
                intent.putExtra("subject",model.getSubject());
                intent.putExtra("chatid",model.getChatid());
                startActivity(intent);
            }
        } else if (model.getChattype() == 8) {
            if(model.getUnReadCount() > 0){
                model.setUnReadCount(0);
                contactListAdapter.notifyDataSetChanged();
            }
            Intent intent = new Intent(context,BroadcastActivity.class);
            startActivity(intent);

        }else{
            Intent intent = new Intent(context.getApplicationContext(),ChatActivity.class);
            intent.putExtra("subject",model.getSubject());
            intent.putExtra("chatid",model.getChatid());
            intent.putExtra("chattype",model.getChattype());
            startActivity(intent);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void notifyUserStatus(Map changeUsers) {
        int size = listData.size();
        for (int i = 0; i < size; i++) {
            ChatModel chat = listData.get(i);
            if (chat != null && chat.getChattype()==0 && changeUsers.containsKey(Integer.valueOf(chat.getChatid()))) {
                loadChatHandler.sendEmptyMessage(0);
                break;
            }
        }
    }

    @Override
    public void notifyDataSetChanged(List<ChatModel> result) {
        Message msg = loadChatHandler.obtainMessage();
        msg.what = 1;
        msg.obj = result;
        loadChatHandler.sendMessage(msg);
    }

    @Override
    public synchronized void onChatArrived(String chatid, String content, int chattime, int contenttype, int groupTimespan) {
        Message msg = loadChatHandler.obtainMessage();
        msg.what = 2;
        msg.getData().putString("chatid", chatid);
        msg.getData().putString("content", content);
        msg.getData().putInt("chattime", chattime);
        msg.getData().putInt("contenttype", contenttype);
        msg.getData().putInt("grouptimespan", groupTimespan);
        loadChatHandler.sendMessage(msg);
    }

    @Override
    public void onUpdateGroupTitle(String groupid, String title, String content,
                                   int chattime, int contenttype) {
        Message msg = loadChatHandler.obtainMessage();
        msg.what = 6;
        msg.getData().putString("chatid", groupid);
        msg.getData().putString("content", content);
        msg.getData().putInt("chattime", chattime);
        msg.getData().putInt("contenttype", contenttype);
        msg.getData().putString("title", title);
        loadChatHandler.sendMessage(msg);
    }

    @Override
    public void onGroupQuit(String groupid) {
        Message msg = loadChatHandler.obtainMessage();
        msg.what = 7;
        msg.getData().putString("chatid", groupid);
        loadChatHandler.sendMessage(msg);
    }

    private List<ChatModel> getModels(List<ChatModel> models){
        if(models.size() >0){
            ChatModel first = models.get(0);
            String userid = first.getChatid();
            for(ChatModel model : models){
            }
        }
        return models;
    }

    private void showNetWarn() {
        if (!app.isConnect()) {
            this.netwarnlayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);

            if (app.isNeedUpgrade()) {
                notifytitle.setText(R.string.upgrader_notify_title);
                if(!app.isConnecting()){
                    loginButton.setText(context.getResources().getString(R.string.upgrade));
                    loginButton.setVisibility(View.VISIBLE);
                }
            } else if (app.isRepeatLogin()){
                if(!app.isConnecting()){
                    notifytitle.setText(R.string.relogin_notify_title);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(R.string.relogin);
                }
            } else {
                loginButton.setVisibility(View.GONE);
                if(app.isForbidden()){
                    netwarnlayout.setVisibility(View.VISIBLE);
                    notifytitle.setText(R.string.forbidden_notify_title);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(R.string.relogin);
                }else{
                    notifytitle.setText(R.string.disconnection_notify_title);
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(R.string.relogin);
                }
            }
        } else {
            netwarnlayout.setVisibility(View.GONE);
        }
    }



    private void showOverloadWarn(){
        DBLog.writeLoseMesage("showOverloadWarn() ECloudApp.i().getForbidden() = " + ECloudApp.i().isForbidden());
        if(ECloudApp.i().isServerOverload() && !NetworkUtil.isNetworkAvailable().equals("none")){
            this.netwarnlayout.setVisibility(View.VISIBLE);
            notifytitle.setText(R.string.server_overload_hint);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.relogin);
        }


        if(ECloudApp.i().isForbidden() && !NetworkUtil.isNetworkAvailable().equals("none")){
            DBLog.writeLoseMesage("showOverloadWarn() 显示禁用");
            this.netwarnlayout.setVisibility(View.VISIBLE);
            notifytitle.setText(R.string.forbidden_notify_title);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.relogin);
            ECloudApp.i().clearUserLogintype();
            contactListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListViewTouch() {
        hiddenSearchMask();
    }

    public void hiddenSearchMask(){
        if(searchText != null){
            if(searchText.requestFocus()){
                searchText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            }
            ivSearchMask.setVisibility(View.GONE);
        }

    }

    private void showSearchMask(){
        if(searchText.requestFocus()
                && ivSearchMask.getVisibility()==View.GONE
                && TextUtils.isEmpty(searchText.getText())) {
            ivSearchMask.setVisibility(View.VISIBLE);
            Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.search_mask_alpha);
            ivSearchMask.startAnimation(mAnimation);
        }
    }

    // 获取状态
    public void pullStatus(boolean bPull, boolean bLoop) {
        int cnt=0;
        for(int i=0; i<listData.size();i++){
            if(listData.get(i).getChattype() == 0) {
                cnt++;
                cnt++;
            }
        }

        if(cnt>0){
            int ids[] = new int[cnt];

            int nTemp = listData.size();
            if(nTemp > 100) nTemp = 100;
            cnt=0;
            try{
                for(int i=0; i<nTemp; i++){
                    if(listData.get(i).getChattype() == 0 && listData.get(i).getChatid().length() <= 10){
                        ids[cnt]=Integer.parseInt(listData.get(i).getChatid());
                        cnt++;
                        ids[cnt]=ECloudApp.i().getLoginInfo().getUserid();
                        cnt++;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            if(bPull){
                controller.pullStatus(3, ids);
            }
            if(app.GetStatusThread()!=null){
                app.GetStatusThread().SetPullStatus(3, ids);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final ChatModel model = listData.get(position);
        int userId = app.getLoginInfo().getUserid();
        broadcastController = new BroadcastController(getActivity(), userId);
        if (model.getChattype() == 8) {

            View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
            final Dialog dialog = new Dialog(context,R.style.white_dialog);
            dialog.setCancelable(true);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.show();
            TextView title = (TextView)viewDialog.findViewById(R.id.dialog_title);
            title.setText(model.getSubject());
            ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,R.layout.im_dialog_list_item,R.id.dialog_list_item_tv);
            adapter.add(context.getResources().getString(R.string.chat_options_lable_delete));
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> adapterView, View view, int which, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, which, this);

                    if (which== 0) {
                        listData.remove(position);
                        broadcastController.deleteBroadcasts();
                        contactListAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                    NBSEventTraceEngine.onItemClickExit();
                }
            });

        } else {

            controller.showContextDialog(model);
        }


        return true;

    }

    @Override
    public void refresh() {
        controller.loadData(searchParam);
    }

    public void login_app(View v){
        if(ECloudApp.i().isNeedUpgrade()){
            AnimationUtil.setLayout(R.anim.in_from_right,R.anim.out_to_left);
            Intent upgradeIntent = new Intent(context,UpgradeActivity.class);
            startActivity(upgradeIntent);
        }else {
            reloginController.login();
        }
    }


    @Override
    public void markAllRead() {
        for(ChatModel model:listData){
            model.setUnReadCount(0);
        }
        contactListAdapter.notifyDataSetChanged();
    }

    static class LoadChatHandler extends Handler {

        private ConversationFragment conversationFragment;

        public LoadChatHandler(ConversationFragment conversationFragment) {
            this.conversationFragment = conversationFragment;
        }

        @Override
        public synchronized void handleMessage(Message msg) {

            int returncode = msg.what;
            if (returncode == 1) {
                // 重新加载会话列表
                conversationFragment.listData.clear();
                @SuppressWarnings("unchecked")
                List<ChatModel> result = (List<ChatModel>) msg.obj;
                conversationFragment.listData.addAll(result);
            } else if (returncode == 2) {
                // 收到新消息
                String chatid = msg.getData().getString("chatid");
                String content = msg.getData().getString("content");
                int chattime = msg.getData().getInt("chattime");
                int contenttype = msg.getData().getInt("contenttype");
                int groupTimespan = msg.getData().getInt("grouptimespan");
                boolean isExist = false;
                for (int i = 0; i < conversationFragment.listData.size(); i++) {
                    ChatModel chatItem = conversationFragment.listData.get(i);
                    if(chatItem == null || chatItem.getChatid() == null){
                        continue;
                    }
                    if (chatItem.getChatid().equals(chatid)) {

                        chatItem.setChattime(chattime);
                        chatItem.setContent(content);
                        chatItem.setContenttype(contenttype);
                        int count = conversationFragment.controller.getChatNewMessageCount(chatItem.getChatid());
                        chatItem.setUnReadCount(count);
                        if (groupTimespan != 0) {
                            chatItem.setCreateTime(groupTimespan);
                        }
                        isExist = true;
                        if (i != 0) {
                            if (chatItem.getIsTop() == 1) {
                                conversationFragment.refresh();
                            } else {
                                if (conversationFragment.listData.get(i - 1).getIsTop() == 0) {
                                    conversationFragment.refresh();
                                }
                            }
                        }
                        break;
                    }
                }
                if (!isExist) {
                    //会话列表不存在该对象，需要添加至列表中
                    ChatModel chatItem = conversationFragment.controller.getChat(chatid);
                    if (chatItem != null){
                        conversationFragment.listData.add(0, chatItem);
                    }
                }
                int top = 0;
                for (int i = 0; i < conversationFragment.listData.size(); i++) {
                    ChatModel chatItem = conversationFragment.listData.get(i);
                    if(chatItem != null){
                        if (chatItem.getIsTop() == 1) {
                            conversationFragment.listData.remove(chatItem);
                            conversationFragment.listData.add(top, chatItem);
                            top++;
                        }
                    }
                }
                conversationFragment.refresh();
                if (conversationFragment.listData.size() > 100) {
                    for (int i = conversationFragment.listData.size() - 1; i > 99; i--) {
                        conversationFragment.listData.remove(i);
                    }
                }
            } else if (returncode == 3) {
                // 会话已读
                String groupid = msg.obj.toString();
                if (!groupid.startsWith("g")) {
                    for (int i = 0; i < conversationFragment.listData.size(); i++) {
                        ChatModel chatModel = conversationFragment.listData.get(i);
                        if(chatModel == null || chatModel.getChatid() == null){
                            continue;
                        }
                        if (chatModel.getChatid().equals(groupid)) {
                            // 如果是公众号的消息
                            if (groupid.equals("0000000000000000000")) {
                                // 查询未读消息数量
                                int count = conversationFragment.controller.getWXGroupNewsCount();
                                chatModel.setUnReadCount(count);
                            } else {
                                int count = conversationFragment.controller.getChatNewMessageCount(chatModel.getChatid());
                                chatModel.setUnReadCount(count);
                            }
                            break;
                        }
                    }
                }
            } else if (returncode == 4) {
                // 会话消息被删除
                String chatid = msg.obj.toString();
                for (int i = 0; i < conversationFragment.listData.size(); i++) {
                    ChatModel chatItem = conversationFragment.listData.get(i);
                    if (chatItem.getChatid().equals(chatid)) {
                        conversationFragment.controller.loadData(conversationFragment.searchParam);
                        break;
                    }
                }
            } else if (returncode == 5) {
                // 清空全部会话
                conversationFragment.listData.clear();
            } else if (returncode == 6) {
                // 群组标题更新
                String chatid = msg.getData().getString("chatid");
                String content = msg.getData().getString("content");
                int chattime = msg.getData().getInt("chattime");
                int contenttype = msg.getData().getInt("contenttype");
                String title = msg.getData().getString("title");
                for (int i = 0; i < conversationFragment.listData.size(); i++) {
                    ChatModel chatItem = conversationFragment.listData.get(i);
                    if (chatItem.getChatid().equals(chatid)) {
                        if (chattime != 0) {
                            chatItem.setChattime(chattime);
                            chatItem.setContent(content);
                            chatItem.setContenttype(contenttype);
                        }
                        chatItem.setSubject(title);
                        break;
                    }
                }
            } else if (returncode == 7) {
                // 退出群组
                conversationFragment.controller.loadData(conversationFragment.searchParam);
            } else if (returncode == 8) {
                // 会话置顶状态变化
                String groupid = msg.getData().getString("chatid");
                int top = msg.getData().getInt("top");
                for (int i = 0; i < conversationFragment.listData.size(); i++) {
                    ChatModel chatItem = conversationFragment.listData.get(i);
                    if (chatItem.getChatid().equals(groupid)) {
                        chatItem.setIsTop(top);
                        if (top == 1) {
                            conversationFragment.listData.remove(chatItem);
                            conversationFragment.listData.add(0, chatItem);
                        } else {
                            conversationFragment.listData.remove(chatItem);
                            for (int k = 0; k < conversationFragment.listData.size(); k++) {
                                if (conversationFragment.listData.get(k).getIsTop() == 0) {
                                    conversationFragment.listData.add(k, chatItem);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }else if(returncode == 9){//广播
                int newCount=ChatDAO.getInstance().getNewBroadcastCount(ECloudApp.i().getLoginInfo().getUserid());

                ArrayList<Broadcast> list = new ArrayList<Broadcast>();
                ChatDAO.getInstance().loadBroadcasts(ECloudApp.i().getLoginInfo().getUserid(),1,0,list);
                if(list.size()==0)
                    return;
                Broadcast temp = list.get(0);
                boolean ishave=false;
                ChatModel m=null;
                for(int i=0;i<conversationFragment.listData.size();i++){
                    m=conversationFragment.listData.get(i);
                    if(m!=null && m.getChattype()==8){
                        m.setChattime(temp.SendTime);
                        m.setContent(temp.Title);
                        m.setChatid(temp.SendUser);
                        m.setUnReadCount(newCount);
                        conversationFragment.listData.remove(m);
                        ishave=true;
                        break;
                    }
                }
                if(!ishave){
                    m=new ChatModel();
                    m.setSubject(ECloudApp.i().getResources().getString(R.string.broadcast_lable));
                    m.setChattime(temp.SendTime);
                    m.setContent(temp.Title);
                    m.setContenttype(0);
                    m.setChattype(8);
                    m.setChatid(temp.SendUser);
                    m.setUnReadCount(newCount);
                }
                int i=0;
                for(i=0;i<conversationFragment.listData.size();i++){
                    if( conversationFragment.listData.get(i)!=null && conversationFragment.listData.get(i).getIsTop()==0
                            && conversationFragment.listData.get(i).getChattime()<m.getChattime()){
                        conversationFragment.listData.add(i, m);
                        break;
                    }
                }
                if(i==conversationFragment.listData.size())
                    conversationFragment.listData.add(m);

            }
            
            if (conversationFragment.searchParam == null || conversationFragment.searchParam.equals("")) {
                if (conversationFragment.listView_search != null) {
                    conversationFragment.listView_search.setVisibility(View.GONE);
                }
                conversationFragment.lvConversation.setVisibility(View.VISIBLE);
                conversationFragment.contactListAdapter.notifyDataSetChanged();
            } else {
                List<ChatModel> data = conversationFragment.listData;
                List<String> fatherList = new ArrayList<String>();
                ArrayList<ArrayList<ArrayList<ChatModel>>> childList = new ArrayList<ArrayList<ArrayList<ChatModel>>>();
                ArrayList<ArrayList<ChatModel>> subjectModels = new ArrayList<ArrayList<ChatModel>>();
                ArrayList<ArrayList<ChatModel>> chatModels = new ArrayList<ArrayList<ChatModel>>();
                List<ChatModel> chats = new ArrayList<ChatModel>();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {

                        System.out.println("-----------ConversationFragment>>>>>>>>>>>>ChatModel>" + data.get(i).toString());

                        String subject = data.get(i).getSubject();
                        if (subject != null && subject.trim().toLowerCase().contains(conversationFragment.searchParam.trim().toLowerCase())) {

                            boolean notListed = true;
                            for (List<ChatModel> list : subjectModels) {
                                if (TextUtils.equals(data.get(i).getChatid(), list.get(0).getChatid())) {
                                    notListed = false;
                                }
                            }
                            if (notListed) {
                                ArrayList<ChatModel> models = new ArrayList<ChatModel>();
                                models.add(data.get(i));
                                subjectModels.add(models);
                            }
                        }
                        String content = data.get(i).getContent();
                        if (content != null && content.trim().toLowerCase().contains(conversationFragment.searchParam.trim().toLowerCase())) {
                            chats.add(data.get(i));
                        }
                    }

                    if (chats.size() > 0) {
                        while (chats.size() > 0) {
                            String chatId = chats.get(0).getChatid();
                            ArrayList<ChatModel> models = new ArrayList<ChatModel>();
                            for (ChatModel chat : chats) {
                                if (TextUtils.equals(chatId, chat.getChatid())) {
                                    models.add(chat);
                                }
                            }
                            chatModels.add(models);
                            chats.removeAll(models);
                        }
                    }
                }
                if (subjectModels.size() > 0) {
                	if(ECloudApp.i().GetCurrnetLang() == 0){
	                    fatherList.add("会话");
                	}
                	else{
                		fatherList.add("Chats");
                	}
                    childList.add(subjectModels);
                }
                if (chatModels.size() > 0) {
                	if(ECloudApp.i().GetCurrnetLang() == 0){
	                    fatherList.add("聊天记录");
                	}
                	else{
                		fatherList.add("Chat record");
                	}
                    childList.add(chatModels);
                }
                conversationFragment.initSearchListView(fatherList, childList);
                conversationFragment.listView_search.setVisibility(View.VISIBLE);
                conversationFragment.lvConversation.setVisibility(View.GONE);
            }
            if(returncode == 1){
                Log.i("conversationFragment","重新加载数据后发送状态拉取请求");
                conversationFragment.pullStatus(true,true);
            }


        }
    }

    private static class ListenerChatRead extends
            ContentObserver {

        private Handler handler;

        public ListenerChatRead(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String uriPath = uri.getEncodedPath();
            if (!TextUtils.isEmpty(uriPath)) {
                if (uriPath.contains("read")) {
                    String groupid = uri.getLastPathSegment();
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = groupid;
                    handler.sendMessage(msg);
                } else if (uriPath.contains("delete")) {
                    String chatid = uri.getLastPathSegment();
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = chatid;
                    handler.sendMessage(msg);
                } else if (uriPath.contains("clear")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }

    }

    private static class ChatChangeListener implements
            MessageContentObserver {
        private Handler handler;

        public ChatChangeListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessageChange(Uri uri) {
            String uriPath = uri.getEncodedPath();
            if (!TextUtils.isEmpty(uriPath)) {
                if (uriPath.contains("read")) {
                    String chatid = uri.getLastPathSegment();
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = chatid;
                    handler.sendMessage(msg);
                } else if (uriPath.contains("delete")) {
                    String chatid = uri.getLastPathSegment();
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = chatid;
                    handler.sendMessage(msg);
                } else if (uriPath.contains("clear")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }
    }





    public void conferenceMessage() {
    }

    private BroadcastReceiver fromOaNtoic = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("wanda.com.unread.select")) {
                int forSelect = intent.getIntExtra("forSelect", 0);
                if (forSelect == 0) {
                    lvConversation.smoothScrollToPositionFromTop(0, 0);
                } else {
                    int lastTime = contactListAdapter.getUnreadPosition().get(0);
                    //第一次执行时判断是否是执行按钮后的跳转
                    if (lastTime == lvConversation.getFirstVisiblePosition()) {
                        contactListAdapter.getUnreadPosition().remove(Integer.valueOf(lastTime));
                        contactListAdapter.getUnreadPosition().add(Integer.valueOf(lastTime));
                    }
                    //第二次执行时判断是否是执行按钮后的跳转
                    if (LASTTIMETAG == lastTime) {
                        contactListAdapter.getUnreadPosition().remove(Integer.valueOf(lastTime));
                        contactListAdapter.getUnreadPosition().add(Integer.valueOf(lastTime));
                    }

                    int lastPosition = contactListAdapter.getUnreadPosition().get(0);
                    LASTTIMETAG = lastPosition;
                    contactListAdapter.getUnreadPosition().remove(Integer.valueOf(lastPosition));
                    contactListAdapter.getUnreadPosition().add(Integer.valueOf(lastPosition));
                    lvConversation.smoothScrollToPositionFromTop(lastPosition, 0);
                }
            }
        }
    };

}

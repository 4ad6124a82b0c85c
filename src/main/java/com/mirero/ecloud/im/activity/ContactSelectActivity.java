/*
 * Lets the user pick contacts from a department tree, from favorite and group lists, from a
 * keyword search, or from an advanced search by rank, work type and region, and returns the choice
 * to the calling screen. Two pages sit in a view pager: page 0 is the browsing list (contactList)
 * with a vertical breadcrumb (naviItems) and a keyword box, and page 1 is the advanced filter with
 * its own result list (searchList). ChatContactSelectController holds the map of selected contacts
 * and performs the data lookups. It reports back through the ChatContactSelectScreen callbacks:
 * onQueryResult, onSearchResult, setCheckAllButton, startChat and submitResult. Each selection
 * change updates selectDeptElement and the checked flags of parents and children, then rebuilds
 * the strip of chosen members and the count on the OK button. Avatar bitmaps are kept in two maps,
 * reloaded when the album observer fires and recycled on destroy.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.ContactSelectViewPager;
import com.mirero.ecloud.component.FixedSpeedScroller;
import com.mirero.ecloud.component.LinearLayoutScroller;
import com.mirero.ecloud.component.TouchListView;
import com.mirero.ecloud.controller.ChatContactSelectController;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.RegionSelectActivity;
import com.mirero.ecloud.im.activity.adapter.ContactSelectAdapter;
import com.mirero.ecloud.im.activity.adapter.ContactSelectPagerAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RegionResult;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.ui.ChatContactSelectScreen;
import com.mirero.ecloud.utils.ContactSortUtils;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as the controller's screen, handles clicks for the clear button and the OK button, and
 * receives list touches so the search mask can be dismissed.
 */
public class ContactSelectActivity extends BaseActivity implements
		ChatContactSelectScreen, View.OnClickListener, TouchListView.TouchEventListener {
	public static final String TAG = "ContactSelectActivity";
	/**
	 * Values for the "origin" intent extra, which defaults to ORIGIN_CHAT and is passed to the
	 * controller; in this class only ORIGIN_BROADCAST changes behaviour, by leaving the
	 * selected-member strip empty.
	 */
	public final static int ORIGIN_SCHEDULE = 1;
	public final static int ORIGIN_CHAT = 2;
	public final static int ORIGIN_FAVORITE = 3;
	public final static int ORIGIN_BROADCAST = 4;
	
	private TouchListView listView;
	private ListView naviView;
	private View navigation_layout;
	private ContactSelectAdapter adapter;
	/**
	 * contactList is the same list object given to the controller and to the adapter, so every
	 * change here must be followed by notifyDataSetChanged and controller.checkStatus to keep all
	 * three views of it in step.
	 */
	private ArrayList<DeptElement> contactList,searchList;
	/**
	 * Each breadcrumb map has "ItemName", a label with one character per line for vertical
	 * display, and "ItemID", a department id or one of the negative special ids; index 0 is the
	 * root entry.
	 */
	private ArrayList<HashMap<String, Object>> naviItems;
	private NaviAdapter naviItemAdapter;
	private ArrayList<DeptElement> unfoldNode; // 已展开的节点（用于收缩展开）
	/**
	 * Holds checked nodes in compact form: when every child of a parent is present,
	 * refreshRootElement swaps the children for the parent, and refreshSelected splits a parent
	 * back into its other children when one is unchecked.
	 */
	private HashSet<DeptElement> selectDeptElement; // 已选中节点
	private ChatContactSelectController controller;
	private ContactSelectAdapter searchAdapter;

	protected TextView searchBtn;
	private ImageView cleanBtn,ivSearchMask;
	private ProgressBar searchProgress;

	private EditText searchText;
	private ListView searchListView;
	private TextView tvRank, tvWork;
	private HorizontalScrollView scrollview;
	private ImageView ivExpan;// 高级搜索展开图标
	private RelativeLayout expanLayout,resultLayout;// 高级搜索展开按钮和结果布局
	private View searchView,selectView;
	/**
	 * isFold tracks whether the advanced-search filter area is scrolled out of view; isAllchose
	 * mirrors the last state the controller reported through setCheckAllButton.
	 */
	private boolean isFold = false,isAllchose=false; // 是否折叠，是否全选
	protected ImageButton checkButton;// 全选图标
	private LayoutInflater inflater = null;
	/**
	 * nowImageCache holds rounded avatars for contacts in the current list, keyed by contact id;
	 * bindSelectedView moves a bitmap into imageCache once that contact appears in the selected
	 * strip, so it survives when the list changes and nowImageCache is recycled.
	 */
	private HashMap<Integer,Bitmap> imageCache,nowImageCache;//保存部门信息中的头像
	private AlbumContentObserver albumDownListener;
	private ContactSelectViewPager viewPager;
	private ContactSelectPagerAdapter viewPagerAdapter;
	private ArrayList<View> switchList;
	private LinearLayoutScroller contentlayout;
	private LinearLayout searchLayout,regionLayout,filterButton;
	private LinearLayout selected_view; // 已选中节点列表菜单布局
	private int origin; // 来源，见 ORIGIN_* 常量
	/**
	 * The name and flag arrays are indexed in step with ranks and works; the flags are the
	 * dialogs' checked state and are read again by search_click to build the id filters.
	 */
	private String[] rankNameArray, workNameArray;
	private boolean[] rankSelectFlag, workSelectFlag;
	private ArrayList<RegionResult> regions;
	/**
	 * The region label being edited; null means the next region result from RegionSelectActivity
	 * adds a new label rather than replacing one.
	 */
	private RegionResult selectRegion;
	private ArrayList<UserRank> ranks;
	private ArrayList<UserWork> works;
	private Button back2ContactBtn,buttonOK,cancelBtn;//头部返回联系人按钮
	private TextView titletv;//头部标题
	private FixedSpeedScroller mScroller;//自定滑动效果
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_select);
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
		getContentResolver().unregisterContentObserver(albumDownListener);
		cleanImageCache();
		cleanNowImageCache();
	}
	
	/**
	 * Order matters here: contactList and selectDeptElement must exist before the controller is
	 * built around them, and the controller must be initialized before initView1, which appends
	 * the fixed entries after whatever contactList then holds and builds adapters on
	 * controller.getSelectContacts().
	 */
	private void initData(){
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache = new HashMap<Integer, Bitmap>();
		nowImageCache = new HashMap<Integer, Bitmap>();
		
		checkButton = (ImageButton) findViewById(R.id.function_button);
		// Toggles between removing and adding every element of the current list, choosing by
		// isAllchose, which the controller sets through setCheckAllButton.
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAllchose){
					controller.removeAllNowElements(contactList);
				}else{
					controller.checkAllNowElements(contactList);
				}
			}
		});
		back2ContactBtn = (Button) findViewById(R.id.back2ContactBtn);
		back2ContactBtn.setVisibility(View.GONE);
		// Shown only while the advanced-search page is open; it returns to page 0 and restores the
		// title.
		back2ContactBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				back2ContactBtn.setVisibility(View.GONE);
				viewPager.setCurrentItem(0);
				titletv.setText(R.string.chat_add_title_lable);
			}
		});
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titletv= (TextView) findViewById(R.id.titletv);
		titletv.setText(R.string.chat_add_title_lable);
		LayoutInflater inflater = getLayoutInflater();
		selectView = inflater.inflate(R.layout.im_contact_select_1, null);
		searchView = inflater.inflate(R.layout.im_contact_select_2, null);
		switchList=new ArrayList<View>();
		switchList.add(selectView);
		switchList.add(searchView);
		Intent intent = getIntent();
		origin = intent.getIntExtra("origin", ORIGIN_CHAT);
		int chattype = intent.getIntExtra("chattype", 0);
		String value = intent.getStringExtra("value");
		
		contactList = new ArrayList<DeptElement>();
		unfoldNode = new ArrayList<DeptElement>();
		selectDeptElement = new HashSet<DeptElement>();
		controller = new ChatContactSelectController(this, contactList,
				selectDeptElement, this);
		controller.initialization(origin, chattype, value);
		
		buttonOK = (Button) findViewById(R.id.btn_ok);
		// The label starts with "(0)"; bindSelectedView rewrites it with the size of the selected
		// map after each change.
		buttonOK.setText(String.format(getResources().getString(R.string.ok_lable),"(0)"));
		buttonOK.setOnClickListener(this);
		
		selected_view = (LinearLayout) findViewById(R.id.contact_selected_view);
		scrollview = (HorizontalScrollView) findViewById(R.id.hscroll_view);
		initView1();
		initView2();
		viewPager=(ContactSelectViewPager) findViewById(R.id.viewpager);
		viewPagerAdapter=new ContactSelectPagerAdapter(switchList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		// Replaces ViewPager's private mScroller field by reflection so page changes run through
		// FixedSpeedScroller with an accelerating curve; if the field lookup or assignment fails,
		// the stack trace is printed and the default scroller stays in place.
		try {  
	        Field mField;  
	        mField = ViewPager.class.getDeclaredField("mScroller");  
	        mField.setAccessible(true);  
	        mScroller = new FixedSpeedScroller(viewPager.getContext(),new AccelerateInterpolator());  
	        mField.set(viewPager, mScroller);  
	    } catch (Exception  e) {  
	        e.printStackTrace();  
	    }     
		
		// The observer posts to albumUpdateHandler when any URI under the album URI changes
		// (descendants are included), which reloads the avatars of the current list.
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true,albumDownListener);
		
		// A passed breadcrumb replaces the root-only one built in initView1; NaviAdapter reads the
		// naviItems field on every call, so it picks up the new list. With more than one entry,
		// the deepest level is opened at once, e.g. three entries open the item at index 2.
		if(intent.hasExtra("navi_items")){
			naviItems = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("navi_items");
			if(naviItems.size()>1){
				int positin = naviItems.size()-1;
				int deptid = (Integer)naviItems.get(positin).get("ItemID");
				openByParentid(deptid, positin);
			}
		}
	}
	
	/**
	 * Builds page 0: the fixed favorite and group entries, the contact list, the keyword search
	 * box with its mask, and the breadcrumb column.
	 */
	private void initView1(){
		AddFreqContactc();
		
		searchBtn = (TextView) selectView.findViewById(R.id.search_button);// 搜索按钮
		// Stays disabled until the text has at least two characters, which the text watcher
		// checks.
		searchBtn.setEnabled(false);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanBtn.setVisibility(View.INVISIBLE);
				searchProgress.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				controller.searchUser(searchText.getText().toString().trim());
			}
		});
	
		// 联系人列表lvContactView
		listView = (TouchListView) selectView.findViewById(R.id.lvContactView);
		adapter = new ContactSelectAdapter(this,contactList, controller.getSelectContacts(), contactCheckBoxClick);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(contactItemClick);
		listView.setTouchEventListener(this);
		controller.checkStatus(contactList);
		
		// 搜索文本
		searchText = (EditText) selectView.findViewById(R.id.et_search);
		cleanBtn = (ImageView) selectView.findViewById(R.id.iv_clear_input);// 右侧清除按钮
		ivSearchMask = (ImageView) selectView.findViewById(R.id.ivSearchMask);// ContactSearchMask
		searchProgress = (ProgressBar) selectView.findViewById(R.id.loading_progress);
		
		// Returning true consumes the touch, so tapping the mask only dismisses it and the
		// keyboard.
		ivSearchMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSearchMask();
				return true;
			}
		});
		
		// Returning false lets the EditText still handle the touch and take focus after the mask
		// is shown.
		searchText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showSearchMask();
				return false;
			}
		});
		
		searchText.addTextChangedListener(new TextWatcher() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A lone newline is wiped; setText fires this watcher again with empty text, which
				// then takes the blank branch.
				if(s.toString().equals("\n")){
					searchText.setText("");
				}else if (s.length() == 0 || s.toString().trim().length() == 0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
					searchProgress.setVisibility(View.GONE);
					cleanBtn.setVisibility(View.GONE);
					navigation_layout.setVisibility(View.VISIBLE);
					onNaviItemClick(0);
					showSearchMask();
					controller.StopSearch();
				} else {
					if (s.length() > 0) {
						String sText = s.toString();
						// str is everything from the edit position to the end. If
						// ConstantModel.isSymbol rejects it, the count inserted characters are cut
						// out and the cursor put back; e.g. "ab" with "x" typed at start 2, count
						// 1, gives "abx", and if rejected it becomes "ab" again.
						String str = sText.substring(start);
						if(!ConstantModel.isSymbol(str)){
							searchText.setText(sText.substring(0, start) + sText.substring(start + count));
							searchText.setSelection(start);
							return;
						}else{
							// An Enter key press arrives as a trailing newline: it is stripped,
							// and if at least two characters remain a search starts just as with
							// the search button, e.g. "zhang\n" at start 5 searches for "zhang".
							if(str.equals("\n")){
								searchText.setText(sText.substring(0, start));
								searchText.setSelection(start);
								
								if(sText.substring(0, start).length()>=2){
									cleanBtn.setVisibility(View.INVISIBLE);
									searchProgress.setVisibility(View.VISIBLE);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
									controller.searchUser(sText.substring(0, start).trim());
								}
							}
						}
						// Checked against the field after any setText above: one character resets
						// to the root view like empty text, but keeps the clear button visible.
						if (searchText.getText().length() == 1) // 表单中数据长度等于1时
						{
							searchBtn.setEnabled(false);
							searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
							searchProgress.setVisibility(View.GONE);
							cleanBtn.setVisibility(View.VISIBLE);
							navigation_layout.setVisibility(View.VISIBLE);
							onNaviItemClick(0);
							showSearchMask();
							controller.StopSearch();
							return;
						}
					}
					// Two or more characters hide the mask and enable the search button; the
					// search itself starts only on the button or on Enter.
					if (s.length() > 1) {
						ivSearchMask.setVisibility(View.GONE);
						searchBtn.setEnabled(true);
						searchBtn.setTextColor(getResources().getColor(R.color.search));
					} else if (s.length() == 0) {
						searchBtn.setEnabled(false);
						searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
						controller.StopSearch();
						cleanBtn.setVisibility(View.GONE);
						showSearchMask();
						contactList.clear();
						contactList.addAll(controller.getInitializeList());
						AddFreqContactc();
						adapter.notifyDataSetChanged();
						controller.checkStatus(contactList);
						if(naviItems!=null){
							for(int i=naviItems.size()-1;i>0;i--){
								naviItems.remove(i);
							}
							naviItemAdapter.notifyDataSetChanged();
						}
						navigation_layout.setVisibility(View.VISIBLE);
					} else {
						searchBtn.setEnabled(false);
						searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Clicks on the clear icon go to onClick, which matches them by the iv_clear_input id.
		cleanBtn.setOnClickListener(this);
		filterButton=(LinearLayout) selectView.findViewById(R.id.filter_button);// 高级搜索按钮
		navigation_layout=selectView.findViewById(R.id.navigation_layout);
		
		// navi
		naviView = (ListView) selectView.findViewById(R.id.lv_navigation);
		naviView.setVerticalScrollBarEnabled(true);
		// The root breadcrumb entry, with its label stacked one character per line. Its ItemID of
		// -1 matches the favorite-contacts id, but onNaviItemClick handles position 0 on its own
		// and never reads that id.
		naviItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(app.GetCurrnetLang() == 0){
			map.put("ItemName", "通\n讯\n录");
		}else{
			map.put("ItemName", "C\no\nn\nt");
		}
		map.put("ItemID", -1);
		naviItems.add(map);
		naviItemAdapter = new NaviAdapter(this);
		naviView.setAdapter(naviItemAdapter);
		// The breadcrumb position is passed straight on, so position 0 resets to the root and any
		// other position truncates the trail there.
		naviView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				onNaviItemClick(arg2);
			}
		});
	}
	
	/**
	 * Builds page 1. The search adapter shares the controller's selected map with the main
	 * adapter, so both lists show the same selection; the rank and work choices start all
	 * unchecked.
	 */
	private void initView2(){
		// 高级搜索
		contentlayout = (LinearLayoutScroller) searchView.findViewById(R.id.contentlayout);
		searchLayout = (LinearLayout) searchView.findViewById(R.id.search_layout);
		resultLayout = (RelativeLayout) searchView.findViewById(R.id.result_layout);
		tvRank = (TextView) searchView.findViewById(R.id.tv_rank);
		tvWork = (TextView) searchView.findViewById(R.id.tv_work);
		ivExpan = (ImageView) searchView.findViewById(R.id.ivExpan);
		expanLayout = (RelativeLayout) searchView.findViewById(R.id.expan_layout);
		
		regionLayout = (LinearLayout) searchView.findViewById(R.id.region_list_layout);
		// 搜索结果列表searchListView
		searchListView = (ListView) searchView.findViewById(R.id.searchListView);
		searchList = new ArrayList<DeptElement>();
		searchAdapter = new ContactSelectAdapter(this, searchList, controller.getSelectContacts(), searchCheckBoxClick);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(searchViewItemClick);
		
		ranks = controller.getRank(companyid);
		rankNameArray = new String[ranks.size()];
		rankSelectFlag = new boolean[ranks.size()];
		for (int i = 0; i < ranks.size(); i++) {
			rankNameArray[i] = ranks.get(i).getRankname();
			rankSelectFlag[i] = false;
		}
		
		works = controller.getWorks(companyid);
		workNameArray = new String[works.size()];
		workSelectFlag = new boolean[works.size()];
		for (int i = 0; i < works.size(); i++) {
			workNameArray[i] = works.get(i).getWorkname();
			workSelectFlag[i] = false;
		}
		
		regions = new ArrayList<RegionResult>();
	}
	
	/**
	 * Collapses a node recursively: clears its fold flag, drops it from unfoldNode, and removes
	 * all its descendants from contactList, depth first.
	 */
	private void removeChildDept(DeptElement parend) {
		parend.setFold(false);
		unfoldNode.remove(parend);
		ArrayList<DeptElement> elements = parend.getChildElement();
		if (elements != null) {
			contactList.removeAll(elements);
			for (DeptElement item : elements) {
				removeChildDept(item);
			}
		}
	}

	/**
	 * Handles a row tap on page 0. Hidden-session rows only show a notice; contact rows toggle
	 * selection; section labels do nothing; every other row drills down, replacing the list with
	 * its children and adding a breadcrumb entry.
	 */
	private AdapterView.OnItemClickListener contactItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			DeptElement element = contactList.get(arg2);
			// The dialog cannot be cancelled with the back key, so it closes only through its OK
			// button.
			if (app.isNoSession(element.getHideType())) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ContactSelectActivity.this);
				dialog.setTitle(getResources().getString(R.string.hint)); 
				dialog.setMessage(element.getTitle()+getResources().getString(R.string.setting_msg_mask));
				dialog.setCancelable(false);// 不能点返回键
				dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss(); 
					}
				});
				dialog.show();
				return;
			}
			
			// Section labels added by AddFreqContactc have LABEL_TYPE and reach the return below
			// without any action.
			if(element.getElementType() == DeptElement.CONTACT_TYPE || element.getElementType() == DeptElement.LABEL_TYPE){
				if (element.getElementType() == DeptElement.CONTACT_TYPE) {
					if (element.isChecked()) {
						element.setChecked(false);
						// refreshSelected runs before the element leaves selectDeptElement, so a
						// checked parent is first split into the element's siblings.
						refreshSelected(element, false);
						selectDeptElement.remove(element);
						controller.removeAllChildElement(element, false);
					} else {
						// Selecting first clears checked children out of the set, since the
						// element now covers them, then lets refreshRootElement merge the element
						// into its parent if all siblings are selected.
						element.setChecked(true);
						refreshSelected(element, true);
						controller.selectAllChildElement(element, false);
						selectDeptElement.add(element);
						refreshRootElement(element);
					}
					adapter.notifyDataSetChanged();
					bindSelectedView(true);
					controller.checkStatus(contactList);
				}
				return;
			}
			
			// Positive ids are departments or recent lists. Children load lazily on the first
			// visit and are stored on the element with setChildElements, so later visits reuse
			// them; a department's children get its level plus one.
			if (element.getId() > 0) {
				ArrayList<DeptElement> elements = element.getChildElement();
				if (elements == null || elements.size() == 0) {
					if (element.getElementType() == DeptElement.DEPT_TYPE) {
						int level = element.getElementLevel() + 1;
						elements = controller.getDeptElement(element.getId(), level, element);
						element.setChildElements(elements);
					} else if (element.getElementType() == DeptElement.RECENTGROUP_TYPE) {
						elements = controller.getRecentGroups();
						element.setChildElements(elements);
					} else if (element.getElementType() == DeptElement.RECENTCONTACT_TYPE) {
						elements = controller.getRecentContacts();
						element.setChildElements(elements);
					}
				}
				// The list is replaced by the children rather than having them inserted under the
				// row, so navigation works level by level through the breadcrumb.
				contactList.clear();
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
					int i = arg2 + 1;
					contactList.addAll(elements);
				}
			} else if (element.getId() == -1){ // 常用联系人
				ArrayList<DeptElement> elements = controller.getFavoriteContact(userid);
				contactList.clear();
				if(elements!=null && elements.size()>0){
					ContactSortUtils.sortContact(elements);
					contactList.addAll(elements);
				}
				
			} else if (element.getId() == -2){ // 常用部门
				ArrayList<DeptElement> elements = controller.getFavoriteDept(userid);
				contactList.clear();
				if(elements!=null && elements.size()>0){
					contactList.addAll(elements);
				}
				
			} else if (element.getId() == -3){ // 常用讨论组
				// The fixed entry itself is created with level 0. A row with id -3 and a non-zero
				// level opens ChatActivity as chattype 1 directly instead of drilling further.
				if(element.getElementLevel()!=0){
					Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
					intent.putExtra("subject", element.getTitle());
					intent.putExtra("chatid", element.getStringid());
					intent.putExtra("chattype", 1);
					startActivity(intent);
					return;
				}
				ArrayList<DeptElement> elements = controller.getFreqGroup(userid);
				contactList.clear();
				if(elements!=null && elements.size()>0){
					ContactSortUtils.sortContact(elements);
					contactList.addAll(elements);
				}
				
			} else if (element.getId() == -4){ // 固定群组
				// Same rule as above for fixed groups, which open ChatActivity with chattype 2.
				if(element.getElementLevel()!=0){
					Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
					intent.putExtra("subject", element.getTitle());
					intent.putExtra("chatid", element.getStringid());
					intent.putExtra("chattype", 2);
					startActivity(intent);
					return;
				}
				ArrayList<DeptElement> elements = controller.getFixGroup(userid);
				contactList.clear();
				if(elements!=null && elements.size()>0){
					ContactSortUtils.sortContact(elements);
					contactList.addAll(elements);
				}
				
			}
			// Builds the breadcrumb label from up to four title characters, each followed by a
			// newline, then drops the last newline; e.g. "Sales Dept" gives "S\na\nl\ne".
			HashMap<String, Object> map = new HashMap<String, Object>();
			String title = element.getTitle();
			int len = title.length() > 4 ? 4 : title.length();
			String tmp = "";
			for(int i=0;i<len;i++){
				tmp += title.substring(i, i+1)+"\n";
				
			}
			tmp = tmp.substring(0, tmp.length()-1);
			map.put("ItemName", tmp);
			map.put("ItemID", element.getId());
			naviItems.add(map);
			element.setFold(true);
			// New unfolded nodes go to the front, so unfoldNode lists the deepest opened node
			// first.
			unfoldNode.add(0, element);
			adapter.notifyDataSetChanged();
			naviItemAdapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
			
			// Recycles the previous list's avatars, then loads and rounds (radius 10) an avatar
			// for each contact row in the new list; contacts with no stored album get no entry.
			cleanNowImageCache();
			
			for (DeptElement dept : contactList) {
				if(dept.getElementType()==DeptElement.CONTACT_TYPE){
					Bitmap bitmap=FileHelper.readUserAlbum(dept.getId(),90,120,1);
					if(bitmap!=null)
					{
						bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
						nowImageCache.put(dept.getId(), bitmap);
					}
				}
			}
		}
	};

	/**
	 * Collapses a node in the search results: clears the fold flag of the node and every
	 * descendant and removes all descendants from searchList; unfoldNode is not touched.
	 */
	private void removeSearchChildDept(DeptElement parend) {
		parend.setFold(false);
		ArrayList<DeptElement> elements = parend.getChildElement();
		if (elements != null) {
			searchList.removeAll(elements);
			for (DeptElement item : elements) {
				removeSearchChildDept(item);
			}
		}
	}

	/**
	 * Handles a row tap on page 1. Departments expand in place with their children inserted right
	 * after the row, or collapse again; contacts toggle through the controller with the search
	 * flag set to true.
	 */
	private AdapterView.OnItemClickListener searchViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			DeptElement element = searchList.get(arg2);
			
			if (app.isNoSession(element.getHideType())) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ContactSelectActivity.this);
				dialog.setTitle(getResources().getString(R.string.hint)); // 提示:
				dialog.setMessage(element.getTitle()+getResources().getString(R.string.setting_msg_mask));
				dialog.setCancelable(false);// 不能点返回键
				dialog.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss(); // 关闭alertDialog
					}
				});
				dialog.show();
				return;
			}
			
			if (element.getElementType() == DeptElement.DEPT_TYPE) {
				if (element.isFold()) {
					removeSearchChildDept(element);
					searchAdapter.notifyDataSetChanged();

				} else {
					ArrayList<DeptElement> elements = element.getChildElement();
					if (elements != null && elements.size() > 0) {
						ContactSortUtils.sortContact(elements);
						int i = arg2 + 1;
						// The insert position is the row after the tapped one; when the tapped row
						// is last, e.g. index 2 of 3 rows, i equals the size and the children are
						// appended.
						if (i == searchList.size()) {
							searchList.addAll(elements);
						} else {
							searchList.addAll(i, elements);
						}
					}
					element.setFold(true);
					searchAdapter.notifyDataSetChanged();
				}
			} else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
				// Search-side toggles use the controller's search variants and
				// refreshSearchRootElement, and do not change selectDeptElement.
				if (element.isChecked()) {
					controller.removeAllChildElement(element, true);
					element.setChecked(false);
					refreshSearchRootElement(element);
				} else {
					controller.selectAllChildElement(element, true);
					element.setChecked(true);
				}
				bindSelectedView(true);
				searchAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Checkbox path for page 0, also reached from the controller through setContactSelected. It
	 * hides the keyboard, then does the same selectDeptElement bookkeeping as a row tap.
	 */
	private ContactSelectAdapter.CheckBoxClickListener contactCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
		@Override
		public void onCheckBoxClick(DeptElement element, boolean isChecked) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			element.setChecked(isChecked);
			refreshSelected(element, isChecked);
			if (isChecked) {
				controller.selectAllChildElement(element, false);
				selectDeptElement.add(element);
				refreshRootElement(element);
			} else {
				selectDeptElement.remove(element);
				controller.removeAllChildElement(element, false);
			}
			bindSelectedView(true);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		}

		// Batch form: each element goes through the same steps, and the strip and list are rebuilt
		// once at the end.
		@Override
		public void onCheckBoxClick(ArrayList<DeptElement> deptList, boolean isChecked) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			for (DeptElement element : deptList) {
				element.setChecked(isChecked);
				refreshSelected(element, isChecked);
				if (isChecked) {
					controller.selectAllChildElement(element, false);
					selectDeptElement.add(element);
					refreshRootElement(element);
				} else {
					selectDeptElement.remove(element);
					controller.removeAllChildElement(element, false);
				}
			}
			bindSelectedView(true);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
		}

	};

	/**
	 * Checkbox path for page 1; the batch form does nothing here.
	 */
	private ContactSelectAdapter.CheckBoxClickListener searchCheckBoxClick = new ContactSelectAdapter.CheckBoxClickListener() {
		@Override
		public void onCheckBoxClick(DeptElement element, boolean isChecked) {
			element.setChecked(isChecked);
			if (isChecked) {
				controller.selectAllChildElement(element, true);
			} else {
				controller.removeAllChildElement(element, true);
				refreshSearchRootElement(element);
			}
			bindSelectedView(true);
			searchAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckBoxClick(ArrayList<DeptElement> deptList,
				boolean isSeleced) {
		}

	};

	/**
	 * Recurses to the top of the run of checked ancestors before unchecking, so ancestors are
	 * cleared from the top down; it stops at the first parent that is not checked.
	 */
	private void refreshSearchRootElement(DeptElement element) {
		DeptElement parentElement = element.getParentElement();
		if (parentElement != null && parentElement.isChecked()) {
			refreshSearchRootElement(parentElement);
			parentElement.setChecked(false);
		}
	}

	// 整部门选中，父节点默认选中
	private void refreshRootElement(DeptElement element) {
		DeptElement parentElement = element.getParentElement();
		if (parentElement != null) {
			ArrayList<DeptElement> childDeptElements = parentElement.getChildElement();
			if (selectDeptElement.containsAll(childDeptElements)) {
				parentElement.setChecked(true);
				selectDeptElement.removeAll(childDeptElements);
				selectDeptElement.add(parentElement);
				refreshRootElement(parentElement);
			}
		}
	}

	/**
	 * Checking drops checked descendants from the set, as the element now covers them. Unchecking
	 * splits checked ancestors: if D (set {D}) has children A, B and C and B is unchecked, the set
	 * becomes {A, C} with D unchecked; if D's parent P was checked too, P is replaced by its
	 * children other than D.
	 */
	private void refreshSelected(DeptElement element, boolean isChecked) {
		if (isChecked) {
			ArrayList<DeptElement> childDeptElements = element.getChildElement();
			if (childDeptElements != null) {
				for (DeptElement child : childDeptElements) {
					if (child.isChecked()) {
						selectDeptElement.remove(child);
						refreshSelected(child, isChecked);
					}
				}
			}
		} else {
			DeptElement parentElement = element.getParentElement();
			if (parentElement != null && parentElement.isChecked()) {
				selectDeptElement.remove(parentElement);
				parentElement.setChecked(false);
				ArrayList<DeptElement> childDeptElements = parentElement.getChildElement();
				if (childDeptElements != null) {
					for (DeptElement child : childDeptElements) {
						if (!child.equals(element)) {
							selectDeptElement.add(child);
						}
					}
				}
				refreshSelected(parentElement, isChecked);
			}
		}
	}

	/**
	 * Rebuilds the horizontal strip from the controller's selected map (contact id to name). For
	 * ORIGIN_BROADCAST no member views are added and only the count on the OK button changes.
	 */
	private void bindSelectedView(boolean isScroll) {
		selected_view.removeAllViews();// 清空子View
		HashMap<Integer,String> selectContacts = controller.getSelectContacts();
		if(origin!=ORIGIN_BROADCAST){
			Iterator iterator = selectContacts.entrySet().iterator(); 
			Map.Entry<Integer, String> item ;
			while (iterator.hasNext()) { 
				View view = inflater.inflate(R.layout.im_contact_select_item, null);
				ImageView album = (ImageView) view.findViewById(R.id.iv_user_icon);
				TextView textView = (TextView) view.findViewById(R.id.tv_user_name);
				item = (Map.Entry<Integer, String>) iterator.next();
				
				// An avatar already in imageCache is used as it is; otherwise it is moved from
				// nowImageCache so later cleanNowImageCache calls do not recycle a bitmap the
				// strip shows.
				if(imageCache.containsKey(item.getKey())){
					Bitmap bitmap=imageCache.get(item.getKey());
					if(bitmap!=null){
						album.setImageBitmap(bitmap);
					}
				}else{
					if(nowImageCache.containsKey(item.getKey())){
						Bitmap bitmap=nowImageCache.get(item.getKey());
						if(bitmap!=null)
						{
							imageCache.put(item.getKey(),bitmap);
							nowImageCache.remove(item.getKey());
							album.setImageBitmap(bitmap);
						}
					}
				}
				textView.setText(item.getValue());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				// Tapping a member in the strip removes that id from the selection.
				view.setOnClickListener(new MemberRemoveListener(item.getKey()));
				selected_view.addView(view);
			} 
			if (isScroll) { // 选择完自动滑动至最右侧
				// Posted so the scroll runs after the new children have been laid out; scrolling
				// at once would use the old width.
				scrollview.post(new Runnable() {
					@Override
					public void run() {
						scrollview.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
		}
		buttonOK.setText(String.format(getResources().getString(R.string.ok_lable),"("+selectContacts.size()+")"));
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void onQueryResult(ArrayList<DeptElement> result) {
		if (contactList != null) {
			contactList.clear();
			contactList.addAll(result);
			cleanBtn.setVisibility(View.VISIBLE);
			searchProgress.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
			navigation_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_clear_input) {
			cleanBtn.setVisibility(View.GONE);
			searchText.setText("");
			contactList.clear();
			
			contactList.addAll(controller.getInitializeList());
			AddFreqContactc();
			adapter.notifyDataSetChanged();
			navigation_layout.setVisibility(View.VISIBLE);
			controller.checkStatus(contactList);
		}else if(v.getId() == R.id.filter_button){
			// The mask is hidden only when there is no keyword, since with a keyword it is already
			// gone.
			if (TextUtils.isEmpty(searchText.getText())) {
				hiddenSearchMask();
			}
			viewPager.setCurrentItem(1);
			back2ContactBtn.setVisibility(View.VISIBLE);
			titletv.setText(getResources().getString(R.string.high_search));
		}else{
			controller.submitSelected();
		}
	}
	
	public void expand_Click(View view) {
		expandOrFlod();
	}
	
	/**
	 * Folding scrolls contentlayout so the filter area leaves the screen and stretches the result
	 * area to the content height minus the expand bar. The scroll is the smaller of two heights;
	 * e.g. searchView 800, expanLayout 40 and searchLayout 300 give 760 and 260, so it scrolls to
	 * 260. Unfolding shrinks the results by the filter height and scrolls back to 0.
	 */
	private void expandOrFlod() {
		if (!isFold) {
			int maxHeight = searchView.getMeasuredHeight()- expanLayout.getMeasuredHeight();
			int scrollHeight = searchLayout.getMeasuredHeight()- expanLayout.getMeasuredHeight();
			ViewGroup.LayoutParams layoutParams = resultLayout.getLayoutParams();
			layoutParams.height = contentlayout.getMeasuredHeight()- expanLayout.getMeasuredHeight();
			resultLayout.setLayoutParams(layoutParams);
			if (scrollHeight < maxHeight) {
				contentlayout.smoothScrollTo(0, scrollHeight);
			} else {
				contentlayout.smoothScrollTo(0, maxHeight);
			}
			isFold = true;
			ivExpan.setImageResource(R.drawable.im_contact_select_fold);
		} else {
			ViewGroup.LayoutParams layoutParams = resultLayout.getLayoutParams();
			layoutParams.height = contentlayout.getMeasuredHeight()- searchLayout.getMeasuredHeight()+ expanLayout.getMeasuredHeight();
			resultLayout.setLayoutParams(layoutParams);
			contentlayout.smoothScrollTo(0, 0);
			isFold = false;
			ivExpan.setImageResource(R.drawable.im_contact_select_expan);
		}
	}
	
	@Override
	public void onListViewTouch() {
		hiddenSearchMask();
	}

	@Override
	public void startChat(int chattype, String groupid, String subject) {
		Intent intent = new Intent();
		intent.putExtra("subject", subject);
		intent.putExtra("chattype", chattype);
		intent.putExtra("chatid", groupid);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void submitResult(String jsonData) {
		Intent intent = new Intent();
		intent.putExtra("data", jsonData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.setting_level));
			builder.setMultiChoiceItems(rankNameArray, rankSelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							rankSelectFlag[which] = isChecked;
						}
					});
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Joins the checked names with leading commas and drops the first
							// character; e.g. flags [true, false, true] on names [A, B, C] give
							// ",A,C" and then "A,C", and nothing checked gives an empty label.
							String results = "";
							for (int i = 0; i < rankSelectFlag.length; i++) {
								if (rankSelectFlag[i]) {
									results += "," + rankNameArray[i];
								}
							}
							if (results.length() > 1) {
								tvRank.setText(results.substring(1));
							} else {
								tvRank.setText(results);
							}

							search_click();
						}
					});
			dialog = builder.create();
			break;
		}
		case 2: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.setting_event));
			builder.setMultiChoiceItems(workNameArray, workSelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,int which, boolean isChecked) {
							workSelectFlag[which] = isChecked;
						}
			});
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String results = "";
							for (int i = 0; i < workSelectFlag.length; i++) {
								if (workSelectFlag[i]) {
									results += "," + workNameArray[i];
								}
							}
							if (results.length() > 1) {
								tvWork.setText(results.substring(1));
							} else {
								tvWork.setText(results);
							}
							search_click();
						}
			});
			dialog = builder.create();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	public void select_rank(View view) {
		showDialog(1);
	}

	public void select_work(View view) {
		showDialog(2);
	}

	public void select_region(View view) {
		// Clearing selectRegion makes the result of this request add a new region label instead of
		// replacing one.
		selectRegion = null;
		
		Intent intent = new Intent(this, RegionSelectActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			RegionResult region = (RegionResult) intent.getSerializableExtra("region");
			View view;
			// Editing swaps the new region in at the old one's position; e.g. [R1, R2] while
			// editing R1 becomes [N, R1, R2], then [N, R2].
			if (selectRegion != null) {
				view = regionLayout.findViewWithTag(selectRegion);
				int index = regions.indexOf(selectRegion);
				regions.add(index, region);
				regions.remove(selectRegion);
			} else {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.im_region_select_label, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
								.getDimension(R.dimen.destination_30));
				params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.destination_5));
				view.setLayoutParams(params);
				// Tapping a label reopens the picker with that label's region and marks it as the
				// one to replace.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ContactSelectActivity.this,RegionSelectActivity.class);
						RegionResult region = (RegionResult) v.getTag();
						selectRegion = region;
						intent.putExtra("region", region);
						startActivityForResult(intent, 0);
					}
				});
				ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
				// The delete icon is tagged with its whole label view, whose own tag is the
				// RegionResult, so both the list entry and the view can be removed.
				ivDelete.setTag(view);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View parantView = (View) v.getTag();
						RegionResult region = (RegionResult) parantView.getTag();
						regions.remove(region);
						regionLayout.removeView(parantView);
					}
				});
				regionLayout.addView(view);
				regions.add(region);
			}
			view.setTag(region);
			TextView tvLable = (TextView) view.findViewById(R.id.tv_region);
			tvLable.setText(region.getResult());
			search_click();
		}
	}
	
	/**
	 * Builds comma-prefixed id lists from the checked ranks, the checked works and the regions.
	 * Each region adds its selected cities if it has any, else its state if non-zero, else its
	 * country if non-zero; e.g. cities [11, 12] add ",11,12". With no criteria a toast asks for a
	 * filter and no search runs.
	 */
	private void search_click() {
		String rankid = "";
		for (int i = 0; i < rankSelectFlag.length; i++) {
			if (rankSelectFlag[i]) {
				rankid += "," + ranks.get(i).getRankid();
			}
		}
		String workid = "";
		for (int i = 0; i < workSelectFlag.length; i++) {
			if (workSelectFlag[i]) {
				workid += "," + works.get(i).getWorkid();
			}
		}
		String regionid = "";
		for (int i = 0; i < regions.size(); i++) {
			RegionResult region = regions.get(i);
			if (region.getSelectCity() != null && region.getSelectCity().size() > 0) {
				for (Integer j : region.getSelectCity()) {
					regionid += "," + j;
				}
			} else if (region.getSelectState() != 0) {
				regionid += "," + region.getSelectState();
			} else if (region.getSelectCountry() != 0) {
				regionid += "," + region.getSelectCountry();
			}
		}
		if (TextUtils.isEmpty(rankid) && TextUtils.isEmpty(workid)
				&& TextUtils.isEmpty(regionid)) {
			Toast.makeText(this, "请选择筛选条件",Toast.LENGTH_SHORT).show();
		} else {
			controller.searchUser(rankid, workid, regionid);
		}
	}

	@Override
	public void onSearchResult(ArrayList<DeptElement> result) {
		searchList.clear();
		if (result.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.search_contacts_result_null), Toast.LENGTH_SHORT).show();
		} else {
			searchList.addAll(result);
		}
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes one member from the controller's selected map by id.
	 */
	class MemberRemoveListener implements View.OnClickListener {
		private int key;

		public MemberRemoveListener(int key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			// Integer.valueOf makes the call match the map's Integer key via remove(Object).
			controller.getSelectContacts().remove(Integer.valueOf(key));
			adapter.notifyDataSetChanged();
			bindSelectedView(false);
			controller.checkStatus(contactList);
		}
	}

	/**
	 * Draws the breadcrumb column from naviItems, building a fresh view on each call.
	 */
	class NaviAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public NaviAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return naviItems.size();
		}

		@Override
		public Object getItem(int position) {
			return naviItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.im_dept_navinode, null);
			TextView text = (TextView) view.findViewById(R.id.ItemTitle);
			text.setText((String) naviItems.get(position).get("ItemName"));
			// The root gets the root_next style only when deeper entries exist; middle entries use
			// son_next, and the last non-root entry uses son_normal.
			if (position == 0 && naviItems.size() > 1) {
				text.setBackgroundResource(R.drawable.root_next);
			} else if (position < naviItems.size() - 1) {
				text.setTextColor(context.getResources().getColor(R.color.black));
				text.setBackgroundResource(R.drawable.son_next);
			} else if (position == naviItems.size() - 1 && position > 0){
				text.setTextColor(context.getResources().getColor(R.color.black));
				text.setBackgroundResource(R.drawable.son_normal);
			}
			return view;
		}
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void setContactSelected(DeptElement deptElement, boolean isSeleced) {
		contactCheckBoxClick.onCheckBoxClick(deptElement, isSeleced);
	}

	@Override
	public void setContactSelected(ArrayList<DeptElement> deptList,boolean isSeleced) {
		contactCheckBoxClick.onCheckBoxClick(deptList, isSeleced);
	}
	
	@Override
	public void setSearchContactSelected(DeptElement deptElement,boolean isSeleced) {
		searchCheckBoxClick.onCheckBoxClick(deptElement, isSeleced);
	}

	/**
	 * requestFocus is called first because clearFocus and the keyboard hide only apply when the
	 * field could take focus.
	 */
	private void hiddenSearchMask() {
		if (searchText != null) {
			if (searchText.requestFocus()) {
				searchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
			ivSearchMask.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the mask with a fade only if the field gets focus, the mask is hidden, and there is no
	 * text yet.
	 */
	private void showSearchMask() {
		if (searchText.requestFocus() && ivSearchMask.getVisibility() == View.GONE && TextUtils.isEmpty(searchText.getText())) {
			ivSearchMask.setVisibility(View.VISIBLE);
			Animation mAnimation = AnimationUtils.loadAnimation(this,R.anim.search_mask_alpha);
			ivSearchMask.startAnimation(mAnimation);
		}
	}

	/**
	 * Appends the fixed sections after whatever contactList holds, so callers clear and refill the
	 * list first. Rows whose titles start with certain long prefixes get shorter titles. Language
	 * 0 uses Chinese labels and any other language English; every row then has its department
	 * display turned off.
	 */
	public void AddFreqContactc() {
		
		//处理名称过长的问题
		for (int i=0;i<contactList.size();i++) {
			if (contactList.get(i).getTitle().startsWith("示例一号公司")){
				contactList.get(i).setTitle("集团");
			}else if(contactList.get(i).getTitle().startsWith("示例二号公司")){
				contactList.get(i).setTitle("商业地产");
			}else if(contactList.get(i).getTitle().startsWith("示例三号公司")){
				contactList.get(i).setTitle("文化集团");
			}
		}
		
		if(app.GetCurrnetLang() == 0){
			// Section labels use id 0 and LABEL_TYPE; the four entries use ids -1 to -4, which the
			// row click and openByParentid use to pick the list to load.
			DeptElement label = new DeptElement(0, "", DeptElement.LABEL_TYPE, 0, null);
			contactList.add(label);

			DeptElement recent_contact = new DeptElement(-1, "常用联系人", 0, 0, null);
			contactList.add(recent_contact);

			DeptElement recent_dept = new DeptElement(-2, "常用部门", 0, 0, null);
			contactList.add(recent_dept);
			
			label = new DeptElement(0, "选择群组直接发起会话", DeptElement.LABEL_TYPE, 0, null);
			contactList.add(label);

			DeptElement freq_group = new DeptElement(-3, "常用讨论组", 0, 0, null);
			contactList.add(freq_group);

			DeptElement fix_group = new DeptElement(-4, "万信群", 0, 0, null);
			contactList.add(fix_group);
		}else {
			DeptElement label = new DeptElement(0, "", DeptElement.LABEL_TYPE, 0, null);
			contactList.add(label);
			
			DeptElement recent_contact = new DeptElement(-1, "Frequent contact", 0, 0, null);
			contactList.add(recent_contact);
			
			DeptElement recent_dept = new DeptElement(-2, "Frequent contact Dept.", 0, 0, null);
			contactList.add(recent_dept);
			
			label = new DeptElement(0, "Choose a group to start chat directly", DeptElement.LABEL_TYPE, 0, null);
			contactList.add(label);
			
			DeptElement freq_group = new DeptElement(-3, "My groups", 0, 0, null);
			contactList.add(freq_group);
			
			DeptElement fix_group = new DeptElement(-4, "Fixed groups", 0, 0, null);
			contactList.add(fix_group);
		}
		
		for(DeptElement element:contactList){
			element.setShowUserDept(false);
		}
	}

	/**
	 * Position 0 trims the breadcrumb to the root and rebuilds the initial list. Any other
	 * position except the last drops later entries and reloads that level; e.g. [root, A, B, C]
	 * with position 1 becomes [root, A] and opens A. Tapping the last entry does nothing.
	 */
	void onNaviItemClick(int positin){
		if(positin == 0){
			for(int i=naviItems.size()-1;i>0;i--){
				naviItems.remove(i);
			}
			naviItemAdapter.notifyDataSetChanged();
			contactList.clear();
			contactList.addAll(controller.getInitializeList());
			AddFreqContactc();
			adapter.notifyDataSetChanged();
			controller.checkStatus(contactList);
			return;
		}
		
		int total = naviItems.size();
		if(positin != total-1){
			for(int i=total-1;i>positin;i--){
				naviItems.remove(i);
			}
			int deptid = (Integer)naviItems.get(positin).get("ItemID");
			openByParentid(deptid, positin);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean fRet = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(naviItems==null||naviItems.size()<2){
				super.back();
			}else{
				onNaviItemClick(naviItems.size() - 2);
			}
		}else{
			fRet = super.onKeyDown(keyCode, event);
		}
		return fRet;
	}

	/**
	 * Rebuilds contactList for the breadcrumb entry at index. A positive id gets a temporary
	 * parent element named after the breadcrumb label, with level index-1, and its children loaded
	 * at level index. The negative fixed ids load only at index 1, right under the root; deeper
	 * ids give an empty list.
	 */
	private void openByParentid(int parentid,int index){
		
		ArrayList<DeptElement> elements =null;
		
		if(parentid>0){
			DeptElement element = new DeptElement(parentid, (String)naviItems.get(index).get("ItemName"), DeptElement.DEPT_TYPE, index-1, null);
			elements = controller.getDeptElement(parentid, index, element);
			element.setChildElements(elements);
		}else if(parentid==-1){
			if(index==1){
				elements = controller.getFavoriteContact(userid);
			}
		}else if(parentid==-2){
			if(index==1){
				elements = controller.getFavoriteDept(userid);
			}
		}else if(parentid==-3){
			if(index==1){
				elements = controller.getFreqGroup(userid);
			}
		}else if(parentid==-4){
			if(index==1){
				elements = controller.getFixGroup(userid);
				if(elements!=null && elements.size()>0){
					ContactSortUtils.sortContact(elements);
				}
			}
		}
		
		contactList.clear();
		if(elements!=null && elements.size()>0){
			ContactSortUtils.sortContact(elements);
			contactList.addAll(elements);
		}
		
		naviItemAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		// Jumps back to the top so a reopened level does not keep the previous scroll offset.
		listView.setSelection(0);
		controller.checkStatus(contactList);
	}

	@Override
	public void setCheckAllButton(boolean hasElement,boolean isAllCheck) {
		if(hasElement){
			isAllchose=isAllCheck;
			if(isAllCheck){
				checkButton.setImageResource(R.drawable.contant_remove_all);
			}else{
				checkButton.setImageResource(R.drawable.contant_add_all);
			}
			checkButton.setVisibility(View.VISIBLE);
		}else{
			checkButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Recycles the strip avatars; it is called only from onDestroy, once nothing shows them.
	 */
	private void cleanImageCache() {
	    for (Bitmap bitmap: imageCache.values()) {
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
	    }
	    System.gc();
	    imageCache.clear();
	}
	
	/**
	 * Recycles the current list's avatars before they are reloaded for a new list or after an
	 * album change.
	 */
	private void cleanNowImageCache() {
	    for (Bitmap bitmap: nowImageCache.values()) {
	        if (bitmap != null && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
	    }
	    System.gc();
	    nowImageCache.clear();
	}
	
	/**
	 * Runs on the main thread when the album observer fires: reloads rounded avatars for the
	 * contacts in the current list and rebuilds the strip without scrolling. Entries already moved
	 * into imageCache are kept as they are.
	 */
	private Handler albumUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			adapter.notifyDataSetChanged();
			cleanNowImageCache();
			for (DeptElement dept : contactList) {
				if(dept.getElementType()==DeptElement.CONTACT_TYPE){
					Bitmap bitmap=FileHelper.readUserAlbum(dept.getId(),90,120,1);
					if(bitmap!=null)
					{
						bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
						nowImageCache.put(dept.getId(), bitmap);
					}
				}
			}
			bindSelectedView(false);
		}
	};
}

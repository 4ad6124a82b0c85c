/*
 * Shows the organization as a drill-down list. The root level holds the top-level departments
 * followed by fixed rows for frequent contacts, frequent departments and groups. Opening a row
 * replaces the whole list with that row's children and appends a crumb to a vertical navigation
 * list. mtreeElements is the one list behind the main adapter and the status handler, so every
 * screen change clears it, refills it and notifies the adapter. naviItems holds one map per level,
 * with the root at index 0. Search text goes to the controller, which answers through
 * onQueryResult.
 */
package com.mirero.ecloud.im.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.TouchListView;
import com.mirero.ecloud.component.TouchListView.TouchEventListener;
import com.mirero.ecloud.controller.IMOrganizationController;
import com.mirero.ecloud.ec.activity.ServiceCodeActivity;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.adapter.OrganizationAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.ui.OrganizationScreen;
import com.mirero.ecloud.utils.ContactSortUtils;
import com.mirero.ecloud.utils.DBLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrganizationFragment extends BaseFragment implements OrganizationScreen,
		OnItemClickListener, OnClickListener, TouchEventListener, OnItemLongClickListener {

	/**
	 * Shared backing list for orgAdapter and userStatusHandler. Screen changes clear and refill it
	 * rather than replace it, so both keep seeing the same object until initData builds a new one.
	 */
	private ArrayList<DeptElement> mtreeElements = null;
	private ProgressBar loadingProgress;
	private TextView searchBtn;
	private TouchListView deptview;
	// 导航栏
	private ListView naviView;
	private NaviAdapter naviItemAdapter;
	/**
	 * Breadcrumb entries, one per open level. "ItemName" is a label with a newline between
	 * characters, and "ItemID" is the department id or a negative fixed-row id (-1 for the root).
	 */
	private ArrayList<HashMap<String, Object>> naviItems;
	private IMOrganizationController controller;

	private ImageView ivSearchMask;

	private EditText searchText;
	private ImageView cleanSearchBtn;
	private OrganizationAdapter orgAdapter;
	private TextWatcher searchWatcher;

	private View navigation_layout;

	/**
	 * When true, showSearchMask skips showing the mask once. showSearchMask sets it back to false
	 * after every call.
	 */
	private boolean isSwitch;
	/**
	 * Holds the same list that initData creates, and onDestroy reaches the list through it.
	 */
	private SoftReference<ArrayList<DeptElement>> softReference;

	private UserStatusHandler userStatusHandler;
	private View view;
	private AlbumContentObserver albumDownListener;
	/**
	 * Given to AlbumContentObserver. Any message it gets only redraws the main list, so album
	 * changes show without reloading the tree.
	 */
	private Handler albumUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			orgAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBLog.write_V39_Mesage("onCreate 2");
		// Reads the "databasecopyedBroadcast" step, which defaults to 0. Only step 10 is acted on:
		// initData rebuilds the views and the root list, and onResume reapplies language texts and
		// refreshes.
		mDatabaseCopyed = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				int copyStep = intent.getIntExtra("databasecopyedBroadcast", 0);
				DBLog.write_V39_Mesage("OrganizationFragment　下载步骤　copyStep===>>" + copyStep);
				System.out.println("OrganizationFragment　下载步骤　copyStep===>>" + copyStep);
				switch (copyStep) {
				case 10: {
					initData();
					onResume();
				}
					break;
				}

			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DBLog.write_V39_Mesage("onCreateView 2");
		// Kept in a field because initData looks up every child view in it and getView returns it.
		view = inflater.inflate(R.layout.im_department, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DBLog.write_V39_Mesage("onActivityCreated 3");
		// Created before initData, because initData calls resetTreeElement, which asks the
		// controller for the root departments.
		controller = new IMOrganizationController(context, this);
		controller.initialize(companyid);

		// Runs every time. In the login-and-wait state with a copy step of 0 or more, it runs
		// again further down, which rebuilds the list and adapters before the copy tip is shown.
		initData();
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		// The true argument also reports changes under descendant URIs. onDestroy unregisters the
		// observer.
		context.getContentResolver().registerContentObserver(
				Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);

		if (ECloudApp.i().isLoginAndWait == true) {
			DBLog.write_V39_Mesage("onActivityCreated 2");
			if (app.dbcopyStep >= 0) {
				initData();

				ShowCopyTip(app.dbcopyStep);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The list and the breadcrumb are cleared before the fields are dropped. After that,
		// mtreeElements is null, and onQueryResult checks for that.
		mtreeElements = softReference.get();
		mtreeElements.clear();
		mtreeElements = null;

		naviItems.clear();
		naviItems = null;

		if (albumDownListener != null) {
			context.getContentResolver().unregisterContentObserver(albumDownListener);
		}

	}

	/**
	 * Rebinds the whole screen: header, view lookups, a new backing list with its adapter and
	 * status handler, the root crumb and all listeners. It then loads the root level. The back
	 * button stays visible only when the activity intent has isFromOA set to true. Each call makes
	 * new list and adapter objects, so anything holding the old ones stops updating.
	 */
	private void initData() {
		this.initHeader(view);
		this.setTopTitle(R.string.main_lable_dept);
		setTitleRightButtonSrc(R.drawable.refresh_normal);
		setTitleRightButtonSrc(R.drawable.title_btn_compose_normal);

		boolean isDisplay = getActivity().getIntent().getBooleanExtra("isFromOA", false);
		if (!isDisplay) {
			this.hiddenBackButton();
		}
		app.SetIsFreqConChanged(false);

		searchBtn = (TextView) view.findViewById(R.id.search_button);
		searchBtn.setOnClickListener(this);
		// Stays disabled until the watcher sees at least two characters.
		searchBtn.setEnabled(false);
		searchText = (EditText) view.findViewById(R.id.et_search);
		cleanSearchBtn = ((ImageView) view.findViewById(R.id.iv_clear_input));
		ivSearchMask = ((ImageView) view.findViewById(R.id.ivSearchMask));

		mtreeElements = new ArrayList<DeptElement>();

		softReference = new SoftReference<ArrayList<DeptElement>>(mtreeElements);

		deptview = (TouchListView) view.findViewById(R.id.lv_deptview);
		deptview.setOnItemClickListener(this);
		deptview.setOnItemLongClickListener(this);

		navigation_layout = view.findViewById(R.id.navigation_layout);
		naviView = (ListView) view.findViewById(R.id.lv_navigation);
		naviView.setVerticalScrollBarEnabled(true);
		naviItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The newlines make the label read top to bottom in the narrow navigation column. Language
		// 0 picks the Chinese label.
		if (app.GetCurrnetLang() == 0) {
			map.put("ItemName", "通\n讯\n录");
		} else {
			map.put("ItemName", "C\no\nn\nt");
		}
		map.put("ItemID", -1);
		naviItems.add(map);
		naviItemAdapter = new NaviAdapter(context);
		naviView.setAdapter(naviItemAdapter);
		naviView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the isLoaded flag is set, crumb taps are ignored.
				if (ECloudApp.i().isLoaded) {
					return;
				}
				if (position == 0) {
					// Trims back to the root crumb and reloads the root level. For example, [root,
					// A, B] removes index 2 and then index 1, leaving [root].
					for (int j = naviItems.size() - 1; j > 0; j--) {
						naviItems.remove(j);
					}
					naviItemAdapter.notifyDataSetChanged();
					resetTreeElement();

				} else {
					int total = naviItems.size();
					// Tapping the crumb for the level already shown does nothing.
					if (position == total - 1) {
						return;
					}

					// For example, with total 4 and position 1, indexes 3 and 2 are removed,
					// leaving [root, A]. A's ItemID is then reloaded as level 1.
					for (int j = total - 1; j > position; j--) {
						naviItems.remove(j);
					}
					int deptid = (Integer) naviItems.get(position).get("ItemID");
					openByParentid(deptid, position);
				}
			}
		});
		orgAdapter = new OrganizationAdapter(context, mtreeElements);
		deptview.setAdapter(orgAdapter);
		deptview.setTouchEventListener(this);
		deptview.setSmoothScrollbarEnabled(true);
		// Holds this call's list and adapter, so it has to be rebuilt every time initData replaces
		// them.
		userStatusHandler = new UserStatusHandler(mtreeElements, orgAdapter);
		loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
		resetTreeElement();
		orgAdapter.notifyDataSetChanged();
		deptview.setSelection(0);

		// Returns true so the touch that dismisses the mask does not also reach the list
		// underneath.
		ivSearchMask.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSearchMask();
				return true;
			}
		});

		// Returns false so the EditText still takes focus and places the cursor.
		searchText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showSearchMask();
				return false;
			}
		});

		if (searchWatcher != null) {
			searchText.removeTextChangedListener(searchWatcher);
		}
		searchWatcher = new TextWatcher() {
			@SuppressLint("ResourceAsColor")
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText("") calls this watcher again with empty text, and that call goes through
				// the empty-text branch below.
				if (s.toString().equals("\n")) {
					searchText.setText("");
					return;
				}

				// Empty or whitespace-only text restores the browsing state: search disabled,
				// progress and clear button hidden, root tree reloaded, mask shown and any running
				// search stopped.
				if (s.length() == 0 || s.toString().trim().length() == 0) {
					searchBtn.setEnabled(false);
					searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
					loadingProgress.setVisibility(View.GONE);
					cleanSearchBtn.setVisibility(View.GONE);
					resetTreeElement();
					showSearchMask();
					controller.StopSearch();
					return;
				}

				if (s.length() > 0) {
					String text = s.toString();
					// The text from the edit point onward is checked with ConstantModel.isSymbol.
					// If the check fails, the inserted text is cut out again and the cursor goes
					// back to start.
					String textFromStart = text.substring(start);
					if (!ConstantModel.isSymbol(textFromStart)) {
						// For example, if text is "abX", start is 2 and count is 1, the result is
						// "ab" plus "", so "ab" with the cursor at 2.
						searchText.setText(text.substring(0, start) + text.substring(start + count));
						searchText.setSelection(start);
						return;
					}

					// An Enter typed at the edit point is stripped out and acts as a search key.
					// For example, "ab\n" with start 2 becomes "ab" and searches "ab", while "a\n"
					// with start 1 is left as "a" with no search because fewer than two characters
					// remain.
					if (textFromStart.equals("\n")) {

						searchText.setText(text.substring(0, start));
						searchText.setSelection(start);

						if (text.substring(0, start).length() < 2) {

						} else {
							if (ECloudApp.i().isLoginAndWait == true) {
								return;
							}

							cleanSearchBtn.setVisibility(View.INVISIBLE);
							loadingProgress.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							// Searches the text before the newline, trimmed. The controller's
							// reply comes back through onQueryResult.
							controller.search(text.substring(0, start).trim());
						}
					}

					// Reads the field's current text, which setText above may have changed from s.
					// With one character the clear button stays visible, but search is disabled
					// and the tree goes back to the root.
					if (searchText.getText().length() == 1) {
						searchBtn.setEnabled(false);
						searchBtn.setTextColor(getResources().getColor(R.color.search_gray));
						loadingProgress.setVisibility(View.GONE);
						cleanSearchBtn.setVisibility(View.VISIBLE);
						resetTreeElement();
						showSearchMask();
						controller.StopSearch();
						return;
					}
				}

				// Two or more characters enable the search button and hide the mask.
				if (s.length() > 1) {
					ivSearchMask.setVisibility(View.GONE);
					searchBtn.setEnabled(true);
					searchBtn.setTextColor(getResources().getColor(R.color.search));
				} else if (s.length() == 0) {
					cleanSearchBtn.setVisibility(View.GONE);
					resetTreeElement();
					showSearchMask();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		};
		searchText.addTextChangedListener(searchWatcher);

		cleanSearchBtn.setOnClickListener(this);
	}

	/**
	 * Walks the child lists recursively, removing every descendant of parend from the shown list
	 * and marking each parent that had children as unfolded. Nodes whose child list is null are
	 * left as they are.
	 */
	private void removeChildDept(DeptElement parend) {
		ArrayList<DeptElement> elements = parend.getChildElement();
		if (elements != null) {
			mtreeElements.removeAll(elements);
			for (DeptElement item : elements) {
				removeChildDept(item);
			}
			parend.setFold(false);
		}
	}

	public Object getUiScreen() {
		return context;
	}

	/**
	 * Replaces the list with the search results and hides the navigation column, because results
	 * are not a tree level. When mtreeElements is null, the result is dropped.
	 */
	public void onQueryResult(ArrayList<DeptElement> result) {
		if (mtreeElements != null) {
			mtreeElements.clear();
			loadingProgress.setVisibility(View.GONE);
			mtreeElements.addAll(result);
			orgAdapter.notifyDataSetChanged();
			deptview.setSelection(0);
			cleanSearchBtn.setVisibility(View.VISIBLE);
			navigation_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignored while isLoaded or login-and-wait is set. A department with a positive id loads its
	 * children once and caches them on the element, then shows them sorted. Ids -1 to -4 are the
	 * fixed rows added by AddFreqContactc. Contacts open their detail screen, and label rows do
	 * nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ECloudApp.i().isLoaded) {
			return;
		}

		if (ECloudApp.i().isLoginAndWait == true) {
			return;
		}

		DeptElement element = mtreeElements.get(position);
		if (element.getElementType() == DeptElement.DEPT_TYPE) {
			if (element.getId() > 0) {
				ArrayList<DeptElement> elements = element.getChildElement();
				if (elements == null) {
					// Children sit one level below the tapped department.
					int level = element.getElementLevel() + 1;
					elements = controller.getDeptElement(element.getId(), level, element);
					element.setChildElements(elements);
				}
				mtreeElements.clear();
				if (elements != null && elements.size() > 0) {
					// Sorts the cached child list in place, so later visits reuse that order.
					ContactSortUtils.sortContact(elements);
					mtreeElements.addAll(elements);
				}
			} else if (element.getId() == -1) {
				ArrayList<DeptElement> elements;
				// 常用联系人

				elements = controller.getFavoriteContact(userid);

				mtreeElements.clear();
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
					mtreeElements.addAll(elements);
				}
			} else if (element.getId() == -2) {
				ArrayList<DeptElement> elements;
				// 常用部门
				elements = controller.getFavoriteDept(userid);

				mtreeElements.clear();
				if (elements != null && elements.size() > 0) {
					// Frequent departments are shown in the order the controller returns them,
					// without sorting.
					mtreeElements.addAll(elements);
				}
			} else if (element.getId() == -3) {

				// 常用讨论组
				if (element.getElementLevel() != 0) {
					Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
					intent.putExtra("subject", element.getTitle());
					intent.putExtra("chatid", element.getStringid());
					intent.putExtra("chattype", 1);
					startActivity(intent);
					return;
				}

				ArrayList<DeptElement> elements;
				elements = controller.getFreqGroup(userid);
				mtreeElements.clear();
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
					mtreeElements.addAll(elements);
				}
			} else if (element.getId() == -4) {
				// 万信群
				if (element.getElementLevel() != 0) {
					Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);
					intent.putExtra("subject", element.getTitle());
					intent.putExtra("chatid", element.getStringid());
					intent.putExtra("chattype", 2);
					startActivity(intent);
					return;
				}

				ArrayList<DeptElement> elements;
				elements = controller.getFixGroup(userid);
				mtreeElements.clear();
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
					mtreeElements.addAll(elements);
				}
			}
			// Builds the crumb from at most four title characters, one per line. For example,
			// "ABCDEF" becomes "A\nB\nC\nD\n", and the trailing newline is then cut, leaving
			// "A\nB\nC\nD".
			HashMap<String, Object> map = new HashMap<String, Object>();

			String title = element.getTitle();
			int len = title.length();

			if (len > 4) {
				len = 4;
			}

			String tmp = "";
			for (int i = 0; i < len; i++) {
				tmp = tmp + title.substring(i, i + 1) + "\n";
			}

			tmp = tmp.substring(0, tmp.length() - 1);
			map.put("ItemName", tmp);

			map.put("ItemID", element.getId());
			naviItems.add(map);
			orgAdapter.notifyDataSetChanged();
			deptview.setSelection(0);
			naviItemAdapter.notifyDataSetChanged();

			// Asks the status thread for presence. A real department sends mode 2 with its own id.
			// Any other level sends mode 3 with the ids of the contacts now listed, and sends
			// nothing when no contacts are listed.
			if (element.getId() > 0) {

				int[] idList = new int[] { element.getId() };
				if (app.GetStatusThread() != null) {
					app.GetStatusThread().SetPullStatus(2, idList);
				}
			} else {

				// The first pass counts contacts so the id array has exactly the right size. For
				// example, three contacts and one department give an array of length 3.
				int userSum = 0;
				for (DeptElement ele : mtreeElements) {
					if (ele.getElementType() == DeptElement.CONTACT_TYPE) {
						userSum++;
					}
				}
				if (userSum > 0) {
					int[] idList = new int[userSum];
					int index = 0;
					for (DeptElement ele : mtreeElements) {
						if (ele.getElementType() == DeptElement.CONTACT_TYPE) {
							idList[index] = ele.getId();
							index++;
						}
					}
					if (app.GetStatusThread() != null) {
						app.GetStatusThread().SetPullStatus(3, idList);
					}
				}
			}
		} else if (element.getElementType() == DeptElement.CONTACT_TYPE) {
			// 加载联系人信息

			Intent intent = new Intent(context, ContactViewActivity.class);
			// The contact's id is passed as "userid" to the detail screen.
			intent.putExtra("userid", element.getId());
			context.startActivity(intent);
			return;
		} else if (element.getElementType() == DeptElement.LABEL_TYPE) {
			return;
		}
	}

	/**
	 * Linear search by id that returns the first match. It also returns 0 when nothing matches,
	 * which cannot be told apart from a match at index 0.
	 */
	public int getScrollPosition(DeptElement element, ArrayList<DeptElement> mtreeElements) {
		int count = mtreeElements.size();
		for (int i = 0; i < count; i++) {
			if (element.getId() == mtreeElements.get(i).getId()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * For every folded level-0 element other than the given one, removeChild collects the
	 * descendants and marks that element unfolded. Removal happens after the loop because removing
	 * from mtreeElements inside the for-each would throw ConcurrentModificationException.
	 */
	private void removeChildElements(DeptElement element) {
		ArrayList<DeptElement> resultChilds = null;
		for (DeptElement deptElement : mtreeElements) {
			if (deptElement == element) {
				continue;
			}

			if (deptElement.getElementLevel() == 0 && deptElement.isFold()) {
				resultChilds = removeChild(deptElement, new ArrayList<DeptElement>());
			}
		}

		if (resultChilds != null) {
			mtreeElements.removeAll(resultChilds);
		}
	}

	/**
	 * Depth-first walk that appends each child list, then that child's descendants, into temp and
	 * returns temp. Nodes whose child list is null add nothing and keep their fold state.
	 */
	private ArrayList<DeptElement> removeChild(DeptElement element, ArrayList<DeptElement> temp) {
		ArrayList<DeptElement> elements = element.getChildElement();
		if (elements != null) {
			temp.addAll(elements);

			for (DeptElement de : elements) {
				removeChild(de, temp);
			}
			element.setFold(false);
		}
		return temp;
	}

	public void onClick(View v) {

		switch (v.getId()) {

		// Emptying the text also triggers the watcher. The explicit reset here hides the clear
		// button and restores the root.
		case R.id.iv_clear_input:
			cleanSearchBtn.setVisibility(View.GONE);
			searchText.setText("");
			resetTreeElement();
			showSearchMask();
			break;
		case R.id.org_header_layout:

			Intent intent = new Intent(getActivity(), ServiceCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.search_button:

			// Searches are refused in the login-and-wait state. The two-character minimum holds
			// because the watcher only enables this button from two characters.
			if (ECloudApp.i().isLoginAndWait == true) {
				return;
			}

			cleanSearchBtn.setVisibility(View.INVISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			controller.search(searchText.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the root level. While login-and-wait or isLoaded is set, the list gets only the
	 * fixed rows, without an adapter notify or breadcrumb change. Otherwise it loads departments
	 * with parent 0 at level 0, adds the fixed rows, trims the breadcrumb to the root, shows
	 * navigation and clears the frequent-contact flag. A null result from the controller leaves
	 * the list empty and returns before the breadcrumb is touched.
	 */
	private void resetTreeElement() {
		DBLog.write_V39_Mesage("resetTreeElement ECloudApp.i().isLoaded:"
				+ ECloudApp.i().isLoaded);

		if (ECloudApp.i().isLoginAndWait == true || ECloudApp.i().isLoaded) {
			if (mtreeElements != null) {
				mtreeElements.clear();
				DBLog.write_V39_Mesage("resetTreeElement mtreeElements clear");
			}

			AddFreqContactc();

			return;
		}

		if (mtreeElements != null) {
			DBLog.write_V39_Mesage("resetTreeElement 2");
			mtreeElements.clear();
			ArrayList<DeptElement> elements = controller.getDeptElement(0, 0, null);
			DBLog.write_V39_Mesage("resetTreeElement elements size:" + (elements != null ? elements.size() : 0));
			if (elements == null) {
				orgAdapter.notifyDataSetChanged();
				return;
			}
			for (DeptElement element : elements) {
				mtreeElements.add(element);
			}

			AddFreqContactc();

			orgAdapter.notifyDataSetChanged();
			deptview.setSelection(0);
		}

		if (naviItems != null) {
			for (int i = naviItems.size() - 1; i > 0; i--) {
				naviItems.remove(i);
			}
			naviItemAdapter.notifyDataSetChanged();
		}

		navigation_layout.setVisibility(View.VISIBLE);
		app.SetIsFreqConChanged(false);
	}

	/**
	 * Appends rows to whatever is already in the list, so callers clear it first or the rows
	 * repeat. Three known title prefixes are first replaced with short labels. The fixed rows use
	 * ids -1 to -4, which onItemClick, openByParentid, onResume and the remove callbacks test for.
	 * Language 0 gets Chinese titles, and any other value gets English.
	 */
	public void AddFreqContactc() {

		for (int i = 0; i < mtreeElements.size(); i++) {
			if (mtreeElements.get(i).getTitle().startsWith("大连万达集团")) {
				mtreeElements.get(i).setTitle("集团");
			} else if (mtreeElements.get(i).getTitle().startsWith("大连万达商业地产")) {
				mtreeElements.get(i).setTitle("商业地产");
			} else if (mtreeElements.get(i).getTitle().startsWith("北京万达文化产业集团")) {
				mtreeElements.get(i).setTitle("文化集团");
			}
		}

		if (app.GetCurrnetLang() == 0) {
			DeptElement label = new DeptElement(0, "", -1, 0, null);
			mtreeElements.add(label);

			DeptElement xiaowan = new DeptElement(Integer.parseInt("999996"), "小万", 1, 0, null);
			mtreeElements.add(xiaowan);
			mtreeElements.add(new DeptElement(-1, "常用联系人", 0, 0, null));
			mtreeElements.add(new DeptElement(-2, "常用部门", 0, 0, null));

			DeptElement labelTip = new DeptElement(0, "选择群组直接发起会话", -1, 0, null);
			mtreeElements.add(labelTip);

			mtreeElements.add(new DeptElement(-3, "常用讨论组", 0, 0, null));
			mtreeElements.add(new DeptElement(-4, "万信群", 0, 0, null));
		} else {
			DeptElement label = new DeptElement(0, "", -1, 0, null);
			mtreeElements.add(label);

			DeptElement xiaowan = new DeptElement(Integer.parseInt("999996"), "iRobot", 1, 0, null);
			mtreeElements.add(xiaowan);
			mtreeElements.add(new DeptElement(-1, "Frequent contact", 0, 0, null));
			mtreeElements.add(new DeptElement(-2, "Frequent contact Dept.", 0,
					0, null));

			DeptElement labelTip = new DeptElement(0, "Choose a group to start chat directly", -1, 0,
					null);
			mtreeElements.add(labelTip);

			mtreeElements.add(new DeptElement(-3, "My groups", 0, 0, null));
			mtreeElements.add(new DeptElement(-4, "Fixed groups", 0, 0, null));
		}
	}

	public void release() {
	}

	/**
	 * Resets only when the search box is empty, so results already on screen survive a restore.
	 */
	public void restore() {
		if (!TextUtils.isEmpty(searchText.getText())) {
		} else {
			resetTreeElement();
		}
	}

	public void onListViewTouch() {
		hiddenSearchMask();
	}

	public void hiddenSearchMask() {
		if (searchText != null) {
			// The keyboard is hidden only when the field can take focus. The mask is hidden either
			// way.
			if (searchText.requestFocus()) {
				searchText.clearFocus();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
			ivSearchMask.setVisibility(View.GONE);
		}
	}

	private void showSearchMask() {
		// The mask fades in only when the field has focus, no switch is pending, the mask is
		// hidden and the text is empty.
		if (searchText.requestFocus()) {
			if (!isSwitch && (ivSearchMask.getVisibility() == View.GONE)
					&& (TextUtils.isEmpty(searchText.getText()))) {
				ivSearchMask.setVisibility(View.VISIBLE);
				Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.search_mask_alpha);
				ivSearchMask.startAnimation(mAnimation);
			}
		}
		isSwitch = false;
	}

	// 获得当前层次
	public int GetNaviLevel() {
		// The root counts as level 0, so [root, A, B] gives 2.
		if (naviItems != null) {
			return naviItems.size() - 1;
		} else {
			return 0;
		}
	}

	// 导航栏收缩
	public void NaviShrink() {
		if (naviItems == null) {
			return;
		} else if (naviItems.size() < 2) {
			return;
		}

		// Goes up one level. With [root, A, B], index is 1, B is removed and A is reopened as
		// level 1. With [root, A], index is 0 and the root is rebuilt.
		int index = naviItems.size() - 2;
		int deptid = (Integer) naviItems.get(index).get("ItemID");
		naviItems.remove(naviItems.size() - 1);

		if (index == 0) {
			naviItemAdapter.notifyDataSetChanged();
			resetTreeElement();
		} else {
			openByParentid(deptid, index);

		}
	}

	/**
	 * Reloads the level for crumb position index without changing the breadcrumb, so callers trim
	 * it first. A positive id builds a temporary parent whose title is the crumb label and whose
	 * level is index - 1, then fetches children at level index. -2 and -4 load only at index 1.
	 * Any other id leaves the list empty.
	 */
	private void openByParentid(int parentid, int index) {
		ArrayList<DeptElement> elements = null;
		if (parentid > 0) {
			DeptElement element = new DeptElement(parentid,
					(String) naviItems.get(index).get("ItemName"), 0, index - 1, null);

			elements = controller.getDeptElement(parentid, index, element);
			element.setChildElements(elements);
		} else if (parentid == -2) {
			if (index == 1) {
				// 常用部门
				elements = controller.getFavoriteDept(userid);
			}
		} else if (parentid == -4) {
			if (index == 1) {
				elements = controller.getFixGroup(userid);
				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
				}
			}
		}

		mtreeElements.clear();
		if (elements != null && elements.size() > 0) {
			ContactSortUtils.sortContact(elements);
			mtreeElements.addAll(elements);
		}
		naviItemAdapter.notifyDataSetChanged();
		orgAdapter.notifyDataSetChanged();
		deptview.setSelection(0);
	}

	public void onResume() {
		super.onResume();
		// Language 0 gets Chinese texts and 1 gets English. Any other value leaves the current
		// texts as they are.
		if (ECloudApp.i().GetCurrnetLang() == 0) {
			setTopTitle("通讯录");
			searchBtn.setText("搜索");
			searchText.setHint("搜索(请至少输入2个关键字)");

		} else if (ECloudApp.i().GetCurrnetLang() == 1) {
			setTopTitle("Contacts");
			searchBtn.setText("Search");
			searchText.setHint("Search(2 chars or more)");
		}

		if (ECloudApp.i().isLoginAndWait == true) {
			return;
		}
		orgAdapter.notifyDataSetChanged();
		DBLog.write_V39_Mesage("onResume 1");
		if (app.GetIsFreqConChanged()) {
			// Size 2 with ItemID -1 means the open level is frequent contacts, directly under the
			// root. At any other level the flag stays set until resetTreeElement clears it.
			if ((naviItems.size() == 2)
					&& (-1 == ((Integer) naviItems.get(1).get("ItemID")).intValue())) {
				// 如果屏幕显示的是常用联系人，则通知屏幕更新该部门
				DBLog.write_V39_Mesage("onResume 2");
				ArrayList<DeptElement> elements = controller.getFavoriteContact(userid);
				if (elements != null) {
					DBLog.write_V39_Mesage("onResume elements.size:" + elements.size());
				}
				mtreeElements.clear();

				if (elements != null && elements.size() > 0) {
					ContactSortUtils.sortContact(elements);
					mtreeElements.addAll(elements);
				}

				orgAdapter.notifyDataSetChanged();
				deptview.setSelection(0);
				app.SetIsFreqConChanged(false);
			}
		}
	}

	@Override
	protected void call() {
		hiddenSearchMask();
		Intent intent = new Intent(context.getApplicationContext(), ContactSelectActivity.class);
		intent.putExtra("chattype", -1);
		intent.putExtra("origin", 2);
		intent.putExtra("value", "");
		intent.putExtra("navi_items", naviItems);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any RESULT_OK reply opens a chat with the returned type, id and subject. The request
		// code is not checked, and a missing chattype defaults to 0.
		if (resultCode == Activity.RESULT_OK) {
			int chattype = intent.getIntExtra("chattype", 0);
			String chatid = intent.getStringExtra("chatid");
			String subject = intent.getStringExtra("subject");
			Intent chatIntent = new Intent(context.getApplicationContext(), ChatActivity.class);
			chatIntent.putExtra("subject", subject);
			chatIntent.putExtra("chatid", chatid);
			chatIntent.putExtra("chattype", chattype);
			startActivity(chatIntent);
		}
	}

	public void notifyUserStatus(Map users) {
		// Hands the map to the handler so the redraw runs on the looper thread the handler was
		// created on.
		Message msg = this.userStatusHandler.obtainMessage();
		msg.obj = users;
		msg.what = 0;
		userStatusHandler.sendMessage(msg);
	}

	/**
	 * A static class holding only the list and the adapter, not the fragment. It redraws once when
	 * any listed contact's id is a key in the map. The ids are autoboxed to Integer, so only
	 * Integer keys can match.
	 */
	private static class UserStatusHandler extends Handler {
		private ArrayList<DeptElement> elementList;
		private OrganizationAdapter adapter;

		public UserStatusHandler(ArrayList<DeptElement> elementList, OrganizationAdapter adapter) {
			super();
			this.elementList = elementList;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			Map changeUsers = (Map) msg.obj;
			int count = this.elementList.size();
			for (int i = 0; i < count; i++) {
				DeptElement contact = this.elementList.get(i);
				if (contact.getElementType() == DeptElement.CONTACT_TYPE) {
					if (changeUsers.containsKey(contact.getId())){
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * An inner class, so it reads the fragment's current naviItems directly. getView inflates a
	 * new row every time and does not reuse convertView.
	 */
	class NaviAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public NaviAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return naviItems.size();
		}

		public Object getItem(int position) {
			return naviItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.im_dept_navinode, null);

			TextView text = (TextView) view.findViewById(R.id.ItemTitle);

			text.setText((String) naviItems.get(position).get("ItemName"));

			// With three crumbs: position 0 gets root_next, 1 gets son_next and 2 gets son_normal.
			// A lone root crumb matches no branch and keeps the layout's own style.
			if (position == 0 && naviItems.size() > 1) {
				text.setBackgroundResource(R.drawable.root_next);
			} else if (position < naviItems.size() - 1) {// 最后一个之外的item
				text.setTextColor(context.getResources().getColor(R.color.black));
				text.setBackgroundResource(R.drawable.son_next);

			} else if (position == (naviItems.size() - 1) && (position > 0)) {// 最后一个
				text.setTextColor(context.getResources().getColor(R.color.black));
				text.setBackgroundResource(R.drawable.son_normal);

			}

			return view;
		}
	}

	/**
	 * Three fixed ids never get the context dialog. Returning true consumes the long press, so no
	 * item click follows it.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		DeptElement deptElement = mtreeElements.get(position);
		// 判断是否需要弹出菜单
		boolean isHaveMenu = true;
		if (deptElement.getId() == Integer.valueOf("490000").intValue()) {
			isHaveMenu = false;
		} else if (deptElement.getId() == Integer.valueOf("999996").intValue()) {
			isHaveMenu = false;
		} else if (deptElement.getId() == Integer.valueOf("131499").intValue()) {
			isHaveMenu = false;
		}
		if (isHaveMenu) {
			this.controller.showContextDialog(deptElement);
		}
		return true;
	}

	@Override
	public void removeFreqContact(DeptElement elem) {
		if (this.naviItems.size() == 2) {
			if (((Integer) this.naviItems.get(1).get("ItemID")).intValue() == -1) {
				mtreeElements.remove(elem);
				orgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void removeFreqDept(DeptElement elem) {
		if (this.naviItems.size() == 2) {
			if (((Integer) this.naviItems.get(1).get("ItemID")).intValue() == -2) {
				mtreeElements.remove(elem);
				orgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void removeCommonGroup(DeptElement elem) {
		if (this.naviItems.size() == 2) {
			if (((Integer) this.naviItems.get(1).get("ItemID")).intValue() == -3) {
				mtreeElements.remove(elem);
				orgAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView() {
		return view;
	}
}

/*
 * Shows the device's local contacts in a list with an alphabet side bar. The user ticks contacts
 * into the shared ContactCollection singleton, and the selection is mirrored as a horizontal strip
 * of labels above the invite button. The presenter is injected through setPresenter and asked for
 * data in onActivityCreated, and it answers through showDatas and the dialog callbacks. Every
 * selection change, whether from a list tap, a strip tap or returning to the screen, ends in
 * reDrawSelected, which rebuilds the strip from the collection. The host activity is finished with
 * a result whose "action" extra says whether the pick came from this list or from search.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.reference.lang3.StringUtils;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.SideBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.Search.SearchActivity;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.cydelix.tangmeeting.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment
        implements PersonalContract.View {

    /**
     * Set only through setPresenter and null until then, so onActivityCreated depends on the
     * presenter having been attached before it runs.
     */
    private PersonalContract.Presenter mPresenter = null;
    /**
     * Cached root view: once it is inflated, later onCreateView calls return it again, so views,
     * adapter and listeners are set up once per fragment instance.
     */
    private View mView = null;
    private RecyclerView list = null;
    private HorizontalScrollView scroll = null;
    private LinearLayout ll_selected = null;
    /**
     * Starts empty so the adapter can be built before data arrives, and is replaced by the list
     * passed to showDatas when that list is non-empty.
     */
    private List<BeanContactLocal> mDatas = null;
    private PersonalAdapter mAdapter = null;
    private SideBar sideBar;
    private FrameLayout contentFl;
    private TextView emptyTv;
    AppBar mAppBar;
    TextView btn_invitation;

    public PersonalFragment() {
    }

    public static PersonalFragment newInstance() {
        Bundle arguments = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection lives in a shared singleton that can change while this fragment is not in
        // front, so the strip is rebuilt each time it resumes.
        reDrawSelected(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Uses the inflater stored by initData rather than the inflater parameter; onCreate
            // runs initData before this method is reached.
            mView = mInflater.inflate(R.layout.gnet_fragment_invitation_personal, container, false);
            getViews();
            setViewsValue();
            setListeners();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after the view exists, because the presenter replies through
        // showDatas, which touches contentFl, emptyTv and mAdapter.
        mPresenter.getLocalContracts();
    }

    @Override
    protected void initData() {
        mInflater = getActivity().getLayoutInflater();
        mDatas = new ArrayList<>();
    }

    @Override
    protected void getViews() {
        list = (RecyclerView) mView.findViewById(R.id.list);
        sideBar = (SideBar) mView.findViewById(R.id.sideBar);
        scroll = (HorizontalScrollView) mView.findViewById(R.id.scroll);
        ll_selected = (LinearLayout) mView.findViewById(R.id.ll_selected);
        contentFl = (FrameLayout) mView.findViewById(R.id.id_personal_content_fl);
        emptyTv = (TextView) mView.findViewById(R.id.id_personal_empty_tv);
        mAppBar = (AppBar) mView.findViewById(R.id.id_invitation_personal_app_bar);
        btn_invitation = (TextView) mView.findViewById(R.id.btn_invitation);
    }

    @Override
    protected void setViewsValue() {
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        // The adapter is built over the current, initially empty, list and is refilled later
        // through updateListView.
        mAdapter = new PersonalAdapter(getActivity(), mDatas);
        list.setAdapter(mAdapter);
        reDrawSelected(true);
    }

    @Override
    protected void setListeners() {
        mAppBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                getActivity().finish();
            }
        });
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);
                // Rebuilds a ContactData from the local row, with an empty string for the field
                // between avatar and company, and wraps it so it can be matched against the shared
                // selection.
                BeanContactLocal tempItem = (BeanContactLocal) mAdapter.getItemAtPosition(position);
                ContactData tempData = new ContactData(tempItem.getUserId(), tempItem.getName(), tempItem.getPhone(),
                        tempItem.getEmail(), tempItem.getAvatar(), "", tempItem.getCompany());
                BeanCollection collection = new BeanCollection(tempData);
                // Tapping a row toggles it: a contact already in the collection is removed, and
                // any other contact is added.
                if (ContactCollection.getInstance().haveContact(collection)) {
                    ContactCollection.getInstance().removeContact(collection);
                } else {
                    ContactCollection.getInstance().addContact(collection);
                }
                // Only the tapped row is refreshed; the strip is then rebuilt and scrolled to its
                // end so that a newly added contact is in view.
                mAdapter.notifyItemChanged(position);
                reDrawSelected(true);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up, and a result of -1
                // leaves the list where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    list.scrollToPosition(position);
                }
            }
        });

        btn_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // More than 30 selected contacts blocks the invite and shows an alert instead;
                // with 30 or fewer, the host gets RESULT_OK with action "personal" and is
                // finished.
                if (ContactCollection.getInstance().getContacts().size() > 30) {
                    ThemeUtil.showAlertDialog(getActivity());
                } else {
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("action", "personal");
                    getActivity().setResult(Activity.RESULT_OK, tempIntent);
                    getActivity().finish();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mView.findViewById(R.id.id_layout_search_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent tempIntent = new Intent(getActivity(), SearchActivity.class);
                // Request code 1 is the value onActivityResult checks to recognise a result coming
                // back from search.
                startActivityForResult(tempIntent, 1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }


    @Override
    public void showQsDialog() {
        showDialog();
    }

    @Override
    public void cancelQsDialog() {
        cancelDialog();
    }

    @Override
    public void showDatas(List<BeanContactLocal> datas) {
        // A null or empty list only switches to the empty message; mDatas and the adapter keep
        // whatever they held before.
        if (datas == null || datas.isEmpty()) {
            contentFl.setVisibility(View.GONE);
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            contentFl.setVisibility(View.VISIBLE);
            emptyTv.setVisibility(View.GONE);
            mDatas = datas;
            mAdapter.updateListView(mDatas);
        }
    }

    @Override
    public void setPresenter(@NonNull PersonalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Rebuilds the strip from scratch by removing every existing label. It then adds one 35 by 35
     * dp TextView with an 8 dp left margin for each contact in the collection, in collection
     * order.
     */
    public void reDrawSelected(boolean isNeedScrollToLast) {
        ll_selected.removeAllViews();
        for (BeanCollection tempData : ContactCollection.getInstance().getContacts()) {
            TextView tx = new TextView(getActivity());
            tx.setGravity(Gravity.CENTER);
            // The tag carries the contact so the click handler below can remove exactly this
            // entry.
            tx.setTag(tempData);
            tx.setTextColor(Color.WHITE);
            tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            String name = tempData.getName();
            // A blank name leaves the label without text or head image, but the label is still
            // added and stays clickable.
            if (StringUtils.isNotBlank(name)) {
                // Show the last two characters of the name as the avatar label
                String alais = StringUtils.substring(name, name.length() - 2, name.length());
                tx.setText(alais);
                ThemeUtil.setHeadImage(tempData.getAvatar(), tx);
            }

            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Object tag = v.getTag();
                    if (tag instanceof BeanCollection) {
                        ContactCollection.getInstance().removeContact((BeanCollection) tag);
                        // Passing false keeps the strip's scroll position on removal, whereas
                        // additions scroll to the end. The whole list is then refreshed because
                        // the removed contact's row position is not known here.
                        reDrawSelected(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtil.dip2px(getActivity(), 35), DisplayUtil.dip2px(getActivity(), 35));
            params.setMargins(DisplayUtil.dip2px(getActivity(), 8), 0, 0, 0);
            ll_selected.addView(tx, params);
        }

        // Runs after the strip is rebuilt so the invite button reflects the current collection.
        ThemeUtil.controlInvitation(btn_invitation);
        if (isNeedScrollToLast) {
            ThemeUtil.scrollToBottom(scroll, ll_selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the search request (code 1) whose action extra is "search"
        // is forwarded. The same action is set as this activity's result and the activity is
        // finished, so the search pick reaches the host directly.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            if (data != null && data.hasExtra("action"))
                if (StringUtils.equals(data.getStringExtra("action"), "search")) {
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("action", "search");
                    getActivity().setResult(Activity.RESULT_OK, tempIntent);
                    getActivity().finish();
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Builds a horizontal bar of service menu buttons from a MenuBean and shows a dropdown popup of
 * sub-menu rows under each type 3 menu. update rebuilds the bar, giving each button an integer id
 * from idCounter that keys both menuBeanList (the bean) and menuViewList (the view), so onClick
 * can map a clicked view back to its bean. A click on a plain menu or on a sub-menu row passes the
 * bean to the registered OnServiceMenuItemClickListener and closes the popup. A click on a type 3
 * menu builds or toggles the popup, measuring its content to place it and its pointer corner
 * relative to the button. Sub-menu row views are kept and moved between popup containers.
 */
package cn.mirero.app.gw.view.office.service;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.AssertUtil;
import cn.mirero.app.gw.net.bean.office.service.MenuBean;
import cn.mirero.app.gw.net.bean.office.service.MenuBean.MenuItemBean;
import cn.mirero.app.gw.net.bean.office.service.MenuBean.MenuItemBean.SubMenuBean;
import cn.mirero.app.gw.net.bean.office.service.MenuBean.MenuTag;
import cn.mirero.app.gw.view.util.UiHelper;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Extends LinearLayout, whose default orientation is horizontal, so buttons and vertical dividers
 * sit side by side; it is also the click listener of every button and row it creates.
 */
public class ServiceMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Row kinds for sub-menu rows: head and tail get their own backgrounds in obtainSubMenuView,
     * and body rows keep the layout's own.
     */
    private static final int ITEM_TYPE_HEAD = 0;
    private static final int ITEM_TYPE_BODY = ITEM_TYPE_HEAD + 1;
    private static final int ITEM_TYPE_TAIL = ITEM_TYPE_BODY + 1;

    private OnServiceMenuItemClickListener listener = null;

    private MenuBean bean;

    /**
     * Beans keyed by view id; it holds both MenuItemBean and SubMenuBean objects, which onClick
     * tells apart with MenuTag.isMenu.
     */
    private SparseArray<MenuTag> menuBeanList = null;

    /**
     * Views keyed by the same ids, so a sub-menu row can be found again and reused in a later
     * popup.
     */
    private SparseArray<View> menuViewList = null;

    private UiHelper uiHelper;

    /**
     * A single popup shared by every type 3 menu; the tag on its content view holds the id of the
     * menu that last filled it.
     */
    private PopupWindow subMenuView;

    /**
     * Next free view id, shared by top-level buttons and sub-menu rows and never reset, so ids
     * from earlier updates are not handed out again.
     */
    private int idCounter = 0;

    private final int HORIZAONTAL_DIVIDER_MARGIN = 5;

    /**
     * Gap in dp above and below each vertical divider, converted by uiHelper.dpToPixel.
     */
    private final int VERTICAL_DIVIDER_MARGIN = 5;

    /**
     * Whether this view last showed the popup; onClick reads it together with isShowing() to
     * decide if a repeat click on the same menu closes or reopens the popup.
     */
    private boolean isDialogShowing = false;

    public ServiceMenuView(Context context) {
        super(context);
        initAttr();
    }

    public ServiceMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr();
    }

    /**
     * Setup shared by both constructors; the sparse arrays must exist before update is called.
     */
    private void initAttr() {
        setPadding(0, 0, 0, 0);
        menuViewList = new SparseArray<View>();
        menuBeanList = new SparseArray<MenuBean.MenuTag>();
        uiHelper = UiHelper.getInstance(getContext());
    }

    public void update(MenuBean bean) {
        AssertUtil.assertNotNull(bean);
        this.bean = bean;
        // The items and dividers of an earlier menu give way to the new ones.
        removeAllViews();
        addMenuViews();
        invalidate();
    }

    public OnServiceMenuItemClickListener getListener() {
        return listener;
    }

    public void setOnMenuItemClickListener(OnServiceMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * True only while the popup exists and is on screen; isDialogShowing is not consulted.
     */
    public boolean isPopwinShowing() {
        return (subMenuView != null && subMenuView.isShowing());
    }

    public void hiddenPopwin() {
        if (subMenuView != null && subMenuView.isShowing()) subMenuView.dismiss();
    }

    /**
     * Adds one weighted button per MenuItemBean, with a vertical divider between neighbours, so n
     * items give n-1 dividers; a null or empty list adds nothing. The first item is marked
     * position 0 and the last position 2, and the others keep whatever position the bean already
     * has; popup placement reads this value. With a single item, only position 0 is set.
     */
    private void addMenuViews() {

        if (bean.getData() != null && bean.getData().size() > 0) {
            ArrayList<MenuBean.MenuItemBean> menuList = bean.getData();
            if (menuList != null && menuList.size() != 0) {
                for (int i = 0; i < menuList.size(); i++) {
                    MenuItemBean menu = menuList.get(i);
                    // first menu is the head, last one the tail
                    if (i == 0) {
                        menu.setMenuPosition(0);
                    } else if (i == menuList.size() - 1) {
                        menu.setMenuPosition(2);
                    }
                    // Only type 3 items get the icon and the shorter label.
                    View menuView = obtainMenuView(menu.getName(), menu.getType() == 3);
                    // The id ties the view to its bean so that onClick can find the bean.
                    menuView.setId(idCounter);
                    menuBeanList.put(idCounter, menu);
                    menuViewList.put(idCounter, menuView);
                    idCounter++;
                    menuView.setOnClickListener(this);
                    this.addView(menuView);
                    if (i < menuList.size() - 1) {
                        View divider = obtainVerticalDivider();
                        this.addView(divider);
                    }
                }
            } else {
                this.setVisibility(View.GONE);
                invalidate();
            }
        }
    }

    /**
     * A thin vertical line as tall as the bar, inset by the divider margin at the top and bottom.
     */
    private View obtainVerticalDivider() {
        View divider = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.service_content_common_border),
                LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = uiHelper.dpToPixel(VERTICAL_DIVIDER_MARGIN);
        params.bottomMargin = uiHelper.dpToPixel(VERTICAL_DIVIDER_MARGIN);
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.service_v_divider_bg);
        return divider;
    }

    /**
     * Builds one sub-menu row of the given width with 5 dp margins on each side; body rows keep
     * the layout's own background.
     */
    private View obtainSubMenuView(String name, int width, int itemType) {
        TextView subItem = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.service_content_sub_menus_item, null);
        subItem.setText(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.leftMargin = uiHelper.dpToPixel(5);
        params.rightMargin = uiHelper.dpToPixel(5);
        subItem.setLayoutParams(params);
        if (itemType == ITEM_TYPE_HEAD) {
            subItem.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.service_content_image_list_item_ceil_bg));
        } else if (itemType == ITEM_TYPE_TAIL) {
            subItem.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.service_content_image_list_item_floor_bg));
        }
        return subItem;
    }

    /**
     * Inflates one bar button; weight 1 on every button gives each an equal share of the bar, with
     * 5 dp above and below.
     */
    private View obtainMenuView(String name, boolean isMenu) {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.service_content_menu_item, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        params.bottomMargin = uiHelper.dpToPixel(5);
        params.topMargin = uiHelper.dpToPixel(5);
        params.leftMargin = 0;
        params.rightMargin = 0;
        rootView.setLayoutParams(params);
        TextView tv = (TextView) rootView.findViewById(R.id.msg);
        tv.setText(name);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        // Menus with a sub-menu show the icon, cap the label at 4 ems and leave a 3 dp gap before
        // it; the gap is set on the label's existing params object.
        if (isMenu) {
            icon.setVisibility(View.VISIBLE);
            tv.setMaxEms(4);
            LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
            tvParams.leftMargin = uiHelper.dpToPixel(3);
        } else {
            icon.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);

        // The view id was used as the key when the view was created, so this lookup finds the
        // view's bean.
        MenuTag menuTag = menuBeanList.get(view.getId());

        if (menuTag.isMenu()) {
            MenuItemBean menu = (MenuItemBean) menuTag;


            // type 3 is a menu that opens a sub menu popup
            if (menu.getType() != 3) {
                // Menus that do not open a popup report straight to the listener and close any
                // open popup.
                if (listener != null) {
                    listener.onMenuClick(menu);
                }
                if (subMenuView != null && subMenuView.isShowing()) {
                    subMenuView.dismiss();
                }
                // The trace exit must run on this early return as well as at the end of the
                // method.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            boolean isSameMenuClick = false;

            if (subMenuView != null) {
                // The tag set when the popup was last filled names the menu that owns its current
                // content.
                int lastMenuId = (Integer) subMenuView.getContentView().getTag();
                if (lastMenuId == view.getId()) {
                    isSameMenuClick = true;
                    // A repeat click on the owning menu toggles the popup: it closes if shown or
                    // flagged, and otherwise shows the same content again without rebuilding it.
                    if (subMenuView.isShowing() || isDialogShowing) {
                        isDialogShowing = false;
                        subMenuView.dismiss();
                    } else if (!isDialogShowing) {
                        // Uses the same offsets as the rebuild path below; the corner is not moved
                        // again because the content has not changed.
                        int[] viewLens = new int[2];
                        mesureView(subMenuView.getContentView(), viewLens);
                        int marginBoundary = uiHelper.dpToPixel(4);
                        int hDisplacement = 0;
                        int vDisplacement = uiHelper.dpToPixel(9);
                        if (view.getWidth() > viewLens[0]) {
                            hDisplacement = (view.getWidth() - viewLens[0]) / 2;
                        } else if (menu.getMenuPosition() == 0) {
                            hDisplacement += marginBoundary;
                        } else if (menu.getMenuPosition() == 1) {
                            hDisplacement = (view.getWidth() - viewLens[0]) / 2;
                        } else if (menu.getMenuPosition() == 2) {
                            hDisplacement = view.getWidth() - viewLens[0] - marginBoundary;
                        }
                        subMenuView.showAsDropDown(view, hDisplacement, vDisplacement);
                        isDialogShowing = true;
                    }
                }
            }
            // A different menu, or the first popup of all, gets freshly built content.
            if (!isSameMenuClick) {
                ArrayList<SubMenuBean> subList = menu.getSubmenus();

                View rootView = LayoutInflater.from(getContext()).inflate(
                        R.layout.service_content_sub_menus_containner, null);

                LinearLayout btnContainner = (LinearLayout) rootView.findViewById(R.id.btn_container);

                inflateSubMenu(btnContainner, subList);

                // The empty BitmapDrawable background together with outside touch lets a touch
                // outside the popup dismiss it.
                if (subMenuView == null) {
                    subMenuView = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);

                    subMenuView.setBackgroundDrawable(new BitmapDrawable());
                    subMenuView.setOutsideTouchable(true);
                } else {
                    // The content is swapped on the existing window, so a visible popup is closed
                    // first.
                    if (subMenuView.isShowing()) {
                        subMenuView.dismiss();
                        isDialogShowing = false;
                    }
                    subMenuView.setContentView(rootView);
                }

                int[] viewLens = new int[2];
                mesureView(subMenuView.getContentView(), viewLens);

                int marginBoundary = uiHelper.dpToPixel(4);
                int hDisplacement = 0;
                int vDisplacement = uiHelper.dpToPixel(9);
                // Horizontal offset from the button's left edge. For a 200 px button, 120 px
                // content is centred: (200-120)/2 = 40. Wider content is placed by position. For
                // 300 px content with m = 4 dp, position 0 gives +m, position 1 gives (200-300)/2
                // = -50, and position 2 gives 200-300-m = -100-m, which ends the popup m left of
                // the button's right edge. Any other position leaves 0.
                if (view.getWidth() > viewLens[0]) {
                    hDisplacement = (view.getWidth() - viewLens[0]) / 2;
                } else if (menu.getMenuPosition() == 0) {
                    hDisplacement += marginBoundary;
                } else if (menu.getMenuPosition() == 1) {
                    hDisplacement = (view.getWidth() - viewLens[0]) / 2;
                } else if (menu.getMenuPosition() == 2) {
                    hDisplacement = view.getWidth() - viewLens[0] - marginBoundary;
                }

                // Must come after measuring, since it needs the content width.
                moveCornerPosition(menu, subMenuView.getContentView(), view, viewLens, marginBoundary);

                subMenuView.showAsDropDown(view, hDisplacement, vDisplacement);

                isDialogShowing = true;

                // remember which menu opened the popup
                subMenuView.getContentView().setTag(view.getId());
            }
        } else {
            // Any tag that is not a menu is a sub-menu row.
            SubMenuBean subMenu = (SubMenuBean) menuTag;
            if (listener != null) {
                listener.onSubMenuClick(subMenu);
            }
            if (subMenuView != null && subMenuView.isShowing()) {
                subMenuView.dismiss();
                isDialogShowing = false;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Places the popup's bottom corner image under the button's centre by setting its left margin
     * within the content. Worked example with 300 px content, a 200 px button, an 18 dp corner
     * taken as 36 px, and margin m. Position 0 gives (200-36)/2-m = 82-m, and since the popup
     * starts m to the right, the corner sits 82 px in. Position 2 gives 300-118+m = 182+m against
     * a popup start of -100-m, which is again 82 px. Content narrower than the button centres the
     * corner in the content.
     */
    private void moveCornerPosition(MenuItemBean menu, View contentView, View v, int[] viewLens,
            int margin) {
        int bottomCornerWidth = uiHelper.dpToPixel(18);
        int menuWidth = v.getWidth();
        int subMenusContainnerWidth = viewLens[0];
        int leftMargin = 0;
        switch (menu.getMenuPosition()) {
            case 0:
                if (subMenusContainnerWidth < menuWidth) {
                    leftMargin = (subMenusContainnerWidth - bottomCornerWidth) / 2;
                } else {
                    leftMargin = (menuWidth - bottomCornerWidth) / 2 - margin;
                }
                break;
            case 1:
                leftMargin = (subMenusContainnerWidth - bottomCornerWidth) / 2;
                break;
            case 2:
                if (subMenusContainnerWidth < menuWidth) {
                    leftMargin = (subMenusContainnerWidth - bottomCornerWidth) / 2;
                } else {
                    leftMargin = subMenusContainnerWidth - (menuWidth + bottomCornerWidth) / 2
                            + margin;
                }
                break;

            default:
                break;
        }
        ImageView subCorner = (ImageView) contentView.findViewById(R.id.bottom_corner);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subCorner
                .getLayoutParams();
        // The params object is changed in place; the new margin applies when the content is laid
        // out for showing.
        params.leftMargin = leftMargin;
    }


    /**
     * Measures a view at its natural size with UNSPECIFIED specs and writes the width to lens[0]
     * and the height to lens[1]. The view's layout params are first replaced with WRAP_CONTENT
     * ones.
     */
    private void mesureView(View v, int[] lens) {
        int w = android.view.View.MeasureSpec.makeMeasureSpec(0,
                android.view.View.MeasureSpec.UNSPECIFIED);
        int h = android.view.View.MeasureSpec.makeMeasureSpec(0,
                android.view.View.MeasureSpec.UNSPECIFIED);
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        v.measure(w, h);
        int height = v.getMeasuredHeight();
        int width = v.getMeasuredWidth();
        lens[0] = width;
        lens[1] = height;
    }

    /**
     * Fills the container with one row per sub-menu, each as wide as the widest name, with a
     * horizontal divider between rows. A single row gets the head background only.
     */
    private void inflateSubMenu(LinearLayout btnContainner, ArrayList<SubMenuBean> subMenuList) {

        int maxWidth = mesureMaxWidth(subMenuList);

        for (int i = 0; i < subMenuList.size(); i++) {
            int itemType = ITEM_TYPE_BODY;
            if (i == 0) {
                itemType = ITEM_TYPE_HEAD;
            } else if (i == subMenuList.size() - 1) {
                itemType = ITEM_TYPE_TAIL;
            }

            SubMenuBean item = subMenuList.get(i);
            // SparseArray.indexOfValue matches by reference, so only the same SubMenuBean object
            // from an earlier popup is found again.
            int id = menuBeanList.indexOfValue(item);

            View subItemView = null;
            if (id >= 0) {
                // reuse the existing view, detaching it from its previous container
                subItemView = menuViewList.get(id);
                if (subItemView != null) {
                    // The tag holds the container the view was last added to; removing the view
                    // from there first is required, because adding a view that still has a parent
                    // throws.
                    LinearLayout lastContainner = (LinearLayout) subItemView.getTag();

                    if (lastContainner != null) {
                        lastContainner.removeView(subItemView);
                    }
                } else {
                    subItemView = createSubItemMenu(item, maxWidth, id, itemType);
                }
            } else {
                // Beans not found take the next free id.
                id = idCounter;
                subItemView = createSubItemMenu(item, maxWidth, id, itemType);
                idCounter++;
            }

            // Recorded so a later popup can detach this row from this container.
            subItemView.setTag(btnContainner);
            btnContainner.addView(subItemView);

            if (i < subMenuList.size() - 1) {
                View divider = obtainHorizontalDivider();
                btnContainner.addView(divider);
            }
        }
    }

    /**
     * Picks the name with the most characters, skipping null names, and measures it in the
     * sub-menu row layout to get one shared row width.
     */
    private int mesureMaxWidth(ArrayList<SubMenuBean> subMenuList) {
        String maxLenText = "";
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int[] lens = new int[2];

        for (SubMenuBean bean : subMenuList) {

            if (bean.getName() != null && bean.getName().length() > maxLenText.length()) {
                maxLenText = bean.getName();
            }
        }

        TextView v = (TextView) inflater.inflate(R.layout.service_content_sub_menus_item, null);
        v.setText(maxLenText);
        mesureView(v, lens);
        return lens[0];
    }

    /**
     * A thin full-width line between sub-menu rows, inset 5 dp on each side.
     */
    private View obtainHorizontalDivider() {
        View divider = new View(getContext());
        int height = getResources()
                .getDimensionPixelSize(R.dimen.service_content_common_border);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        params.leftMargin = uiHelper.dpToPixel(5);
        params.rightMargin = uiHelper.dpToPixel(5);
        params.gravity = Gravity.CENTER;
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.service_h_divider_bg);
        return divider;
    }

    /**
     * Builds a row and registers it under the id in both arrays, with this view as its click
     * listener.
     */
    private View createSubItemMenu(SubMenuBean subItem, int width, int id, int itemType) {
        View subItemView;
        subItemView = obtainSubMenuView(subItem.getName(), width, itemType);
        subItemView.setId(id);
        menuBeanList.put(id, subItem);
        menuViewList.put(id, subItemView);
        subItemView.setOnClickListener(this);
        return subItemView;
    }

    /**
     * Callbacks for plain top-level menus and for sub-menu rows; type 3 menus open the popup
     * instead and never reach onMenuClick.
     */
    public interface OnServiceMenuItemClickListener {

        public void onMenuClick(MenuItemBean menu);

        public void onSubMenuClick(SubMenuBean subMenu);
    }

    /**
     * A list adapter over sub-menus that inflates a fresh row for each position without using
     * convertView; its stored listener is not called in this class.
     */
    public class SubMenuListAdapter extends BaseAdapter {
        private Context ctx;
        private ArrayList<SubMenuBean> subMenuList;
        private OnServiceMenuItemClickListener listener;

        public SubMenuListAdapter(Context ctx, ArrayList<SubMenuBean> subMenuList,
                OnServiceMenuItemClickListener listener) {
            this.ctx = ctx;
            this.subMenuList = subMenuList;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return subMenuList == null ? 0 : subMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return subMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(ctx, R.layout.service_content_sub_menus_item, null);
            TextView tv = (TextView) view;
            tv.setText(subMenuList.get(position).getName());
            return view;
        }

        class Holder {
        }
    }
}

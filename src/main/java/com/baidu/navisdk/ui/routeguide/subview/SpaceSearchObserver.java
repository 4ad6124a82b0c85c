/*
 * Receives results of the asynchronous POI search around a point and updates the
 * surrounding-search panel. Only notifications whose observerName is 3 are handled: event 258
 * brings a successful SearchArg whose POI list the panel shows, and event 259 a failure. On
 * failure in net mode 0 with a network available, the same search is retried. Otherwise a toast is
 * shown, and guidance returns to normal mode on every path except a retry that starts.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcher;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcherObserver;
import com.baidu.navisdk.ui.routeguide.control.RGViewController;
import com.baidu.navisdk.ui.util.TipTool;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.NetworkUtils;
import com.baidu.navisdk.util.jar.JarUtils;

/**
 * POI 空间检索观察者。
 */
class SpaceSearchObserver implements BNPoiSearcherObserver {
    final SpaceSearchPanel owner;

    SpaceSearchObserver(SpaceSearchPanel owner) {
        this.owner = owner;
    }

    @Override
    public void update(BNSubject bnsubject, int observerName, int event, Object arg) {
        // Every call is logged at error level, including notifications that the filter below
        // drops.
        LogUtil.e("RouteGuide", "event:" + event);

        if (3 != observerName) {
            return;
        }

        switch (event) {
            case 258: {
                // The cast expects arg to be a SearchArg for this event; any other type would
                // throw ClassCastException.
                BNPoiSearcherObserver.SearchArg searchArg = (BNPoiSearcherObserver.SearchArg) arg;
                LogUtil.e("RouteGuide",
                        "searchSpace. asynSpaceSearchByCatalog success, netmode = " + searchArg.mNetMode);

                // 提示文字只被拼出，之后未被使用
                String tip = "";
                if (searchArg.mPoiList.size() > 0) {
                    tip = JarUtils.getResources().getString(
                            R.string.nsdk_string_rg_space_search_result_tip_head)
                            + searchArg.mPoiList.size()
                            + JarUtils.getResources().getString(
                            R.string.nsdk_string_rg_space_search_result_tip_tail);
                } else {
                    tip = JarUtils.getResources().getString(
                            R.string.nsdk_string_rg_space_search_no_result);
                }

                owner.showSearchResult(searchArg.mPoiList);

                RGViewController.getInstance().backToRGNormalMode();

                owner.setRefreshIcon(R.drawable.nsdk_drawable_rg_space_search_refresh_normal);
                // These panel fields change only on success; searchCount goes up by one for each
                // successful notification, even when the POI list is empty.
                owner.searchDone = true;
                owner.refreshView.setClickable(true);
                owner.searchCount++;
                break;
            }

            case 259: {
                BNPoiSearcherObserver.SearchArg searchArg = (BNPoiSearcherObserver.SearchArg) arg;
                LogUtil.e("RouteGuide",
                        "searchSpace. asynSpaceSearchByCatalog failed, netmode = " + searchArg.mNetMode);
                // 搜索失败，先判断网络，如没网提示用户
                if (searchArg.mNetMode == 0) {
                    if (!NetworkUtils.isNetworkAvailable(owner.context)) {
                        TipTool.onCreateToastDialog(
                                owner.context,
                                JarUtils.getResources()
                                        .getString(
                                                R.string.nsdk_string_rg_space_search_network_error)
                        );
                        RGViewController.getInstance().backToRGNormalMode();
                        return;
                    }
                    LogUtil.e("RouteGuide",
                            "searchSpace. asynSpaceSearchByCatalog try ONLINE");
                    // The retry uses the owner's center and catalog with arguments 20 and 1; if
                    // the call returns false guidance goes back to normal mode, and if it starts,
                    // the mode stays as it is until the next notification.
                    boolean ret = BNPoiSearcher
                            .getInstance().asynSpaceSearchByCatalog(owner.center,
                                    owner.catalog, 20, 1);
                    if (!ret){
                        RGViewController.getInstance().backToRGNormalMode();
                    }
                } else {
                    LogUtil.e("RouteGuide",
                            "searchSpace. asynSpaceSearchByCatalog failed when " +
                                    "ONLINE");
                    TipTool.onCreateToastDialog(
                            owner.context,
                            JarUtils.getResources()
                                    .getString(
                                            R.string.nsdk_string_rg_space_search_failed));
                    RGViewController.getInstance().backToRGNormalMode();
                }
                break;
            }
            default:
                break;
        }
    }
}

/*
 * Placeholder fragment on BaseNoBottomFragment: it returns layout id 0 and leaves view lookup,
 * initialization and title setup empty, so it adds no views or behavior of its own.
 */
package cn.mirero.app.gw.view.office.contacts.adapter;

import android.view.View;

import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;

//暂时先做这个样子，如果需要再添加具体功能和布局XML
public class ContactsDetail extends BaseNoBottomFragment {

    @Override
    protected int layoutId() {
        return 0;
    }

    @Override
    protected void findViews(View rootView) {
    }

    @Override
    protected void initialized() {
    }

    @Override
    protected void setTitleFragment(HeadFragment headFragment,
                                    android.view.View.OnClickListener backListener) {
    }
}

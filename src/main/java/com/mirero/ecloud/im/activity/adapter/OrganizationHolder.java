/*
 * Holds the five child views of a department row (container, icon, name, info text and contact
 * button), found by id once from the given view so callers reuse them without more lookups.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public final class OrganizationHolder {
    
    public final RelativeLayout deptDiv;
    
    public final ImageView icon;
    
    public final TextView title;
    
    public final TextView deptInfo;
    
    public final ImageView contectButton;
    
    public OrganizationHolder(View view) {
        super();
        this.deptDiv = (RelativeLayout)view.findViewById(R.id.dept_div);
        this.icon = (ImageView)view.findViewById(R.id.iv_dept_icon);
        this.title = (TextView)view.findViewById(R.id.tv_dept_name);
        this.contectButton = (ImageView)view.findViewById(R.id.iv_contect_button);
        this.deptInfo = (TextView)view.findViewById(R.id.dept_info);
    }


}

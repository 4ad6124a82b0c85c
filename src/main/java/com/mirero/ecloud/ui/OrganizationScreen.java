/*
 * Organization view contract: status updates, query results as DeptElement lists, and removal of a
 * common group, frequent contact or frequent department.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.Map;

public interface OrganizationScreen extends Screen {

	void notifyUserStatus(Map account);

	void onQueryResult(ArrayList<DeptElement> list);

	void removeCommonGroup(DeptElement group);

	void removeFreqContact(DeptElement group);

	void removeFreqDept(DeptElement group);

}

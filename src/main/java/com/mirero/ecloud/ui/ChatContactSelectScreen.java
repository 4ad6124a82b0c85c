/*
 * Contract for a contact selection view with two lists, query results and search results, each
 * with its own single-item selection setter.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

public interface ChatContactSelectScreen extends Screen {

	void setContactSelected(DeptElement element, boolean isSet);

	void onQueryResult(ArrayList<DeptElement> list);
	
	void onSearchResult(ArrayList<DeptElement> list);

	void setSearchContactSelected(DeptElement element, boolean isSet);

	/**
	 * Overload that applies isSet to a whole list; the check-all state, submitResult with a string
	 * of items and startChat complete the contract.
	 */
	void setContactSelected(ArrayList<DeptElement> elements, boolean isSet);

	void setCheckAllButton(boolean visibile, boolean isChecked);

	void submitResult(String items);
	void startChat(int creator, String chatid, String subject);
}

/*
 * Reorders contact lists in place by presence. For entries of element type 1, the sorting methods
 * look up login and online status from the application instance, record the login type on the
 * element, and move the grouped entries to the front. Entries of other types keep their order
 * after them. A third method moves robot users, as listed by the application, to the top.
 */
package com.mirero.ecloud.utils;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.model.RobotUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ContactSortUtils {

	/**
	 * The final order is online, then leave (online type 2), then offline (login type 0), and each
	 * group keeps its original relative order. Because addAll(0, ...) prepends, the groups are
	 * inserted in reverse of their final order.
	 */
	public static void sortContact(ArrayList<DeptElement> elementList) {
		ArrayList<DeptElement> onLineList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> offLineList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> leaveList = new ArrayList<DeptElement>();
		Collator myCollator = Collator.getInstance();
		for (DeptElement element : elementList) {
			if(element.getElementType()== 1){
				int logintype=ECloudApp.getAppInstance().getUserLogintype(element.getId());
				element.setStatus(logintype);
				int statustype=ECloudApp.getAppInstance().getUserOnLineType(element.getId());
			    if(logintype==0){
				    offLineList.add(element);
			    }else if(statustype == 2){
				    leaveList.add(element);
			    }else{
				    onLineList.add(element);
			    }
			
			}
		}

		elementList.removeAll(onLineList);
		elementList.removeAll(offLineList);
		elementList.removeAll(leaveList);
		
		elementList.addAll(0, offLineList);
		elementList.addAll(0, leaveList);
		elementList.addAll(0, onLineList);
		
		
		
		onLineList.clear();
		offLineList.clear();
		leaveList.clear();
	}
	
	/**
	 * Uses the same partition with only two groups, online before offline. Each group is sorted by
	 * title with the default-locale Collator, so titles compare by locale rules rather than by
	 * char code.
	 */
	public static void sortContactForSearch(ArrayList<DeptElement> elementList) {
		ArrayList<DeptElement> onLineList = new ArrayList<DeptElement>();
		ArrayList<DeptElement> offLineList = new ArrayList<DeptElement>();
		Collator myCollator = Collator.getInstance();
		for (DeptElement element : elementList) {
			if(element.getElementType()== 1){
				int logintype=ECloudApp.getAppInstance().getUserLogintype(element.getId());
				element.setStatus(logintype);
				int statustype=ECloudApp.getAppInstance().getUserOnLineType(element.getId());
			    if(logintype==0){
				    offLineList.add(element);
			    }else{
				    onLineList.add(element);
			    }
			
			}
		}
		
		Collections.sort(onLineList, new Comparator<DeptElement>() {
			@Override
			public int compare(DeptElement arg0, DeptElement arg1) {
				return myCollator.compare(arg0.getTitle(), arg1.getTitle());
			}
		});

		Collections.sort(offLineList, new Comparator<DeptElement>() {
			@Override
			public int compare(DeptElement arg0, DeptElement arg1) {
				return myCollator.compare(arg0.getTitle(), arg1.getTitle());
			}
		});

		elementList.removeAll(onLineList);
		elementList.removeAll(offLineList);
		
		elementList.addAll(0, offLineList);
		elementList.addAll(0, onLineList);
		
		
		
		onLineList.clear();
		offLineList.clear();
	}
	
	/**
	 * Walks the robot list from its end and moves each matching type-1 element to index 0, so the
	 * front ends up in robot-list order. For example, robots [A, B] move B first and then A,
	 * leaving A, B.
	 */
	public static void popRobotContact(ArrayList<DeptElement> elementList){
	    int robotSum =ECloudApp.getAppInstance().robotList.size();
        for (int l=robotSum-1;l>=0;l--)
        {
        	RobotUser robot = ECloudApp.getAppInstance().robotList.get(l);

            for (DeptElement element : elementList)
            {
                if (element.getElementType() == 1 && element.getId() == robot.getUserId())
                {
                	DeptElement elementRobot=element;
                    // The break right after this removal stops the for-each before its iterator
                    // advances on the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    elementList.remove(element);
                    elementList.add(0, elementRobot);
                    break;                    
                }
            }
        }	
	}
}

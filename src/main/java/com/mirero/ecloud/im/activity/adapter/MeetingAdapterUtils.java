package com.mirero.ecloud.im.activity.adapter;

import com.mirero.ecloud.model.MeetingModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MeetingAdapterUtils {
	private static  LinkedHashMap<String, Integer> line = new LinkedHashMap<String, Integer>();
	private static  List<String> titleHead = new ArrayList<String>();
	private static  LinkedHashMap<String, List<Integer>> line2 = new LinkedHashMap<String, List<Integer>>();
	
	/**
	 * Maps each header title to the indices of its meeting rows, handing out indices in order.
	 * Meetings must follow their header contiguously. For [header A, m, m, header B, m], the
	 * result is A=[1,2], B=[4].
	 */
	public static LinkedHashMap<String, List<Integer>> getReadLinsList(
			List<MeetingModel> data) {
		titleHead = new ArrayList<String>();
		line2 = new LinkedHashMap<String, List<Integer>>();
		line = new LinkedHashMap<String, Integer>();
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			if (i != data.size()) 
				if (data.get(i).getMeetingTitleHead() != null && data.get(i).getMeetingTime() != null) {
					list.add(i);
				}
		}
		
		for (int j = 0; j < data.size(); j++) {
			if ((data.get(j).getMeetingTitleHead() != null && data.get(j).getMeetingTime() == null)) {
				titleHead.add(data.get(j).getMeetingTitleHead());
			}
		}
		
		for (int p = 0; p < titleHead.size(); p++) {
			int num = 0;
			for (MeetingModel bean : data) {
				if (bean.getMeetingTitleHead().equals(titleHead.get(p))) {
					num++;
				}
				// The count includes the header row itself, hence minus one.
				line.put(titleHead.get(p), num-1);
			}
		}
		
		for (String string : line.keySet()) {
			List<Integer> num = new ArrayList<Integer>();
			int number = line.get(string);
			for (int q = 0; q < number; q++) {
				num.add(list.get(0));
				list.remove(0);
			}
			line2.put(string, num);
		}
		return line2;
	}
	
}

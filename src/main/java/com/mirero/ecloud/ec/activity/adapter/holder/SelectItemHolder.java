/*
 * Row value for the single-choice list: the name is fixed at construction, and only the selected
 * flag can change afterwards.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

/**
 * 单选列表的一行：显示的名称和是否选中。
 */
public class SelectItemHolder {
	private String name;
	private boolean selected;

	public SelectItemHolder(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

/*
 * Carries a region choice as plain fields behind getters and setters; because it is Serializable,
 * its set of city ids is serialized along with it.
 */
package com.mirero.ecloud.model;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 地区选择结果: the chosen country, state and cities and the text shown for them.
 */
public class RegionResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int selectCountry;
	private int selectState;
	/**
	 * selectCity starts null, not empty, and setSelectCity stores the given set itself, so readers
	 * must check for null and later changes to that set show here.
	 */
	private HashSet<Integer> selectCity;
	private String result;

	public int getSelectCountry() {
		return selectCountry;
	}

	public void setSelectCountry(int selectCountry) {
		this.selectCountry = selectCountry;
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public HashSet<Integer> getSelectCity() {
		return selectCity;
	}

	public void setSelectCity(HashSet<Integer> selectCity) {
		this.selectCity = selectCity;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

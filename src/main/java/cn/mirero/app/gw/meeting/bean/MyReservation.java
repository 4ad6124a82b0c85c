/*
 * Wraps a user's reservations and splits them into those that can be checked in and those that can
 * be checked out, using each Reservation's stored flags.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyReservation implements Serializable {

	public List<Reservation> mListMyReserve;
	public List<Reservation> mListCheckIn;
	public List<Reservation> mListCheckOut;
	
	public MyReservation(List<Reservation> mList) {
		setListMyReserve(mList);
	}
	
	/**
	 * Returns the first reservation whose roomCode equals code, or null if none does; a
	 * reservation with a null roomCode throws NullPointerException.
	 */
	public Reservation getItemByCode(String code){
		for(Reservation item :mListMyReserve){
			if(item.getRoomCode().equals(code)) return item;
		}
		return null;
	}
	
	/**
	 * Keeps the given list by reference and rebuilds both derived lists from it, so the list must
	 * not be null. A reservation with both flags set lands in both lists.
	 */
	public void setListMyReserve(List<Reservation> mListMyReserve) {
		this.mListMyReserve = mListMyReserve;
		mListCheckIn = new ArrayList<Reservation>();
		mListCheckOut = new ArrayList<Reservation>();
		for(Reservation item :mListMyReserve){
			if(item.isCanCheckIn()){
				mListCheckIn.add(item);
			}
			if(item.isCanCheckOut()){
				mListCheckOut.add(item);
			}
		}
	}
	
	public List<Reservation> getListMyReserve() {
		return mListMyReserve;
	}
	
	public int getCheckInSize(){		
		return mListCheckIn!=null?mListCheckIn.size():0;
	}
	
	public int getCheckOutSize(){		
		return mListCheckOut!=null?mListCheckOut.size():0;
	}

	public List<Reservation> getListCheckIn() {
		return mListCheckIn;
	}

	public void setListCheckIn(List<Reservation> mListCheckIn) {
		this.mListCheckIn = mListCheckIn;
	}

	public List<Reservation> getListCheckOut() {
		return mListCheckOut;
	}

	public void setListCheckOut(List<Reservation> mListCheckOut) {
		this.mListCheckOut = mListCheckOut;
	}

	@Override
	public String toString() {
		return "MyReservation [mListMyReserve=" + mListMyReserve
				+ ", mListCheckIn=" + mListCheckIn + ", mListCheckOut="
				+ mListCheckOut + "]";
	}
	
}

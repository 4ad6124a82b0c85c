/*
 * Binds a list of reservations to rows of a swipeable list and lets the user cancel a reservation
 * from buttons inside a row. getView fills each row from the list it shares with the caller.
 * onClick uses the row index stored on the button to build an AsyncToCancel, whose constructor
 * runs the activity's timeout check and shows the progress dialog before the request runs off the
 * main thread. When the server reports success, onPostExecute removes that reservation from the
 * shared list, refreshes the rows and closes any swiped-open row. The context passed in must be a
 * MyReservationActivity, because the constructor casts it to one.
 */
package cn.mirero.app.gw.meeting.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.activity.MyReservationActivity;
import cn.mirero.app.gw.meeting.bean.Reservation;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;
import cn.mirero.app.gw.meeting.business.Conference;
import cn.mirero.app.gw.meeting.util.DateUtil;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.meeting.view.swipelistview.BaseSwipeListViewListener;
import cn.mirero.app.gw.meeting.view.swipelistview.SwipeListView;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预订Adapter
 *
 */
public class MyReservationAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Context context;
	/**
	 * The constructor replaces this with the caller's own list, so a removal after a successful
	 * cancel also changes the list the caller holds.
	 */
	private List<Reservation> mListReservation = new ArrayList<Reservation>();
	private MyReservationActivity mActivity;
	private AsyncToCancel mAsyncToCancel;
	private ProgressiveDialog mProgressDialog;
	private SwipeListView vListView;

	public MyReservationAdapter(Context context,List<Reservation> data,SwipeListView listView) {
		this.context = context;
		mListReservation = data;
		vListView = listView;
		// Throws ClassCastException for any other kind of Context; the activity is kept for the
		// timeout check made before each cancel request.
		mActivity = (MyReservationActivity)context;
		mProgressDialog = new ProgressiveDialog(context);
		vListView.setSwipeListViewListener(new BaseSwipeListViewListener(){

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
				
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				
				// Remembers the row being swiped open. The cancel buttons act on their own row
				// (tagged in getView).
				mOpenedPosition = position;
				// Asks the list to close its opened items as soon as a new swipe starts.
				vListView.closeOpenedItems();
			}

			@Override
			public void onStartClose(int position, boolean right) {	
			}

			@Override
			public void onClickFrontView(int position) {
			}

			@Override
			public void onClickBackView(int position) {
			}
			
			
		});
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so the binding guard in getView skips
		// the row.
		return (mListReservation == null || mListReservation.size() == 0) ? 0
				: mListReservation.size();
	}

	@Override
	public Reservation getItem(int position) {
		return (mListReservation != null) ? mListReservation.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows whose reservation can already be checked out are reported as disabled, so the list
		// does not treat them as clickable items; their cancel buttons keep their own listeners.
		return !mListReservation.get(position).isCanCheckOut();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Inflates a row only when no recycled view is passed in; the ViewHolder stored as the
		// view's tag spares the findViewById lookups when the row is reused.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.meeting_office_conference_mreservation_listitem,	parent, false);
			holder = new ViewHolder();
			holder.conference_subject = (TextView) convertView.findViewById(R.id.conference_subject);
			holder.building_info = (TextView) convertView.findViewById(R.id.building_info);
			holder.date_info = (TextView) convertView.findViewById(R.id.date_info);
			holder.time_info = (TextView) convertView.findViewById(R.id.time_info);
			holder.vChecked = (ImageView)convertView.findViewById(R.id.checked_info);
			holder.vCancel_1 = (ImageView)convertView.findViewById(R.id.conference_cancel_button_1);
			holder.vCancel_2 = (ImageView)convertView.findViewById(R.id.conference_cancel_button_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getCount() > 0) {
			Reservation tReservation = getItem(position);
			holder.conference_subject.setText(tReservation.getSubject());
			// Building and room number are joined by a single space, e.g. building B2 and room 305
			// show as "B2 305".
			holder.building_info.setText(tReservation.getBuildingNum()+" "+tReservation.getRoomNum());
			holder.date_info.setText(DateUtil.getFormatDate(tReservation.getFreeStartTime()));
			// The slot shows as start-end in DateUtil's time format, while the date line above
			// uses only the start time.
			holder.time_info.setText(DateUtil.getFormatTime(tReservation.getFreeStartTime())+"-"+DateUtil.getFormatTime(tReservation.getFreeEndTime()));
			// Visibility is set on both branches because a recycled row would otherwise keep the
			// checked mark of the item it showed before.
			if(tReservation.isCanCheckOut()){
				holder.vChecked.setVisibility(View.VISIBLE);
			}else{
				holder.vChecked.setVisibility(View.GONE);
			}
			// Every row shares this adapter as its click listener; each button carries its row.
			holder.vCancel_1.setTag(position);
			holder.vCancel_2.setTag(position);
			holder.vCancel_1.setOnClickListener(this);
			holder.vCancel_2.setOnClickListener(this);
		}
		return convertView;
	}
	private int mOpenedPosition;
	@Override
	public void onClick(View v) {
		
		if(NetworkUtil.isNetworkAvaliable(context)){
			// The tag is the Integer set in getView, and it overwrites the index remembered by the
			// swipe callback.
			mOpenedPosition = (Integer) v.getTag();
			mAsyncToCancel = new AsyncToCancel();
			mAsyncToCancel.tCancelReservation = mListReservation.get(mOpenedPosition);
			// The booking id and row index are sent as strings and parsed back in doInBackground.
			mAsyncToCancel.execute(new String[]{""+mListReservation.get(mOpenedPosition).getBookingId(),""+mOpenedPosition});
		}else{
			ToastUtils.toastShow(context, R.string.network_error);
		}
	}

	private class ViewHolder {
		TextView conference_subject;	//会议主题
		TextView building_info;	//楼宇信息
		TextView date_info;		//日期信息
		TextView time_info;		//时间信息
		ImageView vChecked;		//已选择check框
		ImageView vCancel_1;	//取消预订1
		ImageView vCancel_2;	//取消预订2
	}
	
	protected void showProgressDialog() {
		mProgressDialog.dismiss();
		if(mProgressDialog != null  && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	class AsyncToCancel extends AsyncTask<String, Integer, String> {
		
		int tCancelPosition;
		Reservation tCancelReservation;
		SimpleResponse simpleResponse = null;
		
		/**
		 * Runs on the thread that builds the task in onClick, so the timeout check and the
		 * progress dialog both happen before execute starts the request.
		 */
		public AsyncToCancel(){
			if(mActivity != null){
				mActivity.checkIsTimeOut();
			}
			
			simpleResponse = null;
			showProgressDialog();
		}

		@Override
		protected String doInBackground(String... param) {	
			// The row index is captured when the task starts. On success the reservation itself is
			// removed, so a list change while the request ran does not shift it.
			tCancelPosition = Integer.parseInt(param[1]);
			// A null response from this call is treated as a failure in onPostExecute.
			simpleResponse = Conference.cancleBooking(Long.parseLong(param[0]));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			//弹出 取消预订结果 的提示
			if(simpleResponse != null){
				
				if(simpleResponse.getSuccess()){
					
					Toast.makeText(context, context.getString(R.string.office_conference_cancel_success), Toast.LENGTH_SHORT).show();
					// Removes the first element equal to the stored reservation; if none matches,
					// the list is unchanged and the refresh redraws the same rows.
					mListReservation.remove(tCancelReservation);
					MyReservationAdapter.this.notifyDataSetChanged();
					vListView.closeOpenedItems();
				}else{
					ToastUtils.toastShow(context, context.getString(R.string.office_conference_cancel_fail));
				}
			}else{
				ToastUtils.toastShow(context, context.getString(R.string.office_conference_cancel_fail));
			}
		}
	}
	
	public void cancelAsyncTask(){
		// Only a task in the RUNNING state is cancelled, with interruption allowed; a cancelled
		// task runs onCancelled instead of onPostExecute, so the list stays as it was.
		if(mAsyncToCancel != null && mAsyncToCancel.getStatus() == AsyncTask.Status.RUNNING){
			mAsyncToCancel.cancel(true);
		}
	}
}

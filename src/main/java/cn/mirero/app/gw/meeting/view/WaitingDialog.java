/*
 * A modal waiting dialog with one cancel control. Both tapping that control and cancelling the
 * dialog, such as with the back key, notify an OnCancelButtonClickListener. The tap also dismisses
 * the dialog.
 */
package cn.mirero.app.gw.meeting.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class WaitingDialog extends Dialog {
	
	private Context context;
	private View vCancel;
	private OnCancelButtonClickListener onCancelButtonClickListener;
	
	public WaitingDialog(Context context,OnCancelButtonClickListener OnCancelClickListener) {
		super(context, R.style.meeting_oa_waiting_dialog);
		this.context = context;
		this.onCancelButtonClickListener = OnCancelClickListener;
		init();
	}
	
	public void setOnCancelButtonClickListener(OnCancelButtonClickListener onCancelClickListener){
		onCancelButtonClickListener = onCancelClickListener;
		if(onCancelButtonClickListener != null){
			// Registered only for a non-null listener; the callback reads the field each time, so
			// the latest listener set is the one notified.
			this.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(onCancelButtonClickListener != null){
						onCancelButtonClickListener.onCancelButtonClick();
					}
				}
			});
		}
	}
	
	private void init(){
		View dialogLayoutView = View.inflate(context, R.layout.meeting_office_waiting_dialog, null);
		vCancel = dialogLayoutView.findViewById(R.id.oa_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Notifies the listener before dismiss(). A plain dismiss does not fire the
				// OnCancelListener, so a tap notifies only once.
				if(onCancelButtonClickListener != null){
					onCancelButtonClickListener.onCancelButtonClick();
				}
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if(onCancelButtonClickListener != null){
			this.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(onCancelButtonClickListener != null){
						onCancelButtonClickListener.onCancelButtonClick();
					}
				}
			});
		}
		setContentView(dialogLayoutView);
	}

	public interface OnCancelButtonClickListener{
		void onCancelButtonClick();
	}
	
}

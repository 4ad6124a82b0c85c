/*
 * Shows four notification toggles and keeps each one in step with a boolean in the shared settings
 * preferences, and with the IM manager's profile or the status bar. findViews attaches this
 * fragment as the listener on every toggle. initialized then loads the stored states, and each
 * state is on when its key is missing. onCheckedChanged writes each change back and passes it on.
 * spOASetting is assigned only in initialized, so initialized has to run before any toggle change
 * reaches onCheckedChanged. The chat toggle acts as a master switch: turning it on or off sets
 * voice and shake to match and shows or hides the message panel.
 */
package cn.mirero.app.gw.view.office.settings;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MessageNoticeFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, KeyDownListener ,View.OnClickListener{

	private ToggleButton mChatNotice;
	private ToggleButton mVoiceNotice;
	private ToggleButton mShakeNotice;
	private ToggleButton mNotificationIconNotice;
	/**
	 * Panel whose visibility follows the chat toggle: visible while chat notices are on, gone
	 * while they are off.
	 */
	private LinearLayout mMessageView;
	/**
	 * Assigned in initialized and used by onCheckedChanged, so no toggle change may be handled
	 * before initialized has run.
	 */
	private SharedPreferences spOASetting;

	@Override
	protected int layoutId() {
		return R.layout.fragment_message_notice;
	}

	@Override
	protected void findViews(View rootView) {
		// Passes this fragment as the header's click listener; onClick handles the back icon id.
		setHeadView(rootView, R.string.setup_message_notice, this);
		mChatNotice = (ToggleButton) rootView
				.findViewById(R.id.tb_chat_notice);
		// Listeners are attached here, before initialized restores the saved state, so initialized
		// must detach any listener it wants to keep silent during the restore.
		mChatNotice.setOnCheckedChangeListener(this);
		mVoiceNotice = (ToggleButton) rootView
				.findViewById(R.id.tb_voice_notice);
		mVoiceNotice.setOnCheckedChangeListener(this);
		mShakeNotice = (ToggleButton) rootView
				.findViewById(R.id.tb_shake_notice);
		mShakeNotice.setOnCheckedChangeListener(this);
		mNotificationIconNotice = (ToggleButton) rootView
				.findViewById(R.id.tb_notification_icon_notice);
		mNotificationIconNotice.setOnCheckedChangeListener(this);
		mMessageView = (LinearLayout) rootView
				.findViewById(R.id.ll_message_layout);

	}

	@Override
	protected void initialized() {
		spOASetting = OaApplication
				.getInstance().spOASetting;
		// Detaching the chat listener keeps the restore out of the master-switch branch, which
		// would rewrite the voice and shake keys and call the IM manager. Example: a stored
		// MESSAGE_NOTICE of false unchecks the toggle and hides mMessageView without touching the
		// other two settings.
		mChatNotice.setOnCheckedChangeListener(null);
		if (spOASetting.getBoolean(Const.MESSAGE_NOTICE, true)) {
			mChatNotice.setChecked(true);
			mMessageView.setVisibility(View.VISIBLE);
		} else {
			mChatNotice.setChecked(false);
			mMessageView.setVisibility(View.GONE);
		}
		mChatNotice.setOnCheckedChangeListener(this);
		// The other toggles keep their listeners, so setChecked here runs onCheckedChanged only
		// when the state actually changes; that writes the same stored value back and sends it to
		// the IM manager.
		if (spOASetting.getBoolean(Const.VOICE_NOTICE, true)) {
			mVoiceNotice.setChecked(true);
		} else {
			mVoiceNotice.setChecked(false);
		}
		if (spOASetting.getBoolean(Const.SHAKE_NOTICE, true)) {
			mShakeNotice.setChecked(true);
		} else {
			mShakeNotice.setChecked(false);
		}
		if (spOASetting.getBoolean(Const.NOTIFICATION_ICON_NOTICE, true)) {
			mNotificationIconNotice.setChecked(true);
		} else {
			mNotificationIconNotice.setChecked(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch commits a preference and mirrors it elsewhere; commit writes synchronously,
		// so the value is stored before the next step runs.
		switch (buttonView.getId()) {
		case R.id.tb_chat_notice:
			// Master switch: all three keys and all three IM profile types follow the chat toggle.
			if (isChecked) {
				spOASetting.edit().putBoolean(Const.MESSAGE_NOTICE, true)
						.commit();
				spOASetting.edit().putBoolean(Const.VOICE_NOTICE, true)
				.commit();
				spOASetting.edit().putBoolean(Const.SHAKE_NOTICE, true)
				.commit();
				
				// Voice and shake still have their listeners, so when their state changes these
				// calls also run their own cases, which repeat the write and the setProfile call
				// for that type.
				mVoiceNotice.setChecked(true);
				mShakeNotice.setChecked(true);
				mMessageView.setVisibility(View.VISIBLE);
				// Each setProfile call pairs a one-element type array with a one-element value
				// array, index for index.
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_MESSAGE_TYPE },
						new int[] { Const.RTX_MESSAGE_USABLE });
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_SOUND_TYPE },
						new int[] { Const.RTX_MESSAGE_USABLE });
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_VIBRATE_TYPE },
						new int[] { Const.RTX_MESSAGE_USABLE });
			} else {
				spOASetting.edit().putBoolean(Const.MESSAGE_NOTICE, false)
						.commit();
				spOASetting.edit().putBoolean(Const.VOICE_NOTICE, false)
				.commit();
				spOASetting.edit().putBoolean(Const.SHAKE_NOTICE, false)
				.commit();
				mVoiceNotice.setChecked(false);
				mShakeNotice.setChecked(false);
				mMessageView.setVisibility(View.GONE);
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_MESSAGE_TYPE },
						new int[] { Const.RTX_MESSAGE_UNABLE });
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_SOUND_TYPE },
						new int[] { Const.RTX_MESSAGE_UNABLE });
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_VIBRATE_TYPE },
						new int[] { Const.RTX_MESSAGE_UNABLE });
			}
			break;
		case R.id.tb_voice_notice:
			// Voice changes only its own key and the sound profile; the chat key and the message
			// panel stay as they are.
			if (isChecked) {
				spOASetting.edit().putBoolean(Const.VOICE_NOTICE, true)
						.commit();
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_SOUND_TYPE },
						new int[] { Const.RTX_MESSAGE_USABLE });
				
			} else {
				spOASetting.edit().putBoolean(Const.VOICE_NOTICE, false)
						.commit();
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_SOUND_TYPE },
						new int[] { Const.RTX_MESSAGE_UNABLE });
				
			}
			break;
		case R.id.tb_shake_notice:
			// Here the IM manager is updated before the preference is committed, which is the
			// reverse of the order in the voice case.
			if (isChecked) {
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_VIBRATE_TYPE },
						new int[] { Const.RTX_MESSAGE_USABLE });
				spOASetting.edit().putBoolean(Const.SHAKE_NOTICE, true)
						.commit();
			} else {
				OaApplication.getInstance().getIMmanager()
				.setProfile(new int[] { Const.RTX_VIBRATE_TYPE },
						new int[] { Const.RTX_MESSAGE_UNABLE });
				spOASetting.edit().putBoolean(Const.SHAKE_NOTICE, false)
						.commit();
			}
			break;
		case R.id.tb_notification_icon_notice:
			// Only the local key changes, and OAGlobal refreshes the status bar visibility after
			// the commit in both branches.
			if (isChecked) {
				spOASetting
						.edit()
						.putBoolean(Const.NOTIFICATION_ICON_NOTICE, true)
						.commit();
				OAGlobal.getInstance().updateStatusBarVisibility();
			} else {
				spOASetting
						.edit()
						.putBoolean(Const.NOTIFICATION_ICON_NOTICE, false)
						.commit();
				OAGlobal.getInstance().updateStatusBarVisibility();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key hands off to the host's back handling and reports the key as consumed;
		// other keys return false. The cast requires the host activity to be a
		// SettingFragmentActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((SettingFragmentActivity) getActivity()).onBackPressed();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the click for the trace engine, and the exit runs after
		// the switch for every id.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.head_back_iv:
			((SettingFragmentActivity) getActivity()).onBackPressed();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}

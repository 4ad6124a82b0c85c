/*
 * Lets the user pick already-downloaded chat files and returns their paths to the caller as a
 * result. A background task loads every chat file for the logged-in user, keeps the downloaded
 * ones in `files_search`, and then attaches a list adapter to that same list. Typing in the search
 * box refills `files_search` in place from `files`, and tapping a row toggles the selection flag
 * on the shared model object. Each change ends in `setBottomBar`, which recounts the selected
 * visible files. The send button packs their paths into a `paths` string-list extra with
 * `RESULT_OK`, asking for confirmation first on a mobile connection.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSelectActivity extends BaseActivity {
	public static final String TAG = "FileSelectionActivity";
	private Button btnBack, btnSend;
	private TextView tvTitle, tvSize;
	private EditText editSearch;
	private ListView listFile;
	private ProgressBar progressBar;

	private FileAdapter adapter;
	/**
	 * Every chat file loaded for the user, downloaded or not. It is filled by `GetFilesTask` and
	 * is the source each search filters from.
	 */
	private List<ChatFileModel> files;
	/**
	 * The list on screen. The adapter holds this same object, so it must be cleared and refilled
	 * in place rather than replaced.
	 */
	private List<ChatFileModel> files_search;

	private ECloudApp app;
	private ChatDAO chatDAO;
	private int userId;

	/**
	 * Both totals are rebuilt from scratch by `setBottomBar`. On a non-mobile network,
	 * `fileAmount` decides whether send does anything.
	 */
	private int fileAmount;
	private long size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_file_selection);
		init();
		setListener();
		setBottomBar();
		// The bottom bar is drawn first with zero totals, because the list is still empty until
		// this task posts its result.
		new GetFilesTask().execute();
	}

	private void init() {
		app = (ECloudApp) getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		userId = app.getLoginInfo().getUserid();

		files_search = new ArrayList<ChatFileModel>();

		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_send);
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvSize = (TextView) findViewById(R.id.tv_size);
		editSearch = (EditText) findViewById(R.id.et_search);
		listFile = (ListView) findViewById(R.id.list_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		tvTitle.setText(R.string.file_selection);
	}

	private void setListener() {
		btnBack.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matching is a case-insensitive substring test. An empty keyword matches every
				// name, so clearing the search restores the full downloaded list.
				// Until loading finishes there is nothing to filter. The typed keyword is applied
				// once the list arrives.
				if (adapter == null) {
					return;
				}
				String keyword = s.toString().toLowerCase();
				// Selection flags live on the model objects, so a file selected earlier is still
				// selected when a later search brings it back.
				files_search.clear();
				for (int i = 0; i < files.size(); i++) {
					ChatFileModel contentModel = files.get(i);
					if (contentModel.getFileName().toLowerCase()
							.contains(keyword)) {
						if (contentModel.isDownload()) {
							files_search.add(contentModel);
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Totals cover only the visible list, so selected files hidden by the search are
				// left out of the count.
				setBottomBar();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Counts and sums the selected entries of the visible list. For example, two selected files of
	 * 1024 and 2048 bytes give `fileAmount` 2 and `size` 3072, shown as the send label followed by
	 * "(2)" and the selected-size label with the formatted 3072.
	 */
	private void setBottomBar() {
		size = 0;
		fileAmount = 0;
		for (int i = 0; i < files_search.size(); i++) {
			ChatFileModel file = files_search.get(i);
			if (file.isSelect()) {
				size += file.getFileSize();
				fileAmount += 1;
			}
		}
		btnSend.setText(new StringBuilder(
				getResources().getString(R.string.chat_lable_send))
				.append("(").append(fileAmount).append(")").toString());
		tvSize.setText(new StringBuilder(
				getResources().getString(R.string.already_selected))
				.append("：")
				.append(FileHelper.getFormatSize(size))
				.toString());
		// With nothing selected, the send button takes the gray pressed look. Otherwise it uses
		// the blue selector with white text.
		if(fileAmount == 0){
			btnSend.setBackgroundResource(R.drawable.talk_btn_pressed);
			btnSend.setTextColor(getResources().getColor(R.color.gray_dark));
		}else{
			btnSend.setBackgroundResource(R.drawable.blue_btn_selector);
			btnSend.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private class GetFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// This runs off the UI thread, and `adapter` stays null until `onPostExecute`, so
			// searches typed meanwhile are ignored by `onTextChanged`.
			files = chatDAO.loadChatFile(userId);
			for (ChatFileModel file : files) {
				// 去除未下载的文件
				if (file.isDownload()) {
					files_search.add(file);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			adapter = new FileAdapter(FileSelectActivity.this, files_search);
			listFile.setAdapter(adapter);
			// Setting the same text again fires `onTextChanged`, which now sees the adapter and
			// applies any keyword typed while loading.
			if (editSearch.length() > 0) {
				editSearch.setText(editSearch.getText());
				// `setText` moves the caret, so it is put back at the end of the text.
				editSearch.setSelection(editSearch.length());
			}
		}

	}

	private class FileAdapter extends BaseAdapter {
		/**
		 * Shows the send time as month/day and hour:minute, with no year.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		private Context context;
		private List<ChatFileModel> files;

		public FileAdapter(Context context, List<ChatFileModel> files) {
			this.context = context;
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.im_chat_file, null, true);
				holder = new ViewHolder();
				holder.img_type = (ImageView) convertView
						.findViewById(R.id.img_type);

				holder.img_action = (ImageView) convertView
						.findViewById(R.id.img_action);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_from = (TextView) convertView
						.findViewById(R.id.tv_from);
				holder.cb_file = (CheckBox) convertView
						.findViewById(R.id.cb_file);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ChatFileModel contentModel = files.get(position);
			String filename = contentModel.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(
					filename, app));
			if (contentModel.isDownload()) {
				holder.img_action.setBackgroundResource(R.drawable.file_selection_open);
			} else {
				holder.img_action.setBackgroundResource(R.drawable.file_selection_download);
			}
			holder.tv_name.setText(filename);
			holder.tv_size.setText("文件大小    "
					+ FileHelper.getFormatSize(contentModel.getFileSize()));
			// `getSenderTime` is treated as seconds and scaled to milliseconds. For example, 90
			// becomes a `Date` of 90000 ms.
			holder.tv_time.setText(format.format(new Date(1000L * contentModel
					.getSenderTime())));
			holder.cb_file.setChecked(contentModel.isSelect());
			// The checkbox is display-only, so a tap falls through to the row listener, which
			// keeps the box and the model flag in step.
			holder.cb_file.setClickable(false);

			ChatModel chatModel = chatDAO.getChatModel(
					contentModel.getChatid(), userid);
			// A chat type of 1 labels the source as a group. Any other type gets the plain "from"
			// label.
			if (chatModel.getChattype() == 1) {
				holder.tv_from.setText("来自群组：" + chatModel.getSubject());
			} else {
				holder.tv_from.setText("来自：" + chatModel.getSubject());
			}

			// Tapping a row flips both the checkbox and the model's flag from the checkbox's
			// current state, then refreshes the totals.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftInput();
					CheckBox cb_file = (CheckBox) v.findViewById(R.id.cb_file);
					boolean select = cb_file.isChecked();
					cb_file.setChecked(!select);
					// Here `files` is the adapter's list, which is `files_search`, so the flag
					// lands on the model object that `setBottomBar` and the send handler read.
					files.get(position).setSelect(!select);
					setBottomBar();
				}
			});
			holder.img_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSoftInput();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView img_type;
			ImageView img_action;
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;
			TextView tv_from;
			CheckBox cb_file;
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				finish();
			} else if (v.getId() == R.id.btn_send) {
				// On a mobile connection, a confirmation dialog comes first. The paths are
				// returned only after OK, and cancel leaves the screen open.
				if(NetworkUtil.isNetworkAvailable().equals("mobile")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FileSelectActivity.this);
					builder.setMessage(getResources().getString(R.string.network_type_hint_upload));
					builder.setTitle(getResources().getString(R.string.hint));
					builder.setPositiveButton(
							getResources().getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Collects the paths of selected visible files, in list order.
									List<String> paths = new ArrayList<String>();
									for (int i = 0; i < files_search.size(); i++) {
										ChatFileModel file = files_search
												.get(i);
										if (file.isSelect()) {
											paths.add(file.getFilePath());
										}
									}
									Intent intent = new Intent();
									intent.putStringArrayListExtra("paths",
											(ArrayList<String>) paths);
									setResult(RESULT_OK, intent);
									finish();
								}
							});
					builder.setNegativeButton(ECloudApp.i().getResources()
							.getString(R.string.cancel), null);
					builder.show();
				}else{
					// With nothing selected on a non-mobile connection, the tap is ignored and the
					// screen stays open.
					if (fileAmount > 0) {
						List<String> paths = new ArrayList<String>();
						for (int i = 0; i < files_search.size(); i++) {
							ChatFileModel file = files_search.get(i);
							if (file.isSelect()) {
								paths.add(file.getFilePath());
							}
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}

		}
	};

	// 隐藏键盘
	private void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view or no window token, there is no keyboard to hide, so nothing is
		// done.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, outside views that consume them, dismiss the
		// keyboard on press-down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}

/*
 * Lists the chat file attachments saved for the logged-in user and lets them filter the list by
 * name, open or download a single file, or, in batch mode, select several files to download,
 * forward or delete. GetFilesTask loads the records off the main thread into `files` and copies
 * them into `files_search`. Every adapter displays `files_search` and every button acts on it. The
 * search watcher rebuilds `files_search` from `files`, and the header function button switches
 * between single and batch mode by installing a new adapter over the same list. Download callbacks
 * post messages to DownloaderHandler, which updates progress bars on the main thread; `views` lets
 * a batch download find the progress bar of a row that is on screen. Selecting a row in batch mode
 * starts a FileValidThread, which can mark the file as expired and so changes what forwarding
 * sends.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileHelperActivity extends BaseActivity {

	public final static String TAG = "FileHelperActivity";
	private Button btnBack;
	private TextView tvTitle;
	private TextView tv_download, tv_forwarding, tv_delete;
	private LinearLayout layoutButton;
	private EditText editSearch;
	private ListView listFile;
	private FileAdapter adapter;
	private ProgressBar progressBar;
	private ECloudApp app;
	private ChatDAO chatDAO;
	/**
	 * The filtered subset that is displayed. The same list instance is handed to every
	 * FileAdapter, so it is refilled in place and followed by notifyDataSetChanged rather than
	 * replaced.
	 */
	private List<ChatFileModel> files_search;
	/**
	 * The full list loaded from the database. It stays null until GetFilesTask has run, which the
	 * search watcher checks for.
	 */
	private List<ChatFileModel> files;
	private int userId;
	// messageId -- View
	private Map<Long, View> views;
	/**
	 * Built in init on the main thread, so the no-argument Handler constructor binds it to the
	 * main looper and its handleMessage runs there.
	 */
	private DownloaderHandler downloaderHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.file_helper);
		// init must run before setListener because the listeners are attached to views that init
		// looks up; loading starts last, once the views exist.
		init();
		setListener();
		new GetFilesTask().execute();
	}

	private void init() {
		app = (ECloudApp) this.getApplicationContext();
		chatDAO = ChatDAO.getInstance();
		userId = app.getLoginInfo().getUserid();
		files_search = new ArrayList<ChatFileModel>();
		views = new HashMap<Long, View>();
		downloaderHandler = new DownloaderHandler();
		initHeader();
		setTopTitle(R.string.file_selection);
		// The label set here is the text that call() compares against to decide which mode to
		// switch to.
		setFunctionText(getString(R.string.batch));
		tv_download = (TextView) findViewById(R.id.tv_download);
		tv_forwarding = (TextView) findViewById(R.id.tv_forwarding);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		layoutButton = (LinearLayout) findViewById(R.id.layout_button);
		editSearch = (EditText) findViewById(R.id.et_search);
		listFile = (ListView) findViewById(R.id.list_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void setListener() {
		tv_download.setOnClickListener(clickListener);
		tv_forwarding.setOnClickListener(clickListener);
		tv_delete.setOnClickListener(clickListener);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matching is case-insensitive substring. An empty keyword matches every file and
				// restores the full list. Until loading finishes there is nothing to filter; the
				// typed keyword is applied once the list arrives.
				if (files == null || adapter == null) {
					return;
				}
				// Both sides are lowercased, so the keyword "rep" matches "Report.PDF".
				String keyword = s.toString().toLowerCase();
				// Cleared in place because the adapter holds this exact list object.
				files_search.clear();
				ChatFileModel fileModel;
				for (int i = 0; i < files.size(); i++) {
					fileModel = files.get(i);
					if (fileModel.getFileName().toLowerCase().contains(keyword)) {
						files_search.add(fileModel);
					}
				}
				adapter.notifyDataSetChanged();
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

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void call() {
		super.call();
		if (getString(R.string.batch).equals(funTextButton.getText())) {
			layoutButton.setVisibility(View.VISIBLE);
			setFunctionText(getString(R.string.cancel));
			adapter = new FileAdapter(this, files_search, true);
			listFile.setAdapter(adapter);
		} else {
			layoutButton.setVisibility(View.GONE);
			setFunctionText(getString(R.string.batch));
			adapter = new FileAdapter(this, files_search, false);
			listFile.setAdapter(adapter);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				FileHelperActivity.this.finish();
				return;
			}
			if (v.getId() == R.id.tv_download) {
				// Counts selected files that are not yet downloaded. When none qualify, the toast
				// tells the user that the selection is already downloaded.
				int sum = 0;
				for (ChatFileModel model : files_search) {
					if (model.isSelect() && !model.isDownload()) {
						sum ++;
						// Only a file whose row is on the screen has a view here. One without is
						// downloaded without showing progress.
						View convertView = views.get(model.getMessageid());
						download(convertView, model);
					}
				}
				if (sum == 0) {
					Toast.makeText(
							FileHelperActivity.this,
							ECloudApp
									.i()
									.getResources()
									.getString(
											R.string.select_already_download),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (v.getId() == R.id.tv_forwarding) {
				// 批量转发文件
				if (files_search.size() >= 1) {
					ArrayList<HashMap<String, Object>> batch_files = new ArrayList<HashMap<String, Object>>();
					for (ChatFileModel model : files_search) {
						if (model.isSelect()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("value", model.getFilePath());  // 文件路径
							map.put("filesize", model.getFileSize());  // 文件大小
							map.put("name", model.getFileName());  // 文件名字
							// An expire flag of 0 forwards the server URL. Any other value
							// (FileValidThread sets 1 when the server check fails) forwards the
							// local path under "filepath" instead. "value" carries the path in
							// both cases.
							if(model.getExpireFlag() == 0){
								map.put("url", model.getFileUrl());  // 文件url
							}else{
								map.put("filepath", model.getFilePath());
							}
							batch_files.add(map);
						}
					}
					// ForwardActivity is started only when at least one file is selected; it
					// receives content type 4 and the list of maps.
					if (batch_files.size() >= 1) {
						Intent intent = new Intent(FileHelperActivity.this,
								ForwardActivity.class);
						intent.putExtra("contentType", 4);
						intent.putExtra("batch_forward", batch_files);
						startActivity(intent);
					}
				}
				return;
			}
			if (v.getId() == R.id.tv_delete) {
				// 删除所选文件
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FileHelperActivity.this);
				builder.setTitle(ECloudApp.i().getResources()
						.getString(R.string.hint));
				builder.setMessage(ECloudApp.i().getResources()
						.getString(R.string.confirm_file_delete));
				builder.setPositiveButton(
						ECloudApp.i().getResources()
								.getString(R.string.delete_lable),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The loop removes items while walking by index, so i-- keeps the
								// index on the element that shifted into the freed slot. Example:
								// with items 0 and 1 both selected, item 0 is removed, i becomes
								// -1 then 0, and the former item 1 is checked next.
								for (int i = 0; i < files_search.size(); i++) {
									// 1. 删除本地文件 2. 删除数据库中相应记录 3. 从UI中获取删除的文件记录 4.更新UI
									ChatFileModel model = files_search.get(i);
									if (model.isSelect()) {
										File file = new File(model
												.getFilePath());
										if (file != null) {
											file.delete();
										}
										files_search.remove(i);
										i--;
										// The database record is removed by the model's id, after
										// the local file and the list entry.
										chatDAO.deleteChatFile(model.getId());
									}
								}
								adapter.notifyDataSetChanged();
								// `files` is reloaded from the database so a later search cannot
								// bring back the deleted entries. `files_search` has already had
								// them removed above.
								files.clear();
								files = chatDAO.loadChatFile(userId);
							}
						});
				builder.setNegativeButton(
						ECloudApp.i().getResources().getString(
								R.string.cancel), null);
				builder.show();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 当点击非文本框区域则隐藏键盘。
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so nothing is hidden.
		View focus = getCurrentFocus();
		if (focus == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Adapter over the list it is given. `batch` decides whether each row shows a selection
	 * checkbox or an open/download button.
	 */
	private class FileAdapter extends BaseAdapter {

		private Context context;
		private List<ChatFileModel> files;
		private boolean batch;

		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");

		public FileAdapter(Context context, List<ChatFileModel> files,
				boolean batch) {
			this.context = context;
			this.files = files;
			this.batch = batch;
		}

		@Override
		public int getCount() {
			return this.files.size();
		}

		@Override
		public Object getItem(int position) {
			return this.files.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the rows have no stable id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each inflated row stores its child views in a ViewHolder tag, so recycled rows skip
			// the findViewById calls.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_file_helper, null, true);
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
				holder.btnOpen = (Button) convertView
						.findViewById(R.id.btn_open);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatFileModel fileModel = files.get(position);

			long msgId = fileModel.getMessageid();
			// The row view is recorded for the message id it currently shows. Any earlier id mapped
			// to this recycled view is dropped.
			views.values().remove(convertView);
			views.put(msgId, convertView);
			
			String filename = fileModel.getFileName();
			holder.img_type.setBackgroundResource(ImageUtil.getFileIcon(filename, app));
			holder.tv_name.setText(filename);
			holder.tv_size.setText(ECloudApp.i().getResources()
					.getString(R.string.file_size)
					+ "    "
					+ FileHelper.getFormatSize(fileModel.getFileSize()));
			// The sender time is scaled by 1000 because Date expects milliseconds; the long
			// literal keeps the multiplication in long arithmetic.
			long time = fileModel.getSenderTime() * 1000L;
			String dateTime = format.format(new Date(time));
			holder.tv_time.setText(dateTime);
			holder.cb_file.setChecked(fileModel.isSelect());
			// The checkbox ignores direct taps, so the row click listener is the only place that
			// toggles it and the model's select flag stays in step with it.
			holder.cb_file.setClickable(false);
			if (batch) {
				holder.cb_file.setVisibility(View.VISIBLE);
				holder.btnOpen.setVisibility(View.GONE);
			} else {
				holder.cb_file.setVisibility(View.GONE);
				holder.btnOpen.setVisibility(View.VISIBLE);
			}
			ChatModel chatModel = chatDAO.getChatModel(
					fileModel.getChatid(), userid);
			// Chat type 1 is labelled with the group-source string and every other type with the
			// personal-source string, each followed by the chat subject.
			if (chatModel.getChattype() == 1) {
				holder.tv_from.setText(ECloudApp.i().getResources()
						.getString(R.string.file_from_group)
						+ "\uff1a" + chatModel.getSubject());
			} else {
				holder.tv_from.setText(ECloudApp.i().getResources()
						.getString(R.string.file_from)
						+ "\uff1a" + chatModel.getSubject());
			}
			// The button text also carries state: the click listener below compares it with the
			// "open" string to choose between opening and downloading.
			if (fileModel.isDownload()) {
				holder.btnOpen.setText(ECloudApp.i().getResources()
						.getString(R.string.open));
			} else {
				holder.btnOpen.setText(ECloudApp.i().getResources()
						.getString(R.string.down));
			}
			holder.btnOpen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is expected to be a direct child of the row root, whose tag holds
					// the ViewHolder; the row is passed on so download can find its progress bar.
					View convertView = (View) v.getParent();
					ViewHolder holder = (ViewHolder) convertView.getTag();
					if (ECloudApp.i().getResources().getString(R.string.open)
							.equals(holder.btnOpen.getText())) {
						open(files_search.get(position));
					} else {
						download(convertView, files_search.get(position));
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only batch mode reacts to a row tap. The checkbox and the model flag flip
					// together, and a server validity check starts only when the row goes from
					// unselected to selected.
					if (batch) {
						CheckBox cb_file = (CheckBox) v
								.findViewById(R.id.cb_file);
						boolean select = cb_file.isChecked();
						cb_file.setChecked(!select);
						files.get(position).setSelect(!select);
						if(!select){
							FileValidThread fileValidThread = new FileValidThread(files.get(position));
							fileValidThread.start();
						}
					}
					hideSoftInput();
				}
			});
			return convertView;
		}

		/**
		 * Shows a not-exist toast and stops if the local file is missing. Otherwise the extension
		 * lists are tried in order and the first list whose ending matches the path picks the
		 * intent. Any exception, such as no installed app being able to handle the intent, shows
		 * the cannot-open toast.
		 */
		private void open(ChatFileModel model) {
			File currentPath = new File(model.getFilePath());
			if (!currentPath.exists()) {
				Toast.makeText(
						context,
						ECloudApp
								.i()
								.getResources()
								.getString(R.string.file_not_exist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String fileName = currentPath.toString();
			Intent myIntent = null;
			try {
				// Matching uses a case-sensitive endsWith on the full path string, so it depends
				// on the exact letter case of the endings in the resource arrays.
				if (checkEndsWithInStringArray(fileName,
						context.getResources().getStringArray(
								R.array.fileEndingImage))) {
					myIntent = new Intent(context, ImageViewActivity.class);
					myIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
							ImageViewActivity.IMAGE_SOURCE_FILE);
					myIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getFilePath());
					myIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingWebText))) {
					myIntent = OpenFiles.getHtmlFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingPackage))) {
					myIntent = OpenFiles.getApkFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingAudio))) {
					myIntent = OpenFiles.getAudioFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingVideo))) {
					myIntent = OpenFiles.getVideoFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingText))) {
					myIntent = OpenFiles.getTextFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingPdf))) {
					myIntent = OpenFiles.getPdfFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingWord))) {
					myIntent = OpenFiles.getWordFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingExcel))) {
					myIntent = OpenFiles.getExcelFileIntent(currentPath);
					context.startActivity(myIntent);
				} else if (checkEndsWithInStringArray(fileName, context
						.getResources().getStringArray(R.array.fileEndingPPT))) {
					myIntent = OpenFiles.getPPTFileIntent(currentPath);
					context.startActivity(myIntent);
				} else {
					Toast.makeText(
							context,
							ECloudApp
									.i()
									.getResources()
									.getString(R.string.file_cannot_open),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(
						context,
						ECloudApp.i().getResources()
								.getString(R.string.file_cannot_open),
						Toast.LENGTH_SHORT).show();
			}
		}

		private class ViewHolder {
			ImageView img_type;
			TextView tv_name;
			TextView tv_size;
			TextView tv_time;
			TextView tv_from;
			ImageView img_action;
			CheckBox cb_file;
			Button btnOpen;
		}

		/**
		 * Returns true at the first ending that the string ends with. An empty array gives false.
		 */
		private boolean checkEndsWithInStringArray(String checkItsEnd,
				String[] fileEndings) {
			boolean found = false;
			for (String aEnd : fileEndings) {
				if (checkItsEnd.endsWith(aEnd)) {
					found = true;
					break;
				}
			}
			return found;
		}
	}

	/**
	 * Loads the user's file records in the background, then shows them and hides the spinner on
	 * the main thread.
	 */
	private class GetFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			files = chatDAO.loadChatFile(userId);
			// `files_search` starts as an unfiltered copy and is filled before any adapter exists.
			files_search.addAll(files);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			adapter = new FileAdapter(FileHelperActivity.this, files_search, false);
			listFile.setAdapter(adapter);
			// If the user typed while loading was in progress, setting the same text again fires
			// onTextChanged now that `files` and the adapter exist, which applies the filter.
			// setSelection then moves the cursor back to the end, because setText resets it.
			if (editSearch.length() > 0) {
				editSearch.setText(editSearch.getText());
				editSearch.setSelection(editSearch.length());
			}
		}
	}

	/**
	 * Each download gets its own downloader and a listener tied to the given row view, if any.
	 */
	private void download(View view, ChatFileModel contentModel) {
		ChatContentDownLoad contentDownLoad = new ChatContentDownLoad(
				FileHelperActivity.this, ECloudApp.i().getLoginInfo());
		contentDownLoad.startDownload();
		DownloadListener downloadListener = new DownloadListener(view);
		contentDownLoad.setDownloadListener(downloadListener);
		// The file model is converted to a content model for the downloader; onComplete later
		// reads the file model back from that content.
		contentDownLoad.addDownload(contentModel.toChatContentModel());
	}

	/**
	 * Keeps the progress bar for one download and forwards each callback to downloaderHandler as a
	 * message with that bar attached, so the bar is changed on the main thread.
	 */
	private class DownloadListener implements ChatContentDownLoad.ContentDownloadListener {

		ProgressBar progressBar;
		View view;

		DownloadListener(View view) {
			this.view = view;
			// With no row view, a ProgressBar that is not attached to the layout is used, so the
			// handler never needs a null check and its updates are simply not seen.
			progressBar = view == null ? new ProgressBar(FileHelperActivity.this) : (ProgressBar) view
					.findViewById(R.id.progressbar_chat_item_file);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onComplete(ChatContentModel chatContent) {
			Message message = downloaderHandler.obtainMessage();
			// Message codes: 0 means complete, 1 means progress with the value in arg1, and 2
			// means error.
			message.what = 0;
			message.obj = progressBar;
			downloaderHandler.sendMessage(message);

			// Records the downloaded path against the attachment URL with status 2, then marks the
			// file model as downloaded with its new path and saves it.
			chatDAO.updateAttachmentByUrl(chatContent.getAttachmentUrl(), chatContent.getAttachment(), 2);
			ChatFileModel fileModel = chatContent.getFileModel();
			fileModel.setDownload(true);
			fileModel.setFilePath(chatContent.getAttachment());
			chatDAO.updateChateFile(fileModel);
		}

		@Override
		public void onTransferred(int progress, ChatContentModel chatContent) {
			Message message = downloaderHandler.obtainMessage();
			message.what = 1;
			message.arg1 = progress;
			message.obj = progressBar;
			downloaderHandler.sendMessage(message);
		}

		@Override
		public void onError(ChatContentModel chatContent) {
			Message message = downloaderHandler.obtainMessage();
			message.what = 2;
			message.obj = progressBar;
			downloaderHandler.sendMessage(message);
		}

	}

	private class DownloaderHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressBar progressBar = (ProgressBar) msg.obj;
			// Completion hides the bar and refreshes the list, so the row's button can switch to
			// open. Progress sets the bar value, and an error only hides the bar.
			if (msg.what == 0) {
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				progressBar.setProgress(msg.arg1);
			} else if (msg.what == 2) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks the file URL on its own thread and sets the expire flag to 1 when the server reports
	 * the file as invalid. It never sets the flag back to 0. Forwarding reads this flag to choose
	 * between sending the URL or the local path. Being static, it holds no reference to the
	 * activity.
	 */
	public static class FileValidThread extends Thread {

		private ChatFileModel model;

		public FileValidThread(ChatFileModel model) {
			this.model = model;
		}

		@Override
		public void run() {
			super.run();
			boolean isValid = ChatContentDownLoad.isFileValidInServer(model.getFileUrl());
			if (!isValid) {
				model.setExpireFlag(1);
			}
		}
	}
}

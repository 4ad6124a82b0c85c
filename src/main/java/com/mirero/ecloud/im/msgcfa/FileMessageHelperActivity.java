/*
 * Lists the user's received files in month groups and handles search, download, forwarding and
 * deletion. GetFilesTask loads every file into files off the UI thread. group() then filters that
 * list by the lowercased search text and rebuilds filesSearch, which the adapter holds by
 * reference. Download callbacks update the database and report progress through downloaderHandler,
 * which alone touches the row's progress bar. The batch flag lives in shared preferences so the
 * adapter can read it, and this activity resets it on both create and destroy.
 */
package com.mirero.ecloud.im.msgcfa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.FileHelperActivity;
import com.mirero.ecloud.im.activity.ForwardActivity;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件消息助手：收到的文件按年月分组，可搜索、打开、下载、左滑删除，批量模式下可批量下载、转发、删除。
 * 批量模式记在偏好 "fileItemIscheck"，列表适配器据此切换选择框和打开按钮。
 */
public class FileMessageHelperActivity extends BaseActivity implements FileMessageHelperAdapter.ImageSelectListener {

	public final static String TAG = "FileMessageHelperActivity";

	private EditText editSearch;
	private ExpandableListView listFile;
	private ProgressBar progressBar;
	private LinearLayout layoutButton;
	private FileMessageHelperAdapter adapter;
	private ChatDAO chatDAO;
	private SharedPreferences mPrefs;
	/**
	 * Holds every file loaded from the DAO in time order; searching never removes from it, and
	 * only deletion does.
	 */
	private List<ChatFileModel> files = new ArrayList<ChatFileModel>();
	/**
	 * Holds the filtered groups, one inner list per run of one month. The adapter reads this exact
	 * list, so group() mutates it in place.
	 */
	private List<List<ChatFileModel>> filesSearch = new ArrayList<List<ChatFileModel>>();
	/**
	 * Row views keyed by message id, registered by the adapter through addGroupView; batch
	 * download finds each file's progress bar here.
	 */
	private Map<Long, View> views = new HashMap<Long, View>();
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
	/**
	 * Message codes: 0 finished (hide the bar and refresh the list), 1 progress with the percent
	 * in arg1, 2 failed (hide the bar); obj is always the bar.
	 */
	private Handler downloaderHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_message_helper);
		chatDAO = ChatDAO.getInstance();
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		// Starts in normal mode whatever value an earlier run left in the preferences.
		mPrefs.edit().putBoolean("fileItemIscheck", false).commit();
		downloaderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ProgressBar bar = (ProgressBar) msg.obj;
				if (msg.what == 0) {
					bar.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					bar.setProgress(msg.arg1);
				} else if (msg.what == 2) {
					bar.setVisibility(View.GONE);
				}
			}
		};
		initHeader();
		setTopTitle(R.string.file_selection);
		setFunctionText(getString(R.string.batch));
		editSearch = (EditText) findViewById(R.id.et_search);
		listFile = (ExpandableListView) findViewById(R.id.list_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		layoutButton = (LinearLayout) findViewById(R.id.layout_button);
		findViewById(R.id.tv_download).setOnClickListener(clickListener);
		findViewById(R.id.tv_forwarding).setOnClickListener(clickListener);
		findViewById(R.id.tv_delete).setOnClickListener(clickListener);
		adapter = new FileMessageHelperAdapter(this, filesSearch);
		adapter.setImageSelectListener(this);
		listFile.setAdapter(adapter);
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				group(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		new GetFilesTask().execute();
	}

	/**
	 * 按关键字过滤文件名，再按年月分组（文件已按时间排序，相邻同月的放在一组）。
	 */
	private void group(String keyword) {
		filesSearch.clear();
		String lastMonth = null;
		List<ChatFileModel> current = null;
		for (ChatFileModel model : files) {
			// Callers pass the keyword lowercased, so the match ignores case.
			if (!model.getFileName().toLowerCase().contains(keyword)) {
				continue;
			}
			// Sender time is in seconds and is multiplied by 1000 for Date. Only neighbouring
			// files are compared, so files of one month that are split by another month form
			// separate groups.
			String month = monthFormat.format(new Date(model.getSenderTime() * 1000L));
			if (!month.equals(lastMonth)) {
				// The first match always opens a group because lastMonth starts null, so current
				// is set before the add below.
				current = new ArrayList<ChatFileModel>();
				filesSearch.add(current);
				lastMonth = month;
			}
			current.add(model);
		}
		adapter.notifyDataSetChanged();
		// Expansion runs after notifyDataSetChanged so every new group index exists.
		for (int i = 0; i < filesSearch.size(); i++) {
			listFile.expandGroup(i);
		}
	}

	@Override
	protected void call() {
		// Flips the stored flag and shows the batch bar and the cancel label while it is on.
		boolean batch = !mPrefs.getBoolean("fileItemIscheck", false);
		mPrefs.edit().putBoolean("fileItemIscheck", batch).commit();
		layoutButton.setVisibility(batch ? View.VISIBLE : View.GONE);
		setFunctionText(getString(batch ? R.string.cancel : R.string.batch));
		adapter.showMainLayout();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPrefs.edit().putBoolean("fileItemIscheck", false).commit();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onImageSelect(boolean select, int groupPosition, int childPosition, CheckBox checkBox) {
		checkBox.setChecked(select);
	}

	@Override
	public void addGroupView(long id, View view) {
		views.put(id, view);
	}

	@Override
	public void download(View view, ChatFileModel model) {
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
		bar.setVisibility(View.VISIBLE);
		// Each call builds a fresh downloader, bound to this row's bar through the listener
		// closure.
		ChatContentDownLoad contentDownLoad = new ChatContentDownLoad(this, ECloudApp.i().getLoginInfo());
		contentDownLoad.startDownload();
		contentDownLoad.setDownloadListener(new ChatContentDownLoad.ContentDownloadListener() {
			@Override
			public void onTransferred(int percent, ChatContentModel chatContent) {
				// Listener callbacks route through the handler, which was created on the main
				// thread, so the bar is updated there.
				downloaderHandler.obtainMessage(1, percent, 0, bar).sendToTarget();
			}

			@Override
			public void onComplete(ChatContentModel chatContent) {
				// On completion both the chat record and the file record are updated before the
				// list refresh, so the row shows as downloaded.
				chatDAO.updateAttachmentByUrl(chatContent.getAttachmentUrl(), chatContent.getAttachment(), 2);
				ChatFileModel fileModel = chatContent.getFileModel();
				fileModel.setDownload(true);
				fileModel.setFilePath(chatContent.getAttachment());
				chatDAO.updateChateFile(fileModel);
				downloaderHandler.obtainMessage(0, bar).sendToTarget();
			}

			@Override
			public void onError(ChatContentModel chatContent) {
				downloaderHandler.obtainMessage(2, bar).sendToTarget();
			}
		});
		contentDownLoad.addDownload(model.toChatContentModel());
	}

	private List<ChatFileModel> selected() {
		List<ChatFileModel> list = new ArrayList<ChatFileModel>();
		for (List<ChatFileModel> group : filesSearch) {
			for (ChatFileModel model : group) {
				// Only files visible under the current search count; a selection hidden by the
				// filter is ignored.
				if (model.isSelect()) {
					list.add(model);
				}
			}
		}
		return list;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final List<ChatFileModel> selected = selected();
			if (v.getId() == R.id.tv_download) {
				int sum = 0;
				for (ChatFileModel model : selected) {
					if (!model.isDownload()) {
						sum++;
						// A file without a registered row is counted but not downloaded.
						View row = views.get(model.getMessageid());
						if (row != null) {
							download(row, model);
						}
					}
				}
				// The toast appears when nothing selected needed downloading, including when
				// nothing is selected.
				if (sum == 0) {
					Toast.makeText(FileMessageHelperActivity.this, R.string.select_already_download, Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.tv_forwarding) {
				ArrayList<HashMap<String, Object>> batchFiles = new ArrayList<HashMap<String, Object>>();
				for (ChatFileModel model : selected) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("value", model.getFilePath());
					map.put("filesize", model.getFileSize());
					map.put("name", model.getFileName());
					// An expire flag of 0 forwards by server url; any other value forwards the
					// local path instead.
					if (model.getExpireFlag() == 0) {
						map.put("url", model.getFileUrl());
					} else {
						map.put("filepath", model.getFilePath());
					}
					batchFiles.add(map);
				}
				// The forward screen opens only when at least one file is selected.
				if (batchFiles.size() >= 1) {
					Intent intent = new Intent(FileMessageHelperActivity.this, ForwardActivity.class);
					intent.putExtra("contentType", 4);
					intent.putExtra("batch_forward", batchFiles);
					startActivity(intent);
				}
			} else if (v.getId() == R.id.tv_delete && selected.size() > 0) {
				new AlertDialog.Builder(FileMessageHelperActivity.this)
						.setTitle(R.string.hint)
						.setMessage(R.string.confirm_file_delete)
						.setPositiveButton(R.string.delete_lable, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each selected file loses its local copy, its database row and
								// its entry in files; group() then redraws with the current search
								// text.
								for (ChatFileModel model : selected) {
									new File(model.getFilePath()).delete();
									chatDAO.deleteChatFile(model.getId());
									files.remove(model);
								}
								group(editSearch.getText().toString().toLowerCase());
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		}
	};

	private class GetFilesTask extends AsyncTask<Void, Void, List<ChatFileModel>> {
		@Override
		protected List<ChatFileModel> doInBackground(Void... params) {
			// The database read runs off the UI thread; a null result leaves the list empty.
			return chatDAO.loadChatFile(userid);
		}

		@Override
		protected void onPostExecute(List<ChatFileModel> result) {
			progressBar.setVisibility(View.GONE);
			files.clear();
			if (result != null) {
				files.addAll(result);
			}
			group(editSearch.getText().toString().toLowerCase());
		}
	}

	/**
	 * 选中文件时在后台检查服务器上的文件是否仍有效，与文件助手的检查相同。
	 */
	public static class FileValidThread extends FileHelperActivity.FileValidThread {

		public FileValidThread(ChatFileModel model) {
			super(model);
		}
	}
}

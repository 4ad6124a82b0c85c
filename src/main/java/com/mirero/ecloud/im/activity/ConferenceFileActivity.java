/*
 * Lists the files of the conference passed as "basicinfo" and lets each row open or download its
 * file. reload asks ConferenceDAO for the files and refills the list the adapter holds. Each row
 * decides when it is bound whether its file exists on disk. Downloads run through ConfDownLoad,
 * which reports to downloaderHandler with the row's progress bar, and a finished download triggers
 * reload so that the row switches to open.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.fileupload.ConfDownLoad;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议文件（"basicinfo" 的会议）：列出文件，未下载的经 ConfDownLoad 下载到会议文件目录，已下载的直接打开。
 */
public class ConferenceFileActivity extends BaseActivity {

	public static final String TAG = "ConferenceFileActivity";

	private ConferenceBasicInfo info;
	private List<ChatFileModel> files = new ArrayList<ChatFileModel>();
	private FileAdapter adapter;

	/**
	 * ConfDownLoad 的消息：1 进度，5 成功（arg2 为行号），2 失败；obj 为该行的进度条
	 */
	private Handler downloaderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is the progress bar of the row that started the download; for code 1, arg1 is
			// the new progress value.
			ProgressBar bar = (ProgressBar) msg.obj;
			if (msg.what == 1) {
				bar.setProgress(msg.arg1);
			} else if (msg.what == 5) {
				bar.setVisibility(View.GONE);
				// Reloading rebinds every row, which recomputes the downloaded state from the file
				// system.
				reload();
			} else if (msg.what == 2) {
				bar.setVisibility(View.GONE);
				Toast.makeText(ConferenceFileActivity.this, R.string.conference_file_download_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conference_file);
		info = (ConferenceBasicInfo) getIntent().getSerializableExtra("basicinfo");
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.conference_file);
		ListView listView = (ListView) findViewById(R.id.conf_file_lv);
		adapter = new FileAdapter(this, files);
		listView.setAdapter(adapter);
		reload();
	}

	private void reload() {
		files.clear();
		// info must be set before reload is first called, as onCreate does.
		files.addAll(ConferenceDAO.getInstance().loadConferenceFile(info.getStrConfId()));
		adapter.notifyDataSetChanged();
	}

	private void open(ChatFileModel model) {
		File file = new File(model.getFilePath());
		// A missing file only shows a toast. Otherwise the file is offered to any app with the
		// wildcard type, and if no activity can be started a toast appears instead of a crash.
		if (!file.exists()) {
			Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "*/*");
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.file_cannot_open, Toast.LENGTH_SHORT).show();
		}
	}

	private class FileAdapter extends ArrayAdapter<ChatFileModel> {

		private SimpleDateFormat format = new SimpleDateFormat("MM/dd  HH:mm");
		private LayoutInflater inflater;

		FileAdapter(Context context, List<ChatFileModel> list) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when one is passed in, so every view and the click listener are
				// reset on each bind.
				convertView = inflater.inflate(R.layout.list_item_file_helper, null);
			}
			final View row = convertView;
			final ChatFileModel model = getItem(position);
			((ImageView) row.findViewById(R.id.img_type)).setBackgroundResource(ImageUtil.getFileIcon(model.getFileName(), ECloudApp.i()));
			((TextView) row.findViewById(R.id.tv_name)).setText(model.getFileName());
			((TextView) row.findViewById(R.id.tv_size)).setText(getString(R.string.file_size) + "    " + FileHelper.getFormatSize(model.getFileSize()));
			((TextView) row.findViewById(R.id.tv_time)).setText(format.format(new Date(model.getSenderTime() * 1000L)));
			// A row counts as downloaded only when it has a path and that file exists; an empty
			// path means the button downloads.
			final boolean downloaded = !TextUtils.isEmpty(model.getFilePath()) && new File(model.getFilePath()).exists();
			Button btnOpen = (Button) row.findViewById(R.id.btn_open);
			btnOpen.setText(downloaded ? R.string.open : R.string.down);
			btnOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downloaded) {
						open(model);
					} else {
						// The row view, its position and downloaderHandler are handed to
						// ConfDownLoad so progress lands on this row's bar.
						new ConfDownLoad(row, ConferenceFileActivity.this, position, model, downloaderHandler).startDownLoad();
					}
				}
			});
			return row;
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}

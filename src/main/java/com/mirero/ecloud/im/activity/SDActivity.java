/*
 * Browses the file system one folder at a time, starting at getRootDir, and keeps the shown
 * folder's entries in list as SDItem objects. Tapping a folder replaces list with that folder's
 * contents; tapping a file flips its selected flag, which the forward button's listener reads from
 * list. Back walks up to the parent until the root is reached, then closes. Subclasses can change
 * the start folder, the title and the forward action by overriding the three protected hooks.
 */
package com.mirero.ecloud.im.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.data.SDItem;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 浏览 SD 卡上的文件：点文件夹进入，勾选文件后转发（SDForwardListener）。
 */
public class SDActivity extends BaseActivity {
	public static final String TAG = "SDActivity";

	/** 当前文件夹中的文件和文件夹，转发时读取其中勾选的文件 */
	public List<SDItem> list = new ArrayList<SDItem>();
	/**
	 * The folder where Back stops walking up and closes instead.
	 */
	private File root;
	/**
	 * Folder listed now; back() moves to its parent.
	 */
	private File current;
	private TextView pathView;
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_sd_file_list);
		initHeader();
		setTopTitle(getTitleRes());
		hiddenFunctionButton();
		pathView = (TextView) findViewById(R.id.sd_path_tv);
		ListView listView = (ListView) findViewById(R.id.sd_file_listview);
		Button forwardButton = (Button) findViewById(R.id.sd_forward_button);
		forwardButton.setOnClickListener(getForwardListener());
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SDItem item = list.get(position);
				// Folders are entered, not selected; their rows also hide the check box.
				if (item.getFile().isDirectory()) {
					showDir(item.getFile());
				} else {
					// Selection lives in the SDItem, not in the row view, so it survives row reuse
					// while scrolling.
					item.setSelected(!item.isSelected());
					adapter.notifyDataSetChanged();
				}
			}
		});
		root = getRootDir();
		showDir(root);
	}

	/** 浏览的起点 */
	protected File getRootDir() {
		return Environment.getExternalStorageDirectory();
	}

	protected int getTitleRes() {
		return R.string.sd_file_title;
	}

	protected View.OnClickListener getForwardListener() {
		return new SDForwardListener(this);
	}

	private void showDir(File dir) {
		current = dir;
		pathView.setText(dir.getAbsolutePath());
		list.clear();
		// listFiles returns null when the folder can't be listed, which leaves the list empty.
		File[] files = dir.listFiles();
		if (files != null) {
			// 文件夹在前，各自按名称排序；隐藏文件不显示
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// For example b.txt, folder Docs and a.txt sort as Docs, a.txt, b.txt.
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			// Entries whose name starts with a dot, or that can't be read, are skipped. Each call
			// builds new SDItem objects, so selections made in a folder are lost on leaving it.
			for (File f : files) {
				if (!f.getName().startsWith(".") && f.canRead()) {
					list.add(new SDItem(f));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void back() {
		// 不在起点时返回上一级文件夹
		if (current != null && !current.equals(root) && current.getParentFile() != null) {
			showDir(current.getParentFile());
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the system Back key through back(), so it goes up one folder at a time like the
		// header button.
		back();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SDActivity.this).inflate(R.layout.im_sd_file_item, null);
			}
			final SDItem item = list.get(position);
			File file = item.getFile();
			ImageView icon = (ImageView) convertView.findViewById(R.id.sd_file_icon);
			TextView name = (TextView) convertView.findViewById(R.id.sd_file_name);
			TextView size = (TextView) convertView.findViewById(R.id.sd_file_size);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.sd_file_check);
			name.setText(file.getName());
			if (file.isDirectory()) {
				icon.setImageResource(R.drawable.im_folder_icon);
				size.setVisibility(View.GONE);
				check.setVisibility(View.GONE);
			} else {
				icon.setImageResource(ImageUtil.getFileIcon(file.getName(), ECloudApp.i()));
				size.setVisibility(View.VISIBLE);
				size.setText(FileHelper.getFormatSize(file.length()));
				check.setVisibility(View.VISIBLE);
				// Clears any leftover checked-change listener so setChecked below cannot fire one
				// on a recycled row.
				check.setOnCheckedChangeListener(null);
				check.setChecked(item.isSelected());
				// Set again on every call, because a recycled row would otherwise update the
				// SDItem it showed before.
				check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.setSelected(((CheckBox) v).isChecked());
					}
				});
			}
			return convertView;
		}
	}
}

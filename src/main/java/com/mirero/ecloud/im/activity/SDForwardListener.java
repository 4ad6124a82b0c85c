/*
 * Forward-click handler for SDActivity. It gathers each selected SDItem into a map of absolute
 * path, size, name and an empty url. It starts ForwardActivity with content type 4 and that list
 * only when something was selected. A null list or an empty selection returns without starting
 * anything.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.mirero.ecloud.im.data.SDItem;

import java.util.ArrayList;
import java.util.HashMap;

class SDForwardListener implements View.OnClickListener{
    final SDActivity activity;
    SDForwardListener(SDActivity activity) {
        this.activity = activity;
    }

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		ArrayList<HashMap<String,Object>> batch_files = new ArrayList<HashMap<String,Object>>();
		if(activity.list == null) return ;
		for(SDItem item : activity.list){
			if(item.isSelected()){
				HashMap<String,Object> map = new HashMap<String,Object>();
				// getAbsolutePath resolves a relative File against the current directory, so the
				// forwarded path is always absolute.
				map.put("value", item.getFile().getAbsolutePath());
				// File.length() is a long, and the int cast keeps the size exact only below 2^31
				// bytes.
				map.put("filesize", (int)item.getFile().length());
				map.put("name", item.getFile().getName());
				map.put("url", "");
				batch_files.add(map);
			}
		}
        if(batch_files.size() < 1) return ;
		Intent intent = new Intent(activity, ForwardActivity.class);
		// 4: file content type
		intent.putExtra("contentType",4);
        intent.putExtra("batch_forward", batch_files);
		activity.startActivity(intent);
	}
}

/*
 * Forward-click handler for FilePhoneActivity. It turns every selected SDItem into a map of path,
 * size, name and an empty url. If at least one item was selected, it starts ForwardActivity with
 * content type 4 and the list under "batch_forward".
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.mirero.ecloud.im.data.SDItem;

import java.util.ArrayList;
import java.util.HashMap;

class FilePhoneForwardListener implements View.OnClickListener{
    final FilePhoneActivity activity;
    FilePhoneForwardListener(FilePhoneActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi") @Override
    public void onClick(View v) {
        ArrayList<HashMap<String,Object>> batch_files = new ArrayList<HashMap<String,Object>>();
        // A null list means there is nothing to forward, so no activity is started.
        if(activity.list == null) return ;
        for(SDItem item : activity.list){
            if(item.isSelected()){
                HashMap<String,Object> map = new HashMap<String,Object>();
                // getPath keeps the path as the File was built, without making it absolute.
                map.put("value", item.getFile().getPath());
                // File.length() is a long, and the int cast keeps the size exact only below 2^31
                // bytes.
                map.put("filesize", (int)item.getFile().length());
                map.put("name", item.getFile().getName());
                map.put("url", "");
                batch_files.add(map);
            }
        }
        // With no item selected the click does nothing.
        if(batch_files.size() < 1) return ;
        Intent intent = new Intent(activity, ForwardActivity.class);
        // 4: file content type
        intent.putExtra("contentType",4);
        intent.putExtra("batch_forward", batch_files);
        activity.startActivity(intent);
    }
}

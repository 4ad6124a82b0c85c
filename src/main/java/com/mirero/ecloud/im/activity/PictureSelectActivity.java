/*
 * Screen that sets up its header, then queries the external image store for how many images each
 * bucket holds. It prints one "bucketId:count" line per bucket to standard output and then closes
 * the cursor.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

public class PictureSelectActivity extends BaseActivity {
	
	public static final String TAG = "PictureSelectActivity";
	
	@Override
	protected String getTAG(){
		return TAG;
	}	
	
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select);
		
		initView();
		
		// the selection closes the WHERE clause early to append a GROUP BY on bucket_id
		String[] projection = new String[] { "bucket_id","count(_display_name) as imgcount" };
		// Each returned row is one bucket. The imgcount alias in the projection lets its count
		// column be found by name below.
		Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
	             projection,
	             "1=1 )  group by ( bucket_id" , null,  
	             "");
		
		int IdIdx = cursor.getColumnIndex("bucket_id");
		int countIdx = cursor.getColumnIndex("imgcount");
		
		while(cursor.moveToNext()){
			// Example: a bucket holding 12 images prints its id followed by ":12".
			System.out.println(cursor.getString(IdIdx) + ":" + cursor.getInt(countIdx));
		}
		
		cursor.close();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.picture_select_label);
		hiddenFunctionButton();
	}

}

/*
 * Shows the version stored in shared preferences, fetches its release notes on a background task,
 * and lets the user request the new package from CommunicationService. initView sets up the header
 * and views and starts the GetInfo task, whose result replaces the loading spinner with the notes
 * text. The button sends a download action to the service unless the application already reports a
 * download in progress, in which case it only shows a toast.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.service.CommunicationService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "UpgradeActivity";
	private TextView versionText;
	private Button upgradeBtn;
	private ProgressBar loadingBar;
	private TextView upgradeMsgText;
	private SharedPreferences mPrefs;
	/**
	 * Stays empty when no version key is stored, so the label then shows its text with no number.
	 */
	private String upgradeVer = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_view);
		
		// Opens the preferences file named by the packagename string resource in mode 0, which is
		// private to the app.
		mPrefs = getSharedPreferences(
				getResources().getString(R.string.packagename), 0);
		upgradeVer =mPrefs.getString("version", "");
		
		initView();
		
	}

	private void initView(){
		initHeader();
		hiddenFunctionButton();
		setTopTitle(getResources().getString(R.string.version_title));
		versionText = (TextView)findViewById(R.id.version_text);
		versionText.setText(getResources().getString(R.string.exist_new_version) + upgradeVer);
		loadingBar = (ProgressBar)findViewById(R.id.pb_loading);
		upgradeMsgText = (TextView)findViewById(R.id.upgrade_msg_text);
		upgradeBtn = (Button)findViewById(R.id.upgrade_btn);
		upgradeBtn.setOnClickListener(this);
		GetInfo getInfo = new GetInfo();
		getInfo.execute();
	}
	public void onClick(View v) {
		
		// The application-wide download flag keeps a second tap from sending another download
		// request.
		if(!app.isDownloadapk()){
			Intent intent = new Intent(this, CommunicationService.class);
			intent.setAction("com.mirero.ecloud.im.downloadapp");
			startService(intent);
		}else{
			Toast.makeText(this, getResources().getString(R.string.downloading_feixin), Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Sends a GET with 30 second connect and 20 second read timeouts and a Connection: close
	 * header, and disconnects in finally. On HTTP 200 each line is appended after a CRLF and
	 * prefixed by a title built from the version and a label. Any other status or an exception
	 * returns an empty string.
	 */
	private String getUpgradeInfo(){
		String upgradeInfo ="";
		HttpURLConnection l_connection = null;
		try{
			URL l_url = new URL("http://files.example/android.txt");
			l_connection = (HttpURLConnection) l_url.openConnection();
			l_connection.setRequestMethod("GET");
			l_connection.setConnectTimeout(30 * 1000);
			l_connection.setReadTimeout(20 * 1000);
			l_connection.setDoInput(true);
			l_connection.setDoOutput(true);
			l_connection.setUseCaches(false);
			l_connection.setRequestProperty("Connection", "close"); 
			l_connection.connect();
             
            int l_responseCode = l_connection.getResponseCode();
            if(l_responseCode == HttpURLConnection.HTTP_OK){
                 
                 InputStream l_is = l_connection.getInputStream();
                 BufferedReader br = new BufferedReader(new InputStreamReader(l_is));
                 while(true)
                 {
                	 String temp = br.readLine();
                	 if(temp == null) break;
                     upgradeInfo += "\r\n" + temp;
                 }
                 br.close();
                 l_is.close();
                 upgradeInfo = this.getResources().getString(R.string.feixin) + upgradeVer + this.getResources().getString(R.string.main_update_content) + upgradeInfo;
                }

		}catch (Exception ex){
			ex.printStackTrace();
		}finally{
			if(l_connection != null){
				l_connection.disconnect();
			}
		}
		return upgradeInfo;
	}
	
	/**
	 * Runs the network fetch off the main thread, then hides the spinner and shows the text, which
	 * is empty when the fetch failed.
	 */
	private class GetInfo extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... params) {
			return getUpgradeInfo();
		}

		@Override
		protected void onPostExecute(String result) {
			loadingBar.setVisibility(View.GONE);
			super.onPostExecute(result);
			upgradeMsgText.setText(result);
		}
		
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
}

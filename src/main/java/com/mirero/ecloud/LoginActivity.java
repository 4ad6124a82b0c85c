/*
 * Runs the login screen: it builds and initializes a LoginController in onCreate, lets it read and
 * fill the form through the LoginScreen getters and setters, and releases it in onDestroy, while
 * ECloudApp is told whether the login activity is current. It also carries an upgrade path:
 * upgrade compares the bundled version string with the one from the launch intent, a
 * non-cancelable dialog offers the new version, and accepting it opens a progress dialog and
 * starts a task that downloads the package and hands it to the system installer.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mirero.ecloud.controller.LoginController;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.ui.LoginScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity implements LoginScreen, View.OnClickListener{
	

	private LoginController controller;
	private Button signin_button;
	private EditText username_edit;
	private EditText password_edit;
	private CheckBox savepwd;
	private boolean ignoreUpgrade = false;
	/**
	 * Target version and download address, read from the launch intent's upgradever and upgradeurl
	 * extras; each stays null when its extra is absent.
	 */
	private String upgradeVer;
	private String upgradeUrl;
	/**
	 * Set in onCreateDialog for DOWNLOAD_FILE so the download task can update and dismiss the same
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	private final static int UPDATE_VER_CONFIRM = 3;
	private final static int DOWNLOAD_FILE = 4;
	/**
	 * Release notes from getUpgradeInfo, appended to the confirm dialog's message; empty when the
	 * fetch fails.
	 */
	private String upgradeInfo;
	
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_top);
		
		signin_button = (Button) findViewById(R.id.signin_button);
		signin_button.setOnClickListener(this);

		username_edit = (EditText) findViewById(R.id.username_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		savepwd = (CheckBox) findViewById(R.id.savepwd);
		Intent intent = getIntent();
		upgradeVer = intent.getStringExtra("upgradever");
		upgradeUrl = intent.getStringExtra("upgradeurl");

		// Created only after every view is looked up, so any LoginScreen call made during
		// initialize finds the fields set.
		controller = new LoginController(this, this);
		controller.initialize();
		
		//设置当前登录activity标志
		ECloudApp.i().SetIsLoginActivity(true);
		
		ECloudApp.i().loginActivity = this;
	}
	
	private void chechUpgrade(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (upgrade()) {
					upgradeInfo = getUpgradeInfo();
					runOnUiThread(new Runnable() { 
					    public void run() { 
					    	showDialog(UPDATE_VER_CONFIRM); 
					    } 
					}); 
				}
			}
		}, 100L);
	}
	
	/**
	 * Parses both strings by fixed positions: one major digit at index 0, two minor digits at 2 to
	 * 3, three build digits at 5 to 7, so 1.02.003 gives 1, 2 and 3. With local 1.02.003 it
	 * returns true for server 1.03.000 and false for server 1.02.010. A string shorter than eight
	 * characters, or with non-digits in those places, throws.
	 */
	private boolean upgrade() {
		String localVersion = this.getResources().getString(R.string.version);
		
		int localMajor = Integer.valueOf(localVersion.substring(0, 1)).intValue();
		int localMinor = Integer.valueOf(localVersion.substring(2, 4)).intValue();
		int localBuild = Integer.valueOf(localVersion.substring(5, 8)).intValue();
		
		String serverVersion = this.upgradeVer;
		int serverMajor = Integer.valueOf(serverVersion.substring(0, 1)).intValue();
		int serverMinor = Integer.valueOf(serverVersion.substring(2, 4)).intValue();
		int serverBuild = Integer.valueOf(serverVersion.substring(5, 8)).intValue();

		boolean hasNewVer = false;
		if (localMajor < serverMajor) {
			hasNewVer = true;
		} else if (localMajor == serverMajor) {
			if (localMinor < serverMinor) {
				hasNewVer = true;
			} else if ((localMinor == serverMinor) && (localBuild < serverBuild)) {
				// a newer build only raises the upgrade flag, no dialog is shown
				ECloudApp.i().setHasUpgrade(true);
			}
		}
		return hasNewVer;
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case UPDATE_VER_CONFIRM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// With cancel disabled, the user must choose a button: upgrade, or cancel, which
			// finishes the whole login screen.
			builder.setCancelable(false);
			builder.setTitle(this.getResources().getString(R.string.feixin)+this.upgradeVer)
				.setMessage(this.getResources().getString(R.string.upgrade_hint) + this.upgradeInfo)
				.setPositiveButton(this.getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Showing the progress dialog first runs onCreateDialog for it,
								// which sets the progressDialog field before the task's callbacks
								// use it.
								showDialog(DOWNLOAD_FILE);

								DownloadFileAsycTask downloadFile = new DownloadFileAsycTask();
								downloadFile.execute();

								dialog.dismiss();
							}
						}
				).setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						});
			dialog = builder.create();
			break;
		case DOWNLOAD_FILE:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle("Ver:"+this.upgradeVer);
			progressDialog.setMessage(this.getResources().getString(R.string.downing_new_version));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog = progressDialog;
			break;
		}
		return dialog;
	}

	public Object getUiScreen() {
		return this;
	}
	
	public String getUsername(){
		return username_edit.getText().toString();
	}
	
	public String getPassword() {
		return password_edit.getText().toString();
	}

	public void setUserNameEditFocus() {
		username_edit.requestFocus();
	}

	public void setPasswordEditFocus() {
		password_edit.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
		//设置非当前登录activity标志
		ECloudApp.i().SetIsLoginActivity(false);
		
	}

	public void setUsername(String username) {
		username_edit.setText(username);
		// Moves the cursor after the restored name so typing continues at its end.
		username_edit.setSelection(username.length());
	}

	public boolean isSavePassword() {
		return savepwd.isChecked();
	}

	public void setSavePassword(boolean isSave) {
		savepwd.setChecked(isSave);
	}

	public void setPassword(String password) {
		password_edit.setText(password);
	}

	public void onClick(View v) {
		//关闭软键盘
		InputMethodManager immgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of the focused view's window before the controller starts sign-in.
		immgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		
		controller.signup();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == 4) {
			// stop service and quit
			Intent intent = new Intent(this, CommunicationService.class);
			intent.setAction("com.mirero.ecloud.communication.STOP");
			// The stop request goes to the service as an intent with a custom action; the activity
			// then ends and the key is reported as consumed.
			this.startService(intent);
			finish();
			ret = true;
		} else {
			// Any other key gets the default handling, whose result is returned.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Downloads the file at upgradeUrl on a background thread and publishes percent progress. The
	 * result is 0 on success and 1 after any exception.
	 */
	private final class DownloadFileAsycTask extends AsyncTask<Void, Integer, Integer>{

		@Override
		protected Integer doInBackground(Void... args) {
			int recode = 0;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(upgradeUrl);
				URLConnection connction = url.openConnection();
				connction.connect();
				// Without a known positive length no progress is published, and the bar stays
				// where it was.
				int lenghtOfFile = connction.getContentLength();
				input = new BufferedInputStream(connction.getInputStream());
				File p = new File(FileHelper.ecloud_root);
				if (!p.exists()) {
					p.mkdirs();
				}
				// Each run overwrites the same fixed file, whose directory the check above creates
				// if needed.
				output = new FileOutputStream(new File(FileHelper.ecloud_root + "ecloud.apk"));
				byte[] data = new byte[1024];
				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0) {
						// total is a long, so total * 100 does not overflow on large files; 512000
						// of 2048000 bytes publishes 25.
						publishProgress((int) (total * 100/ lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				// The finally block closes the streams again, so an exception mid-copy still
				// releases them.
				output.flush();
				output.close();
				input.close();

			} catch (Exception e) {
				recode = 1;
				e.printStackTrace();
			} finally {
				FileHelper.closeQuietly(output);
				FileHelper.closeQuietly(input);
			}
			return recode;
		}
		@Override
		protected void onProgressUpdate(Integer... args) {
			progressDialog.setProgress(args[0]);
		}
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// Removing the dialog makes a later showDialog(DOWNLOAD_FILE) build a new one and
			// reassign the field.
			removeDialog(DOWNLOAD_FILE);
			if (result == 1) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
			} else {
				File apkFile = new File(FileHelper.ecloud_root + "ecloud.apk");
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type makes this view intent open the system installer
				// for the saved file; the login screen then closes.
				i.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
				LoginActivity.this.startActivity(i);
				LoginActivity.this.finish();
			}
		}
	}

	/**
	 * Sends a GET with a 3 second connect and 2 second read timeout and appends each line after a
	 * CRLF. The update_content label is added only on HTTP 200; any other status or an exception
	 * returns an empty string, so the dialog then shows only the upgrade hint.
	 */
	private String getUpgradeInfo() {
		String upgradeInfo = "";
		try {
			URL l_url = new URL("http://files.example/android.txt");
			HttpURLConnection l_connection = (HttpURLConnection) l_url.openConnection();
			l_connection.setRequestMethod("GET");

			l_connection.setConnectTimeout(3000);
			l_connection.setReadTimeout(2000);
			l_connection.setDoInput(true);
			l_connection.setDoOutput(true);
			l_connection.setUseCaches(false);
			l_connection.connect();
			int l_responseCode = l_connection.getResponseCode();
			if (l_responseCode == HttpURLConnection.HTTP_OK) {
				InputStream l_is = l_connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(l_is));
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					upgradeInfo += "\r\n" + line;
				}
				br.close();
				l_is.close();
				upgradeInfo = this.getResources().getString(R.string.update_content) + upgradeInfo;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return upgradeInfo;
	}

}

/*
 * Shows the about screen and lets the user check for, or open, an app upgrade. On creation it
 * marks an upgrade as known when the app object reports one, showing the version saved in
 * preferences. A click opens UpgradeActivity directly when an upgrade is known. Otherwise it
 * starts a worker thread that initialises the messenger service, saves the server version and
 * upgrade URL, compares that version with the bundled one and posts 0 or 1 to UpgradeHandler. The
 * handler runs on the main thread and updates the views, so onClick must create it before
 * upgrade() starts the thread.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.communication.impl.ECloudMessengerFactory;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "AboutActivity";

    /**
     * Set once an upgrade is known, which switches onClick from checking to opening the upgrade
     * screen; written only on the main thread, by initView and the handler.
     */
    private boolean hasUpgradeVersion;
    private ECloudMessengerFactory messengerFactory;
    private SharedPreferences settings;
    private TextView tvUpgradeVersion;
    private TextView tvUpgraderIcon;
    private TextView tvUpdateName;
    private RelativeLayout updateLayout;
    private ProgressBar checkingbar;
    /**
     * Created again on each check from the main thread, so the worker thread always posts to a
     * handler bound to the main looper.
     */
    private UpgradeHandler upgradeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        initHeader();
        hiddenFunctionButton();
        setTopTitle(R.string.login_label_about);
        
        initView();
    }

    private void initView()
    {
        tvUpgradeVersion = (TextView) this.findViewById(R.id.tvUpgradeVersion);
        tvUpgraderIcon = (TextView) this.findViewById(R.id.tvUpgraderIcon);
        tvUpdateName = (TextView)findViewById(R.id.update_name);
        checkingbar =(ProgressBar)findViewById(R.id.checkingbar);
        updateLayout =(RelativeLayout)findViewById(R.id.update_layout);
        // The bundled version is the fallback shown when no server version has been saved yet.
        String localVersion = this.getResources().getString(R.string.version);
        // Mode 0 is private; this is the same preference file that upgrade() writes the "version"
        // and "upgradeurl" keys into.
        settings = getSharedPreferences(getResources().getString(R.string.packagename), 0);
        String upgradeVersion = settings.getString("version",localVersion);
        // Only the app's flag decides; a saved version alone does not mark an upgrade.
        if(ECloudApp.i().isHasUpgrade())
        {
            tvUpgradeVersion.setText(upgradeVersion);
            tvUpgraderIcon.setVisibility(View.VISIBLE);
            tvUpdateName.setText(R.string.version_hint);
            hasUpgradeVersion = true;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (hasUpgradeVersion)
        {
            Intent i = new Intent(this, UpgradeActivity.class);
            startActivity(i);
        } else
        {
            // Stays visible until the handler hides it, whichever result arrives.
            checkingbar.setVisibility(View.VISIBLE);
            upgradeHandler = new UpgradeHandler();
            upgrade();
        }
    }

    private class UpgradeHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Hidden for every message before the result is handled.
            checkingbar.setVisibility(View.GONE);
            switch (msg.what)
            {
            // 0 covers both a failed service init and a server version that is not newer; both
            // show the same toast.
            case 0:
                Toast.makeText(AboutActivity.this, R.string.new_version, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Intent i = new Intent(AboutActivity.this, UpgradeActivity.class);
                AboutActivity.this.startActivity(i);
                // Re-reads the server version from the factory singleton that the worker thread
                // just filled.
                tvUpgradeVersion.setText(ECloudMessengerFactory.getInstance().getUpgradeVer());
                tvUpgraderIcon.setVisibility(View.VISIBLE);
                tvUpdateName.setText(R.string.version_hint);
                hasUpgradeVersion = true;
                break;
            }
        }
    }

    @Override
    protected String getTAG()
    {
        return TAG;
    }

    /**
     * 检查是否是新版本...
     */
    private void upgrade()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                messengerFactory = ECloudMessengerFactory.getInstance();
                // app is the inherited application reference; on failure the check ends without
                // writing preferences.
                if (!messengerFactory.initService(app))
                {
                    upgradeHandler.sendEmptyMessage(0);
                } else
                {
                    //版本应为如下所示3.01.000
                    String localVersion = AboutActivity.this.getResources().getString(R.string.version);
                    // Parses fixed positions of the layout in the comment above: for 3.01.000,
                    // substring(0,1) gives 3, (2,4) gives 01 = 1 and (5,8) gives 000 = 0. A
                    // shorter string or non-digits at those positions throws on this worker
                    // thread, and then no message is posted.
                    int localMajor = Integer.valueOf(localVersion.substring(0, 1));
                    int localMinor = Integer.valueOf(localVersion.substring(2, 4));
                    int localBuild = Integer.valueOf(localVersion.substring(5, 8));

                    String serverVersion = messengerFactory.getUpgradeVer();
                    int serverMajor = Integer.valueOf(serverVersion.substring(0, 1));
                    int serverMinor = Integer.valueOf(serverVersion.substring(2, 4));
                    int serverBuild = Integer.valueOf(serverVersion.substring(5, 8));

                    //检查是否有最新版本的...
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("version", messengerFactory.getUpgradeVer());
                    editor.putString("upgradeurl", messengerFactory.getUpgradeUrl());
                    editor.commit();

                    // Compares major, then minor, then build: local 3.01.000 against server
                    // 3.02.000 sends 1 at the minor step, while against 3.01.000 it falls through
                    // to 0.
                    if (localMajor < serverMajor)
                    {
                        upgradeHandler.sendEmptyMessage(1);
                    } else if (localMajor == serverMajor && localMinor < serverMinor)
                    {
                        upgradeHandler.sendEmptyMessage(1);
                    } else if (localMajor == serverMajor && localMinor == serverMinor
                            && localBuild < serverBuild)
                    {
                        upgradeHandler.sendEmptyMessage(1);
                    } else
                    {
                        upgradeHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }
}

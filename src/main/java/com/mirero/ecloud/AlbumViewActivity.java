/*
 * Shows a contact's avatar full screen. init reads the contact id from the launching intent, and
 * decodeImage shows the large cached image if FileHelper reports one, otherwise the small cached
 * one. When only the small image exists, a worker thread downloads the large one through
 * AlbumDownLoad and posts the result to LoadUserAlbumHandler. On success the handler decodes again
 * for that id and deletes the small copy. The decoded bitmap is kept in mBitmap and recycled in
 * onDestroy.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.mirero.ecloud.component.SuperImageView;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;

/**
 * 用于联系人头像查看的Activity
 */
public class AlbumViewActivity extends BaseActivity
{
    public static final String TAG = "AlbumViewActivity";
    public static final String CONTACTID = "contactid";
    public static final String CONTACTNAME = "contactname";
    public static final String ALBUM = "album";
    public static final String ALBUMNAME = "albumname";

    /**
     * Static, so it is shared by all instances.
     */
    private static int contactid;
    private ProgressBar progressBar;
    /**
     * Bitmap currently on screen; onDestroy recycles it.
     */
    private Bitmap mBitmap;
    private SuperImageView albumView;
    private LoadUserAlbumHandler userAlbumHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_view);
        init();

    }

    private void init()
    {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        contactid = intent.getIntExtra(CONTACTID, 0);
        intent.getStringExtra(ALBUMNAME);
        intent.getStringExtra(ALBUM);
        OrganizationDAO.getInstance();
        initHeader();
        hiddenFunctionButton();
        setTopTitle(intent.getStringExtra(CONTACTNAME));
        progressBar = (ProgressBar) findViewById(R.id.album_loading_bar);
        albumView = (SuperImageView) findViewById(R.id.albumView);
        // decodeImage returns 1 when no large image is cached, and only then is a download
        // started.
        if (decodeImage(contactid) == 1)
        {
            progressBar.setVisibility(View.VISIBLE);
            userAlbumHandler = new LoadUserAlbumHandler(this);
            // Local copy taken now, so the thread downloads and reports this contact even if
            // another instance overwrites the static contactid.
            final int albumContactId = contactid;
            new Thread(new Runnable()
            {
                public void run()
                {
                    AlbumDownLoad albumDownLoad = new AlbumDownLoad(AlbumViewActivity.this);
                    int userid = ECloudApp.i().getLoginInfo().getUserid();
                    boolean isDone = albumDownLoad.download(userid, albumContactId, 0);
                    if (isDone)
                    {
                        Message message = userAlbumHandler.obtainMessage();
                        message.what = 0;
                        // The id travels in obj and is parsed back from its string form by the
                        // handler.
                        message.obj = albumContactId;
                        userAlbumHandler.sendMessage(message);
                    } else
                    {
                        userAlbumHandler.sendEmptyMessage(1);
                    }
                };
            }).start();
        }
    }

    private int decodeImage(int userid)
    {
        // Stays 1 when the small image was used or nothing was found; 0 means a large image path
        // existed.
        int state = 1;
        int id = userid;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false; // Disable Dithering mode
        bfOptions.inPurgeable = true; // Tell to gc that whether it needs free
                                      // memory, the Bitmap can be cleared
        bfOptions.inInputShareable = true; // Which kind of reference will be
                                           // used to recover the Bitmap data
                                           // after being clear, when it will be
                                           // used in the future
        bfOptions.inTempStorage = new byte[52 * 1024];

        // A sample size of 1 decodes at full resolution.
        bfOptions.inSampleSize = 1;

        String path = FileHelper.getBigAlbum(id);
        // An empty path means no large image is cached; the small file is then read from
        // ecloud_album with a "small" prefix, e.g. "small42" for id 42.
        if ("".equals(path))
        {
            mBitmap = BitmapFactory.decodeFile(FileHelper.ecloud_album + "small" + id, bfOptions);
            // A missing or unreadable file gives null and leaves the view unchanged.
            if (null != mBitmap)
            {
                albumView.setImageBitmap(mBitmap);
            }

        } else
        {
            state = 0;
            mBitmap = BitmapFactory.decodeFile(path, bfOptions);
            if (null != mBitmap)
            {
                albumView.setImageBitmap(mBitmap);
            }
        }
        return state;
    }

    /**
     * Reaches the activity through the field set at construction, so it can update its views and
     * call decodeImage.
     */
    private static class LoadUserAlbumHandler extends Handler
    {
        AlbumViewActivity albumView;

        public LoadUserAlbumHandler(AlbumViewActivity albumView)
        {
            this.albumView = albumView;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Hidden for both outcomes; on 1 (download failed) the small image stays shown.
            albumView.progressBar.setVisibility(View.GONE);
            if (msg.what == 0)
            {
                int id = Integer.parseInt(msg.obj.toString());
                albumView.decodeImage(id);
                // Removes the small copy once the large one has been decoded.
                FileHelper.deleteUserAlbum("small" + id);
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null when neither image could be decoded.
        if (mBitmap != null)
        {
            mBitmap.recycle();
        }
    }

    @Override
    protected String getTAG()
    {
        return TAG;
    }

}

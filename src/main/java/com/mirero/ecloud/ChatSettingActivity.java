/*
 * Chat background settings screen with three sources: a bundled background chosen in
 * ChatBgSelectActivity, an image picked from the gallery, or a camera photo. Gallery and camera
 * results both pass an image path to ChatBgPictureActivity, whose CHAT_BG_CONFIRM result supplies
 * the final path. After a selection the screen saves the name or path in preferences under the
 * user id plus "chat_bg" and loads the matching Drawable into the static defaultChatBg, which
 * getChatBackground returns to other screens. setChatBackground maps a stored name to a drawable:
 * empty or a bundled name gives a resource, and anything else is decoded as a file.
 */
package com.mirero.ecloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirero.ecloud.im.activity.ChatBgPictureActivity;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "ChatSettingActivity";
    /**
     * Request codes that onActivityResult uses to tell the four returning screens apart.
     */
    private final int CHAT_BG_DEFAULT = 1;
    private final int CHAT_BG_ALBUM = 2;

    private final int CHAT_BG_PHOTO = 3;

    private final int CHAT_BG_CONFIRM = 4;

    private RelativeLayout default_bg_layout;
    private RelativeLayout album_bg_layout;
    private RelativeLayout photo_bg_layout;

    /**
     * Static, so the loaded background outlives this activity and is read through
     * getChatBackground; it stays null until initView, setChatBackground or a result sets it.
     */
    private static Drawable defaultChatBg;
    private String customChatBGFile;

    /**
     * Used as a folder name in the camera output path, which onClick and onActivityResult must
     * build identically.
     */
    private String chatid = "chat_backgroud_img";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting);

        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.wanxin_setting_chat_bg));
        initView();
    }

    private void initView()
    {
        default_bg_layout = (RelativeLayout) findViewById(R.id.default_bg_layout);
        default_bg_layout.setOnClickListener(this);

        album_bg_layout = (RelativeLayout) findViewById(R.id.album_bg_layout);
        album_bg_layout.setOnClickListener(this);

        photo_bg_layout = (RelativeLayout) findViewById(R.id.photo_bg_layout);
        photo_bg_layout.setOnClickListener(this);

        customChatBGFile = ECloudApp.i().getConfigInfo().getBackground();
        // An empty setting means the bundled default. A bundled background's name selects its
        // drawable, and any other value is loaded as an image file path.
        boolean is_default_bg = customChatBGFile.length() == 0;
        if (is_default_bg)
        {
            defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
        } else
        {
            if (customChatBGFile.equals(""))
            {
                defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
            } else
            {
                // Also covers bundled names such as chat_bg_default1 and custom file paths.
                setChatBackground(customChatBGFile);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        Intent take_intent = null;
        switch (v.getId())
        {
        
        /*
         * 默认背景
         */
        case R.id.default_bg_layout:
        	//交互上，使用默认背景 背景，没有确定按钮，当点击每个图片时直接进行配置。
        	intent = new Intent(this, ChatBgSelectActivity.class);
            // The picker writes the config itself, so its result only triggers a reload here.
            startActivityForResult(intent, CHAT_BG_DEFAULT);
            break;
        /*
         * 从图库选择
         */
        case R.id.album_bg_layout:
            if (!FileHelper.isSDCardMounted())
            {
                displayToastLong("SD卡未准备");
                return;
            } else
            {
                // A free-size reading below 2 stops the pick with a toast, as in the camera case.
                if (FileHelper.getSDFreeSize() < 2)
                {
                    displayToastLong("SD卡空间不足");
                    return;
                }
            }
            intent = new Intent();

            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");

            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chosen image comes back as a Uri in the intent's data.
            startActivityForResult(intent, CHAT_BG_ALBUM);
            break;
        /*
         * 照相
         */
        case R.id.photo_bg_layout:
            if (!FileHelper.isSDCardMounted())
            {
                displayToastLong("SD卡未准备");
                return;
            } else
            {
                if (FileHelper.getSDFreeSize() < 2)
                {
                    displayToastLong("SD卡空间不足");
                    return;
                }
            }
            // usercode is an inherited field. The camera writes to this fixed path through
            // EXTRA_OUTPUT, so each new photo replaces mypicture.jpg, and the result handler
            // rebuilds the same string instead of reading the result intent.
            String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/"
                    + "mypicture.jpg";
            File imageFile = new File(imageFilePath);
            Uri imageFileUri = Uri.fromFile(imageFile);
            take_intent = new Intent("android.media.action.IMAGE_CAPTURE");
            take_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            startActivityForResult(take_intent, CHAT_BG_PHOTO);
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Cancelled results are ignored, so the previous background stays.
        if (resultCode == RESULT_OK)
        {
            String photoPath = null;
            // Same preference file, named by the packagename string, that AboutActivity reads.
            SharedPreferences.Editor editor = this.getSharedPreferences(
                    app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).edit();
            switch (requestCode)
            {

            case CHAT_BG_DEFAULT:
                // Reads the config that the picker just wrote; when it is empty, the first default
                // is loaded and stored as chat_bg_default.
                boolean is_default_bg = app.getConfigInfo().getBackground().length() == 0;
                if (is_default_bg)
                {
                    defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
                    customChatBGFile = "chat_bg_default";
                } else
                {
                    
                    customChatBGFile = this.app.getConfigInfo().getBackground();
                    // Same name-to-resource mapping as setChatBackground.
                    if (customChatBGFile.equals("") || customChatBGFile.equals("chat_bg_default"))
                    {
                        defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default);
                    }
                    else if(customChatBGFile.equals("chat_bg_default1")){
                    	defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default1);
                    }else if(customChatBGFile.equals("chat_bg_default2")) {
                    	defaultChatBg = getResources().getDrawable(R.drawable.chat_bg_default2);
                    }
                    
                    else
                    {
                    	// Reached when the picker left a gallery or camera path in place, so that
                    	// file is reloaded.
                    	Bitmap tmpBitmap = ImageUtil.getSmallBitmap(customChatBGFile);
                        defaultChatBg = new BitmapDrawable(tmpBitmap);
                    }
                }

                // The key is the user id followed by "chat_bg", e.g. user 42 gives "42chat_bg", so
                // each account keeps its own choice.
                editor.putString(app.getLoginInfo().getUserid() + "chat_bg", customChatBGFile);
                System.out.println("bg:" + customChatBGFile);
                editor.commit();
                break;
            case CHAT_BG_ALBUM:
                String filePath = "";
                Uri selectedImage = intent.getData();
                //不同版本获取文件方式不一样
                if ("file".equals(selectedImage.getScheme()))
                {
                    filePath = selectedImage.getPath();
                } else if ("content".equals(selectedImage.getScheme()))
                {
                    String[] filePathColumn =
                    { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            // getColumnIndex returns -1 when the provider lacks the column, which
                            // leaves filePath empty.
                            if (columnIndex >= 0)
                            {
                                filePath = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                }
                //防止解析失败，程序挂掉。
                if(TextUtils.isEmpty(filePath)){
                    // Logs the scheme and Uri, then stops without changing the background.
                    DBLog.writeLoseMesage("ChatSettingActivity selectedImage.getScheme():" + selectedImage.getScheme()  + ",selectedImage:" +selectedImage.toString()) ;
                    Toast.makeText(ChatSettingActivity.this, "图片解析失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // The confirm screen gets the source path and later returns the final path under
                // "path".
                Intent take_intent = new Intent(this, ChatBgPictureActivity.class);
                take_intent.putExtra("photo_path", filePath);
                startActivityForResult(take_intent, CHAT_BG_CONFIRM);
                break;
            case CHAT_BG_PHOTO:
                // Rebuilt exactly as in onClick, because the photo is read from the file that was
                // requested, not from the result intent.
                String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/"
                        + "mypicture.jpg";
                File imageFile = new File(imageFilePath);
                Uri imageFileUri = Uri.fromFile(imageFile);
                photoPath = imageFileUri.getPath();
                if (TextUtils.isEmpty(photoPath))
                {
                    Toast.makeText(ChatSettingActivity.this, "图片解析失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                Intent mintent = new Intent(this, ChatBgPictureActivity.class);
                mintent.putExtra("photo_path", photoPath);
                startActivityForResult(mintent, CHAT_BG_CONFIRM);
                
                break;
            case CHAT_BG_CONFIRM:

                // Unlike the bundled case, this path is written to the config here, then decoded
                // for display.
                String path = intent.getStringExtra("path");
                this.app.getConfigInfo().setBackground(path);
                Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                defaultChatBg = new BitmapDrawable(bitmap);

                editor.putString(app.getLoginInfo().getUserid() + "chat_bg", path);
                editor.commit();
                break;
            }

        }
    }

    /**
     * 返回当前的聊天背景
     */
    public static Drawable getChatBackground()
    {
        // Returns whatever the last load set, shared across instances because the field is static.
        return defaultChatBg;
    }

    /**
     * 设置背景
     */
    public static void setChatBackground(String customChatBGFile)
    {
        // Static and using the app's resources, so it can run without this activity: "" and
        // chat_bg_default give the first drawable, chat_bg_default1 and chat_bg_default2 give
        // their own, and a stored file path falls to the else branch.
        if (customChatBGFile.equals("") || customChatBGFile.equals("chat_bg_default"))
        {
            defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default);
        }
        else if(customChatBGFile.equals("chat_bg_default1")){
        	 defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default1);
        }
        else if(customChatBGFile.equals("chat_bg_default2")){
       	 defaultChatBg = ECloudApp.i().getResources().getDrawable(R.drawable.chat_bg_default2);
       }
        else
        {
        	// Decodes through ImageUtil.getSmallBitmap, the same call the result handler uses for
        	// custom paths.
        	Bitmap tmpBitmap = ImageUtil.getSmallBitmap(customChatBGFile);
            defaultChatBg = new BitmapDrawable(tmpBitmap);
        }

    }

    @Override
    protected String getTAG()
    {
        return TAG;
    }
}

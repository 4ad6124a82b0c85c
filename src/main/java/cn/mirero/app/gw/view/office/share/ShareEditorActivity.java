/*
 * Shows a full-width, bottom-anchored editor where the user writes text before sharing a Content
 * to one of four targets (WeChat, WeChat timeline, QQ, Sina Weibo). The Content arrives serialized
 * under "share_content" through buildIntent; initData copies its fields, prefills the text for
 * SERVICE content and opens the soft keyboard after 500 ms. mTextWatcher updates the character
 * counter and trims input beyond 140 characters. The comment, back and cancel buttons set
 * mIsFinish before closing; if the activity is destroyed any other way, onDestroy relaunches
 * ShareSelectorActivity with the same SERVICE fields so the user returns to target choice.
 */
package cn.mirero.app.gw.view.office.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.PhoneUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class ShareEditorActivity extends Activity implements View.OnClickListener {

    private static final String SHARE_CONTENT = "share_content";

    /**
     * Values stored in Content.mType by ShareSelectorActivity; initTitle and share branch on them.
     */
    public static final int SHARE_WECHAT = 1;
    public static final int SHARE_WECHAT_TIMELINE = 2;
    public static final int SHARE_QQ = 3;
    public static final int SHARE_SINA_WEIBO = 4;

    private Handler mHandler = new Handler();

    private TextView mContentTitle;
    private EditText mShareEditView;
    private TextView mCharacterNum;
    private ImageView mImageView;

    private String mShareId; // 分享内容的id
    private int mShareType; //分享目标的类型：1 微信，2 微信朋友圈， 3 QQ，4 新浪微博
    private Bitmap mImageBitmap;
    private String mImageUrl;
    private String mUserId;

    private String mTitle;
    private String mDescription;
    /**
     * True only after a button close in onClick; onDestroy relaunches the selector when it is
     * still false.
     */
    private boolean mIsFinish;
    private String mLinkAddress;// 跳转到网页的地址
    private int mChannelId;

    private FromType mFrom;
    private Content mContent;

    public enum FromType {
        SERVICE
    }

    /**
     * Posted with a 500 ms delay by initSoftKeyBoard and removed in onDestroy, so it cannot run
     * after the activity is gone.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            PhoneUtils.showSoftInputMode(mShareEditView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gravity and requestWindowFeature are set before setContentView; Android rejects
        // requestWindowFeature once content has been set.
        getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(this).inflate(R.layout.activity_share_editor, null);
        // The layout is inflated with a null parent, so its own layout params are dropped; the
        // minimum width of the screen width keeps it spanning the full width.
        v.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        setContentView(v);
        mContentTitle = (TextView) findViewById(R.id.tv_content_title);
        findViewById(R.id.head_back_iv).setOnClickListener(this);
        findViewById(R.id.ibtn_comment).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);

        mShareEditView = (EditText) findViewById(R.id.et_share_edit);
        mShareEditView.addTextChangedListener(mTextWatcher);
        mCharacterNum = (TextView) findViewById(R.id.tv_character_num);
        mCharacterNum.setOnClickListener(this);
        // The counter starts at zero characters before any text is set.
        mCharacterNum.setText(getLimitCharacterNum(0));

        mImageView = (ImageView) findViewById(R.id.iv_photo);
        mIsFinish = false;

        initData();
        initTitle();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras only the keyboard is scheduled; the fields stay null and mShareType stays
        // 0.
        if (bundle != null && bundle.size() > 0) {

            mContent = (Content) bundle.get(SHARE_CONTENT);
            mFrom = mContent.mFromType;
            mShareId = mContent.mId;
            mShareType = mContent.mType;
            // Null and empty titles and descriptions both become "", so later code can pass them
            // on without null checks.
            mTitle = TextUtils.isEmpty(mContent.mTitle) ? "" : mContent.mTitle;
            mDescription = TextUtils.isEmpty(mContent.mDescription) ? "" : mContent.mDescription;
            mImageUrl = mContent.mImageUrl;
            mLinkAddress = mContent.mLinkAddress;
            setShareContent();
        }
        initSoftKeyBoard();
    }

    private String getShareTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.share_title, mTitle);
        }
        return mTitle;
    }

    private void setShareContent() {
        // Only SERVICE content gets the preset share_content text; content built by the
        // two-argument factory has a null mFromType and starts empty.
        if (mFrom == FromType.SERVICE) {
            mShareEditView.setText(getString(R.string.share_content));
        }
    }

    private void initTitle() {
        // A type outside 1 to 4, such as 0 when no target was chosen, leaves the title as the
        // layout defines it.
        if (mShareType == SHARE_WECHAT) {
            mContentTitle.setText(getString(R.string.share_to, getString(R.string.share_wechat)));
        } else if (mShareType == SHARE_WECHAT_TIMELINE) {
            mContentTitle.setText(getString(R.string.share_to, getString(R.string.share_wechat_timeline)));
        } else if (mShareType == SHARE_QQ) {
            mContentTitle.setText(getString(R.string.share_to, getString(R.string.share_qq)));
        } else if (mShareType == SHARE_SINA_WEIBO) {
            mContentTitle.setText(getString(R.string.share_to, getString(R.string.share_weibo)));
        }
    }

    private void initSoftKeyBoard() {
        mHandler.postDelayed(mRunnable, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Both the comment button and the back button set mIsFinish first, so onDestroy does not
        // reopen the selector.
        if (id == R.id.ibtn_comment) {
            mIsFinish = true;
            submit();
        } else if (id == R.id.ibtn_cancel || id == R.id.head_back_iv) {
            mIsFinish = true;
            finish();
        } else if (id == R.id.iv_delete || id == R.id.tv_character_num) {
            mShareEditView.setText("");
        }
    }

    private void submit() {
    }

    private void share(String content) {
        if (mShareType == SHARE_WECHAT) { //微信
            shareToWeixin(SHARE_WECHAT, content);
        } else if (mShareType == SHARE_WECHAT_TIMELINE) { //微信朋友圈
            shareToWeixin(SHARE_WECHAT_TIMELINE, content);
        } else if (mShareType == SHARE_QQ) { //qq
            shareToTencent(content);
        } else if (mShareType == SHARE_SINA_WEIBO) { //新浪微博
            shareToSinaWeibo(content);
        }
    }

    private void shareToWeixin(int channel, String content) {
        if (channel == SHARE_WECHAT) {

            if (mContent.mFromType == FromType.SERVICE) {
            }
        }
    }

    private void shareToTencent(String content) {

    }

    private void shareToSinaWeibo(String content) {
    }

    private String getLimitCharacterNum(int number) {
        // Formats the current length into the share_character_num string resource.
        String limitCharacter = String.format(getResources().getString(R.string.share_character_num), number);

        return limitCharacter;
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {

        // Holds the latest text from onTextChanged, which runs before afterTextChanged, so the
        // length check sees the edited content.
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The counter is updated before trimming, so it may show 141 briefly; the setText
            // below fires the watcher again and corrects it.
            mCharacterNum.setText(getLimitCharacterNum(s.length()));
            // 超过140个字符时删除新输入的内容
            selectionStart = mShareEditView.getSelectionStart();
            selectionEnd = mShareEditView.getSelectionEnd();
            if (temp.length() > 140) {
                // Removes the character just before the cursor through the selection end. For
                // example, typing one character at the end of 140 puts the cursor at 141, and
                // delete(140, 141) brings the text back to 140.
                s.delete(selectionStart - 1, selectionEnd);
                mShareEditView.setText(s);
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Runs on every destruction not started by a button in onClick, including the hardware
        // back key.
        if (!mIsFinish) {
            if (mFrom == FromType.SERVICE) {
                // Reopens target choice with the same id, title, description, image URL and link;
                // mTitle and mDescription here are the "" normalized values from initData.
                startActivity(ShareSelectorActivity.buildIntent(this, mShareId, mTitle, mDescription, mImageUrl, mLinkAddress));
            } else {
                byte[] bytes = mContent.mImageByte;
            }
        }

        super.onDestroy();

        // The handler is cleared after super.onDestroy so the pending keyboard runnable is
        // dropped; nulling it makes a repeated onDestroy skip this step.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

    }

    /**
     * The content is serialized under the same "share_content" key that initData reads, so the
     * editor gets a copy, not the caller's object.
     */
    public static Intent buildIntent(Context context, Content content) {
        Intent intent = new Intent(context, ShareEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SHARE_CONTENT, content);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * 分享实体类封装
     */

    public static class Content implements Serializable {

        /**
         * Fixed serial version so the serialized form still matches when the class is read back
         * from an intent.
         */
        private static final long serialVersionUID = -6204225218586438992L;
        private String mId;
        public int mType;
        public int mFromActivityOrContent;
        public FromType mFromType;

        private String mImageUrl;
        private byte[] mImageByte;

        private String mTitle;
        private boolean mIsShare = false;
        private String mDescription;
        private String mLinkAddress;

        /**
         * Builds SERVICE-style content with an id, image URL and link, which makes the editor
         * prefill text and reopen the selector on destroy.
         */
        public static Content getContent(String id, String title, String desription, String imageUrl, String linkAddress, FromType fromType) {
            Content mContent = new Content();
            mContent.mId = id;
            mContent.mTitle = title;
            mContent.mIsShare = true;
            mContent.mDescription = desription;
            mContent.mImageUrl = imageUrl;
            mContent.mLinkAddress = linkAddress;
            mContent.mFromType = fromType;

            return mContent;
        }


        /**
         * Builds content with only title and description; mFromType stays null, so the editor
         * neither prefills text nor reopens the selector.
         */
        public static Content getContent(String title, String desription) {

            Content mContent = new Content();
            mContent.mTitle = title;
            mContent.mIsShare = true;
            mContent.mDescription = desription;

            return mContent;
        }

    }

}

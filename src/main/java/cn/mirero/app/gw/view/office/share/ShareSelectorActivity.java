/*
 * Shows a full-width, bottom-anchored list of four share targets plus a cancel button for one
 * ShareEditorActivity.Content. The buildIntent overloads wrap the caller's fields in a Content and
 * serialize it under "share_content"; initData reads it back once in onCreate. Tapping a target
 * writes its type constant into mContent.mType, starts ShareEditorActivity with that content and
 * finishes, so only the editor stays open. Cancel just finishes without starting anything.
 */
package cn.mirero.app.gw.view.office.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.mirero.app.gw.R;

import com.umeng.analytics.MobclickAgent;

public class ShareSelectorActivity extends Activity implements View.OnClickListener {

    /**
     * Must match the key used by ShareEditorActivity so the same Content passes in both
     * directions.
     */
    private static final String SHARE_CONTENT = "share_content";
    private ShareEditorActivity.Content mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View selectPhotoDlg = LayoutInflater.from(this).inflate(R.layout.activity_share_dialog, null);
        selectPhotoDlg.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        setContentView(selectPhotoDlg);

        TextView contentTitle = (TextView) findViewById(R.id.tv_content_title);
        // No target is chosen yet, so the share_to format is filled with an empty name.
        contentTitle.setText(getString(R.string.share_to, ""));

        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_timeline).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        initData();
    }

    private void initData() {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.size() > 0) {

            // Read only here during onCreate; a later intent delivered to onNewIntent does not
            // replace mContent.
            mContent = (ShareEditorActivity.Content) bundle.get(SHARE_CONTENT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //设置新的Intent
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.share_wechat) {

            // Stamps the chosen target into the content so the editor's initTitle and share branch
            // on it; the selector finishes right after starting the editor.
            mContent.mType = ShareEditorActivity.SHARE_WECHAT;
            startActivity(ShareEditorActivity.buildIntent(this, mContent));
            finish();

        } else if (id == R.id.share_wechat_timeline) {

            mContent.mType = ShareEditorActivity.SHARE_WECHAT_TIMELINE;
            startActivity(ShareEditorActivity.buildIntent(this, mContent));
            finish();

        } else if (id == R.id.share_qq) {
            mContent.mType = ShareEditorActivity.SHARE_QQ;
            startActivity(ShareEditorActivity.buildIntent(this, mContent));
            finish();

        } else if (id == R.id.share_weibo) {

            mContent.mType = ShareEditorActivity.SHARE_SINA_WEIBO;
            startActivity(ShareEditorActivity.buildIntent(this, mContent));
            finish();

        } else if (id == R.id.tv_cancel) {

            finish();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * Used for SERVICE shares; the editor relaunches this selector with these same fields when it
     * is closed other than by its buttons.
     */
    public static Intent buildIntent(Context context, String id, String title, String desription, String imageUrl, String linkAddress) {
        Intent intent = new Intent(context, ShareSelectorActivity.class);
        Bundle bundle = new Bundle();
        ShareEditorActivity.Content content = ShareEditorActivity.Content.getContent(id, title, desription, imageUrl, linkAddress,
                ShareEditorActivity.FromType.SERVICE);
        bundle.putSerializable(SHARE_CONTENT, content);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Builds a title-and-description-only share with no id, image, link or source type.
     */
    public static Intent buildIntent(Context context, String title, String desription) {
        Intent intent = new Intent(context, ShareSelectorActivity.class);
        Bundle bundle = new Bundle();
        ShareEditorActivity.Content content = ShareEditorActivity.Content.getContent(title, desription);
        bundle.putSerializable(SHARE_CONTENT, content);
        intent.putExtras(bundle);

        return intent;
    }

}

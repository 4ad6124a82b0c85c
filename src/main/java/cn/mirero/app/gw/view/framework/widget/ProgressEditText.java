/*
 * Builds in code a horizontal search row: a text field with a leading search icon and the search
 * IME action, a small progress spinner, and a container holding a clear icon. Typing shows the
 * clear icon while text is present and hides both side views when the field is empty. request()
 * posts a message that swaps the clear icon for the spinner, then hands the current text and
 * paging values to the registered listener's NetRequest. notifyDataFinish() posts a message that
 * swaps back. setProgressListener() must be called before request(), which calls the listener
 * without a null check.
 */
package cn.mirero.app.gw.view.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ProgressEditText extends LinearLayout implements TextWatcher {

    /**
     * Passed unchanged to NetRequest and changed nowhere here, so each request asks for page 1
     * with 10 items.
     */
    private int PageNum = 1;
    private int PageSize = 10;

    private waitLoading loading = new waitLoading();
    private IProgressEditRequest iProgressEditRequest;

    private EditText editText;
    private ProgressBar progressBar;
    private LinearLayout imageLinear;

    /**
     * Message codes for the handler: REQUEST shows the spinner and NOTIFY shows the clear icon.
     */
    private final int REQUEST = 1;
    private final int NOTIFY = 2;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST:
                    // Text length is read when the message is handled, not when it is posted, so
                    // clearing the field in between leaves the side views hidden.
                    setProgressVisible(editText.getText().length() > 0);
                    break;

                case NOTIFY:
                    setImageVisible(editText.getText().length()  > 0);
                    break;
                default:
                    break;
            }
        };
    };

    public ProgressEditText(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initialized(context);
    }

    public ProgressEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Each constructor builds the child views.
        initialized(context);
    }

    public ProgressEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initialized(context);
    }

    public void setProgressListener(IProgressEditRequest progressEditRequest){
        this.iProgressEditRequest = progressEditRequest;
    }


    private void initialized(Context context){
        editText = new EditText(context);
        // Removing the background drops the field's default background, so only the row's own
        // background shows.
        editText.setBackgroundDrawable(null);
        // Width 0 with weight 10, against weight 1 for each side view. With one side view visible
        // the field gets 10/11 of the row, e.g. 330 px of 363. With both side views gone it takes
        // the whole row.
        LayoutParams editParams = new LayoutParams(
                0, LayoutParams.MATCH_PARENT,10);
        editParams.gravity = Gravity.CENTER_VERTICAL;
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextSize(14);
        editText.setLayoutParams(editParams);
        editText.setPadding(0, 2, 0, 0);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.requestFocusFromTouch();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        Drawable drawable = context.getResources().getDrawable(R.drawable.search_icon);
        // setCompoundDrawables draws a drawable at its own bounds. The bounds are set to its
        // minimum size first; without this the icon would draw at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editText.setCompoundDrawablePadding(10);
        editText.setCompoundDrawables(drawable, null, null, null);
        // The view listens to its own field, so every edit updates the clear icon.
        editText.addTextChangedListener(this);


        // The defStyleAttr argument picks the platform's small spinner style. It starts GONE until
        // a request.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams layoutParams = new LayoutParams(
                0,LayoutParams.WRAP_CONTENT,1);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        progressBar.setPadding(0, 0, 0, 0);
        progressBar.setVisibility(GONE);

        imageLinear = new LinearLayout(context);
        // Shares the spinner's params, so both side slots are width 0, weight 1 and centered.
        imageLinear.setLayoutParams(layoutParams);
        imageLinear.setPadding(0, 0, 0, 0);
        imageLinear.setVisibility(GONE);
        // Tapping anywhere in the container, not just the icon, clears the text.
        imageLinear.setOnClickListener(new OnImageClickListener());
        ImageView imageView = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.progress_edit_clear_icon));
        imageView.setPadding(0, 0, 0, 0);
        imageLinear.addView(imageView);

        addView(editText);
        addView(progressBar);
        addView(imageLinear);
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int arg1, int arg2, int arg3) {
        // Non-empty text always shows the clear icon and hides the spinner, even while a request
        // is running.
        if(sequence.length()> 0){
            setImageVisible(sequence.length() > 0);
        }else{
            // Empty text hides both side views, so the field fills the row.
            imageLinear.setVisibility(View.GONE);
            progressBar.setVisibility(GONE);
        }

    }

    public void request(){
        // The message is posted before the listener is called. On the handler's thread the spinner
        // appears only after this call returns.
        handler.obtainMessage(REQUEST).sendToTarget();
        iProgressEditRequest.NetRequest(editText.getText().toString(), PageNum, PageSize);
    }

    public void notifyDataFinish(){
        // The empty case is handled directly rather than posted, so both views are hidden at once.
        if(editText.getText().length() > 0){
            handler.obtainMessage(NOTIFY).sendToTarget();
        }else{
            imageLinear.setVisibility(View.GONE);
            progressBar.setVisibility(GONE);
        }
    }

    private class OnImageClickListener implements OnClickListener{

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Setting empty text fires onTextChanged with length 0, which hides both side views.
            editText.setText("");
            NBSEventTraceEngine.onClickEventExit();
        }

    }

    /**
     * Switches only when one side view is already showing; if both are GONE, as with an empty
     * field, nothing changes. true shows the spinner and hides the clear icon, and false does the
     * reverse.
     */
    protected void setProgressVisible(boolean isVisible){
        if(progressBar.getVisibility() == View.VISIBLE || imageLinear.getVisibility() == View.VISIBLE){
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            imageLinear.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Always leaves exactly one side view visible: true shows the clear icon and false shows the
     * spinner.
     */
    protected void setImageVisible(boolean isVisible){
        imageLinear.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private class waitLoading extends Thread{
        public boolean isRequest = true;
        @Override
        public void run() {
            super.run();
            while(true){
                if(isRequest){
                    try {
                        Thread.sleep(2000);
                        request();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isRequest = false;
                }
            }
        }
    }
}

/*
 * Collects feedback text and an optional email, checks them, and posts them to the feedback
 * endpoint through the fragment's request operator. The server reply comes back to onResponse or
 * onErrorResponse. When the upload box is ticked (saved under is_up_load in spLogin), today's
 * files from an ErrorLog folder on external storage are also sent, each as a multipart upload, and
 * the chain ends with TangInterface.uploadLogs, which carries the submitted text. Failures along
 * that chain are written by createErrorLogFile into a dated file in the same folder, whose name
 * the day filter in isUpLoadLog matches on a later submit that day. One loading dialog is shared
 * by both steps and dismissed by whichever callback ends them.
 */
package cn.mirero.app.gw.view.office.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.group.FeedBackBean;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.util.NotifyUtil;
import cn.mirero.app.gw.view.util.ToastUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.mirero.ecloud.im.fileupload.MyProgressCallBack;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈界面
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener,
        Response.Listener<FeedBackBean>, Response.ErrorListener {

    private EditText feedback_context;
    private TextView head_right_tv;
    private Button feedback_commit;
    private EditText feedback_email;
    private ImageView iv_remember_pwd;
    /**
     * Read in initialized; it is null when no userId is stored, and it is still sent as the userid
     * parameter.
     */
    private String userIdStr;
    private OaApplication app;

    /**
     * Editor on spLogin, used here only to save the is_up_load flag.
     */
    private SharedPreferences.Editor editor;

    /**
     * Every regular file found under the log folder; isUpLoadLog replaces it with an empty list
     * before getFile appends to it.
     */
    private List<File> mFileList;
    /**
     * Count of successful uploads in the current batch; it goes back to 0 when the batch completes
     * or any upload fails.
     */
    private int index = 0;
    /**
     * Mirrors the checkbox and the is_up_load preference; it sets the is_upload parameter and
     * decides whether logs are sent.
     */
    private boolean isUpLoad = true;
    /**
     * Copy of the submitted text, kept after the input fields are cleared so cydelixUpLoad can
     * send it as the log description.
     */
    private String feedbackDesc = "";

    @Override
    protected int layoutId() {
        return R.layout.group_feedback;
    }

    @Override
    protected void findViews(View rootView) {
        setHeadView(rootView, R.string.settings_feedback_title, this);
        feedback_context = (EditText) rootView.findViewById(R.id.feedback_context);
        feedback_email = (EditText) rootView.findViewById(R.id.feedback_email);
        feedback_commit = (Button) rootView.findViewById(R.id.feedback_commit);
        iv_remember_pwd = (ImageView) rootView.findViewById(R.id.iv_remember_pwd);
        head_right_tv = (TextView) rootView.findViewById(R.id.head_right_tv);
        head_right_tv.setText(R.string.plugin_feedback_title_mine);

        app = OaApplication.getInstance();
        editor = app.spLogin.edit();
        // Defaults to true, so a user who never touched the box has it ticked and uploads logs.
        isUpLoad = app.spLogin.getBoolean("is_up_load", true);
        if (isUpLoad) {
            iv_remember_pwd.setImageResource(R.drawable.check_click);
            isUpLoad = true;
        } else {
            iv_remember_pwd.setImageResource(R.drawable.check_click_up);
            isUpLoad = false;
        }
    }

    @Override
    protected void initialized() {
        feedback_commit.setOnClickListener(this);
        iv_remember_pwd.setOnClickListener(this);
        head_right_tv.setOnClickListener(this);

        OaApplication app = (OaApplication) getActivity().getApplication();
        userIdStr = app.spLogin.getString("userId", null);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The header back and right-title ids and the checkbox are handled by id; any other id,
        // which covers the commit button, falls to default and submits.
        switch (view.getId()) {
            case R.id.head_back_iv:
                ((SettingFragmentActivity) getActivity()).onBackPressed();
                break;

            case R.id.head_right_tv:// 跳转到我的反馈界面
                ((SettingFragmentActivity) getActivity()).switchFragment(6);
                break;

            case R.id.iv_remember_pwd:// 选中/取消
                if (isUpLoad) {
                    isUpLoad = false;
                    iv_remember_pwd.setImageResource(R.drawable.check_click_up);
                    editor.putBoolean("is_up_load", false);
                } else {
                    isUpLoad = true;
                    iv_remember_pwd.setImageResource(R.drawable.check_click);
                    editor.putBoolean("is_up_load", true);
                }
                // commit writes synchronously, so the choice is already saved if the screen is
                // left right away.
                editor.commit();
                break;
            default:// 提交

                // Only an exactly empty string is rejected; text made only of spaces still passes.
                if (feedback_context.getText().toString().equals("")) {
                    ToastUtil.showToast(getActivity(), R.string.plugin_feedback_tip);
                } else {

                    // 验证邮箱合法性
                    String email = feedback_email.getText().toString();
                    // The email is optional: an empty one skips the check, while a non-empty one
                    // must pass checkEmail. The explicit exit call before return keeps the trace
                    // enter/exit paired, because the exit at the end of the method is skipped.
                    if (!TextUtils.isEmpty(email) && !checkEmail(email)) {
                        ToastUtil.showToast(getActivity(), R.string.plugin_feedback_email);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    loading.setMessage(R.string.submitting);
                    loading.show();

                    OaApplication app = (OaApplication) getActivity().getApplication();
                    OaRequestParams param = new OaRequestParams(getActivity());
                    param.addParam("userid", userIdStr);
                    param.addParam("devicetype", 1);
                    param.addParam("content", feedback_context.getText().toString());
                    param.addParam("vid", app.spLogin.getString("vid", ""));
                    param.addParam("email", feedback_email.getText().toString());

                    // The checkbox state is sent as 1 when ticked and 0 otherwise.
                    int isUpload = 0;
                    if (isUpLoad) {
                        isUpload = 1;
                    }
                    param.addParam("is_upload", isUpload);
                    OaRequest<FeedBackBean> oaRequest = new OaRequest<FeedBackBean>(Method.POST,
                            param, OARequestConst.Settings.SETTINGS_FEEDBACK_URL,
                            this, this, FeedBackBean.class, getActivity());
                    // The request runs asynchronously; its result arrives later in onResponse or
                    // onErrorResponse.
                    operator.request(oaRequest);
                    // Captured before the field is cleared below, otherwise the log upload would
                    // have no description.
                    feedbackDesc = feedback_context.getText().toString();
                    // 提交完毕，清空editview中text的数据
                    feedback_context.setText("");
                    feedback_email.setText("");

                    // The log upload starts right after the request is queued, not after its
                    // reply, so both run together and the dialog message switches to the log text.
                    if (isUpLoad) {
                        isUpLoadLog();
                    }
                }
                break;

        }
        NBSEventTraceEngine.onClickEventExit();

    }

    /**
     * 验证邮箱是否合法
     *
     * @param email
     * @return
     */
    private boolean checkEmail(String email) {
        // Stays false if compiling or matching throws.
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        }
        catch (Exception e) {

        }
        return flag;
    }

    /**
     * Picks which logs to send: collects every file under the ErrorLog folder recursively and
     * keeps those whose date part equals today. If any match, it uploads them; if none match, it
     * goes straight to cydelixUpLoad, so the chain still finishes and dismisses the dialog.
     */
    private void isUpLoadLog() {
        loading.setMessage(R.string.submitting_log);
        loading.show();
        String errorLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "WandaOa" + File.separator + "ErrorLog";
        mFileList = new ArrayList<File>();
        List<File> files = new ArrayList<File>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date()) + ".txt";
        getFile(new File(errorLogPath));

        if (mFileList.size() > 0) {
            for (File logFile : mFileList) {
                try {
                    String logName = logFile.getName();
                    // Example: "log_uploadLogs_D.txt" splits into three parts, and its third part
                    // "D.txt" is compared with today's "D.txt". A name with fewer than three parts
                    // is compared whole, so it matches only if named exactly "D.txt".
                    String[] names = logName.split("_");
                    if (names != null && names.length > 2) {
                        logName = names[2];
                    }
                    if (logName != null && logName.equals(today)) {
                        files.add(logFile);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Both branches end in cydelixUpLoad.
        if (files.size() > 0) {
            upLoadErroLog(files);
        }
        else {
            cydelixUpLoad();
        }
    }

    /**
     * Starts every upload at once. Each success increments index, and the success that brings it
     * to files.size() resets it and moves on. With two files, the first success gives 1, the
     * second gives 2, which is at least 2, so cydelixUpLoad runs.
     */
    private void upLoadErroLog(List<File> files) {
        for (File file : files) {
            UpLoadLogFile(OARequestConst.SysLog.LOG_UPLOAD_URL, new MyProgressCallBack<String>() {

                @Override
                public void onSuccess(String resultType) {
                    index++;
                    if (index >= files.size()) {
                        index = 0;
                        cydelixUpLoad();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean arg1) {
                    // A failure resets the counter, moves the chain on at once, and saves the
                    // error message to the local log file.
                    index = 0;
                    throwable.printStackTrace();
                    cydelixUpLoad();
                    createErrorLogFile(throwable.getMessage());
                }

            }, file);
        }

    }

    /**
     * Sends one multipart POST through xUtils with the file under the form field "file". With a
     * null file nothing is attached, but the request is still sent to the callback.
     */
    public void UpLoadLogFile(String url, Callback.CommonCallback<String> callback, File file) {
        RequestParams params = new RequestParams(url);
        if (file != null) {
            params.addBodyParameter("file", file);
        }
        params.setMultipart(true);
        x.http().post(params, callback);
    }

    /**
     * Last step of the log path: it uploads through TangInterface with the conference user id and
     * the saved feedback text. Its callback dismisses the dialog and shows the result, and on
     * failure it also records the error message with createErrorLogFile.
     */
    private void cydelixUpLoad() {

        String userID = IMManager.getInstance().getConfUserId();
        String desc = feedbackDesc;
        TangInterface.uploadLogs(userID, desc, new TangCallback<String>() {
            @Override
            public void onCallback(BaseResp<String> baseResp) {
                loading.dismiss();
                if (baseResp.getResult()) {
                    ToastUtil.showToast(getActivity(), R.string.upload_done);
                }
                else {
                    ToastUtil.showToast(getActivity(), baseResp.getErrorMessage());
                    createErrorLogFile(baseResp.getErrorMessage());
                }
            }
        });

    }

    /**
     * Walks the tree depth-first, appending each regular file to mFileList and recursing into
     * anything else. It returns the shared list itself, so the caller must reset the list first or
     * earlier entries stay in it.
     */
    public List<File> getFile(File file) {
        File[] filearr = file.listFiles();
        // 目录不存在或无法读取时没有文件可收集
        if (filearr == null) {
            return mFileList;
        }
        for (File f : filearr) {
            if (f.isFile()) {
                mFileList.add(f);
            }
            else {
                getFile(f);
            }
        }
        return mFileList;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismisses the dialog and reports the failure; the input fields were already cleared in
        // onClick.
        loading.dismiss();
        NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_feedback_error);
    }

    @Override
    public void onResponse(FeedBackBean bean) {
        // On success it dismisses the dialog, confirms with a toast and leaves the screen.
        loading.dismiss();
        Toast.makeText(getActivity(), R.string.plugin_feedback_success, Toast.LENGTH_SHORT).show();
        // 调用SettingFragmentActivity的onBackPressed方法
        ((SettingFragmentActivity) getActivity()).onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; returning false leaves every other key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 调用SettingFragmentActivity的onBackPressed方法
            ((SettingFragmentActivity) getActivity()).onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog so it is not left showing after the view is gone.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Replaces any earlier content, since the stream is opened without append, and writes null as
     * an empty string. finally closes the stream even when the write fails; errors are only
     * printed.
     */
    private void writeToSdCard(File errorLogFile, String content) {
        if (errorLogFile != null) {
            try {
                FileOutputStream outStream = new FileOutputStream(errorLogFile);
                try {
                    outStream.write((content == null ? "" : content).getBytes());
                } finally {
                    outStream.close();
                }
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a message in ErrorLog/log_uploadLogs_D.txt for today's D. The name uses the same
     * format that isUpLoadLog splits, so its third part "D.txt" passes the day filter on a later
     * submit that day.
     */
    private void createErrorLogFile(String content) {

        String errorLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "WandaOa" + File.separator + "ErrorLog";

        SharedPreferences sp = app.getSharedPreferences(Const.SP_FILE_NAME_COMMON,
                Context.MODE_PRIVATE);

        String currentFileName = sp.getString(Const.KEY_CURRENT_UPLOAD_LOG_FILE_NAME, null);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        String today = format.format(time);
        String fileName = "log_uploadLogs_" + today;
        // Both branches leave currentFileName equal to today's name; the preference is rewritten
        // only when it is missing or holds an earlier day.
        if (currentFileName == null) {
            currentFileName = fileName;
            sp.edit().putString(Const.KEY_CURRENT_UPLOAD_LOG_FILE_NAME, currentFileName).commit();
        }
        else {
            if (!fileName.equals(currentFileName)) {
                currentFileName = fileName;
                sp.edit()
                        .putString(Const.KEY_CURRENT_UPLOAD_LOG_FILE_NAME, currentFileName)
                        .commit();
            }
        }

        File errorLogFile = new File(errorLogPath + File.separator + currentFileName + ".txt");

        // mkdirs creates the ErrorLog folder on first use. A createNewFile failure is only
        // printed, and writeToSdCard still tries to open the path.
        if (!errorLogFile.exists()) {
            errorLogFile.getParentFile().mkdirs();

            try {
                errorLogFile.createNewFile();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        writeToSdCard(errorLogFile, content);

    }

}

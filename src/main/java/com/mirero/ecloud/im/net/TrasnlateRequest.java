/*
 * Fetches a translation of a query between two languages and hands the result to a caller-supplied
 * Handler. The constructor shows the progress bar immediately, and startTranslate issues the
 * TranslateApi call asynchronously. On a reply, the conference dialog is hidden and the body is
 * posted as a message with what=1. On failure, the dialog and the progress bar are hidden and
 * nothing is posted.
 */
package com.mirero.ecloud.im.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.mirero.ecloud.im.net.api.TranslateApi;
import com.mirero.ecloud.model.TrasnlateModel;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.NotifyUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrasnlateRequest {
    private String query;
    private String from;
    private String to;
    private Handler handler;
    private ProgressBar progressBar;
    private NotifyUtil notifyUtil;
    private String json;
    private String translateText;

    public TrasnlateRequest(Activity context, String query, String from, String to, Handler handler, ProgressBar progressBar) {
          notifyUtil = new NotifyUtil(context);
          this.query = query;
          this.from = from;
          this.to = to;
          this.handler = handler;
          this.progressBar = progressBar;
          // The bar becomes visible as soon as the object is built, even before startTranslate is
          // called.
          progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * No connectivity check is made here; a network error is delivered to onFailure.
     */
    public void startTranslate() {

        TranslateApi translateApi = WxRetrofitUtil.getRetrofit().create(TranslateApi.class);
        Call<TrasnlateModel> call = translateApi.translate(query, from, to);
        call.enqueue(new Callback<TrasnlateModel>() {
            @Override
            public void onResponse(Call<TrasnlateModel> call, Response<TrasnlateModel> response) {
                    if(notifyUtil!=null){
                        notifyUtil.hideConferenceDialog();
                    }
                    TrasnlateModel  translate_result=new TrasnlateModel();
                   // The body replaces the freshly created model. For an HTTP error status the
                   // body is null, so message.obj is null and the receiver must handle that.
                   translate_result= response.body();
                   DBLog.lnLog("返回的结果："+translate_result);
                   Message message=Message.obtain();
                   message.what=1;
                   message.obj=translate_result;
                   // This path does not change the progress bar's visibility.
                   handler.sendMessage(message);

            }

            @Override
            public void onFailure(Call<TrasnlateModel> call, Throwable t) {
                if(notifyUtil!=null){
                    notifyUtil.hideConferenceDialog();
                }
                // Only this path hides the bar, and no message reaches the handler, so the
                // receiver is not told of the failure.
                progressBar.setVisibility(View.GONE);
                 DBLog.lnLog("请求失败");
            }
        });
    }


}

/*
 * Maps one rx request onto onSuccess and onFailed in the same way as the generic subscriber, but
 * typed on raw BaseResponse, so onSuccess receives the result as an untyped object. Its onNext
 * also handles status 50732, where the server's result is itself the text passed on as the failure
 * message.
 */
package com.cydelix.http.subscriber;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ForceVersion;
import com.cydelix.http.callback.BaseCallback;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.rx.Subscriber;
import com.cydelix.reference.rx.exceptions.CompositeException;
import com.cydelix.tangmeeting.R;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public abstract class JoinConferSubscriber extends Subscriber<BaseResponse> implements BaseCallback {

    @Override
    public void onCompleted() {
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        unsubscribe();
        // A null error is checked first and returns early; any other error is reported with code
        // -1 and then logged.
        if (e == null) {
            onFailed(-1, TangSdkApp.getAppContext().getString(R.string.gnet_network_failed));
            return;
        } else if (e instanceof UnknownHostException) {
            onFailed(-1, TangSdkApp.getAppContext().getString(R.string.gnet_network_error));
        } else if (e instanceof TimeoutException || e instanceof CompositeException) {
            onFailed(-1, TangSdkApp.getAppContext().getString(R.string.gnet_network_overtime));
        } else if (e instanceof ConnectException || (e.getMessage() != null && e.getMessage().contains("Failed to connect to"))) {
            onFailed(-1, TangSdkApp.getAppContext().getString(R.string.gnet_network_failed));
        } else {
            onFailed(-1, TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem));
        }

        LogUtil.i("TAG", "onError():" + e.getClass() + ", " + e.getMessage());
    }

    @Override
    public void onNext(BaseResponse t) {
        // 联网正常
        if (t.getStatus() == 0) {
            onSuccess(t.getResult());
            // 结果为提示文字
        } else if (t.getStatus() == 50732) {
            onFailed(t.getStatus(), (String) t.getResult());
            //版本过低
        } else if (t.getStatus() == 52229) {
            ForceVersion forceVersion = (ForceVersion) t.getResult();
            onFailed(t.getStatus(), forceVersion.getUs());
            // 其他错误情况
        } else {
            // Unknown statuses fall back to HttpErrorCode's message for that code, and the server
            // status itself is passed as the failure code.
            onFailed(t.getStatus(), HttpErrorCode.getCodeMessage(t.getStatus()));
        }
    }
}

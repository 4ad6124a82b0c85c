/*
 * Loads the phone's contacts for the personal view. getLocalContracts shows a progress dialog and
 * checks contacts permission. If it is granted, it runs ReadAddressBookToLocalTask with this
 * presenter as the task's callback; if it is refused, it reports a null result at once. Both paths
 * end in getAddressBookToTableLocal, which hands the list to the view and closes the dialog.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.cydelix.core.base.BasePresenter;
import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.invitation.Task.IGetAddressBookToLocal;
import com.cydelix.tangmeeting.invitation.Task.ReadAddressBookToLocalTask;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.PermissionsChecker;

import java.util.List;

/**
 * Listens to user actions from the UI ({@link PersonalContract.View}), retrieves the
 * local contacts and updates the UI as required.
 */
public class PersonalPresenter extends BasePresenter implements PersonalContract.Presenter, IGetAddressBookToLocal {


    private final PersonalContract.View mView;
    private Context mContext = null;
    private Handler mHandler = null;
    private ReadAddressBookToLocalTask mTask = null;

    /**
     * Creates a presenter for the personal contacts view.
     *
     * @param loginView The view to communicate with
     */
    public PersonalPresenter(@NonNull PersonalContract.View loginView, Context context) {
        // Registering with the view inside the constructor means the view has its presenter as
        // soon as this object exists.
        mView = CommonUtil.checkNotNull(loginView, "mView cannot be null!");
        mView.setPresenter(this);
        mContext = context;
        // Bound to the looper of the thread that runs the constructor; getHandler falls back to
        // the main looper only when this field is null.
        mHandler = new Handler();
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }


    @Override
    public void getLocalContracts() {
        mView.showQsDialog();
        PermissionsChecker.checkContactsPermisssion(mContext, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (resp.getData()) {
                    ReadAddressBookToLocalTask task = new ReadAddressBookToLocalTask(mContext, PersonalPresenter.this, true);
                    Void[] vs = new Void[0];
                    if (!(task instanceof AsyncTask)) {
                        task.execute(vs);
                    } else {
                        // An AsyncTask is started through the NBS instrumentation wrapper with the
                        // same empty argument array; any other task is executed directly.
                        NBSAsyncTaskInstrumentation.execute((AsyncTask) task, vs);
                    }
                } else {
                    // A refused permission reuses the completion callback with null, which the
                    // view shows as the empty state and which also dismisses the dialog.
                    getAddressBookToTableLocal(null);
                }
            }
        });
    }


    @Override
    public void getAddressBookToTableLocal(List<BeanContactLocal> contacts) {
        // Reached from the task or from the refusal branch; the dialog is closed whatever the list
        // holds, including null.
        mView.showDatas(contacts);
        mView.cancelQsDialog();
    }

}

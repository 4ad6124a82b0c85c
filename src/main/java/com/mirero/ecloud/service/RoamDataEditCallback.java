/*
 * Passes edit notifications from a remote service to the thread that built this object. callback
 * is the Binder stub for the service; its onEdited runs on a Binder thread and posts the action in
 * arg1 to mHandler. handleMessage then calls the overridable onEdited(int) on the Handler's
 * looper; the default does nothing.
 */
package com.mirero.ecloud.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.mirero.ecloud.service.aidl.IRoamDataEditCallback;

public class RoamDataEditCallback
{
    public static final int LISTEN_ACTION = 1;
    
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case LISTEN_ACTION:
                    onEdited(msg.arg1);
                    break;
            }
        }
    };
    
    public IRoamDataEditCallback callback = new IRoamDataEditCallback.Stub()
    {
        @Override
        public void onEdited(int action) throws RemoteException
        {
            Message.obtain(mHandler, LISTEN_ACTION, action, 0).sendToTarget();
            
        }
    };
    
    public void onEdited(int action)
    {
        
    }
}

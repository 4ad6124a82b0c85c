/*
 * Minimal service that cannot be bound and only writes a log line when it is created, started or
 * destroyed.
 */
package cn.mirero.app.gw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.mirero.ecloud.utils.DBLog;

public class OaService extends Service {


    public static final String FORE_GROUND = "foreground";

    @Override
    public void onCreate() {
        super.onCreate();
        DBLog.writeLoseMesage("OaService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBLog.writeLoseMesage("OaService onStartCommand");
        // START_STICKY asks the system to recreate the service after its process is killed,
        // redelivering a null intent.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DBLog.writeLoseMesage("OaService onDestroy");
    }
}

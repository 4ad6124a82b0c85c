/*
 * Reports whether the app holds the microphone, contacts, camera and phone-call permissions, using
 * a different check for each Android tier. On Marshmallow and later it asks the platform with
 * checkSelfPermission. On KitKat up to Marshmallow it reads the app-op mode through a reflective
 * checkOp call. Below KitKat it probes the hardware directly by starting a recording or opening
 * the cameras. A per-permission "asked" flag is kept through SharedUtils so that only the first
 * check on an Activity may show the system request dialog. The callback-style checks report
 * through doGrantedCallback, and they install a result listener on the context before any request
 * is made.
 */
package com.cydelix.tangmeeting.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cydelix.core.base.IPermissionGrantResults;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Instance use covers only the plain multi-permission test; every other check is static and takes
 * its own context.
 */
public class PermissionsChecker {
    /**
     * Holding the application context rather than the caller's means an Activity passed to the
     * constructor is not retained by this object.
     */
    private Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns true at the first denied permission and skips the rest; called with no arguments,
     * the loop never runs and the result is false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        // checkSelfPermission yields only GRANTED or DENIED, so testing for DENIED is the exact
        // opposite of holding the permission.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    /**
     * @param context
     * @return 是否具备录音权限
     */
    public static boolean hasRecordAudioPerm(Context context) {
        // Starts false, so on the KitKat-to-Marshmallow tier a failed reflective call leaves the
        // answer as "no permission".
        boolean hasPerm = false;
        if (AndroidVersion.hasMarshmallow()) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            Log.d("tangphone", "--> permission check:" + permissionCheck);
            // Unlike the stateful check below, this never records or requests anything; it only
            // reads the current grant.
            hasPerm = permissionCheck != PackageManager.PERMISSION_DENIED;
        } else {
            // Reached only below Marshmallow, so this block covers KitKat up to just before
            // Marshmallow.
            if (AndroidVersion.hasKitkat()) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                @SuppressWarnings("rawtypes")
                Class clazz = AppOpsManager.class;
                Method dispatchMethod = null;
                try {
                    // checkOp 为隐藏接口，通过反射调用；27 为录音的操作码
                    dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
                    int mode = (int) dispatchMethod.invoke(manager, 27, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                    Log.d("tangphone", "--> permission mode:" + mode);
                    // Only MODE_IGNORED counts as refused; any other mode returned by checkOp is
                    // treated as having the permission.
                    hasPerm = mode != AppOpsManager.MODE_IGNORED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no permission API to ask on these versions, the code starts a real recording at
            // 44100 Hz, stereo, 16-bit PCM with the smallest allowed buffer, and sees whether it
            // runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
                try {
                    audioRecord.startRecording();
                    // When the microphone is blocked, the recorder stays in the stopped state
                    // instead of reaching RECORDSTATE_RECORDING, so hasPerm becomes false.
                    hasPerm = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
                    audioRecord.stop();
                    audioRecord.release();
                } catch (java.lang.IllegalStateException ex) {
                    // The recorder is released on failure too, so the native recording resources
                    // are freed on both paths.
                    audioRecord.release();
                    hasPerm = false;
                }
            }
        }
        return hasPerm;
    }

    /**
     * @param context
     * @return 已授权返回 GRANTED，已询问过且未授权返回 DENIED，
     * 首次检查且未授权返回 DEFAULT
     */
    public static PermState checkRecordAudioRecPerm(Context context, boolean request) {
        // DEFAULT survives only in two cases: a first Marshmallow-or-later check that finds no
        // permission, or a failed reflective lookup on the KitKat tier.
        PermState permState = PermState.DEFAULT;
        // The flag reads false when it was never stored, so a fresh install always takes the
        // first-check path.
        boolean hasAsked = (Boolean) SharedUtils.get(context, "audioPermAsked", false);
        if (AndroidVersion.hasMarshmallow()) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            boolean hasPerm = permissionCheck != PackageManager.PERMISSION_DENIED;
            // Before the flag is set, a missing permission is returned as DEFAULT rather than
            // DENIED, which lets the caller tell "never asked" apart from "refused".
            if (!hasAsked) {
                //第一次检测 直接返回结果
                LogUtil.i("tangphone", "--> first check perm");
                if (!hasPerm) {
                    //若未有权限同时是Activity执行权限询问
                    if (request && context instanceof Activity) {
                        // The flag is written only when the dialog is actually shown; with request
                        // false or a non-Activity context it stays unset, and the next call is
                        // again treated as the first.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 11);
                        SharedUtils.put(context, "audioPermAsked", true);
                    }
                    LogUtil.i("tangphone", "--> first check perm, denied");
                } else {
                    permState = PermState.GRANTED;
                    LogUtil.i("tangphone", "--> first check perm, granted");
                }
            } else {
                if (hasPerm) {
                    permState = PermState.GRANTED;
                } else {
                    permState = PermState.DENIED;
                }
            }
        } else {
            if (AndroidVersion.hasKitkat()) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                @SuppressWarnings("rawtypes")
                Class clazz = AppOpsManager.class;
                Method dispatchMethod = null;
                try {
                    dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
                    int mode = (int) dispatchMethod.invoke(manager, 27, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                    if (mode != AppOpsManager.MODE_IGNORED) {
                        permState = PermState.GRANTED;
                    } else {
                        permState = PermState.DENIED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Below Marshmallow the flag is set whatever the outcome, but the returned state
                // here never depends on it.
                if (!hasAsked) {
                    SharedUtils.put(context, "audioPermAsked", true);
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
                try {
                    audioRecord.startRecording();
                    // The same recording probe as in hasRecordAudioPerm decides the state, so this
                    // tier never returns DEFAULT.
                    boolean hasPerm = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
                    if (!hasPerm) {
                        permState = PermState.DENIED;
                    } else {
                        permState = PermState.GRANTED;
                    }
                    audioRecord.stop();
                    audioRecord.release();
                } catch (java.lang.IllegalStateException ex) {
                    audioRecord.release();
                    permState = PermState.DENIED;
                }
                if (!hasAsked) {
                    SharedUtils.put(context, "audioPermAsked", true);
                }
            }
        }
        return permState;
    }

    /**
     * A null callback is ignored. Otherwise the outcome goes into a BaseResp as its data, with
     * true always passed as the first setReturn argument, so a refusal arrives as data false.
     */
    public static void doGrantedCallback(TangCallback<Boolean> grantedCallback, Boolean granted) {
        if(grantedCallback != null) {
            BaseResp<Boolean> result = new BaseResp<>();
            result.setReturn(true, granted);
            LogUtil.i("tangphone", "--> doGrantedCallback granted:%b", granted);
            grantedCallback.onCallback(result);
        }
    }

    public static void checkContactsPermisssion(Context context, final TangCallback<Boolean> grantedCallback) {
        LogUtil.i("tangphone", "--> checkContactsPermisssion");
        final String whatsPermission = Manifest.permission.READ_CONTACTS;
        final String whatsPermissionSPFKey = "contactsPermAsked";
        final int intWhatsPermission = 4;

        // The listener must be installed before requestPermissions runs. When the dialog is shown,
        // this method does not call grantedCallback itself, and only this listener forwards the
        // user's answer.
        if (context instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults) context).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> resp) {
                    Boolean hasPower = true;
                    for (Map.Entry<String, Integer> entry : resp.getData().entrySet()) {
                        // This ANDs over every returned entry. For example, {READ_CONTACTS:
                        // GRANTED} gives true, while any entry that is not GRANTED gives false; an
                        // empty map leaves the value true.
                        hasPower = hasPower && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    LogUtil.i("tangphone", "-->check perm BaseActivity onCallback ");
                    doGrantedCallback(grantedCallback, hasPower);
                }
            });
        }

        // Starts false, and below KitKat nothing changes it, so the callback receives false on
        // those versions.
        boolean hasPerm = false;
        boolean hasAsked = (boolean) SharedUtils.get(context, whatsPermissionSPFKey, false);
        if (AndroidVersion.hasMarshmallow()) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, whatsPermission);
            hasPerm = (permissionCheck != PackageManager.PERMISSION_DENIED);

            if (!hasAsked) {
                LogUtil.i("tangphone", "--> first check perm");
                // If the permission is already held, or the context is not an Activity, the answer
                // is sent right away; only the dialog path defers it to the listener.
                if (!hasPerm && context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{whatsPermission}, 11);
                    LogUtil.i("tangphone", "--> first check perm, asked");
                } else  {
                    LogUtil.i("tangphone", "--> first check perm");
                    doGrantedCallback(grantedCallback, hasPerm);
                }
                // The flag is set after the first Marshmallow-or-later check on both branches.
                // Later calls then skip the dialog and report the current grant directly.
                SharedUtils.put(context, whatsPermissionSPFKey, true);
            } else {
                doGrantedCallback(grantedCallback, hasPerm);
            }
        } else {
            if (AndroidVersion.hasKitkat()) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                @SuppressWarnings("rawtypes")
                Class clazz = AppOpsManager.class;
                Method dispatchMethod = null;
                try {
                    dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
                    // The op code intWhatsPermission is passed to checkOp here, in the same
                    // position as 27 in the audio check.
                    int mode = (int) dispatchMethod.invoke(manager, intWhatsPermission, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                    hasPerm = mode != AppOpsManager.MODE_IGNORED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!hasAsked) {
                    SharedUtils.put(context, whatsPermissionSPFKey, true);
                }
                // On every pre-Marshmallow path the callback fires synchronously, before this
                // method returns.
                doGrantedCallback(grantedCallback, hasPerm);
            } else {
                if (!hasAsked) {
                    SharedUtils.put(context, whatsPermissionSPFKey, true);
                }
                doGrantedCallback(grantedCallback, hasPerm);
            }
        }
    }

    public static void checkCameraPermisssion(Context context, final TangCallback<Boolean> grantedCallback) {
        LogUtil.i("tangphone", "--> checkCameraPermisssion");
        final String whatsPermission = Manifest.permission.CAMERA;
        final String whatsPermissionSPFKey = "cameraPermAsked";

        if (context instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults) context).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> resp) {
                    Boolean hasPower = true;
                    for (Map.Entry<String, Integer> entry : resp.getData().entrySet()) {
                        hasPower = hasPower && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    LogUtil.i("tangphone", "-->check perm BaseActivity onCallback ");
                    doGrantedCallback(grantedCallback, hasPower);
                }
            });
        }

        // Camera uses its own flag key, so asking for contacts or audio does not count as having
        // asked for the camera.
        boolean hasAsked = (boolean) SharedUtils.get(context, whatsPermissionSPFKey, false);
        if (AndroidVersion.hasMarshmallow()) {

            int permissionCheck = ContextCompat.checkSelfPermission(context, whatsPermission);
            boolean hasPerm = (permissionCheck != PackageManager.PERMISSION_DENIED);

            if (!hasAsked) {
                LogUtil.i("tangphone", "--> first check perm");
                if (!hasPerm && context instanceof Activity) {
                    // Request code 12 goes to requestPermissions and comes back with the
                    // Activity's permission result.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{whatsPermission}, 12);
                    LogUtil.i("tangphone", "--> first check perm, asked");
                } else  {
                    LogUtil.i("tangphone", "--> first check perm");
                    doGrantedCallback(grantedCallback, hasPerm);
                }
                SharedUtils.put(context, whatsPermissionSPFKey, true);
            } else {
                doGrantedCallback(grantedCallback, hasPerm);
            }
        } else {
            // Below Marshmallow there is no app-op branch; the answer comes only from trying to
            // open the cameras.
            boolean hasPerm = getCameraPermission();
            if (!hasAsked) {
                SharedUtils.put(context, whatsPermissionSPFKey, true);
            }
            doGrantedCallback(grantedCallback, hasPerm);
        }
    }

    /**
     * Returns true only when every camera reported by the platform opens and releases without an
     * exception. On SDK 8 and below the probe is skipped and the result is false.
     */
    static boolean getCameraPermission() {
        System.out.println("getCameraPermission");
        boolean bIsOpen = false;
        try {
            if (android.os.Build.VERSION.SDK_INT > 8) {
                System.out.println("getCameraPermission up to Android 2.3");
                // This count is only logged; the loop queries getNumberOfCameras again on each
                // pass.
                int num = Camera.getNumberOfCameras();
                System.out.println("getCameraPermission: num " + num);

                // With zero cameras the loop body never runs, and the result is still true.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        System.out.println("getCameraPermission Camera " + i + ", Facing back, Orientation " + info.orientation);
                    } else {
                        System.out.println("getCameraPermission Camera " + i + ", Facing front, Orientation " + info.orientation);
                    }

                    // Each camera is opened and released at once. The first open that throws jumps
                    // to the catch, skips the remaining cameras and makes the result false.
                    Camera.open(i).release();
                }
                bIsOpen = true;
            }
        } catch (Exception ex) {
            // Camera is not available (in use or does not exist)
            System.out.println("Failed to getCameraPermission ex" + ex.getLocalizedMessage());
            // Any exception, not only a failed open, counts as having no camera access.
            bIsOpen = false;
        }
        System.out.println("getCameraPermission Camera bIsOpen: " + bIsOpen);
        return bIsOpen;
    }


    /**
     * This follows the same flow as the contacts check, with its own flag key and app-op code, and
     * request code 12 when the dialog is shown.
     */
    public static void checkCallPermisssion(Context context, final TangCallback<Boolean> grantedCallback) {
        LogUtil.i("tangphone", "--> checkCallPermisssion");
        final String whatsPermission = Manifest.permission.CALL_PHONE;
        final String whatsPermissionSPFKey = "callphonePermAsked";
        final int intWhatsPermission = 13;

        if (context instanceof IPermissionGrantResults) {
            ((IPermissionGrantResults) context).setGrantedCallback(new TangCallback<Map<String, Integer>>() {
                @Override
                public void onCallback(BaseResp<Map<String, Integer>> resp) {
                    Boolean hasPower = true;
                    for (Map.Entry<String, Integer> entry : resp.getData().entrySet()) {
                        hasPower = hasPower && (entry.getValue() == PackageManager.PERMISSION_GRANTED);
                    }
                    LogUtil.i("tangphone", "-->check perm BaseActivity onCallback ");
                    doGrantedCallback(grantedCallback, hasPower);
                }
            });
        }

        // Starts false, so below KitKat, or when the reflective call throws, the callback receives
        // false.
        boolean hasPerm = false;
        boolean hasAsked = (boolean) SharedUtils.get(context, whatsPermissionSPFKey, false);
        if (AndroidVersion.hasMarshmallow()) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, whatsPermission);
            hasPerm = (permissionCheck != PackageManager.PERMISSION_DENIED);

            if (!hasAsked) {
                LogUtil.i("tangphone", "--> first check perm");
                // The dialog is requested only when the permission is missing and an Activity can
                // host it; otherwise the current state is sent at once.
                if (!hasPerm && context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{whatsPermission}, 12);
                    LogUtil.i("tangphone", "--> first check perm, ask");
                } else  {
                    doGrantedCallback(grantedCallback, hasPerm);
                    LogUtil.i("tangphone", "--> first check perm, granted");
                }
                // As with the other checks, the flag is set after the first Marshmallow-or-later
                // check whether or not a dialog appeared.
                SharedUtils.put(context, whatsPermissionSPFKey, true);
            } else {
                doGrantedCallback(grantedCallback, hasPerm);
            }
        } else {
            if (AndroidVersion.hasKitkat()) {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                @SuppressWarnings("rawtypes")
                Class clazz = AppOpsManager.class;
                Method dispatchMethod = null;
                try {
                    dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
                    // Below Marshmallow only MODE_IGNORED is treated as refused; any other
                    // returned mode reports the permission as held.
                    int mode = (int) dispatchMethod.invoke(manager, intWhatsPermission, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                    hasPerm = mode != AppOpsManager.MODE_IGNORED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!hasAsked) {
                    SharedUtils.put(context, whatsPermissionSPFKey, true);
                }
                doGrantedCallback(grantedCallback, hasPerm);
            } else {
                if (!hasAsked) {
                    SharedUtils.put(context, whatsPermissionSPFKey, true);
                }
                // On versions below KitKat no probe is made, so this reports the initial false
                // together with the flag update.
                doGrantedCallback(grantedCallback, hasPerm);
            }
        }
    }
}

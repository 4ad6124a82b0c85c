/*
 * Wraps joining a conference through the TangInterface SDK. Open checks two guards, builds the
 * avatar URL and shows a progress dialog. It then assembles a ConferenceReq from the login info,
 * the pcode and the stored voice preferences, and hands it to TangInterface.joinConference. The
 * SDK callback dismisses the dialog, shows the SDK's error text on most failures, and always
 * reports the result to the server through LaunchStringRequest. The dialog and handler fields are
 * shared between Open, the delayed Handler message and the SDK callback; both of the latter
 * dismiss the dialog only if it is still showing.
 */
package com.mirero.ecloud.im.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydelix.sdk.AllowUserChooseVoiceType;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.PreferredVoiceType;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.utils.CRC8;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;

/**
 * function:会议sdk的封装
 */
public class OpenConferenceSdk {
           private String pcode;
           private Context context;
           private ProgressDialog progressBar;
           private Handler handler;
           /**
            * Stored conference record; only its conference id is used, when the join result is
            * reported.
            */
           private ConferenceBasicInfo info;
           public OpenConferenceSdk(Context contex,String pcode,ConferenceBasicInfo info){
               this.context=contex;
               this.pcode=pcode;
               this.info=info;
               DBLog.lnLog("pcode:"+pcode+"userid:"+ECloudApp.getAppInstance().getLoginInfo().getUserid()+"    username:"+ECloudApp.getAppInstance().getLoginInfo().getConferenceUserName());
           }
    public void Open(){
        // While the app shows its floating conference ball, the user is pointed to it and no new
        // join starts.
        if(ECloudApp.getAppInstance().isShowConferenceBall()){
              Toast.makeText(context,context.getString(R.string.click_ball_join), Toast.LENGTH_LONG).show();
              return;
          }
        if(ECloudApp.getAppInstance().isConnect()&&!ECloudApp.getAppInstance().isNoNetwork()){
            String conId = ECloudApp.getAppInstance().getLoginInfo().getConferenceUserId();
            String name = ECloudApp.getAppInstance().getLoginInfo().getConferenceUserName();
            int suserid=ECloudApp.getAppInstance().getLoginInfo().getUserid();
            // Source and destination ids are both the current user's id, so the album URL requests
            // the user's own picture.
            int duserid=ECloudApp.getAppInstance().getLoginInfo().getUserid();
            // Checksum over the two ids joined as text; for userid 42 the input is "4242".
            String rc= CRC8.getCrc8(""+suserid+duserid);
            String url=context.getResources().getString(R.string.albumdownload_url)+"?srcid="+suserid+"&dstid="+duserid+"&rc="+rc+"&type=1";
            // A null bitmap means there is no local album picture. In that case the URL is
            // replaced by a fixed default image: sex 1 selects the first one, and any other value
            // selects the second.
            Bitmap bmp = FileHelper.readUserAlbum(suserid, 90, 120, 1);
            if(bmp==null){
                if(ECloudApp.getAppInstance().getLoginInfo().getSex()==1){
                    url="http://download.example:8080/download/male.png" ;
                }
                else {
                    url="http://download.example:8080/download/female.png";
                }
            }

            // This check runs after the URL work but before any dialog appears, so an empty
            // parameter returns with no dialog left open.
            if(conId.length()==0||name.length()==0||pcode.length()==0){
                Toast.makeText(context, "参数不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            /*
             两秒后自动关闭进度框
             */
            handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(progressBar!=null&&progressBar.isShowing()){
                        progressBar.dismiss();
                    }

                }
            };
            // A new dialog is created on each Open, and the field points at the latest one; both
            // dismiss paths check this field.
            progressBar = new ProgressDialog(context);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();
            progressBar.setMessage("正在入会...");
            // The Handler was built without a Looper argument, so it binds to the calling thread's
            // looper, and Open must run on a looper thread. After 2,000 ms this message dismisses
            // the dialog even if the SDK has not called back yet.
            handler.sendEmptyMessageDelayed(0,2000);
            ConferenceReq conferenceReq = new ConferenceReq(conId, name, pcode,url);

            //设置用户通话方式
            SharedPreferences spps = context.getSharedPreferences(ECloudApp.getAppInstance().getResources().getString(R.string.packagename), 0);
            // Allowed voice types come from the preferences file named by the packagename
            // resource. A missing "auvt" key defaults to 7, which maps to PSTN_VOIP below.
            int  vst= spps.getInt("auvt", 7);
            int  voiceTy=spps.getInt("voiceType",0);

            // Only 1, 2, 3, 6 and 7 map to a specific allowed type; any other stored value, e.g. 4
            // or 5, falls to Nil.
            switch (vst) {
                case 1:
                    conferenceReq.setAllowUserChooseVoiceType(AllowUserChooseVoiceType.AllowUserChooseVoiceType_VOIP);
                    break;
                case 2:
                    conferenceReq.setAllowUserChooseVoiceType(AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn);
                    break;
                case 3:
                    conferenceReq.setAllowUserChooseVoiceType(AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP);
                    break;
                case 6:
                    conferenceReq.setAllowUserChooseVoiceType(AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN);
                    break;
                case 7:
                    conferenceReq.setAllowUserChooseVoiceType(AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN_VOIP);
                    break;
                default:
                    conferenceReq.setAllowUserChooseVoiceType(AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil);
                    break;
            }
           // 1 gives VOIP, 6 gives PSTN and 7 gives NO_VOICE; 0, a missing key and every other
           // value give NONE.
           switch (voiceTy){
               case 0:
                   conferenceReq.setPreferredVoiceType(PreferredVoiceType.NONE);
                   break;

               case 1:
                   conferenceReq.setPreferredVoiceType(PreferredVoiceType.VOIP);
                   break;
               case 6:
                   conferenceReq.setPreferredVoiceType(PreferredVoiceType.PSTN);
                   break;
               case 7:
                   conferenceReq.setPreferredVoiceType(PreferredVoiceType.NO_VOICE);
                   break;
               default:
                   conferenceReq.setPreferredVoiceType(PreferredVoiceType.NONE);
                   break;
           }
        //设置是否显示邀请列表
            boolean isShowInvite = ECloudApp.getAppInstance().getLoginInfo().containsPurview(13);
          // Whether the invite list is shown follows whether the login info contains purview 13.
          if(isShowInvite){
              conferenceReq.setShowInvite(true);
          }else{
              conferenceReq.setShowInvite(false);
          }

            TangInterface.joinConference(context, conferenceReq, new TangCallback<String>() {
                @Override
                public void onCallback(BaseResp<String> baseResp) {
                    if(progressBar!=null&&progressBar.isShowing()){
                        progressBar.dismiss();
                    }
                    DBLog.lnLog(baseResp.getErrorCode()+"");
                    // The SDK's error message is shown only when the join did not succeed and the
                    // error code is not 15007; with that code nothing is shown.
                    if(baseResp.getErrorCode()!=15007) {
                        if(!baseResp.getResult()){
                            Toast.makeText(context,baseResp.getErrorMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs on every callback, success or not. pcode is sent as the password, and
                    // the result becomes isSuccess 1 or 0.
                    LaunchStringRequest launchStringRequest = new LaunchStringRequest(context,info.getStrConfId(),
                            ECloudApp.getAppInstance().getLoginInfo().getConferenceUserName(),pcode, baseResp.getResult() ? 1 : 0);
                    launchStringRequest.launchString();
                }
            });

        }else {
            Toast.makeText(context,context.getString(R.string.disconnect_im_server),Toast.LENGTH_LONG).show();
        }

    }
}

/*
 * Routes three page actions to the instant-messaging manager: showing one contact's details,
 * opening contact selection, and starting a group chat. Every call fetches the manager and the
 * current user again. execute then picks the target from the first argument object, and each
 * helper reports success through the callback stored in the field. The three known actions return
 * true; any other action goes to the base execute.
 */
package cn.mirero.app.gw.common.plugins;

import android.widget.Toast;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.net.bean.office.self.UserBean;

import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenCtxPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private IMManager imManager;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		this.callbackContext = callbackContext;
		
		imManager = OaApplication.getInstance().getIMmanager();
		// The user must not be null here, because useID is read at once and is used both as the
		// default contact and to filter the chat list.
		UserBean user = OAGlobal.getInstance().mUserModel.getUserInfo();
		String useID = user.getUserId();

		System.out.println("-------------JSONArray>>>>>>>>>>>"+args);
		System.out.println("-------------useID>>>>>>>>>>>"+useID);
		if (action != null) {
			if (action.equals("openUserContact")) {

				if (args != null && args.length() > 0) {
					JSONObject jsonObject = args.getJSONObject(0);
					// Without "empCode" the current user's own contact is opened, so an argument
					// of {} shows the caller's own card.
					if (jsonObject != null && jsonObject.has("empCode")) {

						String id = jsonObject.getString("empCode");

						openUserContact(id);
					}else{
						openUserContact(useID);
					}
				}else{
					openUserContact(useID);
				}

			} else if (action.equals("openContact")) {
				openContact();
			} else if (action.equals("createAndOpenConv")) {

				if (args != null && args.length() > 0) {
					JSONArray jsonArray = args.getJSONObject(0).getJSONArray(
							"userList");
					if (jsonArray != null && jsonArray.length() > 0) {

						//去除自己
						ArrayList<String> userList = new ArrayList<String>();
						// Example: userList ["a","me","b"] with useID "me" yields ["a","b"].
						// Duplicates are kept, and every copy of the own id is removed.
						for(int i = 0 ;i<jsonArray.length() ;i++){
							String useCode = jsonArray.getString(i);
							if(!useID.equals(useCode)){
								userList.add(useCode);
							}
						}
						
						// If the list held only the current user, no chat is started and no
						// callback is sent; a missing "userList" key throws JSONException instead.
						if (userList != null && userList.size()>0) {
							String[] usres = new String[userList.size()];
							for (int i = 0; i < usres.length; i++) {
								usres[i] = userList.get(i);
							}
							// The chat title is always passed as an empty string.
							createAndOpenConv(usres, "");
						}
					}
				}
			}
		}

		if (action != null && (action.equals("openUserContact")
				|| action.equals("openContact")
				|| action.equals("createAndOpenConv"))) {
			return true;
		}
		return super.execute(action, args, callbackContext);
	}

	private void openUserContact(String userID) {
		imManager.launchContactInfo(userID);
		callbackContext.success();
	}

	private void openContact() {
		imManager.launchContactSelect();
		callbackContext.success();
	}

	private void createAndOpenConv(String[] userCodes, String chatTitle) {
		int result = imManager.launchGroupChat(userCodes, chatTitle);
		callbackContext.success();
		
		// A nonzero result still comes after a success callback, so the page sees success and only
		// the user sees a toast saying contact data is being updated.
		if(result != 0){
			Toast.makeText(cordova.getActivity(), "通讯录数据更新中，请稍候!", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Collects the fields for one kind of profile change, writes them into a request body, and checks
 * the server's reply. One of the init methods picks the change type and stores the user id and the
 * new values. getReqJsonString then sends userId plus only the fields for that type, with phone
 * changes nested in a phone object. onGetResponseString requires both a success status and a true
 * result status. It keeps emailDomain and the avatar url whenever the reply carries them.
 */
package com.cydelix.net.callbackBean;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户个人信息 的 结果的 子类
 *
 */
public class CbModifyUserInfo extends CbHttpBase {

    /**
     * none is the starting value; with it the request carries only userId.
     */
    public enum ModifyType {none, avatar, name, mobile, mobileNext, email, password}

    private String email;
    // 暂时使用固定的 国家代码
    private String countryCode = "86";
    private String mobile;

    private String name;
    private String userId;

    private String emailDomain;

    //修改头像
    private String url;
    private String lang;
    //修改密码
    private String oldPass;
    private String newPass;

    // 下一只修改手机号的 验证码
    private String autoCode;

    private String filedata;
    private String filename;
    //区分修改的哪项信息
    private ModifyType modifyType = ModifyType.none;

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public ModifyType getModifyType() {
        return modifyType;
    }

    public String getName() {
        return name;
    }

    public String getEmailDomain() {
        return emailDomain;
    }

    public String getUrl() {
        return url;
    }

    public void initAvatar(String userId, String base64fileData, String fileName) {
        this.modifyType = ModifyType.avatar;
        this.userId = userId;
        this.filedata = base64fileData;
        this.filename = fileName;
    }

    public void initName(String userId, String newName) {
        this.modifyType = ModifyType.name;
        this.userId = userId;
        this.name = newName;
    }

    public void initMobile(String userId, String newMobile) {
        this.modifyType = ModifyType.mobile;
        this.userId = userId;
        this.mobile = newMobile;
    }

    /**
     * Like initMobile, but it also keeps the verification code, which the request adds inside the
     * phone object.
     */
    public void initMobileNext(String userId, String newMobile, String autoCode) {
        this.modifyType = ModifyType.mobileNext;
        this.userId = userId;
        this.mobile = newMobile;
        this.autoCode = autoCode;
    }

    public void initEmail(String userId, String newEmail) {
        this.modifyType = ModifyType.email;
        this.userId = userId;
        this.email = newEmail;
    }

    public void initPassword(String userId, String oldPass, String newPass) {
        this.modifyType = ModifyType.password;
        this.userId = userId;
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    /**
     * 生成协议体 请求的json串
     */
    public String getReqJsonString() {
        // Without a user id no request can be built, so null is returned. This is the case before
        // any init method has run.
        if (userId==null || userId.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            switch (modifyType) {
                case avatar:
                    // 构造 json
                    json.put("filedata", filedata);
                    json.put("filename", filename);
                    break;
                case name:
                    json.put("name", name);
                    break;
                case email:
                    json.put("email", email);
                    break;
                case password:
                    json.put("oldPass", oldPass);
                    json.put("newPass", newPass);
                    break;
                // Both phone cases send countryCode, which is always the fixed value set above,
                // alongside the number; only mobileNext adds autoCode.
                case mobile: {
                    JSONObject jsonMobile = new JSONObject();
                    jsonMobile.put("countryCode", countryCode);
                    jsonMobile.put("mobile", mobile);

                    json.put("phone", jsonMobile);
                }
                break;
                case mobileNext: {
                    JSONObject jsonMobile = new JSONObject();
                    jsonMobile.put("countryCode", countryCode);
                    jsonMobile.put("mobile", mobile);
                    jsonMobile.put("autoCode", autoCode);

                    json.put("phone", jsonMobile);
                }
                break;
                default:
                    break;
            }
            return NBSJSONObjectInstrumentation.toString(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onGetResponseString(String responseString) throws JSONException {
        //解析 返回值
        JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
        int status = json.getInt("status");
        if (!HttpErrorCode.isSuccess(status)) {
            LogUtil.e(tag, "not success! responseString=" + responseString);
            initError(status);
            return;
        }

        JSONObject jsonResult = json.getJSONObject("result");
        if (null == jsonResult) {
            LogUtil.e(tag, "null==jsonResult, responseString=" + responseString);
            initError(1002);
            return;
        }
        //获取服务器返回的修改状态
        boolean resultStatus = jsonResult.getBoolean("status");
        if (!resultStatus) {
            LogUtil.e(tag, "resultStatus is false. responseString=" + responseString);
            initError(1002);
            return;
        }

        // Both fields are optional and are overwritten only when present, so a reply without them
        // keeps any value from an earlier reply.
        if (jsonResult.has("emailDomain")) {
            emailDomain = jsonResult.getString("emailDomain");
        }
        //头像url
        if (jsonResult.has("url")) {
            url = jsonResult.getString("url");
        }

    }
}

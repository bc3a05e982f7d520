/*
 * Runs a WeChat OAuth sign-in through a single shared instance: wechatUserInfoSnsApi sends a
 * SendAuth request through the IWXAPI given to setData, and WeChat's answer arrives in onResp. A
 * returned code is exchanged for an access token, and the token is used to fetch user info, each
 * step over Volley. The resulting SocialUser is cached and handed to the stored callback, shaped
 * by the state string that started the flow. An AtomicBoolean allows one flow at a time; onResp,
 * onResume, a missing WeChat app or a 90-second timer clears it. setData must run before any
 * sign-in, because api is dereferenced without a check.
 */
package com.caltanix.sdk.social.wechat;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.CGMainThreadUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class WechatSnsApiManager{
    private static final String LOG_TAG = "WechatSnsApiManager";
    /**
     * Set only by setData together with appId and appSecret; all three feed the token request and
     * the install check.
     */
    private IWXAPI api = null;
    private String authCode = null;
    private String appId = null;
    private String appSecret = null;
    /**
     * Filled after a successful user-info fetch and never cleared here, so getUserData answers
     * from it with no network call once it is set.
     */
    private SocialUser user = null;
    /**
     * Written when a flow starts and overwritten in onResp with the state WeChat echoes back;
     * callbackSuccess reads it to choose the result format.
     */
    private String state;
    /**
     * Holds only the latest caller's callback; every later asynchronous outcome of the flow is
     * reported to it.
     */
    private CGCallback callback;
    /**
     * True while an authorization is outstanding; a second call during that time gets
     * CGFunctionExecuting instead of starting a new flow.
     */
    private final AtomicBoolean isRunning=new AtomicBoolean(false);
    /**
     * The most recently scheduled timeout; timers compare themselves to it so that an older one
     * does nothing.
     */
    private Runnable runningTimeout;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class SingletonHelper{
        private static final WechatSnsApiManager INSTANCE = new WechatSnsApiManager();
    }

    public static WechatSnsApiManager getInstance(){
        return SingletonHelper.INSTANCE;
    }

    private WechatSnsApiManager(){}

    public void setData(IWXAPI api, String AppID, String AppSecret){
        this.api = api;
        this.appId = AppID;
        this.appSecret = AppSecret;
    }

    public void wechatUserInfoSnsApi(CGCallback callback, String state){
        if(isRunning.get()){
            callback.onError(CGError.CGFunctionExecuting);
            return;
        }

        // Release the running flag in case no response ever arrives, unless a later call has started since
        runningTimeout = new Runnable() {
            @Override
            public void run() {
                // Example: call A schedules R1 and then finishes, and call B schedules R2; when R1
                // fires, runningTimeout is R2, so B's flag stays set.
                if (runningTimeout == this) {
                    isRunning.set(false);
                }
            }
        };
        // 90 * 1000 ms is 90 seconds; the timer is scheduled before the flag is raised.
        CGMainThreadUtils.runOnUiThreadWithDelay(runningTimeout,90*1000);
        isRunning.set(true);
        this.callback = callback;
        this.state = state;

        // With no WeChat app the flag is released at once; the pending timer can then only clear a
        // flag that is already clear.
        if(!api.isWXAppInstalled()){
            isRunning.set(false);
            callback.onError(CGWechatError.WechatNotInstall());
        }else{
            SendAuth.Req req = new SendAuth.Req();
            // The state is sent with the request and echoed back in SendAuth.Resp, where onResp
            // uses it to accept the response and callbackSuccess uses it to choose the result
            // shape.
            req.scope = "snsapi_userinfo";
            req.state = state;
            api.sendReq(req);
        }
    }

    public void login (CGCallback callback){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                .logLevel(CGLog.LogLevel.d)
                .logs("CGWechatHelper login.")
                .build());
        // The "fp_wechat_sdk" state makes callbackSuccess return user.toJson().
        wechatUserInfoSnsApi(callback, "fp_wechat_sdk");
    }

    public void getUserData(CGCallback callback){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                .logLevel(CGLog.LogLevel.d)
                .logs("CGWechatHelper getUserData.")
                .build());
        // A cached user is returned without checking isRunning; only a missing user starts a new
        // authorization with the getUserData state.
        if (user != null) {
            //从本地缓存 取
            if(callback != null) {
                callback.onSuccess(user.toUserInfoJson());
            }
        } else {

            wechatUserInfoSnsApi(callback, "fp_wechat_sdk_getUserdata");
        }
    }

    /**
     * Chooses toUserInfoJson for the getUserData state and toJson for any other state; if no user
     * is set, no callback is made.
     */
    private void callbackSuccess() {
        if (user !=null) {
            JSONObject result;
            if(isWechatGetUserData(state)) {
                result = user.toUserInfoJson();
            }else {
                result = user.toJson();
            }

            if (callback != null) {
                callback.onSuccess(result);
            }
        }

    }

    /**
     * Reached from onResp only with a non-empty code; storing it first lets
     * requestWechatTokenWithCode read it from the field.
     */
    public void onReceivedWechatAuthCode (String code){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                .logLevel(CGLog.LogLevel.d)
                .logs("setWechatAuthCode code = "+code)
                .build());

        this.authCode = code;
        requestWechatTokenWithCode();
    }

    /**
     * Coming back to the foreground while the flow is still marked running counts as a user
     * cancel; if onResp has already cleared the flag, nothing happens.
     */
    public void onResume (){
        if(isRunning.get()){
            isRunning.set(false);
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                    .logLevel(CGLog.LogLevel.d)
                    .logs("onResume WechatUserCancel")
                    .build());
            if (callback!=null) {
                callback.onError(CGWechatError.WechatUserCancel());
            }
        }
    }

    public void requestWechatTokenWithCode (){

        // With a null or empty code, no request is sent and no callback fires.
        if (!TextUtils.isEmpty(authCode)) {


            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + authCode + "&grant_type=authorization_code";
            // Same URL as above with the secret replaced by ***, used only for the log line.
            String logUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=***&code=" + authCode + "&grant_type=authorization_code";

            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                    .logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum)
                    .logs("requestWechatTokenWithCode url = "+logUrl)
                    .build());
            CGStringRequest request = new CGStringRequest(Request.Method.GET, url , null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                     // The raw token response body goes to getWechatUserInfo, which does all the
                     // parsing.
                     getWechatUserInfo(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network failure during the token exchange is reported as an
                    // authorization failure.
                    callback.onError(CGWechatError.WechatAuthorizeFailed());
                }
            });
            NetworkUtils.add(request);
        }
    }

    /**
     * Parses the token response and then requests the profile. A missing access_token or openid
     * makes getString throw, and the outer catch reports WechatGetUserDataFailed.
     */
    public void getWechatUserInfo(String response) {
        JSONObject token = null;
        try {
            token = new JSONObject(response);
            final String access_token = token.getString("access_token");
            final String openid = token.getString("openid");
            String url = "https://api.weixin.qq.com/sns/userinfo?openid=" + openid + "&access_token=" + access_token;
            String logUrl = "https://api.weixin.qq.com/sns/userinfo?openid=" + openid + "&access_token=***";
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                    .logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum)
                    .logs("getWechatUserInfo url = "+logUrl)
                    .build());
            CGStringRequest request = new CGStringRequest(Request.Method.GET, url , null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                            .logLevel(CGLog.LogLevel.d)
                            .logs("getWechatUserInfo response = "+response)
                            .build());
                    JSONObject uinfo = new JSONObject(response);
                    String uid = uinfo.getString("openid");
                    String unionid = uinfo.getString("unionid");
                    // Example: openid "o1" and unionid "u1" give the id "o1:u1"; if unionid is
                    // absent, getString throws and the inner catch reports failure.
                    String uuid = String.format("%s:%s", uid, unionid);
                    String uname = uinfo.getString("nickname");
                    // Android's org.json getString converts non-string values, so a numeric sex
                    // such as 1 becomes "1".
                    String ugender = uinfo.getString("sex");
                    String uportrait = uinfo.getString("headimgurl");
                    uportrait = uportrait.replaceAll("\\/","/");
                    user = new SocialUser(uuid, uportrait, uname, ugender, "", access_token);
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                                .logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum)
                                .logs("Wechat get user info user.toJson = "+user.toJson())
                                .build());
                    // The user is cached before the callback, so a later getUserData can reuse it.
                    callbackSuccess();
                    } catch (Exception e){
                        callback.onError(CGWechatError.WechatGetUserDataFailed());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError(CGWechatError.WechatGetUserDataFailed());
                }
            });
            NetworkUtils.add(request);
        }catch (Exception e) {
            callback.onError(CGWechatError.WechatGetUserDataFailed());
            e.printStackTrace();
        }
    }


    /**
     * True only for the state that login sends.
     */
    public boolean isWechatLogin (String state){
        if ("fp_wechat_sdk".equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for the state that getUserData sends; it makes callbackSuccess return
     * toUserInfoJson.
     */
    public boolean isWechatGetUserData (String state){
        if ("fp_wechat_sdk_getUserdata".equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects a SendAuth.Resp. It clears isRunning before anything else, so onResume and the timer
     * find nothing left to release.
     */
    public void onResp(BaseResp resp){
        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, "wechat")
                .logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum)
                .logs("wechat onResp = errCode:"+resp.errCode+" errStr:"+resp.errStr+" getType:"+resp.getType())
                .build());

        CGError cgError = null;
        isRunning.set(false);
        SendAuth.Resp sendResp = (SendAuth.Resp)resp;
        state = sendResp.state;
        // Denied or unsupported responses become a client issue carrying the errCode as extra; a
        // cancel becomes a user cancel; only ERR_OK can lead to a token request.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                cgError = CGWechatError.WechatClientIssue();
                cgError.setExtra(String.valueOf(resp.errCode));
                callback.onError(cgError);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                cgError = CGWechatError.WechatUserCancel();
                callback.onError(cgError);
                break;

            case BaseResp.ErrCode.ERR_OK:
                // Accepts only the two states this class sends; any other echoed state, or an
                // empty code, is reported as an authorization failure.
                if (isWechatGetUserData(state) || isWechatLogin(state)) {
                    if (!TextUtils.isEmpty(sendResp.code)) {

                        onReceivedWechatAuthCode(sendResp.code);
                        break;

                    }else{
                        cgError = CGWechatError.WechatAuthorizeFailed();
                        callback.onError(cgError);
                        break;
                    }
                }else{
                    cgError = CGWechatError.WechatAuthorizeFailed();
                    callback.onError(cgError);
                    break;
                }

            // Any other errCode is reported as an authorization failure, with the raw code kept in
            // the extra field.
            default: {
                cgError = CGWechatError.WechatAuthorizeFailed();
                cgError.setExtra(String.valueOf(resp.errCode));
                callback.onError(cgError);
            }
        }

        // Only error outcomes are logged here; a success continues asynchronously through the
        // token and user-info requests.
        if(cgError != null){
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG,CGNormalReportLog.SOCIAL_MODULE)
                    .subModule(CGNormalReportLog.WECHAT_MODULE)
                    .logType(CGLog.LogType.rum)
                    .errorCode(cgError.getErrCode())
                    .logLevel(CGLog.LogLevel.e)
                    .thirdSdkErrorCode(String.valueOf(resp.errCode))
                    .logs("Wechat Authorize Error:"+cgError.toJsonString())
                    .build());
        }
    }
}

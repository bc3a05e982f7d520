// Stand-in for the WeChat app on the device (a device program, not rebuilt). Its api is an IWXAPI
// whose isWXAppInstalled() and sendReq() act as the app would: an auth request is answered, on the
// main thread, with a SendAuth.Resp to the game's event handler, carrying the request's state and
// either a code that WeChat's server issued for the signed-in user (the user approves) or the
// user's refusal (userAnswer: BaseResp.ErrCode.ERR_USER_CANCEL, ERR_AUTH_DENIED, ...).
package standin;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class WechatAppStandIn {
    public boolean installed = true;
    public int userAnswer = BaseResp.ErrCode.ERR_OK;
    public final IWXAPI api;

    public WechatAppStandIn(WechatOAuthServerStandIn server, String appId, JSONObject signedInUser, IWXAPIEventHandler gameHandler) {
        api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isWXAppInstalled":
                    return installed;
                case "sendReq":
                    if (!installed || !(args[0] instanceof SendAuth.Req)) {
                        return false;
                    }
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.errCode = userAnswer;
                    resp.state = ((SendAuth.Req) args[0]).state;
                    if (userAnswer == BaseResp.ErrCode.ERR_OK) {
                        resp.code = server.authorize(appId, signedInUser);
                    }
                    new Handler(Looper.getMainLooper()).post(() -> gameHandler.onResp(resp));
                    return true;
                default:
                    throw new UnsupportedOperationException("the WeChat app stand-in has no " + method.getName());
            }
        });
    }
}

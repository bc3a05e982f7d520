/*
 * Registers three bridge handlers that the help web page calls on a CGSWebView, and answers each
 * one through its CallBackFunction with BaseResponse JSON whose success is "1" or "0". The
 * showSuccess and UIClose handlers acknowledge at once and then notify the SmarthelpActivity held
 * in a static weak reference. File upload is a chain: parse the request, zip anything that is not
 * an image or MP4, fetch a presigned URL from the presenter's upload-config address, upload
 * through SmarthelpWebViewBridgeRequest, then reply with the decoded file URL. Every failure on
 * that chain ends in callbackFailed with CGSWBErrorUploadFileFailed.
 */
package com.caltanix.sdk.support.smarthelp.presenter;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.bean.base.BaseResponse;
import com.caltanix.sdk.internal.CGURLRequestUtils;
import com.caltanix.sdk.internal.URLRequestCallBack;
import com.caltanix.sdk.protocol.impl.CGSWVJBResponseCallback;
import com.caltanix.sdk.support.smarthelp.protocol.network.SmarthelpWebViewBridgeRequest;
import com.caltanix.sdk.support.smarthelp.protocol.network.SmarthelpWebViewRequestBean;
import com.caltanix.sdk.support.smarthelp.view.SmarthelpActivity;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.FileUtil;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ZipUtils;
import com.caltanix.sdk.webview.BridgeHandler;
import com.caltanix.sdk.webview.CGSWebView;
import com.caltanix.sdk.webview.CallBackFunction;
import com.caltanix.sdk.webviewutil.CGSWebError;
import com.caltanix.sdk.webviewutil.CGSWebJsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class SmarthelpRegisterMethod {
    private static final String TAG = "RegisterMethod";
    /**
     * Static, so it is shared by every instance: each constructor call replaces it, and handlers
     * registered earlier then act on the newest activity. It is weak so the activity can still be
     * collected, which is why each handler checks get() before use.
     */
    private static WeakReference<SmarthelpActivity> activityWeakReference;

    public SmarthelpRegisterMethod(SmarthelpActivity smarthelpActivity) {
        activityWeakReference = new WeakReference<>(smarthelpActivity);
    }


    public void registerShowSuccess(final CGSWebView cgsWebView) {
        // The page is acknowledged before the activity is notified, so it receives a reply even
        // when the activity is already gone.
        cgsWebView.registerHandler("smarthelp_showSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("registerMethodBIEvent")
                        .logs("registerShowSuccessEvent data:" + data)
                        .build());
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.success = "1";
                String json = cgsWebView.gson.toJson(baseResponse);
                function.onCallBack(json);

                // Skipped when the referenced activity has been collected; the bridge reply has
                // already been sent either way.
                if (activityWeakReference.get() != null) {
                    activityWeakReference.get().showSuccess();
                }
            }
        });
    }

    public void registerUIClose(final CGSWebView cgsWebView) {
        cgsWebView.registerHandler("smarthelp_UIClose", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("registerMethodBIEvent")
                        .logs("registerShowSuccessEvent data:" + data)
                        .build());
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.success = "1";
                String json = cgsWebView.gson.toJson(baseResponse);
                function.onCallBack(json);

                if (activityWeakReference.get() != null) {
                    // Closing happens after the reply, so the page's callback fires before its
                    // activity goes away.
                    activityWeakReference.get().closeActivity();
                }

            }
        });
    }


    public void registerUploadFile(CGSWebView cgsWebView) {
        cgsWebView.registerHandler("smarthelp_uploadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    LogUtil.terminal(new CGNormalReportLog
                            .Builder(CGNormalReportLog.SMARTHELP_MODULE, TAG)
                            .logLevel(CGLog.LogLevel.d)
                            .logs("SMARTHELP_UPLOADFILE:" + data)
                            .build());
                    JsonObject jsonObject = CGSWebJsonUtils.parserJsonObject(data);
                    // JsonObject.get returns null for a missing key, so a missing filePath,
                    // fileType or fileName throws here and the catch below answers with the
                    // upload-failure error.
                    String filePath = jsonObject.get("filePath").getAsString();
                    String fileType = jsonObject.get("fileType").getAsString();
                    String fileName = jsonObject.get("fileName").getAsString();
                    File file;
                    // images and mp4 videos are uploaded as they are, other files are zipped first
                    if (FileUtil.isImage(fileType) || FileUtil.isMp4File(fileType)) {
                        file = new File(filePath);
                    } else {
                        // The zip is written to the app files directory, named after the last path
                        // segment of fileName plus ".zip"; for example, fileName "logs/app.txt"
                        // gives "<filesDir>/app.txt.zip".
                        file = ZipUtils.zipFile(filePath, ContextConstantUtils.getActiveContext().getFilesDir() + File.separator + new File(fileName).getName() + ".zip");
                    }
                    // Only the zip branch can produce null here, because the constructor in the
                    // other branch always yields an object.
                    if (file == null) {
                        callbackFailed(function, CGSWebError.CGSWBErrorUploadFileFailed);
                    } else {
                        getUploadFileConfig(file, fileType, function);
                    }
                } catch (Exception e) {
                    LogUtil.terminal(new CGNormalReportLog
                            .Builder(CGNormalReportLog.SMARTHELP_MODULE, TAG)
                            .logLevel(CGLog.LogLevel.e)
                            .logs("SMARTHELP_UPLOADFILE error:" + e.getMessage())
                            .build());
                    // The exception message becomes the error description sent to the page.
                    CGSWebError error = CGSWebError.CGSWBErrorUploadFileFailed;
                    error.setDesc(e.getMessage());
                    callbackFailed(function, error);
                }
            }
        });
    }

    /**
     * Builds the failure reply with success "0" and the error object, serialized by a fresh Gson;
     * with a null callback the failure is only logged.
     */
    private void callbackFailed(CallBackFunction function, CGSWebError error) {
        LogUtil.terminal(new CGNormalReportLog
                .Builder(CGNormalReportLog.SMARTHELP_MODULE, TAG)
                .logLevel(CGLog.LogLevel.d)
                .logs("callbackFailed:" + error.toJsonString())
                .build());
        BaseResponse response = new BaseResponse();
        response.error = error;
        response.success = "0";
        if (function != null) {
            function.onCallBack(new Gson().toJson(response));
        }

    }

    /**
     * Asks the upload-config URL for upload targets, sending user, game, OS, SDK and game version
     * plus the file name, then hands the returned URLs to uploadFile. The outcome goes back to the
     * page only through function.
     */
    public void getUploadFileConfig(final File file, final String type, final CallBackFunction function) {
        String url = SmarthelpPresenter.getInstance().getUploadFileConfig();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fpid", ContextConstantUtils.getUserId());
        hashMap.put("game_id", ContextConstantUtils.getGameId());
        hashMap.put("os", DeviceUtils.getOsName());
        hashMap.put("sdk_version", ContextConstantUtils.getSdkVersion());
        hashMap.put("game_version", DeviceUtils.getGameVersionName(ContextConstantUtils.getActiveContext()));
        hashMap.put("filename", file.getName());
        CGURLRequestUtils.CGJsonRequest(url, hashMap, new URLRequestCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                // optString does not throw on missing keys, so a reply without them still reaches
                // uploadFile rather than onFail.
                String putUrl = result.optString("presigned_url");
                String fileUrl = result.optString("file_url");
                SmarthelpWebViewRequestBean bean = new SmarthelpWebViewRequestBean();
                bean.fileType = type;
                bean.url = putUrl;
                uploadFile(file, bean, fileUrl, function);
            }

            @Override
            public void onFail(CGError error) {
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .logs("getUploadFileConfig CGSWBErrorNetWorkFailed:" + error)
                        .build());
                // The network error's JSON becomes the description, so the page can see why the
                // config request failed.
                CGSWebError uploadError = CGSWebError.CGSWBErrorUploadFileFailed;
                uploadError.setDesc(error.toJsonString());
                callbackFailed(function, uploadError);

            }
        });
    }


    /**
     * Last step of the upload chain: it marks the bean with methodCode 2, attaches a callback that
     * answers the page, and starts the upload. A null bean is replaced so the request still has an
     * object to carry the callback.
     */
    public void uploadFile(final File file, SmarthelpWebViewRequestBean bean, final String fileUrl, final CallBackFunction function) {
        if (bean == null) {
            bean = new SmarthelpWebViewRequestBean();
        }
        bean.methodCode = 2;
        bean.callback = new CGSWVJBResponseCallback() {
            @Override
            public void success(JsonElement responseData) {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.success = "1";
                baseResponse.result = new JsonObject();
                String downloadUrl = fileUrl;
                try {
                    // The page receives file_url decoded as result.remotePath; for example
                    // "a%20b.png" becomes "a b.png", and URLDecoder also turns "+" into a space.
                    downloadUrl = URLDecoder.decode(downloadUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // keep the undecoded url
                    downloadUrl = fileUrl;
                }
                ((JsonObject) baseResponse.result).addProperty("remotePath", downloadUrl);
                if (function != null) {
                    function.onCallBack(new Gson().toJson(baseResponse));
                }
            }

            @Override
            public void fail(String errorJsonString) {
                CGSWebError error = CGSWebError.CGSWBErrorUploadFileFailed;
                // The raw failure string from the upload becomes the description of the error
                // reported to the page.
                error.setDesc(errorJsonString);
                callbackFailed(function, error);
            }
        };
        SmarthelpWebViewBridgeRequest.uploadFileS3(file, bean);
    }

    /**
     * Entry point for a web view: a null view is ignored, and otherwise all three handlers are
     * attached under their bridge names, which must happen before the page calls them.
     */
    public void registerMethod(CGSWebView cgsWebView) {
        if (cgsWebView == null) {
            return;
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.SMARTHELP_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("registerMethod")
                .logs("registerMethod: start registerMethod ")
                .build());
        registerShowSuccess(cgsWebView);
        registerUploadFile(cgsWebView);
        registerUIClose(cgsWebView);
    }
}

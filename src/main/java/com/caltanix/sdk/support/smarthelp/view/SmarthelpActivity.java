/*
 * Shows the smart-help web page full screen with its own loading, failure and retry overlay.
 * onCreate reads the URL and view type from the intent, stops the presenter's CS polling and hides
 * the system bars. It then binds the overlay views, configures a CGSWebView with the smart-help
 * bridge protocols and starts loading. The screen moves between loading, failure and success by
 * toggling visibility. Load errors and SSL errors lead to failure, while success is entered only
 * through the public showSuccess. Leaving reports a user-give-up event to the presenter and asks
 * it to close the view. onDestroy releases the web view, after which loadUrl and onActivityResult
 * do nothing.
 */
package com.caltanix.sdk.support.smarthelp.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caltanix.sdk.support.CGShowHelpViewInterface;
import com.caltanix.sdk.support.smarthelp.info.CSSmartHelpBaseInfo;
import com.caltanix.sdk.support.smarthelp.presenter.SmarthelpPresenter;
import com.caltanix.sdk.support.smarthelp.presenter.SmarthelpRegisterMethod;
import com.caltanix.sdk.support.smarthelp.protocol.SmarthelpWebViewBridgeApplicationProtocolImpl;
import com.caltanix.sdk.support.smarthelp.protocol.SmarthelpWebViewBridgeNetworkProtocolImpl;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.notch.DisplayMarginSize;
import com.caltanix.sdk.utils.notch.NotchUtils;
import com.caltanix.sdk.utils.view.UIUtils;
import com.caltanix.sdk.webview.CGSWebView;
import com.caltanix.sdk.webview.SimpleBridgeWebViewClientListener;
import com.caltanix.sdk.webviewutil.CGSWebViewLogUtil;

public class SmarthelpActivity extends Activity {


    private static final String TAG = "SmarthelpActivity";
    /**
     *  文件大小上限（25M）
     */
    private static final long fileSizeLimit = 1024 * 1024 * 25;
    /**
     * Corner radius in unscaled units, converted by UIUtils.getScaleTextPixels before it is
     * applied to the retry button background.
     */
    private static final int radius = 40 ;


    private   CGSWebView cgsWebView;
    private LinearLayout loading;
    private LinearLayout retry ;
    private RelativeLayout refresh ;
    private LinearLayout webview_show_fail ;
    private ImageView iv_ing ;
    private ImageView back ;
    /**
     * Kept so the retry button can reload the same page that onCreate loaded.
     */
    private String url ;
    private SmarthelpRegisterMethod registerMethod ;

    /**
     * Read from the "smart_help_is_faq" extra and passed back unchanged in the success and give-up
     * reports. It is null when the extra is absent.
     */
    private CGShowHelpViewInterface.CGSmartHelpViewType viewType ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name through ResourceUtils rather than by a generated R id.
        final View contentView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "activity_smarthelp"), null);

        setContentView(contentView);
        url = getIntent().getStringExtra("smart_help_web_url");
        viewType = (CGShowHelpViewInterface.CGSmartHelpViewType) getIntent().getSerializableExtra("smart_help_is_faq") ;

        // The order matters. initView must bind the overlay views before loadUrl's showLoading
        // uses them, and initWebView must create cgsWebView before loadUrl, otherwise loadUrl
        // silently does nothing.
        SmarthelpPresenter.getInstance().closeCsPoll();
        hideNavigationBar();
        initView(contentView);
        initWebView(contentView) ;
        loadUrl();
    }

    /**
     * Does nothing once onDestroy has nulled the web view. Otherwise it starts the load and shows
     * the spinner, and it is also what the retry button runs.
     */
    public void loadUrl(){
        if( null != cgsWebView ){
            cgsWebView.loadUrl(url);
            showLoading() ;
        }
    }


    /**
     * Not called anywhere in this class. It hides the overlay, reveals the web view and reports a
     * triggered success for viewType.
     */
    public void showSuccess() {
        webViewShowSuccess() ;
        SmarthelpPresenter.getInstance().sendTriggeredSuccess(viewType);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        closeActivity() ;
    }
    /**
     * Shared by the system back press and the back button. It finishes the activity, reports a
     * user-give-up event for viewType and asks the presenter to close the view.
     */
    public void closeActivity(){
        finish();
        SmarthelpPresenter.getInstance().sendTriggeredFailedUserGiveUp(viewType);
        SmarthelpPresenter.getInstance().closeView();
    }

    /**
     * Holds the running spinner animation so endAnim can stop it. It is null while no spinner is
     * running.
     */
    private ObjectAnimator objectAnimator = null ;

    private void initView(View contentView){
        loading = contentView.findViewById(ResourceUtils.getId(this , "ll_body"));
        iv_ing = contentView.findViewById(ResourceUtils.getId(this,"iv_ing"));
        refresh = contentView.findViewById(ResourceUtils.getId(this, "refresh"));
        webview_show_fail = contentView.findViewById(ResourceUtils.getId(this, "webview_show_fail"));
        retry = contentView.findViewById(ResourceUtils.getId(this,"retry"));


        GradientDrawable roundColorDrawable = new GradientDrawable();
        roundColorDrawable.setShape(GradientDrawable.RECTANGLE);
        roundColorDrawable.setCornerRadius(UIUtils.getScaleTextPixels(radius));

        CSSmartHelpBaseInfo smartHelpBaseInfo = SmarthelpPresenter.getInstance().getInfo();
        // A configured backgroundColor must be in a format Color.parseColor accepts, such as
        // "#1886FB", or parseColor throws. When there is no info or the colour is empty, the fixed
        // blue is used.
        if( null != smartHelpBaseInfo && !TextUtils.isEmpty(smartHelpBaseInfo.backgroundColor) ){

            roundColorDrawable.setColor(Color.parseColor(smartHelpBaseInfo.backgroundColor));

        }else {
            roundColorDrawable.setColor(Color.parseColor("#1886FB"));
        }

        retry.setBackground(roundColorDrawable);

        back = contentView.findViewById(ResourceUtils.getId(this,"back"));

        // Retry only reloads and shows the spinner. The failure views stay visible until
        // showSuccess or another failure changes them.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadUrl();
            }
        });


        // Runs closeActivity, so pressing this button also sends the give-up report.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity() ;
                finish();
            }
        });


        // Cutout insets are divided by UIUtils.mScaleFactor and added to the existing margins,
        // with the result truncated to int. For example, marginStart 20, a left inset of 90 and a
        // factor of 1.5 give 20 + 60 = 80. With no margin info, the layout margins stay as they
        // are.
        DisplayMarginSize displayMarginSize = NotchUtils.getDisplayMargin(this);
        if (displayMarginSize != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) back.getLayoutParams() ;
            int left = (int) (marginLayoutParams.getMarginStart() + (displayMarginSize.getLeft() / UIUtils.mScaleFactor)) ;
            int right = (int) (marginLayoutParams.getMarginEnd() + (displayMarginSize.getRight() / UIUtils.mScaleFactor)) ;
            int top = (int)(marginLayoutParams.topMargin + (displayMarginSize.getTop() / UIUtils.mScaleFactor)) ;
            int bottom = (int)(marginLayoutParams.bottomMargin + (displayMarginSize.getBootom() / UIUtils.mScaleFactor)) ;
            marginLayoutParams.setMarginStart(left);
            marginLayoutParams.setMarginEnd(right);
            marginLayoutParams.topMargin = top ;
            marginLayoutParams.bottomMargin = bottom;
            back.setLayoutParams(marginLayoutParams);
        }
    }



    /**
     * Hides the bars at once, then hides them again whenever window insets change (API 30 and
     * later) or system UI visibility changes (earlier versions). Bars brought back by a swipe
     * therefore disappear again.
     */
    private void hideNavigationBar() {
        final View decorView = this.getWindow().getDecorView();
        hideSystemUI();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    hideSystemUI();
                    // Returns the view's default inset handling so insets are still applied after
                    // the bars are hidden again.
                    return view.onApplyWindowInsets(windowInsets);
                }
            });
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideSystemUI();
                }
            });
        }
    }

    private void hideSystemUI() {
        final View decorView = this.getWindow().getDecorView();
        // IMMERSIVE_STICKY lets the user swipe the bars in for a moment without leaving the
        // immersive mode.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN  //隐藏状态栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        ) ;
    }



    /**
     * The spinner starts only when the loading container was found.
     */
    private void showLoading(){

        if( null != loading ){
            loading.setVisibility(View.VISIBLE) ;

            startAnim(iv_ing) ;
        }

    }
    private void closeLoading(){

        if( null != loading ){
            loading.setVisibility(View.GONE) ;
            endAnim() ;
        }
    }

    /**
     * Replaces the web view with the failure views and shows back and refresh, so the user can
     * exit or retry while the page is hidden.
     */
    private void webViewShowFail(){

        closeLoading() ;
        back.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        webview_show_fail.setVisibility(View.VISIBLE) ;
        cgsWebView.setVisibility(View.GONE);
    }

    /**
     * The back button is hidden in the success state, so leaving then goes through the system back
     * press, which calls closeActivity.
     */
    private void webViewShowSuccess(){
        closeLoading() ;
        back.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        webview_show_fail.setVisibility(View.GONE) ;
        cgsWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Rotates the view from 0 to 360 degrees every 3 seconds, restarting forever until endAnim
     * stops it.
     */
    private void startAnim(View view) {
        objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        objectAnimator.setDuration(3000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * end() jumps the animator to its final value. Clearing the field makes a second call do
     * nothing.
     */
    private void endAnim(){
        if(null != objectAnimator) {
            objectAnimator.end();
            objectAnimator = null;
        }
    }


    private void initWebView(View contentView){




        cgsWebView = contentView.findViewById(ResourceUtils.getId(this, "web_view"));
        cgsWebView.setLayerType( View.LAYER_TYPE_HARDWARE, null);
        cgsWebView.addActivity(this);
        cgsWebView.setScreenOrientationListener();
        // 设置file类型文件大小限制
        cgsWebView.setFileSizeLimit(fileSizeLimit);
        // Non-production environments turn on CGSWebView logging and remote debugging of web
        // contents. Production leaves both off.
        CGSWebViewLogUtil.setIsDebug(!RuntimeConstantsUtils.isProduction());
        if( !RuntimeConstantsUtils.isProduction() ){
            WebView.setWebContentsDebuggingEnabled(true);
        }



        // A static call, so the module name is set on CGSWebView as a class rather than on this
        // instance.
        CGSWebView.setFunctionalModule("SmartHelp");



        // JavaScript is enabled and form and password saving are disabled. Pinch zoom works
        // without on-screen controls, and text stays at 100%.
        cgsWebView.getSettings().setJavaScriptEnabled(true);
        cgsWebView.getSettings().setSaveFormData(false);
        cgsWebView.getSettings().setSavePassword(false);

        cgsWebView.getSettings().setSupportZoom(true);
        cgsWebView.getSettings().setTextZoom(100);

        cgsWebView.getSettings().setDomStorageEnabled(true);
        cgsWebView.getSettings().setBuiltInZoomControls(true);
        cgsWebView.getSettings().setDisplayZoomControls(false);
        cgsWebView.getSettings().setLoadWithOverviewMode(true);
        // Pages loaded from file URLs cannot reach other file or universal origins, even though
        // plain file and content access are enabled below.
        cgsWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        cgsWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        cgsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        cgsWebView.getSettings().setUseWideViewPort(true);
        cgsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // LOAD_NO_CACHE makes every load fetch from the network rather than the HTTP cache.
        cgsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        cgsWebView.getSettings().setAllowFileAccess(true);
        cgsWebView.getSettings().setAllowContentAccess(true);

        cgsWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP resources inside an HTTPS page are never loaded.
            cgsWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        cgsWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The application protocol gives the page the JSON built by
        // SmarthelpWebViewBridgeApplicationProtocolImpl.getInfo. The network protocol is set on
        // the next line.
        cgsWebView.setCgsWebViewBridgeApplicationProtocol(new SmarthelpWebViewBridgeApplicationProtocolImpl());

        cgsWebView.setCgsWebViewBridgeNetworkProtocol(new SmarthelpWebViewBridgeNetworkProtocolImpl());

        // Both override methods return false, so the web view loads every navigation itself. Page
        // start and finish are ignored, so the spinner is closed only by showSuccess or a failure.
        cgsWebView.setBridgeWebViewClientListener(new SimpleBridgeWebViewClientListener(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
            @Override
            public void onPageFinished(WebView view, String url) {


            }

            // Logs the error code, description and failing URL as a rum error, then switches to
            // the failure views.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.terminal(
                        new CGNormalReportLog.Builder(
                                TAG,
                                CGNormalReportLog.SMARTHELP_MODULE
                        )
                                .logLevel(CGLog.LogLevel.e)
                                .logType(CGLog.LogType.rum)
                                .errorCode(errorCode)
                                .logs(TAG + ".onReceivedError:" + description + " " + failingUrl)
                                .build()
                );
                webViewShowFail() ;
            }


            // Logs the SSL error, shows the failure views and maps the primary error to a message
            // for a dialog. Every way out of the dialog (cancel, confirm or the negative button)
            // calls handler.cancel, so the load never goes on. The method returns true to the
            // listener.
            @Override
            public boolean onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {

                LogUtil.terminal(
                        new CGNormalReportLog.Builder(
                                TAG,
                                CGNormalReportLog.SMARTHELP_MODULE
                        )
                                .logLevel(CGLog.LogLevel.e)
                                .logType(CGLog.LogType.rum)
                                .errorCode(error.getPrimaryError())
                                .logs("LOG_TAG.onReceivedError:" + error)
                                .build()
                );

                webViewShowFail() ;

                // Codes not listed, such as SSL_INVALID, fall to the default message.
                int errorCode = error.getPrimaryError();
                String errorMsg;
                switch (errorCode){
                    case SslError.SSL_DATE_INVALID:
                        errorMsg = "证书日期无效";
                        break;
                    case SslError.SSL_EXPIRED:
                        errorMsg = "证书过期";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        errorMsg = "网站名称与证书不一致";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        errorMsg = "证书颁发机构不受信任";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        errorMsg = "证书无效";
                        break;
                    default:
                        errorMsg = "证书错误";
                        break;
                }
                //截获这个页面的证书问题，再写一个对话框告知，不继续访问
                AlertDialog.Builder dialog = new AlertDialog.Builder(SmarthelpActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage(errorMsg);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.cancel();
                    }
                });
                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel(); //当遇到证书错误时，不继续访问
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                dialog.create().show(); //显示自定义的对话框
                return true;

            }
        });

        // Both overrides only defer to the superclass, so titles and progress are not shown.
        cgsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });


        // Created with this activity and attached last, after every setting and protocol is in
        // place on the web view.
        registerMethod = new SmarthelpRegisterMethod(this) ;
        registerMethod.registerMethod(cgsWebView);

    }


    /**
     * Forwarded to the web view only while it exists, and the superclass method is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( null != cgsWebView ){
            cgsWebView.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Stops the spinner, clears cache and history, removes child views and destroys the web view.
     * Setting it to null makes later loadUrl and onActivityResult calls do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLoading();
        if( null != cgsWebView ){
            cgsWebView.clearCache(true);
            cgsWebView.clearHistory();
            cgsWebView.removeAllViews();
            cgsWebView.destroy();
            cgsWebView = null ;
        }

    }
}

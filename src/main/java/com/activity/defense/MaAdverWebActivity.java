package com.activity.defense;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrino.R;
import com.tech.util.LogUtil;

//
// 广告页
//
public class MaAdverWebActivity extends MaBaseActivity {

    private WebView m_webView;
    private WebSettings m_webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_adver_web);

        setBackButton();

        m_webView = (WebView) findViewById(R.id.web_view);
        String strAdverUrl = getIntent().getStringExtra("IT_ADVER_URL");
        LogUtil.d(strAdverUrl);
        // 判断URL是否包含网络协议头
        if (!isWebUrl(strAdverUrl)) {
            strAdverUrl = "http://" + strAdverUrl;
        }
        m_webView.loadUrl(strAdverUrl);

        m_webSettings = m_webView.getSettings();
        // 设置双击变大，再双击后变小,使页面自适应手机屏幕
        m_webSettings.setUseWideViewPort(true);
        // Wide viewport plus overview mode start the page zoomed out to fit the screen width.
        m_webSettings.setLoadWithOverviewMode(true);
        // 是否支持缩放
        m_webSettings.setSupportZoom(true);
        m_webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works but the on-screen zoom buttons stay hidden.
        m_webSettings.setDisplayZoomControls(false);

        // 优先使用缓存
        m_webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 自动加载图片
        m_webSettings.setLoadsImagesAutomatically(true);
        // 设置可以访问文件
        m_webSettings.setAllowFileAccess(true);
        // 支持通过JS打开新窗口
        m_webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 默认编码
        m_webSettings.setDefaultTextEncodingName("utf-8");
        // 点击系统内部的链接,在当前的webview中跳转,不到系统的浏览器中
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links open in this WebView and other schemes are not loaded; returning true
                // tells WebView the load has been handled.
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开启javascript脚本
        m_webSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onResume, so JavaScript stays enabled only while the screen is started.
        m_webSettings.setJavaScriptEnabled(false);
    }

    // 网页可以回退时，返回键回退网页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists, and only then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()) {
            m_webView.goBack(); // 回退网页
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // 释放WebView
        if (m_webView != null) {
            // Blank content and cleared history drop the page before the view is removed from its
            // parent and destroyed.
            m_webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            m_webView.clearHistory();
            ((ViewGroup) m_webView.getParent()).removeView(m_webView);
            m_webView.destroy();
            // Nulling the field makes the null check skip this cleanup if it runs again.
            m_webView = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows one fixed company news page in a WebView and keeps any link taps inside that view instead
 * of opening a browser. The back image simply finishes the activity.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galridor.utils.ActivityTaskManager;

public class CompanyNewsActivity extends AppCompatActivity implements View.OnClickListener{
    WebView wv_company_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_news);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        wv_company_news = (WebView) findViewById(R.id.wv_company_news);
        // Uses a cached copy when present, even a stale one, and goes to the network only when
        // none is cached.
        wv_company_news.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        wv_company_news.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        wv_company_news.getSettings().setJavaScriptEnabled(true);//支持js
        wv_company_news.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        // The client is set before the first load, so links followed from the first page go
        // through it.
        wv_company_news.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                /*返回：true,点击网页中的链接，还是在当前的webview中跳转；
                       false，点击网页中的链接，调用系统的浏览器打开新的网页。
                */
                return true;
            }
        });
        // The page address is fixed, so the screen always opens on the same news page.
        wv_company_news.loadUrl("http://www.news-portal.example/company/news/1/");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                // Nothing is returned to the caller, and the WebView's own history is not walked
                // back.
                finish();
                break;
        }
    }
}

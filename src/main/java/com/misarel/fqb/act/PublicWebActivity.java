/*
 * Shows one web page whose address and title come from the "url" and "title" intent extras, with a
 * loading indicator while the page loads. setView must run before loadUrl, because loadUrl uses
 * the views and the url that setView looks up.
 */
package com.misarel.fqb.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.misarel.fqb.R;
import com.misarel.fqb.view.AVLoadingIndicatorView;
import com.misarel.fqb.view.TitleBarView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PublicWebActivity extends AppCompatActivity {
    private String exdUrl;
    private String exdTitle;
    private WebView webView;
    private TitleBarView titleBarView;
    private AVLoadingIndicatorView loadingWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web);
        setView();
        loadUrl();
    }

    private void loadUrl(){
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets every link load inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The indicator is visible for any progress below 100 and hidden once loading
                // completes.
                if (newProgress==100){
                    loadingWheel.hide();
                }else {
                    loadingWheel.show();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A missing or empty url loads nothing and leaves the page blank.
        if(exdUrl!=null&&!exdUrl.equals("")){
            webView.loadUrl(exdUrl);
        }
    }

    private void setView(){
        webView=(WebView)findViewById(R.id.webView);
        titleBarView=(TitleBarView)findViewById(R.id.dw_tb);
        loadingWheel=(AVLoadingIndicatorView)findViewById(R.id.loading_wheel);
        exdUrl=getIntent().getStringExtra("url");
        exdTitle=getIntent().getStringExtra("title");
        // The title bar keeps its layout text unless a non-empty title is given.
        if(exdTitle!=null&&!exdTitle.equals("")){
            titleBarView.setText(null, exdTitle, null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

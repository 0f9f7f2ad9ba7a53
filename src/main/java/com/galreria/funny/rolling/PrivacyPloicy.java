/*
 * Shows a privacy policy page from the web in a full-screen WebView that keeps the screen on. A
 * progress dialog is shown before loading and dismissed once a page finishes. Links open inside
 * the same WebView, load errors show a toast, and both the back image and the back key close the
 * activity.
 */
package com.galreria.funny.rolling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ixvonia.roll.icon.R;

public class PrivacyPloicy extends Activity {

    ActionBar actionBar;
    public ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  

        setContentView(R.layout.act_privacy_policy);

        ImageView imageView = findViewById(R.id.privacy_back);

        WebView webView = findViewById(R.id.privacywebview);

        // Shown before loadUrl, so it covers the whole load until onPageFinished dismisses it.
        progressBar = ProgressDialog.show(PrivacyPloicy.this, "Privacy Plocy", "Loading...");


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once, for example across redirects, so the
                // dialog is dismissed only while it is still showing.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Toast.makeText(PrivacyPloicy.this, "Oh no! " + description, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        webView.loadUrl("https://privacypolicy.example/2018/12/privacy-policy-what-personal.html");


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * Returns false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}

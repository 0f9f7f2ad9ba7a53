/*
 * Full-screen splash activity. It starts an interstitial request, loads the shared typeface and
 * puts itself and the application context in static fields for other code. After 5 seconds it
 * launches RollingActivity, asks the ad handler to show the interstitial and finishes. The delay
 * runs on a Handler owned by this activity, so onDestroy can cancel it.
 */
package com.ixvonia.roll.icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.galreria.funny.rolling.AdRequestHandler_Fb;
import com.galreria.funny.rolling.RollingActivity;

public class SplashScreen extends Activity {
    /**
     * Delay before the launch in milliseconds; 5000 is 5 seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    public static Typeface typeface;

    public static Activity activity;
    public static Context appContext;
    AdRequestHandler_Fb adhandler_fb;
    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        adhandler_fb=new AdRequestHandler_Fb(getApplicationContext(),SplashScreen.this);
        adhandler_fb.requestInterstitial(getApplicationContext());
        // CommonDialog and MessageDialog read this typeface when they build text views; until this
        // line has run the field is null.
        typeface =Typeface.createFromAsset(getAssets(), "medium.otf");
        appContext = getApplicationContext();
        activity = SplashScreen.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Handler를 사용해서 n 초간 대기한 다음 처리를 구현해 준다.

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Main Activity를 띄운다.
                Intent mainIntent = new Intent(SplashScreen.this,
                        RollingActivity.class);
                // The interstitial is shown after the next activity is started and before this one
                // finishes.
                startActivity(mainIntent);
                adhandler_fb.showInterstitial();
                finish();

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends drops the pending launch and interstitial.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



}

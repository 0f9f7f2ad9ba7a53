package com.galreria.funny.rolling;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started when the accelerometer falls silent, to wake the sensor; it finishes at once.
 */
public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

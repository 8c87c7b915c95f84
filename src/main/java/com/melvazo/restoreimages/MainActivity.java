/*
 * Creating the activity only starts a myConsent check, and passing true lets that check open
 * StartAppActivity afterwards.
 */
package com.melvazo.restoreimages;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new myConsent(this).checkConsentStatus(true);
    }
}

/*
 * An empty activity that the consent flow opens once the check finishes.
 */
package com.melvazo.restoreimages;

import android.app.Activity;

public class StartAppActivity extends Activity {
}

package com.bravanor.thumb;

import android.app.Activity;

/**
 * Superclass of the app's screens.
 */
public class BaseActivity extends Activity {
}

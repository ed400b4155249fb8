package com.evrotia.bookv4.ui;

import android.app.Activity;

/**
 * The base of the recharge screen.
 */
public class BaseActivity extends Activity {
}

package com.quavozo.app;

import support.vx.app.SupportActivity;

/**
 * Common base of the app's screens.
 */
public class BaseActivity extends SupportActivity {

}

package com.quavozo.app;

import support.vx.app.SupportFragment;

/**
 * Common base of the app's fragments.
 */
public class BaseFragment extends SupportFragment {

}

package com.cloud.modernhousemcmods;

import app.ui.BaseActivity;

/**
 * The base of the detail screen.
 */
public class BaseSwipeBackActivity extends BaseActivity {
}

package com.zalbevo.smartlock;

/**
 * Base of the screens built around input fields.
 */
public class BaseInputViewActivity extends BaseActivity {
}

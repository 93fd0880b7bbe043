/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.peltevio.activity;

public class EnterReferralCode extends BaseActivity {
}

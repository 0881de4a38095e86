/*
 * Adds nothing to BaseWXEntryActivity; every member it has is inherited.
 */
package com.milevia.cityparking.luohe.wxapi;

import com.milevia.cityparking.activity.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

}

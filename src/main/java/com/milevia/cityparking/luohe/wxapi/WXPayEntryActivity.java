/*
 * Declares no members, so all its behaviour is inherited from BaseWXPayEntryActivity.
 */
package com.milevia.cityparking.luohe.wxapi;

import com.milevia.cityparking.activity.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {

}

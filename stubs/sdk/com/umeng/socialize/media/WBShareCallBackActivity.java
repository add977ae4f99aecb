// Stand-in for the Umeng share SDK's Weibo callback activity (not served by any registry).
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}

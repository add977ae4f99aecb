/*
 * Empty subclass of Umeng's WBShareCallBackActivity that adds nothing of its own.
 */
package com.galridor.tcds;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {  
}

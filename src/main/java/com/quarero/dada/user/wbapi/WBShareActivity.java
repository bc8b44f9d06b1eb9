/*
 * Share callback activity, with all behaviour inherited from the Umeng base class.
 */
package com.quarero.dada.user.wbapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}

/*
 * PushClient reports a newly bound uid and each pushed message; onNewMessage's return code goes
 * back to the server as acknowledgement.
 */
package com.valvalio.android.sjb4g.push;

import unnamed.MessageBase;

public interface PushCallback {
	public void onPushBind(String uid);

	public int onNewMessage(MessageBase message);
}

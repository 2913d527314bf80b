/*
 * Receives incoming SMS broadcasts and rebuilds each message's full body and sender from its PDUs.
 * When the sender contains one of a fixed set of numbers, it re-broadcasts the text, the arrival
 * time and the sender as an action that only this app's own package receives.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import unnamed.Logger2;

public class SMSreceiveandmask extends BroadcastReceiver {
	private static final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {// 完成对广播的接收
		Logger2.debug(getClass().getName(), "SMSreceiveandmask got broadcast");
		this.context = context;
		String action = intent.getAction();
		if (smsReceivedAction.equals(action)) {
			Logger2.debug(getClass().getName(),"SMSreceiveandmask got incoming sms");
			StringBuilder sb = new StringBuilder();
			StringBuilder numberBuilder = new StringBuilder();
			Bundle bundle = intent.getExtras();
			// Senders are matched by substring rather than equality, so any sender string that
			// contains one of these entries counts as a match.
			String[] addressStrings = new String[]{"10086","10010","10001","1065507714002033","106905502033","106903355502033"};
			if (bundle != null) {
				try {
					Object[] _pdus = (Object[]) bundle.get("pdus");
					// A missing or empty "pdus" extra ends handling quietly, with no broadcast
					// sent.
					if (_pdus == null || _pdus.length < 1) {
						return;
					}
					SmsMessage[] messages = new SmsMessage[_pdus.length];
					for (int i = 0; i < _pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) _pdus[i]);
					}
					// A long SMS arrives as several PDUs, and their bodies are joined in order.
					// The addresses are joined too, so a two-part message from 10086 gives
					// "1008610086", which still matches through indexOf.
					for (SmsMessage msg : messages) {
						sb.append(msg.getDisplayMessageBody());
						numberBuilder.append(msg.getDisplayOriginatingAddress());
					}
					String sms = sb.toString();
					String numberString = numberBuilder.toString();
					// The first three characters are removed whenever "+86" appears, so "+8610086"
					// becomes "10086".
					if (numberString != null && numberString.contains("+86")) {
						numberString = numberString.substring(3);
					}
					if (!TextUtils.isEmpty(sms)) {
						// The loop does not stop at the first hit, so a sender matching several
						// entries produces one broadcast per matching entry.
						for (int i = 0; i < addressStrings.length; i++) {
							// 匹配短信发送地址
							if (!TextUtils.isEmpty(numberString)&& numberString.indexOf(addressStrings[i]) != -1) {
								Intent intent1 = new Intent();
								intent1.setAction("action_broadcast_incoming_sms");
								// setPackage limits delivery to receivers inside this application.
								intent1.setPackage(context.getPackageName());
								intent1.putExtra("intent_data_sms", sms);
								intent1.putExtra("intent_data_time",System.currentTimeMillis());
								intent1.putExtra("intent_data_address",numberString);
								context.sendBroadcast(intent1);
							}
						}
					}

				} catch (Exception e) {
					// Any failure, such as a PDU that is not a byte array, is logged and dropped.
					Logger2.printThrowable(e);
				}
			}
		}
	}
}

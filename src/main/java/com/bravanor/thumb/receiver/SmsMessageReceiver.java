/*
 * Broadcast receiver that joins the bodies of every SMS part in one broadcast and passes the
 * joined text to a single registered listener.
 */
package com.bravanor.thumb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives SMS_RECEIVED and hands the text of the message to the listener.
 */
public class SmsMessageReceiver extends BroadcastReceiver {
	private MessageListener mMessageListener;

	public interface MessageListener {
		void onReceived(String message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		// A long SMS arrives split into parts, and appending them in array order with no separator
		// rebuilds the full text.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(sms.getMessageBody());
		}
		// setOnReceivedMessageListener must have been called before a message arrives, because the
		// listener is used without a check.
		mMessageListener.onReceived(body.toString());
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		mMessageListener = messageListener;
	}
}

/*
 * Reads each incoming SMS aloud while car mode is on. It returns early if the shared enabled flag
 * is off or the device is not in car mode. Otherwise it joins the PDUs into one body, swaps the
 * sender's number for a contact name when one is found, and starts TTS with the text.
 */
package com.calvidor.useful.CarTextTalker2;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

public class TextReceiver extends BroadcastReceiver {
	public static boolean enabled=true;

	public void onReceive(Context context,Intent intent) {
		Log.v("CarTextTalker2","SMS Received");
		if(!enabled) {
			Log.v("CarTextTalker2","Disabled. Ignoring");
			return;
		}
		UiModeManager mode_service=(UiModeManager)context.getSystemService(context.UI_MODE_SERVICE);
		if(!(mode_service.getCurrentModeType()==Configuration.UI_MODE_TYPE_CAR)) return;
		Bundle extras=intent.getExtras();
		if (extras!=null) {
			Object[] smsextra=(Object[])extras.get("pdus");
			String body="";
			// A long message comes as several PDUs: body gathers them all, and TTS is started once,
			// with the whole text, at the last one.
			for (int i=0;i<smsextra.length;i++) {
				SmsMessage sms=SmsMessage.createFromPdu((byte[])smsextra[i]);
				body=body+sms.getMessageBody().toString();
				// Only the last PDU gets past this; with PDUs "Hi " and "there", the text becomes
				// "<name> says: Hi there".
				if(i<smsextra.length-1) continue;
				String address=sms.getOriginatingAddress();
				Intent myIntent=new Intent(context,TTS.class);
				Bundle b=new Bundle();
				//we want the name, not the number
				Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(address));
				Cursor c=context.getContentResolver().query(uri,new String[]{ContactsContract.Contacts.DISPLAY_NAME},null,null,null);
				if(c!=null) {
					try {
						// With no matching contact, getString throws and the empty catch leaves
						// the raw number.
						c.moveToFirst();
						address=c.getString(0);
					} catch (Exception e) {
					} finally {
						c.close();
					}
				}
				b.putString("text",address+" says: "+body);
				Log.v("CarTextTalker2","Message body is "+body);
				// TTS reads the string from the Bundle stored under "text", so both keys must
				// match.
				myIntent.putExtra("text",b);
				context.startService(myIntent);
			}
		}
	}
}

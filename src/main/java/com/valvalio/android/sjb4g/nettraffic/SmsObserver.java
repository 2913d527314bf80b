/*
 * Watches the SMS inbox and, on each change, fetches the newest message from a fixed set of sender
 * addresses. If that message's _id is higher than any seen so far and its body is not empty, it
 * broadcasts the body, date and address to receivers in this app's own package. The constructor
 * seeds the highest seen id from the newest inbox message of any sender, so messages already
 * present at registration are not broadcast.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import unnamed.Logger2;

public class SmsObserver extends ContentObserver {
	private String inboxUri = "content://sms/inbox";
	private final String[] projection = new String[] { "_id", "body", "date", "read", "address" };
	/**
	 * The five exact matches and the one LIKE clause pair by position with the six values built in
	 * onChange; the trailing % in the last value matches any address with that prefix.
	 */
	private final String selection = "address = ? or address = ? or address = ? or address = ? or address = ? or address like ?";
	private Context context;
	/**
	 * Highest inbox _id handled so far; it stays 0 if the inbox is empty or the startup query
	 * fails, so the first matching message then counts as new.
	 */
	private Integer lastId = 0;

	public SmsObserver(Handler handle, Context context) {
		super(handle);
		this.context = context;
		
		loadLastId();
	}
	
	private void loadLastId() {
		Cursor cursor = null;
		try {
			Uri uriSms = Uri.parse(inboxUri);
			// The "limit 1" appended to the sort order keeps only the single newest row by date.
			cursor = context.getContentResolver().query(uriSms, projection, null, null, "date desc limit 1");
			if (cursor.moveToFirst()) {
				this.lastId = cursor.getInt(cursor.getColumnIndex("_id"));
				Logger2.debug(getClass().getName(), "init id=" + this.lastId);
			}
		}catch(Exception e){
			Logger2.printThrowable(e);
		}finally{
			try{
				cursor.close();
			}catch(Exception e){
				Logger2.printThrowable(e);
			}
		}
	}
	
	@Override
	public void onChange(boolean bSelfChange) {
		super.onChange(true);
		Cursor cursor = null;
		try {
			Uri uriSms = Uri.parse(inboxUri);
			String[] addressValue = new String[] { "10010", "10001", "1065507714002033", "106905502033", "106903355502033", "10086%" };
			// Only the newest matching message is fetched, so when several arrive between
			// notifications only the last one is broadcast.
			cursor = context.getContentResolver().query(uriSms, projection, selection, addressValue, "date desc limit 1");
			processCursor(cursor);
		}catch (Exception e) {
			Logger2.printThrowable(e);
		}finally{
			try{
				cursor.close();
			}catch(Exception e){
				Logger2.printThrowable(e);
			}
		}
	}

	private synchronized void processCursor(Cursor c){
		try {
			// On an empty cursor the following getInt throws, which is caught and logged, so
			// nothing is broadcast.
			c.moveToNext();

			final int id = c.getInt(c.getColumnIndex("_id"));
			boolean needProcess = false;
			synchronized (this.lastId) {
				// Example: with lastId 120, a newest row with id 121 sets lastId to 121 and is
				// broadcast; a later notification that still returns row 121 fails the check and
				// is skipped.
				if (id > this.lastId) {
					this.lastId = id;
					needProcess = true;
				}
			}
			final String sms = c.getString(c.getColumnIndex("body"));
			final long date = c.getLong(c.getColumnIndex("date"));
			final String address = c.getString(c.getColumnIndex("address"));

			Logger2.debug(getClass().getName(), String.format("id=%d, sms=%s, date=%d, address=%s, needProcess=%s", id, sms, date, address, needProcess));
			if(needProcess && !TextUtils.isEmpty(sms)){
				final Intent intent = new Intent();
				intent.setAction("action_broadcast_incoming_sms");
				// Restricting the package limits delivery to receivers inside this app.
				intent.setPackage(context.getPackageName());
				intent.putExtra("intent_data_sms", sms);
				intent.putExtra("intent_data_time", date);
				intent.putExtra("intent_data_address", address);
				context.sendBroadcast(intent);
			}
			
		}catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}

	private void markAsRead(Uri uriSms, Cursor c) {
		try{
			ContentValues values = new ContentValues();
			values.put("read", 1);
			context.getContentResolver().update(uriSms, values, " _id=?", new String[] { String.valueOf(c.getInt(0)) });
		}catch(Exception e){
			Logger2.printThrowable(e);
		}
		
	}

}

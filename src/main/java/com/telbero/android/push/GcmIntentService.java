/*
 * Receives push intents handed over by GcmBroadcastReceiver and, for ordinary data messages, posts
 * a system notification that opens the tablet or smartphone activity with the message id.
 * onHandleIntent sorts each intent by message type; only a regular message calls updateTabletMode
 * and then showNotification, in that order, because the target activity class depends on the flag
 * just computed. The tablet test uses the same three conditions as SGStartupPage, so the
 * notification targets the activity that the startup page left enabled. Every intent ends by
 * releasing the wake lock, whatever its type.
 */
package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app12850.R;
import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

public class GcmIntentService extends IntentService implements Marker {

	private NotificationManager notificationManager;
	/**
	 * Recomputed before each notification is built; it only chooses which activity class the
	 * notification opens.
	 */
	private boolean tabletMode;
	protected String tag = this.getClass().getSimpleName();

	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	/**
	 * All three conditions must hold, e.g. a large screen on Honeycomb or later with isTabletApp
	 * false still yields smartphone mode.
	 */
	private void updateTabletMode() {
		if (isLargeScreen() && isHoneycombOrLater() && getResources().getBoolean(R.bool.isTabletApp)) {
			tabletMode = true;
		} else {
			tabletMode = false;
		}
	}

	/**
	 * Put the message into a notification and post it.
	 */
	private void showNotification(Bundle extras) {
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		String notificationId = extras.getString("telbero");  // get notification_id from bundle
		
		// Messages without the "telbero" key are logged and dropped, and nothing is shown.
		if (notificationId != null) {
			
			String title = extras.getString("title");
			String text = extras.getString("text");
			
			// Only the id is forwarded. The activity reads it back under the same key in
			// checkPushMessage.
			Bundle newBundle = new Bundle();
			newBundle.putString("telbero", notificationId);
			
			Log.i(tag, "building notification with notificationId: " + notificationId);
			
			Intent notificationIntent;
			// The id bundle goes to whichever activity matches the current tablet mode.
			if (tabletMode) {
				notificationIntent = new Intent(this, SGActivityTablet.class);
			} else {
				notificationIntent = new Intent(this, SGActivitySmartphone.class);
			}
			notificationIntent.putExtras(newBundle);
			// With CLEAR_TOP and SINGLE_TOP, an instance already on top receives the intent
			// through onNewIntent, which calls checkPushMessage, instead of being created again.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
	        // Creates an PendingIntent for the Intent
	        PendingIntent intent = 
	                PendingIntent.getActivity(
	                                this, notificationId.hashCode(),
	                                notificationIntent,
	                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

	        // BigTextStyle repeats the text so the expanded notification shows all of it, not just
	        // the one collapsed line.
	        NotificationCompat.Builder builder =
	                new NotificationCompat.Builder(this)
	                .setContentTitle(title)
	                .setContentText(text)
	                .setDefaults(Notification.DEFAULT_ALL)
	                .setAutoCancel(true)
	                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
	                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.telbero_icon));
	        
	        // KITKAT and lower (SDK 19 and below) get the app icon as small icon; SDK 20 and up
	        // get the cart icon.
	        if (isKitKatOrBelow()) {
	        	builder.setSmallIcon(R.drawable.telbero_icon);
	        } else {
	        	builder.setSmallIcon(R.drawable.push_shopping_cart_icon);
	        }

	        
	        // Starts the notification       
	        builder.setContentIntent(intent);
	        // Tag and numeric id both come from notificationId, so a second message with the same
	        // id replaces the shown notification instead of adding another; the same hash is the
	        // PendingIntent request code, which keeps intents for different ids apart.
	        notificationManager.notify(notificationId, notificationId.hashCode(), builder.build());
			
		} else {
			Log.w(tag, "can not perform sendNotificationTest() => notificationId is null.");
		}
	}
	
    private static boolean isSdkAtLeast(int level) {
		return android.os.Build.VERSION.SDK_INT >= level;
	}

    private static boolean isKitKatOrBelow() {
    	// True when the running SDK is at most KITKAT, e.g. SDK 19 gives true and SDK 21 gives
    	// false.
    	return android.os.Build.VERSION_CODES.KITKAT >= android.os.Build.VERSION.SDK_INT;
	}
    
	private boolean isScreenLayoutAtLeast(int layout) {
		// The mask isolates the size bits, which can be compared numerically because the size
		// constants rise from small through xlarge.
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= layout;
	}

	private static boolean isHoneycombOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}

	private boolean isLargeScreen() {
		return isScreenLayoutAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(tag, "GCMIntentService - onHandleIntent");

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Returns the message type that selects which branch below runs.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.e(tag, "PushMessageType : Error");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.i(tag, "PushMessageType : Deleted");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i(tag, "It is regular message type. Send notification...");
				// Tablet mode is re-evaluated per message, so a configuration change between
				// messages is picked up.
				updateTabletMode();
				showNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
}

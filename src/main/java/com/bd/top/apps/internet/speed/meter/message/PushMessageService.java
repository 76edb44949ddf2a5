/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived copies title,
 * image URLs, text, link and button text from the data payload into fields, then builds the tap
 * intent. It downloads the large icon and calls showNotification, which uses a channel with
 * Notification.Builder on API 26 and above and NotificationCompat below. The two methods share
 * state only through these instance fields, so showNotification relies on onMessageReceived having
 * set them first. Exceptions in either method are caught and dropped, so a failure simply leaves
 * no notification.
 */
package com.bd.top.apps.internet.speed.meter.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bd.top.apps.internet.speed.meter.ImageDownloader;
import com.bd.top.apps.internet.speed.meter.MainActivity;
import com.bd.top.apps.internet.speed.meter.MarketIdParser;
import com.bd.top.apps.internet.speed.meter.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class PushMessageService extends FirebaseMessagingService{

	Intent intent;
	Notification notification; //Api 26+
	NotificationChannel channel; //Api 26+
	NotificationManager systemNotificationManager;  //Api 26+
	NotificationManager notificationManager; //Api 25-
	NotificationCompat.Builder builder;  //Api 25-
	PendingIntent contentIntent;
	String title;
	String imageUrl;
	String bigImageUrl;
	String text;
	String link = ""; 
	String buttonText;		

	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	Bitmap largeIcon;  
	Bitmap bigImage;
	Date createdAt = new Date();
	/**
	 * Set once when the service object is created, so every notification this instance posts uses
	 * the same id and replaces the previous one; the int cast in notify keeps only the low 32
	 * bits.
	 */
	long notificationId = createdAt.getTime();
	
	String channelId = "channel_01";
	CharSequence channelName = "Internet Speed Meter";
	int importance = NotificationManager.IMPORTANCE_HIGH;
	
	private void showNotification() {

		// From API 26 a notification must name a registered channel, so this path builds the
		// channel alongside the notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				channel = new NotificationChannel(channelId, channelName, importance);
				channel.setLightColor(Color.GREEN);
				channel.setShowBadge(false);
				channel.enableLights(true);
				channel.enableVibration(true);

				// Only the large icon and the big text style are shown on this path; bigImageUrl
				// is not read here.
				notification = new Notification.Builder(getApplicationContext())

					.setContentTitle(title)
					.setContentText(text)
					.setStyle(new Notification.BigTextStyle()
						.bigText(text))

					.setLargeIcon(largeIcon)
					.setSmallIcon(R.drawable.notification_icon)

					.setChannelId(channelId)

					.setContentIntent(contentIntent)

					.setAutoCancel(true)

					.setShowWhen(true)

					.setOngoing(true).addAction(R.drawable.notification_button,
							buttonText,
							contentIntent)


					.build();

				systemNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// The channel is registered before notify so that the channel id set on the
				// notification already exists.
				systemNotificationManager.createNotificationChannel(channel);
				systemNotificationManager.notify((int) notificationId, notification);
			}catch (Exception ex) {}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

				try {
					// The big picture is downloaded on the calling thread before a builder is
					// chosen.
					if (bigImageUrl != null)
						bigImage = ImageDownloader.downloadBitmapAlt(bigImageUrl);

				// When a big image URL is present, the later BigPictureStyle replaces the earlier
				// BigTextStyle, because a builder keeps only its last style.
				if (bigImageUrl != null)
					builder = new NotificationCompat.Builder(this)

                            .addAction(R.drawable.notification_button, buttonText, contentIntent)

							.setLargeIcon(largeIcon)
							//Seteaza iconita mare din stanga jos

							.setSmallIcon(R.drawable.notification_icon)
							//Seteaza iconita mica din stanga sus

							.setContentTitle(title)
							//Seteaza titlul notificarii

							.setContentText(text)
							//Seteaza descrierea notificarii

							.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
							//Seteaza o mini descriere dedesupt

							.setAutoCancel(true)

							.setVibrate(new long[]{1000, 1000})
							//Activeaza vibrare

							.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigImage))
							//Adauga imagine descriere

							.setSound(soundUri)

							.setShowWhen(true)

							.setOngoing(true)

							.setContentIntent(contentIntent);
				else
				builder = new NotificationCompat.Builder(this)

                        .addAction(R.drawable.notification_button, buttonText, contentIntent)

						.setLargeIcon(largeIcon)
						//Seteaza iconita mare din stanga jos

						.setSmallIcon(R.drawable.notification_icon)
						//Seteaza iconita mica din stanga sus

						.setContentTitle(title)
						//Seteaza titlul notificarii

						.setContentText(text)
						//Seteaza descrierea notificarii

						.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
						//Seteaza o mini descriere dedesupt

						.setAutoCancel(true)

						.setVibrate(new long[] { 1000, 1000 })
						//Activeaza vibrare

						.setSound(soundUri)

						.setShowWhen(true)

							.setOngoing(true)

						.setPriority(Integer.MAX_VALUE)

						.setContentIntent(contentIntent);

					// The builder is built and posted under the same fixed id as on the API 26
					// path.
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify((int) notificationId, builder.build());
				}catch (Exception ex){}


		}
	}



	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("FirebaseMessageService", "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}


		// Keys that are not in the payload come back as null from this map.
		Map<String,String> data=remoteMessage.getData();

		// Any exception in here ends handling with no notification; a missing link counts as empty.
		try{
		title=data.get("title");

		imageUrl=data.get("image");

		bigImageUrl=data.get("bigimage");

		text=data.get("text");

		link = data.get("link");
		// An absent link becomes an empty string, so isEmpty and the package check below never see
		// null.
		if (link == null) link = "";

		buttonText=data.get("buttontext");

		// An empty link opens the app's main screen; otherwise a VIEW intent opens the link's URI.
		if(link.isEmpty())
		{
			intent = new Intent(this, MainActivity.class);
		}else
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

		// CLEAR_TOP makes an existing instance of the target activity come forward instead of
		// stacking another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With request code 0 and FLAG_CANCEL_CURRENT, each message cancels the previous pending
		// intent and issues a new one carrying this intent.
		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);


		// Skip the notification when the linked app is already installed, unless it is this app
		if (MarketIdParser.extractPackageId(link).equals(getPackageName())){

		}else if(null != getPackageManager().getLaunchIntentForPackage(MarketIdParser.extractPackageId(link)))
			return;


		// The icon is fetched synchronously and stored in largeIcon, which both builders in
		// showNotification read.
		largeIcon = ImageDownloader.downloadBitmap(imageUrl);
		showNotification();



		}catch (Exception ex){}

	}

}

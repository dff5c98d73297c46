/*
 * Turns every incoming Firebase message into a status-bar notification. onMessageReceived picks
 * the "ContentText" data value, or a fixed default text when that entry is absent.
 * showNotification then builds an auto-cancelling notification with the default sound, and tapping
 * it opens Main.
 */
package em.translogic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService{
	final String logTag = "FCM Listener Tag";
	private NotificationManager notificationManager;

	private void showNotification(String tagLine) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class), 0);

		NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_2016_transparent_bg)
				.setContentTitle("ShipCo Express")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(tagLine))
				.setContentText(tagLine)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true);

		nbuilder.setContentIntent(contentIntent);
		// The notification id is always 1, so each new message replaces the previous notification
		// instead of stacking a new one.
		notificationManager.notify(1, nbuilder.build());
	}
	
	@Override
	public void onMessageReceived(RemoteMessage pushMessage) {
		// handle here the push messages and notifications sent to the app
		pushMessage.getFrom();
		Map data = pushMessage.getData();
		// A missing "ContentText" entry falls back to the fixed text, so every received message
		// produces a notification.
		if (data.get("ContentText") != null) 
		{
			showNotification(data.get("ContentText").toString());
		}
		else showNotification("Notificación ShipCo");
	}
}

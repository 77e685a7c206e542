/*
 * Turns an incoming push bundle into a system notification that opens a news item. Only bundles
 * with an "id" produce anything. Tapping the notification starts MainActivity with action
 * "NuevaNoticia" and the id in the "idNoticia" extra. The same id is also stored in
 * AppSingleton.notificationIdNoticia.
 */
package com.telnerex.tlifeandroid.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.MyApplication;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.activities.MainActivity;

public class EpaGCMIntentService extends GcmIntentService {


    @Override
    protected void sendNotification(Bundle msg) {
        Log.d(TAG, "REMOTE MESSAGE notifi: " + msg);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // A message without an id is dropped without any notification.
        if (msg.getString("id") != null) {
            // The id must be numeric text, or parseInt throws before any notification is built.
            Integer id = Integer.parseInt(msg.getString("id"));
            Intent intentNoti = new Intent(this, MainActivity.class);
            intentNoti.putExtra("idNoticia", msg.getString("id"));

            // If MainActivity already exists in the task, the activities above it are cleared.
            // When it is on top, it receives the intent through onNewIntent instead of being
            // recreated.
            intentNoti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentNoti.setAction("NuevaNoticia");

            // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once;
            // FLAG_UPDATE_CURRENT gives a still unsent one the extras of the newest news.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentNoti,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            AppSingleton.getInstance().notificationIdNoticia = msg.getString("id");
            // The "title" value is used three times: as the title, as the expanded big text and as
            // the collapsed content text.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getSmallNotificationIcon())
                    .setColor(MyApplication.getAppContext().getResources().getColor(R.color.azul_tlife))
                    .setContentTitle(msg.getString("title"))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg.getString("title")))
                    .setContentText(msg.getString("title"));

            // Only Lollipop and later get the round large icon; older versions show only the small
            // icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bitmap noti = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.icon_round); //sacamos la version rounded
                mBuilder.setLargeIcon(noti);
            }
            mBuilder.setContentIntent(contentIntent);
            Notification notification = mBuilder.build();
            // Assigning the flags replaces those that build() set. AUTO_CANCEL removes the
            // notification when it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            // The id is fixed at 1, so each new push replaces the previous notification and only
            // the latest news item is shown.
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Lollipop and later use the white icon variant, and older versions use the regular icon.
     */
    private int getSmallNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_white : R.drawable.icon;
    }
}

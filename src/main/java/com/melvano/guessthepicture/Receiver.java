/*
 * Handles a broadcast saying a free spin is ready. If the app is in the foreground it shows a
 * short toast; otherwise it posts a notification that opens MainActivity, but only when the
 * "spin_notif" preference is on. The app counts as foreground when a running process whose name
 * equals the package name has IMPORTANCE_FOREGROUND. The sharedPref field is filled again on every
 * broadcast.
 */
package com.melvano.guessthepicture;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.melvano.quizflags.R;

import java.util.List;

public class Receiver extends BroadcastReceiver {

    public SharedPreferences sharedPref;

    @Override
    public void onReceive(Context context, Intent intent) {

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The default is false, so no notification is posted until the setting has been saved as
        // true.
        boolean notif = sharedPref.getBoolean("spin_notif", false);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        String myPackage = context.getPackageName();
        boolean isInForeground = false;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            int importance = appProcess.importance;
            String appProcessPackageName = appProcess.processName;

            // Only a process named exactly as the package counts, so a separate process with a
            // suffixed name never marks the app as foreground.
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == importance &&
                    myPackage.equals(appProcessPackageName)) {
                isInForeground = true;
                break;
            }
        }

        // The toast appears whatever spin_notif holds, and the return keeps a notification from
        // also being posted while the user is in the app.
        if(isInForeground){
            Toast.makeText(context, "Free spin is now available!", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!notif) return;

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new copy on top of it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and refreshes its
        // intent each time.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. The builder's channel id "101" must match the one
        // created here; on older versions it is ignored, and setPriority sets the importance
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("101", "Notification",
                    NotificationManager.IMPORTANCE_MAX);
            mChannel.setDescription("Game Notifications");
            mChannel.enableLights(true);
            mChannel.setVibrationPattern(new long[]{200});
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Bitmap bitmap_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.aaa_logo_big);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "101")
                .setLargeIcon(bitmap_image)
                .setSmallIcon(R.drawable.aaa_logo_big)
                .setContentTitle("Free hints")
                .setContentText("Claim your free spin now!")
                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX);
        // Id 0 is fixed, so a new notification replaces one still showing instead of adding a
        // second.
        mNotificationManager.notify(0, mBuilder.build());
    }
}

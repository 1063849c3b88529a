/*
 * Runs the spin wheel dialog around one spin animation. When the spin starts, it stores the
 * earliest time of the next spin under the dialog's preference key, chosen by wheel type. For the
 * next-midnight and next-Friday wheels it also schedules a wake-up broadcast to Receiver. When the
 * spin ends, it reads the prize sector, adds the hints to App, starts the glow ring's endless
 * rotation and notifies the dialog's completion listener. It may then offer a rewarded video for
 * an extra spin. ExtraSpinClickListener and ExtraSpinAdCallback receive this same instance and
 * call back into it and its dialog.
 */
package com.melvano.guessthepicture;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SpinAnimationListener implements Animation.AnimationListener {

    /**
     * Taken from App.instance in the constructor. ExtraSpinAdCallback also uses it to store a
     * freshly loaded rewarded ad.
     */
    public App app;
    public final SpinWheelDialog dialog;

    public void onAnimationEnd(Animation animation) {
        // Converts the wheel's clockwise rotation into the angle under the pointer. degree 720
        // gives 360, which is read from the last table entry.
        int hints = dialog.getSector(360 - (dialog.degree % 360));

        String hintText = "hints";
        // Singular only for exactly 1; a prize of 0 reads "0 hints".
        if(hints == 1) hintText = "hint";

        dialog.hintTextTv.setText(hints + " " + hintText);
        dialog.hintResultLayout.setVisibility(View.VISIBLE);

        // Turns the glow ring about its own centre, one full turn every 3600 ms at constant speed,
        // repeating forever from 0 degrees.
        RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(3600);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(Animation.INFINITE);
        dialog.glowWheel.startAnimation(rotateAnim);

        // Hints are added when the animation ends. A spin cut short before then grants nothing.
        App.instance.setHintPts(App.instance.getHintPts() + hints);

        dialog.instructionsTv.setText("Come back later for another spin!");
        dialog.dialogDismissText = "You got " + hints + " new " + hintText;
        Toast.makeText(dialog.context, "You get " + hints + " " + hintText, Toast.LENGTH_SHORT).show();

        // The completion callback is optional. Without it, the hints are still added and the
        // dialog is still updated.
        if(dialog.onSpinCompletedListener != null) {

            dialog.onSpinCompletedListener.onSpinCompleted(hints);
        }

        // Runs after the completion message so that its instruction text replaces "Come back
        // later".
        if(dialog.extraSpinAvailable) {

            dialog.instructionsTv.setText("Watch video and get extra spin!");
            dialog.extraSpinBtn.setVisibility(View.VISIBLE);
            dialog.extraSpinBtn.setTranslationZ(1);
            // Each qualifying spin end sets a new click listener, replacing the earlier one. That
            // listener shares this instance, so the ad and its callback work on this dialog.
            dialog.extraSpinBtn.setOnClickListener(new ExtraSpinClickListener(this));
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The next allowed spin time is stored when the spin starts, not when it ends.
     */
    public void onAnimationStart(Animation animation) {

        // Clears the last result so the text is blank while the wheel turns.
        dialog.hintTextTv.setText("");

        // The wheel type picks the wait before the next spin. Any value other than 0, 1 or 2
        // stores no time and schedules nothing.
        switch (dialog.wheelType) {
            case 0:
                // 899000 ms is 14 min 59 s. No alarm is registered for this wheel.
                long next15Mins = Calendar.getInstance().getTimeInMillis() + 899000L;
                // apply() writes to disk in the background. The new value is visible at once to
                // readers of the same SharedPreferences object.
                dialog.sharedPref.edit().putLong(dialog.prefName, next15Mins).apply();
                break;

            case 1:
                Calendar nextDay = Calendar.getInstance();
                // Day of month + 1 rolls into the next month through Calendar's lenient fields,
                // e.g. Jan 31 becomes Feb 1, 00:00:00. Milliseconds keep the current value.
                nextDay.set(Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
                dialog.sharedPref.edit().putLong(dialog.prefName, nextDay.getTimeInMillis()).apply();
                // Only a time still in the future is scheduled. Request code 102 gives this wheel
                // its own alarm, separate from the weekly one.
                if(nextDay.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()>0) {
                    registerNotification(nextDay.getTimeInMillis(), 102);
                }
                break;

            case 2:
                Calendar now = Calendar.getInstance();
                // With Calendar.SUNDAY = 1, this targets the coming Friday and never today.
                // Wednesday (4) gives 2 days, Friday (6) gives 0 and becomes 7, and Saturday (7)
                // gives -1 and becomes 6.
                int daysUntilFriday = 6 - now.get(Calendar.DAY_OF_WEEK);
                if(daysUntilFriday <= 0) {
                    daysUntilFriday += 7;
                }
                Calendar nextFriday = (Calendar) now.clone();
                // Adding to DAY_OF_WEEK moves the date forward by whole days across month and year
                // ends. For example, Wednesday the 30th of a 31-day month plus 2 days gives Friday
                // the 1st.
                nextFriday.add(Calendar.DAY_OF_WEEK, daysUntilFriday);
                // Moves the time to 00:00:00 on that Friday. As in the daily case, the
                // milliseconds keep their current value.
                nextFriday.set(nextFriday.get(Calendar.YEAR),
                        nextFriday.get(Calendar.MONTH),
                        nextFriday.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                dialog.sharedPref.edit().putLong(dialog.prefName, nextFriday.getTimeInMillis()).apply();
                if(nextFriday.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()>0) {
                    // Request code 103 keeps the weekly alarm apart from the daily one, so setting
                    // one does not cancel the other.
                    registerNotification(nextFriday.getTimeInMillis(), 103);
                }
        }
    }

    /**
     * setAndAllowWhileIdle exists only from API 23, so earlier versions schedule nothing.
     * FLAG_CANCEL_CURRENT replaces any alarm with the same request code, so each wheel keeps at
     * most one.
     */
    public final void registerNotification(long notifTime, int requestId) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // The logged time uses the device's default time zone, formatted as month/day/year
            // with a 24-hour clock.
            Log.i("LevelsActivity", "registerNotification: notifTime is " +
                    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(
                            notifTime));
            // An explicit intent to Receiver. Both it and the PendingIntent are built on the
            // application context, not the dialog's context.
            Intent intent = new Intent(dialog.context
                    .getApplicationContext(), Receiver.class);
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    dialog.context.getApplicationContext(),
                    requestId, intent, flag);
            AlarmManager alarmManager = (AlarmManager) dialog.context
                    .getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes wall-clock milliseconds, matching the Calendar times above, and
            // wakes the device. With setAndAllowWhileIdle the alarm can fire in Doze, but the
            // system may delay it.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notifTime, alarmIntent);
        }
    }

    /**
     * Shows the rewarded ad App currently holds. ExtraSpinAdCallback replaces that ad on close, so
     * each tap uses the latest loaded ad.
     */
    public final void setupAndShowVideoAd() {

        RewardedAdCallback adCallback = new ExtraSpinAdCallback(this);
        // The context must be an Activity, because the cast throws otherwise.
        app.getRewardedAdForSpin().show(
                (Activity) dialog.context, adCallback);
    }

    /**
     * App.instance is read here, so App must already exist when the dialog builds this listener.
     */
    public SpinAnimationListener(SpinWheelDialog dialog) {
        this.dialog = dialog;
        app = App.instance;
    }
}

/*
 * Shows a dialog with three spin rewards, each gated by a next-spin time stored in the default
 * shared preferences, and opens a SpinWheelDialog of the matching type when an enabled gift is
 * tapped. While the dialog is open, three timers refresh the countdown texts every second. Each
 * gift image is enabled only once its stored time has passed. Dismissing the dialog, by the close
 * button or by opening a wheel, cancels all three timers. Spin results go from the wheel to the
 * caller's listener, and the notification checkbox keeps its state under "spin_notif".
 */
package com.melvano.guessthepicture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvano.quizflags.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the wheel's callback by forwarding it. The wheels opened by showSpinWheelDialog are
 * given their own anonymous callback instead of this object.
 */
public class DailyRewardDialog implements SpinWheelDialog.OnSpinCompletedListener {

    /**
     * Has the same method name as the wheel's listener, so the caller receives the hint amount
     * without depending on SpinWheelDialog.
     */
    public interface OnSpinCompletedListener{
        void onSpinCompleted(int hintAmount);
    }

    public ImageButton closeImb;
    public ImageView gift15MinsImg;
    public ImageView giftDailyImg;
    public ImageView giftWeeklyImg;
    public TextView timer15minsTv;
    public TextView timerDailyTv;
    public TextView timerWeeklyTv;
    public TextView dayNameTv;
    public CheckBox notificationChk;
    public SharedPreferences sharedPref;
    public Context context;

    /**
     * May be null; only the callback built in showSpinWheelDialog checks for that.
     */
    public OnSpinCompletedListener listener;

    /**
     * The context must be an Activity, because each timer task casts it to Activity to post work
     * to the UI thread.
     */
    public DailyRewardDialog(Context context) {
        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Has no null check, so listener must be set before this runs.
     */
    @Override
    public void onSpinCompleted(int hintAmount) {
        listener.onSpinCompleted(hintAmount);
    }

    /**
     * Builds a new Dialog on every call and rebinds all view fields to it, so the fields always
     * refer to the most recently shown dialog.
     */
    public void show(){
        App.instance.freeMemory();


        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spin_menus);

        closeImb = dialog.findViewById(R.id.close_imb);
        gift15MinsImg = dialog.findViewById(R.id.gift1_img);
        giftDailyImg = dialog.findViewById(R.id.gift2_img);
        giftWeeklyImg = dialog.findViewById(R.id.gift3_img);
        timer15minsTv = dialog.findViewById(R.id.gift1_timer_tv);
        timerDailyTv  = dialog.findViewById(R.id.gift2_timer_tv);
        timerWeeklyTv = dialog.findViewById(R.id.gift3_timer_tv);
        dayNameTv = dialog.findViewById(R.id.gift2_title_tv);
        notificationChk = dialog.findViewById(R.id.notification_chk);

        // The listener is registered before the stored value is applied below. setChecked notifies
        // only when the state actually changes, so the label is set on open only when the stored
        // value differs from the layout's initial state.
        notificationChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(compoundButton.isChecked()){
                    compoundButton.setText("Turn off notification");
                }else{
                    compoundButton.setText("Turn on notification");
                }

                // commit() writes synchronously, so the setting is stored before the handler
                // returns.
                sharedPref.edit().putBoolean("spin_notif", compoundButton.isChecked()).commit();
            }
        });

        notificationChk.setChecked(sharedPref.getBoolean("spin_notif", false));

        // Each countdown gets its own Timer thread and first fires at once, then every second,
        // until the dialog is dismissed. Tasks read preferences on that thread and post all view
        // changes to the UI thread.
        TimerTask15m task15Mins = new TimerTask15m();

        final Timer timer15Mins = new Timer();
        timer15Mins.scheduleAtFixedRate(task15Mins, 0, 1000);

        TimerTaskDaily taskDaily = new TimerTaskDaily();
        final Timer timerDaily = new Timer();
        timerDaily.scheduleAtFixedRate(taskDaily, 0, 1000);

        TimerTaskWeekly taskWeekly = new TimerTaskWeekly();
        final Timer timerWeekly = new Timer();
        timerWeekly.scheduleAtFixedRate(taskWeekly, 0, 1000);

        // Type 0 is the gift whose countdown TimerTask15m shows; 1 and 2 are the daily and weekly
        // gifts. The wheel is shown first, and dismissing this dialog then stops the timers
        // through the dismiss listener.
        gift15MinsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpinWheelDialog(0);
                dialog.dismiss();
            }
        });

        giftDailyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpinWheelDialog(1);
                dialog.dismiss();
            }
        });

        giftWeeklyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpinWheelDialog(2);
                dialog.dismiss();
            }
        });

        // Every way out goes through dismiss(), so this is the one place the timer threads are
        // stopped. Without it, they would keep posting updates to views of a dialog that is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                timer15Mins.cancel();
                timerDaily.cancel();
                timerWeekly.cancel();
                App.instance.freeMemory();
            }
        });

        closeImb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Makes the window background transparent, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * The wheel is shown before its callback is attached. The callback drops the result when no
     * listener is set.
     */
    public final void showSpinWheelDialog(int type){
        SpinWheelDialog spinWheelDialog = new SpinWheelDialog(context, type);
        spinWheelDialog.show();

        spinWheelDialog.onSpinCompletedListener = new SpinWheelDialog.OnSpinCompletedListener() {
            @Override
            public void onSpinCompleted(int hintAmount) {

                if(listener == null) return;
                listener.onSpinCompleted(hintAmount);
            }
        };

    }

    /**
     * Counts down to "next_spin_daily". When that key is missing, the default is today's midnight,
     * which is already past, so the gift starts enabled.
     */
    public class TimerTaskDaily extends TimerTask{

        @Override
        public void run() {
            Calendar todayCal = Calendar.getInstance();
            todayCal.set(
                    Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                    0, 0, 0
            );
            // Its milliseconds field is kept from the current time because set() does not clear
            // it.
            final long nextSpin = sharedPref.getLong("next_spin_daily", todayCal.getTimeInMillis());
            // For example, 9,045,000 ms gives 2h, 30m and 45s.
            final long millisToSpin = (nextSpin - Calendar.getInstance().getTimeInMillis());

            // Integer division truncates toward zero, so once the time has passed every part is
            // zero or negative. For example, -5,000 ms gives 0h, 0m and -5s, and the checks below
            // treat that as ready.
            long hoursRemaining = millisToSpin / (60 * 60 * 1000);
            long minutesRemaining = (millisToSpin / (60 * 1000)) % 60;
            final int seconds = (int)(millisToSpin / 1000 % 60);

            // A zero or negative hour or minute part is left out of the text; seconds are always
            // shown.
            final String hourString = hoursRemaining <= 0 ? "" : hoursRemaining  + "h";
            final String minuteString = minutesRemaining <= 0 ? "" : minutesRemaining  + "m";


            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the weekday of the next spin in the default locale, upper-cased.
                    dayNameTv.setText(new SimpleDateFormat("EEEE").format(nextSpin).toUpperCase());
                    timerDailyTv.setText(
                            hourString + " " + minuteString + " " + seconds +"s");

                    if(hoursRemaining <= 0 && minutesRemaining <= 0 && seconds <=0){
                        giftDailyImg.setEnabled(true);
                        timerDailyTv.setVisibility(View.INVISIBLE);
                    }else{
                        giftDailyImg.setEnabled(false);
                        timerDailyTv.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * Shows the date of the next weekly spin as month and day rather than a countdown. A missing
     * key defaults to the current time, so the difference is not positive and the gift starts
     * enabled.
     */
    public class TimerTaskWeekly extends TimerTask{

        @Override
        public void run() {

            final long nextSpin = sharedPref.getLong("next_spin_weekly", Calendar.getInstance().getTimeInMillis() );
            final long diff = nextSpin - Calendar.getInstance().getTimeInMillis();

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerWeeklyTv.setText( new SimpleDateFormat("MMM dd").format((nextSpin)));

                    if(diff <= 0){
                        giftWeeklyImg.setEnabled(true);
                        timerWeeklyTv.setVisibility(View.INVISIBLE);
                    }else{
                        giftWeeklyImg.setEnabled(false);
                        timerWeeklyTv.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * Works in whole seconds, truncated toward zero. A missing "next_spin" key defaults to now,
     * which makes the gift enabled.
     */
    public class TimerTask15m extends TimerTask{

        @Override
        public void run() {
            final long nextSpin = sharedPref.getLong("next_spin", Calendar.getInstance().getTimeInMillis() );
            final long secondsToSpin = (nextSpin - Calendar.getInstance().getTimeInMillis()) / 1000;

            long hoursRemaining = secondsToSpin / 3600;
            // This is the total count of minutes, not minutes within the hour. For example, 125 s
            // gives 0h, 2m and 5s.
            long minutesRemaining = secondsToSpin / 60;
            final int seconds = (int)(secondsToSpin % 60);

            final String hourString = hoursRemaining <= 0 ? "" : hoursRemaining  + "h";
            final String minuteString = minutesRemaining <= 0 ? "" : minutesRemaining  + "m";

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer15minsTv.setText(hourString + " " + minuteString + " " + seconds +"s");

                    // Hours are not checked; minutesRemaining is a total count, so it reaches zero
                    // only when under a minute is left.
                    if(minutesRemaining <= 0 && seconds <=0){
                        gift15MinsImg.setEnabled(true);
                        timer15minsTv.setVisibility(View.INVISIBLE);
                    }else{
                        gift15MinsImg.setEnabled(false);
                        timer15minsTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }


}

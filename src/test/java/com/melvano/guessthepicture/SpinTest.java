/*
 * Exercises the free-spin gift menu and its wheel under Robolectric. openMenu taps a button and
 * alternates short real sleeps with looper idling until all three gift timers show text. spin taps
 * a gift and takes its SpinWheelDialog from the spin button's click listener. It then runs the
 * looper past the rotation. The tests cover the 15-minute gift and its extra spin, the daily and
 * weekly gifts with their alarms, the sector lookup at its edges, and Receiver choosing between a
 * toast and a notification.
 */
package com.melvano.guessthepicture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvano.quizflags.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.stream.IntStream;

public class SpinTest extends AppTest {

    /** Opens the gift menu and waits until each of its countdown timers has ticked once. */
    static Dialog openMenu(View spinButton) throws InterruptedException {
        click(spinButton);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The deadline is set once, so the ten seconds cover all three timers together.
        long deadline = System.currentTimeMillis() + 10000;
        for (int id : new int[] {R.id.gift1_timer_tv, R.id.gift2_timer_tv, R.id.gift3_timer_tv}) {
            // An empty text means that timer has not ticked yet. Each pass sleeps 5 ms of real
            // time and then runs the pending main-looper tasks.
            while (text(menu, id).isEmpty()) {
                assertTrue("timers ticked", System.currentTimeMillis() < deadline);
                Thread.sleep(5);
                idle();
            }
        }
        return menu;
    }

    /** Taps the gift, spins its wheel and returns the wheel once the rotation has ended. */
    static SpinWheelDialog spin(View gift) {
        click(gift);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View spinButton = dialog.findViewById(R.id.spin_btn);
        // The wheel is read from the SpinClickListener on the spin button, which holds it in its
        // dialog field.
        SpinWheelDialog wheel = ((SpinClickListener) shadowOf(spinButton).getOnClickListener()).dialog;
        click(spinButton);
        // The button stays disabled while the wheel turns. 4000 ms of looper time then lets the
        // rotation end before the wheel is returned.
        assertFalse(spinButton.isEnabled());
        idleFor(4000);
        return wheel;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertSpinGave(SpinWheelDialog wheel, int hintsBefore) {
        // degree is the wheel's total rotation and 360 minus its remainder is the angle under the
        // pointer. For example, degree 1090 leaves 10 and gives angle 350, and a whole number of
        // turns gives 360, the last edge checked in sectorEdges.
        int hints = wheel.getSector(360 - wheel.degree % 360);
        assertEquals(hintsBefore + hints, app.getHintPts());
        // The singular is used only for exactly one: 1 gives "1 hint", while 0 and 5 give "0
        // hints" and "5 hints".
        assertEquals(hints + (hints == 1 ? " hint" : " hints"), wheel.hintTextTv.getText().toString());
    }

    @Test
    public void fifteenMinuteSpinGivesHintsThenAnExtraSpinForAVideo() throws Exception {
        LevelsActivity levels = start(LevelsActivity.class, extras(0, 0));
        Dialog menu = openMenu(levels.spinFab);
        for (int id : new int[] {R.id.gift1_img, R.id.gift2_img, R.id.gift3_img}) {
            assertTrue(menu.findViewById(id).isEnabled());
        }
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.gift1_timer_tv).getVisibility());
        menu.findViewById(R.id.notification_chk).performClick();
        assertTrue(app.sharedPref.getBoolean("spin_notif", false));

        // Seeding the shared RANDOM makes the spin outcome repeat from run to run.
        SpinWheelDialog.RANDOM.setSeed(10);
        long now = Calendar.getInstance().getTimeInMillis();
        SpinWheelDialog wheel = spin(menu.findViewById(R.id.gift1_img));
        assertFalse(menu.isShowing());
        // The player is expected to hold 10 hint points before this first spin.
        assertSpinGave(wheel, 10);
        long next = app.sharedPref.getLong("next_spin", 0);
        // The stored time must lie between 899000 and 960000 ms after now, that is, from 15
        // minutes less one second up to 16 minutes.
        assertTrue(next >= now + 899000 && next <= now + 900000 + 60000);
        assertEquals(View.VISIBLE, wheel.extraSpinBtn.getVisibility());

        // The extra spin re-enables the spin button. Its hints add to whatever is held after the
        // first spin, so the count is read again.
        click(wheel.extraSpinBtn);
        assertTrue(wheel.spinBtn.isEnabled());
        int hints = app.getHintPts();
        click(wheel.spinBtn);
        idleFor(4000);
        assertSpinGave(wheel, hints);
        // The extra spin is offered only once, so its button is hidden afterwards.
        assertEquals(View.INVISIBLE, wheel.extraSpinBtn.getVisibility());

        menu = openMenu(levels.spinFab);
        assertFalse(menu.findViewById(R.id.gift1_img).isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.gift1_timer_tv).getVisibility());
        // Just after a 15-minute spin, less than 15 minutes remain, so the countdown shows 14m.
        assertTrue(text(menu, R.id.gift1_timer_tv).contains("14m"));

        // A closed menu's countdowns stop: a later change of the next spin time no longer shows.
        click(menu.findViewById(R.id.close_imb));
        // 7200000 ms is two hours, which a timer still running would show with an h after the 1.5
        // s real-time wait.
        app.sharedPref.edit().putLong("next_spin", now + 7200000).commit();
        Thread.sleep(1500);
        idle();
        assertFalse(text(menu, R.id.gift1_timer_tv).contains("h"));
    }

    @Test
    public void dailyAndWeeklySpinsStoreTheirNextTimeAndAlarm() throws Exception {
        LevelsActivity levels = start(LevelsActivity.class, extras(0, 0));
        // gift2 is the daily spin, and its next time is the coming midnight.
        spin(openMenu(levels.spinFab).findViewById(R.id.gift2_img));
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        // This sets tomorrow's date at 00:00:00 but leaves the milliseconds of now in place, so
        // both times are compared in whole seconds.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH),
                midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long daily = app.sharedPref.getLong("next_spin_daily", 0);
        assertEquals(midnight.getTimeInMillis() / 1000, daily / 1000);

        // gift3 is the weekly spin. Its next time must fall on a Friday at 00:00, more than zero
        // and at most seven days from now.
        spin(openMenu(levels.spinFab).findViewById(R.id.gift3_img));
        Calendar friday = Calendar.getInstance();
        friday.setTimeInMillis(app.sharedPref.getLong("next_spin_weekly", 0));
        assertEquals(Calendar.FRIDAY, friday.get(Calendar.DAY_OF_WEEK));
        // The sum is 0 only when both the hour and the minute are 0.
        assertEquals(0, friday.get(Calendar.HOUR_OF_DAY) + friday.get(Calendar.MINUTE));
        long ahead = friday.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600 * 1000L);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Alarms are listed in the order the spins were made, so the daily one comes first and the
        // weekly one second.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(daily, alarms.getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(friday.getTimeInMillis(), alarms.getScheduledAlarms().get(1).triggerAtTime);
        assertEquals(Receiver.class.getName(), shadowOf(alarms.getScheduledAlarms().get(0).operation)
                .getSavedIntent().getComponent().getClassName());
    }

    // Pointer angles 0..4 fall before the first sector and count as it; 360 is in the last.
    @Test
    public void sectorEdges() {
        SpinWheelDialog wheel = new SpinWheelDialog(app, 0);
        // With values 1 to 37, each result is the position of its sector, so 15 giving 2 means the
        // second sector.
        wheel.sectors = IntStream.rangeClosed(1, 37).toArray();
        assertEquals(1, wheel.getSector(0));
        assertEquals(1, wheel.getSector(4));
        assertEquals(1, wheel.getSector(5));
        assertEquals(1, wheel.getSector(14));
        assertEquals(2, wheel.getSector(15));
        assertEquals(36, wheel.getSector(355));
        assertEquals(37, wheel.getSector(360));
    }

    @Test
    public void receiverToastsInFrontElseNotifiesWhenSwitchedOn() {
        // The app's own process is reported as foreground, which makes Receiver toast instead of
        // notifying.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent alarm = new Intent(app, Receiver.class);

        new Receiver().onReceive(app, alarm);
        assertEquals("Free spin is now available!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notifications).size());

        // Cached counts as background, but with spin_notif not set nothing is posted.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        new Receiver().onReceive(app, alarm);
        assertEquals(0, shadowOf(notifications).size());

        // spin_notif is the same preference that the menu's notification checkbox writes.
        app.sharedPref.edit().putBoolean("spin_notif", true).commit();
        new Receiver().onReceive(app, alarm);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Free hints", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // Only the foreground call showed a toast, and neither background call added one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

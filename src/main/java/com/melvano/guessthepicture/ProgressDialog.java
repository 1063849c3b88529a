/*
 * Shows an untitled dialog that cannot be cancelled, with a message and a seconds counter driven
 * by a CountDownTimer. Static fields hold the newest instance, dialog and timer, so dismiss acts
 * on whatever show created most recently.
 */
package com.melvano.guessthepicture;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.TextView;

import com.melvano.quizflags.R;

public class ProgressDialog {

    public static ProgressDialog instance;
    public static Dialog dialog;
    public static CountDownTimer timer;

    public ProgressDialog() {
        instance = this;
    }

    public static ProgressDialog show(final Context context, String message) {

        // Each call replaces the static instance, dialog and timer; an earlier dialog left open is
        // no longer reachable through them.
        instance = new ProgressDialog();

        dialog= new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        // Back and outside taps cannot close it, so dismiss() is the only way to close it.
        dialog.setCancelable(false);

        final TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        final TextView tvTimer = dialog.findViewById(R.id.tvTimer);
        tvMessage.setText(message);
        tvTimer.setText("0");

        // Runs for one hour, or until dismissed, ticking once per second.
        timer = new CountDownTimer(3600000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Gives elapsed whole seconds modulo 60, e.g. at 3,594,500 ms left this is 5.
                long timerSeconds = (3600000 - millisUntilFinished) / 1000 % 60;
                tvTimer.setText("" + timerSeconds);
            }

            public void onFinish() {
                // After the full hour the counter resets to 0.
                tvTimer.setText("" + 0);
            }
        }.start();

        dialog.show();
        return instance;
    }

    public void dismiss() {
        dialog.dismiss();
        // Cancelling stops further ticks from writing to the dismissed dialog's views.
        timer.cancel();
    }
}

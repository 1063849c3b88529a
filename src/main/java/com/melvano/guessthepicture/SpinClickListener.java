/*
 * Forwards a tap to SpinWheelDialog.spin on the dialog given at construction; the tapped view is
 * ignored.
 */
package com.melvano.guessthepicture;

import android.view.View;

public class SpinClickListener implements View.OnClickListener {

    public final SpinWheelDialog dialog;

    public void onClick(View v) {
        dialog.spin();
    }

    public SpinClickListener(SpinWheelDialog dialog) {
        this.dialog = dialog;
    }
}

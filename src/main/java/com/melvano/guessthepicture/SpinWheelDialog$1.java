package com.melvano.guessthepicture;

import android.view.View;

public class SpinWheelDialog$1 implements View.OnClickListener {

    public final SpinWheelDialog this$0;

    public void onClick(View v) {
        this$0.spin();
    }

public SpinWheelDialog$1 (SpinWheelDialog dialog) {
    this$0 = dialog;
}
}

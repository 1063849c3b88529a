/*
 * Builds and shows a prize-wheel dialog with 37 sectors, each worth a number of hints. Wheel type
 * 0 uses the 15-minute values, type 1 the daily values and type 2 the weekly values, and each type
 * has its own drawable and preference key. show() inflates the dialog and wires the spin button to
 * SpinClickListener. spin() animates the wheel and hands its end to SpinAnimationListener. The
 * degree value carries over between spins of the same instance, and getSector maps an angle to the
 * reward of the sector at that angle.
 */
package com.melvano.guessthepicture;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvano.quizflags.R;

import java.util.Random;

public class SpinWheelDialog {

    /**
     * Each array holds 37 entries, one per sector in wheel order. None is zero, and getSector's
     * loop relies on that to tell a match from no match.
     */
    public static final int[] SECTOR_15MINS = {1,3,3,2,2,2,1,1,1,3,3,2,2,2,1,1,1,10,1,1,1,3,3,2,2,2,1,1,1,3,3,2,2,2,5,1,1};
    public static final int[] SECTOR_DAILY = {1,5,5,3,3,3,1,1,1,5,5,3,3,3,1,1,1,60,1,1,1,5,5,3,3,3,1,1,1,5,5,3,3,3,20,1,1};
    public static final int[] SECTOR_WEEKLY = {2,8,8,4,4,4,2,2,2,8,8,4,4,4,2,2,2,120,2,2,2,8,8,4,4,4,2,2,2,8,8,4,4,4,50,2,2};

    public static final Random RANDOM = new Random();

    public ImageView spinWheel, glowWheel;
    public Button spinBtn;
    public Button extraSpinBtn;
    public TextView instructionsTv;
    public TextView hintTextTv;
    public FrameLayout hintResultLayout;
    public SharedPreferences sharedPref;

    public int degree = 0, degreeOld = 0;
    public int resourceId;
    public int[] sectors;
    public String prefName;
    public boolean extraSpinAvailable;
    public String dialogDismissText = "";
    public Context context;
    public int wheelType;

    public OnSpinCompletedListener onSpinCompletedListener;

    /**
     * Each sector spans 360/37 ≈ 9.73 degrees, which is twice 4.864865, so sector i covers
     * [4.864865·(2i+1), 4.864865·(2i+3)). For degrees = 100, 100/4.864865 ≈ 20.6 lies between 19
     * and 21, so i = 9, and the 15-minute wheel returns 3. An angle below about 4.86 matches no
     * sector and falls through to the first entry.
     */
    public final int getSector(int degrees) {

        int i = 0;
        int sectorReward = 0;

        do {
            if (degrees >= (4.864865F * ((2 * i) + 1)) &&
                    degrees < (4.864865F * ((2 * i) + 3))) {

                sectorReward = sectors[i];
            }
            i++;
        } while (sectorReward == 0 && i < sectors.length);

        if (sectorReward == 0) {
            // If cannot determine sector, return the first one.
            return sectors[0];
        }

        return sectorReward;
    }

    public SpinWheelDialog(Context context, int wheelType) {

        this.context = context;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.wheelType = wheelType;

        // Only 0, 1 and 2 are handled. Any other value leaves sectors null, resourceId 0 and
        // prefName null.
        switch (wheelType) {

            case 0:
                sectors = SECTOR_15MINS;
                resourceId = R.drawable.aaa_spin_wheel;
                prefName = "next_spin";
                break;

            case 1:
                sectors = SECTOR_DAILY;
                resourceId = R.drawable.aaa_spin_wheel_daily;
                prefName = "next_spin_daily";
                break;

            case 2:
                sectors = SECTOR_WEEKLY;
                resourceId = R.drawable.aaa_spin_wheel_weekly;
                prefName = "next_spin_weekly";
        }

        // The ad state is read once, when the dialog object is built. An ad that finishes loading
        // later does not change this flag.
        extraSpinAvailable = App.instance.getRewardedAdForSpin()
                .isLoaded();
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spin_wheel);

        spinWheel = dialog.findViewById(R.id.spin_wheel_img);
        glowWheel = dialog.findViewById(R.id.glow_wheel_img);
        spinBtn = dialog.findViewById(R.id.spin_btn);
        extraSpinBtn = dialog.findViewById(R.id.extra_spin_btn);
        instructionsTv = dialog.findViewById(R.id.instructions_tv);
        hintTextTv = dialog.findViewById(R.id.hint_text_tv);
        hintResultLayout = dialog.findViewById(R.id.hint_result_layout);

        spinWheel.setImageResource(resourceId);
        instructionsTv.setText("Spin the wheel and get a prize");
        // Both stay hidden until a spin ends.
        extraSpinBtn.setVisibility(View.INVISIBLE);
        hintResultLayout.setVisibility(View.INVISIBLE);

        spinBtn.setOnClickListener(new SpinClickListener(this));

        // A transparent window background lets only the layout's own drawing show around the
        // wheel.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Turns the wheel from where the last spin stopped to a random angle at least two turns on.
     * The wheel ends at degree, which SpinAnimationListener reads when the animation ends.
     */
    public final void spin() {
        // Disabling the button stops another tap from starting a second animation during the spin.
        spinBtn.setEnabled(false);

        // The wheel starts from where the last spin stopped, reduced to one turn so it does not
        // visibly jump. For example, a previous degree of 1000 starts the new spin at 280.
        degreeOld = degree % 360;
        // The result lies in 720..1079, which is at least two full turns plus a random stop; the
        // resting angle is degree mod 360.
        degree = RANDOM.nextInt(360) + 720;

        RotateAnimation rotateAnim = new RotateAnimation(degreeOld, degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(3600);
        // fillAfter keeps the wheel drawn at its final angle after the animation ends, instead of
        // snapping back to the start.
        rotateAnim.setFillAfter(true);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        rotateAnim.setAnimationListener(new SpinAnimationListener(this));
        spinWheel.startAnimation(rotateAnim);
    }

    public interface OnSpinCompletedListener {

        void onSpinCompleted(int hints);
    }
}

/*
 * Builds the list of campaigns to offer and, when any remain, slides a card for one picked at
 * random into view. It runs as a Runnable on the activity's UI thread. It reads a tab-separated
 * raw resource line by line, upserts each row into the activity's campaign table, and keeps only
 * campaigns whose app is neither installed nor already claimed. It works only through
 * MainActivity's public fields and helpers, so the card views and the campaigns list must be set
 * before it runs.
 */
package com.melvano.guessthepicture;

import com.melvano.quizflags.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import android.content.Context;
import android.text.TextUtils;

public class CampaignRefresher implements Runnable {
    private MainActivity activity;

    public CampaignRefresher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Skipping here keeps the shown card and its tag unchanged while currentCampaign is
            // set. That field is cleared only by claimReward or by the close button.
            if (activity.currentCampaign != null) //Card is being displayed.
                return;
            activity.campaigns.clear();
            InputStream is = activity.getResources().openRawResource(R.raw.campaigns);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // The database is opened, and the table created if missing, on every run. This is what
            // lets updateCampaign and getCampaignFromDb rely on campaignDb and the table
            // afterwards.
            activity.campaignDb = activity.openOrCreateDatabase("db", Context.MODE_PRIVATE, null);
            String sql = "CREATE TABLE IF NOT EXISTS campaigns (package_name VARCHAR,install_desc VARCHAR,reward_amount INT,reward_type VARCHAR,resource_name VARCHAR,claimed BIT)";
            activity.campaignDb.execSQL(sql);
            try {
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    // Each line needs at least five tab-separated fields, with an integer third
                    // field. With fewer fields, indexing throws; a non-numeric amount makes
                    // parseInt throw, and neither is caught here.
                    String[] arr = TextUtils.split(mLine, "\t");

                    if (arr[0].equals(activity.getPackageName())) //exclude itself.
                        continue;

                    Campaign c = new Campaign();
                    c.packageName = arr[0];
                    c.InstallDesc = arr[1];
                    c.rewardAmount = Integer.parseInt(arr[2]);
                    c.rewardType = arr[3];
                    c.logoResourceName = arr[4];

                    //Save to db
                    activity.updateCampaign(c, false);

                    // This check can itself claim the reward for an app it finds installed, which
                    // marks the row claimed, queues a toast and adds hint points.
                    if(activity.isAppInstalledOrClaimed(c.packageName)) //we are done with it, no need to show the campaign.
                        continue;
                    //Only unclaimed ones are included.
                    activity.campaigns.add(activity.getCampaignFromDb(c.packageName));
                }
            } finally {
                reader.close();
            }
            if(activity.campaigns.size() == 0)
                return;
            Random random = new Random();
            // nextInt(size) returns 0 to size-1, so with three campaigns index 0, 1 or 2 is chosen
            // with equal chance.
            final Campaign random_camp = activity.campaigns.get(random.nextInt(activity.campaigns.size()));
            activity.imgCampaignLogo.setImageResource(MainGame.instance.getImageResource(random_camp.logoResourceName));
            activity.tvCampaignRewards.setText(random_camp.rewardAmount + " free " + random_camp.rewardType + " ");
            activity.tvCampaignInstallDesc.setText(random_camp.InstallDesc);

            // The tag carries the chosen campaign to the card's click handler, which copies it
            // into currentCampaign.
            activity.cardCampaign.setTag(random_camp);

            //Show the campaign card
            activity.cardCampaign.animate()
                .translationY(0)
                .setDuration(3000)
                .start();

        } catch (IOException e) {
            // Only IOException is wrapped here; parse and index errors from the loop leave run()
            // unchanged.
            throw new RuntimeException(e);
        }
    }

}

/*
 * Stand-in for the ad service (AdmobHandler): no ad SDK and no real ads.
 * The banner is a plain coloured view with the ad id; the other ads only record what was
 * shown in lastShown and show it in a Toast.
 */
package com.syrorex.webapp.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AdmobHandler implements AdmobInterface {

    public String lastShown;

    private Context context;
    private Activity activity;
    private FrameLayout banner;

    public AdmobHandler() {
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showInterstitialAd(String adID) {
        show("interstitial:" + adID);
    }

    @Override
    public void showRewardAds(String adID) {
        show("reward:" + adID);
    }

    @Override
    public void showRewardInterstitial(String adID) {
        show("reward-interstitial:" + adID);
    }

    @Override
    public ViewGroup showBannerAd(String adID) {
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        banner = new FrameLayout(activity);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        banner.setBackgroundColor(Color.rgb(255, 224, 130));
        TextView text = new TextView(activity);
        text.setText("Ad: " + adID);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        banner.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return banner;
    }

    @Override
    public void closeBanner() {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }

    private void show(String what) {
        lastShown = what;
        Context target = activity != null ? activity : context;
        if (target != null) {
            Toast.makeText(target, what, Toast.LENGTH_SHORT).show();
        }
    }
}

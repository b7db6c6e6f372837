/*
 * Base activity that wires ad display into its subclasses through the ad interface held by
 * SwingSingleton. When ads are enabled, onCreate hands this activity to that interface. Each show
 * method then delegates to the interface by ad id, and the call is skipped silently when no
 * interface is registered. Banners go into the container with id admob_layout, which the
 * subclass's content view must provide for showBanner and closeBanner to have any effect.
 */
package com.syrorex.webapp.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

public class BaseMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad interface receives this activity only when IS_USE_ADMOB is set; the show methods
        // below do not check the flag themselves.
        if (SwingVariable.IS_USE_ADMOB) {
            if (SwingSingleton.getInstance().getAdmobInterface() != null) {
                SwingSingleton.getInstance().getAdmobInterface().setActivity(this);
            }
        }
    }

    public void showInitAd(String adId)  {
        if (SwingSingleton.getInstance().getAdmobInterface() != null) {
            SwingSingleton.getInstance().getAdmobInterface().showInterstitialAd(adId);
        }
    }

    public void closeBanner() {
        ViewGroup admobViewGroup = (ViewGroup) findViewById(R.id.admob_layout);
        if (admobViewGroup != null) {
            admobViewGroup.removeAllViews();
        }
    }

    public void showBanner(String banner) {
        if (SwingSingleton.getInstance().getAdmobInterface() != null) {
            ViewGroup admobViewGroup = (ViewGroup) findViewById(R.id.admob_layout);
            if (admobViewGroup != null) {
                // Existing children are removed first so repeated calls replace the banner instead
                // of stacking several views.
                admobViewGroup.removeAllViews();
                ViewGroup bannerView = SwingSingleton.getInstance().getAdmobInterface().showBannerAd(banner);
                admobViewGroup.addView(bannerView);
            }
        }
    }

    public void showRewardAds(String adId) {
        if (SwingSingleton.getInstance().getAdmobInterface() != null) {
            SwingSingleton.getInstance().getAdmobInterface().showRewardAds(adId);
        }
    }

    public void showRewardInterstitial(String adId) {
        if (SwingSingleton.getInstance().getAdmobInterface() != null) {
            SwingSingleton.getInstance().getAdmobInterface().showRewardInterstitial(adId);
        }
    }
}

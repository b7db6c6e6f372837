/*
 * Contract for the ad handler stored in SwingSingleton: setup with a Context, current-Activity
 * access, interstitial, rewarded and banner ads, and banner removal.
 */
package com.syrorex.webapp.admob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface AdmobInterface {

	public void initialize(Context context);
	public Activity getActivity();
	public void setActivity(Activity activity);

	public void showInterstitialAd(String adID);
	public void showRewardAds(String adID);
	public void showRewardInterstitial(String adID);

	public ViewGroup showBannerAd(String adID);
	public void closeBanner();

}

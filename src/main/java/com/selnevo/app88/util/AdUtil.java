/*
 * Wraps the banner and interstitial managers of the ad SDK. initAd registers both managers with
 * the same feiwo_key string. addBanner attaches the banner to adGroup, and showOffer and addPoster
 * both show an interstitial.
 */
package com.selnevo.app88.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.feiwo.view.FwBannerManager;
import com.feiwo.view.FwInterstitialManager;
import com.selnevo.app88.R;

public class AdUtil {
	
	public static final String AD_TYPE_STRING = "FeiWo";

	Activity context;
	
	LinearLayout adGroup;

	public AdUtil(LinearLayout adGroup, Activity activity) {
		super();
		this.adGroup = adGroup;
		this.context = activity;
	}

	/**
	 * adGroup stays null with this constructor, and addBanner then hands that null to
	 * setParentView.
	 */
	public AdUtil(Activity activity) {
		this.context = activity;
	}

	/**
	 * 初始化所有广告
	 */
	public void initAd() {
		FwInterstitialManager.init(context,
				context.getString(R.string.feiwo_key));
		FwBannerManager.init(context,
				context.getString(R.string.feiwo_key));
	}

	/**
	 * 优惠墙
	 */
	public void showOffer() {
		showFeiWoPoster();
	}

	/**
	 * 广告条
	 */
	public AdUtil addBanner() {
		showFeiWoBanner();
		return this;
	}

	/**
	 * 灯箱，插屏
	 */
	public void addPoster() {
		showFeiWoPoster();
	}

	private void showFeiWoBanner() {

		FwBannerManager.setParentView(adGroup);
	}

	private void showFeiWoPoster() {
		FwInterstitialManager.showInterstitial();
	}

}

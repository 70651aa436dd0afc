package com.hg.framework;

/**
 * An interstitial backend. Every backend derives from AbstractInterstitialBackend.
 */
public interface InterstitialBackend {

	void init();

	void dispose();

	void requestInterstitial();

	boolean isInterstitialReady();

	void showInterstitial();
}

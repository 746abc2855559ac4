// Stand-in for Google Mobile Ads' full-screen ad, which is not rebuilt here: loadAd marks it
// loaded, show() clears that and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean cargado;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The ad counts as loaded at once here, while the real one loads over the network and later.
	 */
	public void loadAd(AdRequest request) {
		cargado = true;
	}

	public boolean isLoaded() {
		return cargado;
	}

	public void show() {
		cargado = false;
	}
}

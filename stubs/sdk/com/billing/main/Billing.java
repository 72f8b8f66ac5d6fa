/*
 * Stand-in for the billing SDK (com.billing.main), which is not available here. It keeps the
 * members the app calls. No payment service exists behind it, so every order is answered as
 * unpaid through OnListener.faile.
 */
package com.billing.main;

import android.content.Context;

public class Billing {

	/** Status code of an order that was not paid. */
	public static final String UNPAID = "1001";
	private static Billing instance;
	protected OnListener billingListener;
	protected PhoneNumListener phoneNumListener;
	protected String channelId;
	/** The subscriber's number once the payment service has told it; read by reflection. */
	private String phonenum;

	protected Billing() {
	}

	public static Billing getInstance() {
		if (instance == null) {
			instance = new Billing();
		}
		return instance;
	}

	public void init(Context context, String url, String appKey, String appId, String channelId) {
		this.channelId = channelId;
	}

	public void setBillingListener(OnListener listener) {
		this.billingListener = listener;
	}

	public void setPhoneNumListener(PhoneNumListener listener) {
		this.phoneNumListener = listener;
	}

	public void order(String url, Context context, String productCode, String linkId, String appName, int color) {
		if (billingListener != null) {
			billingListener.faile(UNPAID, phonenum);
		}
	}

	/** Closes the payment dialog; the stand-in shows none. */
	public void clockDialog(Context context) {
	}
}

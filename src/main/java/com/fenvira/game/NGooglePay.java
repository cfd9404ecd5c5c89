/*
 * A lazily created singleton that exposes in-app billing through the NPay interface by forwarding
 * each call to the BillingManager passed to Init. Init must run before any other call, because the
 * other methods all dereference that manager. queryPurchased also marks the game as in-game, and
 * NKpActivity checks that mark to query purchases again on each resume.
 */
package com.fenvira.game;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.fenvira.util.NLog;
import com.fenvira.util.NPay;
import com.fenvira.util.billing.BillingManager;

public class NGooglePay implements NPay {
	private static final String TAG = "NGooglePay";
	public BillingManager mBillingManager;
	static NGooglePay m_instance;
	/**
	 * Set by queryPurchased and never cleared here.
	 */
	private boolean m_isIngame = false;
	
	public static NGooglePay Instance() {
		if( m_instance == null ){
			m_instance = new NGooglePay();
		}
		return m_instance;
	}
	
	public boolean IsIngame(){
		return m_isIngame;
	}
	
	@Override
	public void Init( BillingManager bmanager) {
		mBillingManager = bmanager;
	}
	@Override
	public void queryInventory(){
		mBillingManager.querySkuDetails();
	}
	
	@Override
	public String getProductLocalePrice(String productId) {
		NLog.d(TAG, "getProductLocalePrice,productId:"+productId);
		SkuDetails details =  mBillingManager.GetSkuDetails(productId);
		if( details != null ){
			return details.getPrice();
		}
		// Empty string when GetSkuDetails has no details for the id.
		return "";
	}

	@Override
	public void purchase(String productId, String extraData){
		NLog.d(TAG, "purchase,productId:"+productId + ",ext:" + extraData);

	    // Always uses the INAPP product type; extraData is passed through unchanged.
	    mBillingManager.initiatePurchaseFlow(productId,BillingClient.SkuType.INAPP,extraData);
	}
	@Override
	public void queryPurchased() {
		NLog.d(TAG, "queryPurchased");
		m_isIngame = true;
		mBillingManager.queryPurchases();
	}

	@Override
	public void consumePurchased(String productId) {
		NLog.d(TAG, "consumePurchased,productId:"+productId);
		mBillingManager.consume(productId);
	}
}

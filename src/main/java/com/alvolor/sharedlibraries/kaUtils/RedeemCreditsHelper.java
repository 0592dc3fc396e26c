/*
 * Wraps KaRedeemCredits. check asks it for credits, SetUdid writes the uid straight into its
 * field, and addCredits passes on credits given as strings. The listener set in the constructor
 * sends each received credit as JSON to the RedeemCredits receiver through UnityBinder and then
 * shows a thank-you dialog.
 */
package com.alvolor.sharedlibraries.kaUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvolor.sharedlibraries.kaRedeemCredits.KaRedeemCredits;
import com.alvolor.sharedlibraries.kaUnityUtils.UnityBinder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCreditsHelper {

	public RedeemCreditsHelper(Context context) {
		this.mContext = context;
			redeemCredits = new KaRedeemCredits(context);
			redeemCredits.setListener(new KaRedeemCredits.kaRedeemCreditsListener() {
				@Override
				public void receivedCredit(KaRedeemCredits redeemCredits, int numberReceived, KaRedeemCredits.CreditType type) {
					String numberString = Integer.toString(numberReceived);
					String typeString = "Soft";
					if (type == KaRedeemCredits.CreditType.HARD) {
						typeString = "Hard";
					}
					
					JSONObject credit = new JSONObject();
					try {
						credit.put("creditType",typeString);
						credit.put("credits", numberString);
						UnityBinder.getSharedInstance().callUnityMethod("RedeemCredits", "DidReceiveCredits", credit);
			    		
			    		// The dialog is shown only after the JSON was built and sent, because a
			    		// JSONException skips the rest of the try block.
			    		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				        builder.setCancelable(true);
				        builder.setTitle("Thank you");
				        builder.setMessage("You received " + numberString + " flowers");
				        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.cancel();
			                }
				        });
	
				        AlertDialog alert = builder.create();
				        alert.show();
					} catch (JSONException e) {
						
					}				
				}
				@Override
				public void creditAdded(KaRedeemCredits redeemCredits, int amount, KaRedeemCredits.CreditType type) {
					
				}
			});
	}
	
	public void SetUdid(String uid) {
			redeemCredits.uid = uid;
	}
	
	public void check() {
			redeemCredits.check();
	}
	
	/**
	 * The payload needs both keys. credits must parse as an int or NumberFormatException is
	 * thrown, a missing creditType throws on equals, and any type other than Soft or Hard is
	 * ignored.
	 */
	public void addCredits(HashMap<String, String> payload) {
			String creditType = payload.get("creditType");
			int credits = Integer.parseInt(payload.get("credits"));
			if (creditType.equals("Soft")) {
				redeemCredits.addCredit(credits, KaRedeemCredits.CreditType.SOFT);
			} else if (creditType.equals("Hard")) {
				redeemCredits.addCredit(credits, KaRedeemCredits.CreditType.HARD);
			}
	}
	
	private KaRedeemCredits redeemCredits;
	private Context mContext;
}

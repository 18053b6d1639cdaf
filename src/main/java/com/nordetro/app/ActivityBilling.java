/*
 * Shows a shop screen where the player gets more hearts in four ways: five paid packs through
 * Google Play in-app billing, a rewarded Vungle video, Facebook friend invites, and a free refill
 * of 10 hearts when the screen closes with zero hearts. onCreate sizes every view from the screen
 * height and wires the buttons. It also assigns the price fields, which onServiceConnected later
 * fills from the store's SKU details. A pack click launches a buy intent with request code 1001;
 * onActivityResult matches that code, consumes the purchase and grants the hearts. The ad cooldown
 * lives in Settings.adCoolDown, and the invite total lives in the FB_FRIENDS_COUNT preference. A
 * polling thread started in onResume and stopped through threadActive in onPause re-evaluates the
 * ad button.
 */
package com.nordetro.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.nordetro.app.manager.data.Adventure;
import com.nordetro.app.manager.data.AdventureContentItem;
import com.nordetro.app.view.ViewButtonPay;
import com.nordetro.app.view.ViewLife;
import com.nordetro.app.view.ViewPopup;
import com.vungle.publisher.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBilling extends BaseActivity{

	public static final String SCREEN_NAME = "Billing"; 

    /**
     * Each price view is the second child of its pack button and is assigned in onCreate.
     * onServiceConnected writes store prices into these views, so they are null until onCreate has
     * run.
     */
    private TextView pack1Price, pack2Price, pack3Price, pack4Price, pack5Price;
    /**
     * Kept as a field so the Vungle callback and the polling loop in onResume can switch the ad
     * button on and off.
     */
    private ViewButtonPay packAd;
	/**
	 * The heart counter is rewritten after every reward path: ad, invite and purchase.
	 */
	private ViewLife life_text;
	
	/**
	 * Registered with vunglePub in onCreate. Only onAdStart and onAdEnd change any state; the
	 * other callbacks only log.
	 */
	private final EventListener vungleListener = new EventListener() {

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			System.err.println("vungle onVideoView");
		}

		@Override
		public void onAdStart() {
			System.err.println("vungle onAdStart");
			// Sound.pause runs as the ad begins; onResume calls Sound.start when the activity
			// becomes active again.
			Sound.pause();
		}

		@Override
		public void onAdUnavailable(String reason) {
			System.err.println("vungle onAdUnavailable");

		}

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			System.err.println("vungle onAdEnd");
			
            // The 10-heart reward is granted whenever onAdEnd fires. Neither
            // wasCallToActionClicked nor the completion flag from onVideoView is consulted.
            getGameManager().addLife(10);
            // runOnUiThread ensures the toast and counter update run on the UI thread, whichever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                public void run() {
					Toast.makeText(getContext(), "Wohoo, 10 new Hearts!", Toast.LENGTH_LONG).show();
					life_text.setText(""+getGameManager().getLifeToString());
                }
            });
            // Stamps the cooldown start in the shared Settings field rather than on this instance.
            // The onCreate check and the polling loop both compare against it with a 120000 ms
            // window.
            Settings.adCoolDown = System.currentTimeMillis();
            // The button stays disabled until the polling loop sees the two minutes pass and an ad
            // cached again.
            packAd.setEnabled(false);
		}

		@Override
		public void onCachedAdAvailable() {
			System.err.println("vungle onCachedAdAvailable");
			
		}
		
	};
	
	/**
	 * The base class handles the binding first. Then one SKU details request fetches localized
	 * prices for all five packs.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	    super.onServiceConnected(name, service);
		
	    // These ids must match the strings used in the buy click handlers and in onActivityResult,
	    // or prices and rewards will not line up.
	    ArrayList<String> skuList = new ArrayList<String> ();
	    skuList.add("com.nordetro.app.pack1");
	    skuList.add("com.nordetro.app.pack2");
	    skuList.add("com.nordetro.app.pack3");
	    skuList.add("com.nordetro.app.pack4");
	    skuList.add("com.nordetro.app.pack5");
	    Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

	    Bundle skuDetails;
		try {
			// getSkuDetails is called with API version argument 3 and item type "inapp". It
			// returns a Bundle holding a response code and a list of JSON strings.
			skuDetails = getBillingService().getSkuDetails(3, getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
	    // A response code of 0 is the billing OK result. Any other code leaves the price views
	    // with whatever text the layout gave them.
	    if (response == 0) {
	        ArrayList<String> responseList
	           = skuDetails.getStringArrayList("DETAILS_LIST");

	        // Each entry is parsed as JSON, and productId picks which view receives the price
	        // string. For example, an entry whose productId is pack3 only sets pack3Price, and
	        // unknown ids are ignored.
	        for (String thisResponse : responseList) {
	            JSONObject object = new JSONObject(thisResponse);
	            String sku = object.getString("productId");
	            String price = object.getString("price");
	            if (sku.equals("com.nordetro.app.pack1")) pack1Price.setText(price);
	            else if (sku.equals("com.nordetro.app.pack2")) pack2Price.setText(price);
	            else if (sku.equals("com.nordetro.app.pack3")) pack3Price.setText(price);
	            else if (sku.equals("com.nordetro.app.pack4")) pack4Price.setText(price);
	            else if (sku.equals("com.nordetro.app.pack5")) pack5Price.setText(price);


	        }
	    }
		} catch (RemoteException e) {
			// A remote failure or a malformed entry ends the loop early. Prices already written
			// stay, and the rest keep their layout text.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Facebook configuration (app id and permissions) is installed globally before the
		// layout is built, so later login and invite calls pick it up.
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
	    .setAppId(this.getString(R.string.facebook_app_id))
	    .setPermissions(Settings.FB_PERMISSIONS)
	    .build();
		
		SimpleFacebook.setConfiguration(configuration);
		
		setContentView(R.layout.activity_billing);
	
		ImageView close = (ImageView)findViewById(R.id.close_popup);
		ViewPopup popup = (ViewPopup)findViewById(R.id.popup);
		popup.setClose(close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing goes through finish(), so the zero-heart refill in the finish override
				// also applies here.
				Sound.click(getContext());
				ActivityBilling.this.finish();
			}
		});
		
		ImageView life_img = (ImageView)findViewById(R.id.life_img);
		LinearLayout.LayoutParams life_imgParams = (LinearLayout.LayoutParams)life_img.getLayoutParams();
		// All sizes scale as screenHeight/4000 times a design unit. With a 1920 px height the
		// factor is 0.48: the icon becomes (int)148.8 = 148 px square and the left margin
		// -(int)81.6 = -81 px.
		life_imgParams.leftMargin = -(int)((screenHeight()/4000.0f)*170);
		life_imgParams.height = (int)((screenHeight()/4000.0f)*310);
		life_imgParams.width = (int)((screenHeight()/4000.0f)*310);
		life_img.setLayoutParams(life_imgParams);
		
		this.life_text = (ViewLife)findViewById(R.id.life_amount_num);
		life_text.setText(""+getGameManager().getLifeToString());
		// The heart icon's parent is the counter row. Its margins are cast as FrameLayout params,
		// so the layout must keep it inside a FrameLayout.
		LinearLayout life = ((LinearLayout)life_img.getParent());
		FrameLayout.LayoutParams lifeParams = (FrameLayout.LayoutParams)life.getLayoutParams();
		lifeParams.topMargin = (int)((screenHeight()/4000.0f)*10);
		lifeParams.rightMargin = (int)((screenHeight()/4000.0f)*30);
		life.setLayoutParams(lifeParams);
		

		
		// This is the base text size in pixels for every button label. With a 1920 px height it is
		// (int)43.2 = 43.
		final int textSize = ((int) (((float)((BaseActivity)getContext()).screenHeight() / 4000.0f) * 90));
		
		// With no hearts left, an extra message names the current adventure. The first button then
		// gets a smaller top margin to make room for it.
		if(getGameManager().getLife() == 0){
			TextView info = ((TextView)findViewById(R.id.info));
			info.setText("Don't want to fall back to\nthe beginning of "+ getGameManager().getAdventureCurrent().getName() + "?\nGet some fresh hearts below!");
			info.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			info.setVisibility(View.VISIBLE);
		}
		
		int screenHeight = ((BaseActivity)getContext()).screenHeight();
		final int width = ((int)((screenHeight/4000.0f)* 470));
		
		ViewButtonPay pack1 = ((ViewButtonPay)(findViewById(R.id.btn_buy_pack1)));
		pack1.setButtonType(3);
		// With textSize 43, the top margin is 43 when the message shows and (int)107.5 = 107
		// otherwise. The bottom margin uses integer division: 43/5 = 8, then *3 = 24.
		if(getGameManager().getLife() == 0) ((LinearLayout.LayoutParams)pack1.getLayoutParams()).topMargin = textSize;
		else ((LinearLayout.LayoutParams)pack1.getLayoutParams()).topMargin = (int)(2.5*textSize);
		((LinearLayout.LayoutParams)pack1.getLayoutParams()).bottomMargin = (int)((textSize/5 *3));
		
		// The code expects child 0 of each pay button to be the amount label and child 1 the price
		// label. Changing that order breaks the casts and the sizing below.
		TextView pack1Amount = ((TextView)pack1.getChildAt(0));
		pack1Amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		pack1Price = ((TextView)pack1.getChildAt(1));
		pack1Price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		pack1Price.getLayoutParams().width = width;
		// The click asks the billing service for a buy intent and starts it with request code
		// 1001, so the result returns to onActivityResult.
		pack1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    String sku = "com.nordetro.app.pack1";

		        Bundle buyIntentBundle;
				try {
					buyIntentBundle = getBillingService().getBuyIntent(3, getPackageName(),
					        sku, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");

				// If the bundle has no BUY_INTENT, or no billing service is bound, the
				// NullPointerException is caught. The click then only prints a stack trace.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		});
		
		// Set up like pack1 but with button type 4 and no top margin; only the first pack sits
		// below the header.
		ViewButtonPay pack2 = ((ViewButtonPay)(findViewById(R.id.btn_buy_pack2)));
		pack2.setButtonType(4);
		((LinearLayout.LayoutParams)pack2.getLayoutParams()).bottomMargin = (int)((textSize/5 *3));

		TextView pack2Amount = ((TextView)pack2.getChildAt(0));
		pack2Amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		pack2Price = ((TextView)pack2.getChildAt(1));
		pack2Price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		pack2Price.getLayoutParams().width = width;
		pack2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    String sku = "com.nordetro.app.pack2";

		        Bundle buyIntentBundle;
				try {
					buyIntentBundle = getBillingService().getBuyIntent(3, getPackageName(),
					        sku, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same wiring as the other packs, with button type 5 and its own SKU.
		ViewButtonPay pack3 = ((ViewButtonPay)(findViewById(R.id.btn_buy_pack3)));
		pack3.setButtonType(5);
		((LinearLayout.LayoutParams)pack3.getLayoutParams()).bottomMargin = (int)((textSize/5 *3));

		TextView pack3Amount = ((TextView)pack3.getChildAt(0));
		pack3Amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		pack3Price = ((TextView)pack3.getChildAt(1));
		pack3Price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		pack3Price.getLayoutParams().width = width;
		pack3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    String sku = "com.nordetro.app.pack3";

		        Bundle buyIntentBundle;
				try {
					buyIntentBundle = getBillingService().getBuyIntent(3, getPackageName(),
					        sku, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same wiring as the other packs, with button type 6 and its own SKU.
		ViewButtonPay pack4 = ((ViewButtonPay)(findViewById(R.id.btn_buy_pack4)));
		pack4.setButtonType(6);
		((LinearLayout.LayoutParams)pack4.getLayoutParams()).bottomMargin = (int)((textSize/5 *3));

		TextView pack4Amount = ((TextView)pack4.getChildAt(0));
		pack4Amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		pack4Price = ((TextView)pack4.getChildAt(1));
		pack4Price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		pack4Price.getLayoutParams().width = width;
		pack4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    String sku = "com.nordetro.app.pack4";

		        Bundle buyIntentBundle;
				try {
					buyIntentBundle = getBillingService().getBuyIntent(3, getPackageName(),
					        sku, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		});
		
		ViewButtonPay pack5 = ((ViewButtonPay)(findViewById(R.id.btn_buy_pack5)));
		// Pack 5 gets a bottom margin of twice textSize instead of three fifths, e.g. 86 px for
		// textSize 43.
		pack5.setButtonType(7);
		((LinearLayout.LayoutParams)pack5.getLayoutParams()).bottomMargin = (int)((textSize * 2));

		TextView pack5Amount = ((TextView)pack5.getChildAt(0));
		pack5Amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		pack5Price = ((TextView)pack5.getChildAt(1));
		pack5Price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		pack5Price.getLayoutParams().width = width;
		pack5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    String sku = "com.nordetro.app.pack5";

		        Bundle buyIntentBundle;
				try {
					buyIntentBundle = getBillingService().getBuyIntent(3, getPackageName(),
					        sku, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");

				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		

		
        // Points the Vungle publisher at this activity's listener, so onAdEnd credits hearts and
        // updates this screen's views.
        vunglePub.setEventListener(vungleListener);
		packAd = ((ViewButtonPay)(findViewById(R.id.btn_buy_ad)));
		packAd.setButtonType(1);
		// an ad may be watched again two minutes after the last one ended
		boolean isCoolDown = (System.currentTimeMillis() - Settings.adCoolDown) > 120000L;
		// The button needs both conditions. If an ad ended at time t, at t+90000 the difference is
		// not above 120000, so it stays disabled; at t+120001 it enables if an ad is cached.
		packAd.setEnabled(isCoolDown && vunglePub.isCachedAdAvailable());
		((LinearLayout.LayoutParams)packAd.getLayoutParams()).bottomMargin = (int)((textSize/5 *3));

		TextView packAdAmount = ((TextView)packAd.getChildAt(0));
		packAdAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView packAdPrice = ((TextView)packAd.getChildAt(1));
		packAdPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		packAdPrice.getLayoutParams().width = width;
		packAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reward is not granted here; it arrives through vungleListener.onAdEnd.
				vunglePub.playAd();
			}

		});
		
		final ViewButtonPay packInvite = ((ViewButtonPay)(findViewById(R.id.btn_buy_invite)));
		packInvite.setButtonType(2);
		TextView packInviteAmount = ((TextView)packInvite.getChildAt(0));
		packInviteAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView packInvitePrice = ((TextView)packInvite.getChildAt(1));
		packInvitePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize*1.2));
		packInvitePrice.getLayoutParams().width = width;
		
		// FB_FRIENDS_COUNT in the default shared preferences keeps the total number of friends
		// invited across visits. At 10 or more, the invite button starts disabled.
		final int invites = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("FB_FRIENDS_COUNT", 0);
		if(invites >= 10) packInvite.setEnabled(false);
		
		
		// Only onCancel and onComplete do anything. Failures and exceptions are silently ignored.
		final OnInviteListener onInviteListener = new OnInviteListener() {

		    @Override
		    public void onException(Throwable throwable) {
		    }

		    @Override
		    public void onFail(String reason) {
		    }

		    @Override
		    public void onCancel() {
		        Log.i("FB Simple", "Canceled the dialog");
		    }

		    @Override
		    public void onComplete(List<String> invitedFriends, String requestId) {
		    	// The count is re-read from preferences rather than taken from the captured
		    	// invites value, so a second invite in the same visit sees the updated total.
		    	int invitesAlready = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("FB_FRIENDS_COUNT", 0);
		    	int inviteReward = invitedFriends.size();
		    	
		    	// rewards are capped at 10 invited friends in total
		    	if(invitesAlready + invitedFriends.size() >= 10){
		    		packInvite.setEnabled(false);
		    		// Worked example: 7 already invited plus 5 more gives 12, so the reward is
		    		// max(0, 3) = 3 friends, i.e. 15 hearts. At 12 already, any further invite
		    		// yields 0.
		    		inviteReward =  Math.max(0, 10 - invitesAlready);
		    	}
		    	getGameManager().addLife(inviteReward * 5);
				Toast.makeText(getContext(), "Wohoo, "+(inviteReward * 5)+ " new Hearts!", Toast.LENGTH_LONG).show();
				life_text.setText(""+getGameManager().getLifeToString());
		    	
		    	// The stored total is the full sum, not the capped one; in the example above it
		    	// becomes 12. commit writes synchronously before the log line.
		    	PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("FB_FRIENDS_COUNT", invitesAlready + invitedFriends.size()).commit();
		        Log.i("FB Simple", "Invitation was sent to "+invitedFriends.size()+" users with request id "+requestId);
		    }

		};

		
		packInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The invite flow runs only while the stored total is at most 10; above that the
				// click does nothing.
				if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("FB_FRIENDS_COUNT", 0) <= 10){
					System.err.println("Invite");
					// If already logged in, the invite dialog opens at once. Otherwise it opens
					// from onLogin after a successful login, and every other login outcome does
					// nothing.
					if(getmSimpleFacebook().isLogin()){
						getmSimpleFacebook().invite("Hey, check out Sam\'s Adventure. Can you beat my score of "+getGameManager().getPointsToString() + " Stars?", onInviteListener, null);
				   	} else {
				   		getmSimpleFacebook().login(new OnLoginListener() {

							@Override
							public void onFail(String reason) { }

							@Override
							public void onException(Throwable throwable) { }

							@Override
							public void onThinking() { }

							@Override
							public void onNotAcceptingPermissions(Permission.Type type) { }

							@Override
							public void onLogin() {
								getmSimpleFacebook().invite("Hey, check out Sam\'s Adventure. Can you beat my score of "+getGameManager().getPointsToString() + " Stars?", onInviteListener, null);
							}
				   		});
				   	}
				}
			}
		});
	}
	

	
	
	@Override
	public void finish() {
		// With zero hearts on leaving, the player gets 10 hearts. Points are reset to the sum from
		// adventures whose id is lower than the current one, e.g. ids 1 and 2 worth 40 and 25 give
		// 65 while in adventure 3. A reward earned earlier in the visit lifts hearts above zero,
		// so this branch is skipped.
		if(getGameManager().getLife() == 0){
			getGameManager().addLife(10);
			int points = 0;
			for(Adventure adv : getGameManager().getAdventures())
				if(adv.getId() < getGameManager().getAdventureCurrent().getId())
					points += adv.getPoints();
			
			// When the current adventure has the id of the first listed adventure, no earlier
			// adventure contributes. The points of the first level item are added instead.
			if(getGameManager().getAdventureCurrent().getId() == getGameManager().getAdventures().get(0).getId()){
				points += getGameManager().getLevelItems().get(0).getPoints();
			}
			
			getGameManager().setPoints(points);
		}
		// The base finish runs last, so the heart and point changes are in place before the
		// activity closes.
		super.finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// The code 1001 is the one all five buy clicks use. Success is decided only by resultCode;
		// the response code and signature extras are read but not consulted.
		if (requestCode == 1001) {           
		           int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		           String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		           String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		           
		           try {
					if (resultCode == RESULT_OK) { 
						JSONObject jo = new JSONObject(purchaseData);
						
						String sku = jo.getString("productId");
					    try {
							// Consuming the purchase lets the same pack be bought again. A remote
							// failure here is only logged, and the hearts below are still granted.
							int response = getBillingService().consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
							System.err.println("Used " + sku + ". " + response);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					    
					    
					    // Each SKU maps to a fixed heart amount, with a matching toast. An unknown
					    // SKU grants nothing but still refreshes the counter.
					    if(sku.equals("com.nordetro.app.pack1")) {
					    	getGameManager().addLife(75);
							Toast.makeText(getContext(), "Wohoo, 75 new Hearts!", Toast.LENGTH_LONG).show();
						} else if(sku.equals("com.nordetro.app.pack2")){
							getGameManager().addLife(200);
							Toast.makeText(getContext(), "Wohoo, 200 new Hearts!", Toast.LENGTH_LONG).show();
						} else if(sku.equals("com.nordetro.app.pack3")){
							getGameManager().addLife(500);
							Toast.makeText(getContext(), "Wohoo, 500 new Hearts!", Toast.LENGTH_LONG).show();
						} else if(sku.equals("com.nordetro.app.pack4")){
							getGameManager().addLife(1200);
							Toast.makeText(getContext(), "Wohoo, 1.200 new Hearts!", Toast.LENGTH_LONG).show();
						} else if(sku.equals("com.nordetro.app.pack5")){
							getGameManager().addLife(99999);
							Toast.makeText(getContext(), "Wohoo, 99.999 new Hearts!", Toast.LENGTH_LONG).show();
						}
					    life_text.setText(""+getGameManager().getLifeToString());
					}
				   }
				   catch (JSONException e) 
				   {
				       // A malformed purchase payload skips both the consume call and the reward.
				       System.err.println("Failed to parse purchase data.");
				       e.printStackTrace();
				   } 	                 
		       }
		
		
	}

	@Override
	public String getScreenName() {
        // Returns the constant screen name "Billing".
        return SCREEN_NAME;
	}
	
	

	/**
	 * The polling loop in onResume runs while this is true; onPause clears it so the loop ends.
	 */
	private boolean threadActive = false;
	@Override
	protected void onPause() {
		super.onPause();
		threadActive = false;
	}
	
    @Override
    public void onResume(){
        super.onResume();
        Sound.start(this);
        threadActive = true;
        // A Handler created here is bound to the main thread's Looper, so posted runnables can
        // change packAd safely.
        final Handler mHandler = new Handler();
		// re-checks every two seconds whether the ad button can be enabled
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The flag is checked only between sleeps, so one more update can be posted up to
				// two seconds after onPause.
				while(threadActive){

					try {
						// Any exception, including an interrupt during sleep, is swallowed and the
						// loop keeps going while the flag is set.
						Thread.sleep(2000);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Uses the same two-minute test and cached-ad check as onCreate,
								// so the button state matches on entry and while the screen stays
								// open.
								boolean isCoolDown = (System.currentTimeMillis() - Settings.adCoolDown) > 120000L;
								System.err.println("AD "+System.currentTimeMillis() +" - "+Settings.adCoolDown+ " = " +(System.currentTimeMillis() - Settings.adCoolDown));
								packAd.setEnabled(isCoolDown && vunglePub.isCachedAdAvailable());
								System.err.println("AD "+isCoolDown + " " + vunglePub.isCachedAdAvailable());
							}
						});
					} catch (Exception e) {
						
					}
				}
		}
		}).start();
    }
    
    @Override
    public void onDestroy(){
        // No cleanup beyond the base class.
        super.onDestroy();
    }





}

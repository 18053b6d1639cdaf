/*
 * Robolectric tests of the store activity. Each test seeds the LIFE preference, opens
 * ActivityBilling through store and checks the hearts after a pack purchase, removing ads,
 * watching an ad, inviting friends or closing the store. Purchase results are fed through
 * onActivityResult as the billing flow would return them, and the ad's waiting time is checked by
 * letting the test clock run.
 */
package com.nordetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends GameTest {

	private static ActivityBilling store(int life) {
		prefs().edit().putInt("LIFE", life).commit();
		ActivityBilling billing = Robolectric.buildActivity(ActivityBilling.class).setup().get();
		// pass(0) runs what the activity posted while opening, so every test starts from its
		// settled state.
		pass(0);
		return billing;
	}

	@Test
	public void packsAreAskedFromGooglePlayAndOnlyAPaidPurchaseAddsHearts() {
		ActivityBilling billing = store(5);
		// Tapping a pack only asks for the purchase: hearts stay at 5 and no activity is started
		// directly.
		billing.findViewById(R.id.btn_buy_pack1).performClick();
		assertEquals(5, billing.getGameManager().getLife());
		assertNull(started(billing));

		// Hearts added per pack, in order. After all five, the total is 5+75+200+500+1200+99999 =
		// 101979.
		int[] hearts = { 75, 200, 500, 1200, 99999 };
		int life = 5;
		for (int pack = 1; pack <= 5; pack++) {
			Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA",
					"{\"productId\":\"com.nordetro.app.pack" + pack + "\",\"purchaseToken\":\"token" + pack + "\"}");
			// Request code 1001 with RESULT_OK and purchase data naming pack N adds that pack's
			// hearts.
			billing.onActivityResult(1001, Activity.RESULT_OK, data);
			life += hearts[pack - 1];
			assertEquals(life, billing.getGameManager().getLife());
		}
		// A cancelled result adds nothing.
		billing.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
		assertEquals(life, billing.getGameManager().getLife());
	}

	@Test
	public void removingAdsIsKept() {
		ActivityBilling billing = store(5);
		assertFalse(Settings.isAdDisabled());
		// A successful result for request 1055 sets the AD_DISABLED preference that
		// Settings.isAdDisabled reports.
		billing.onActivityResult(1055, Activity.RESULT_OK, new Intent());
		assertTrue(Settings.isAdDisabled());
	}

	@Test
	public void anAdGivesTenHeartsThenWaitsTwoMinutes() {
		ActivityBilling billing = store(5);
		assertTrue(billing.findViewById(R.id.btn_buy_ad).isEnabled());
		billing.findViewById(R.id.btn_buy_ad).performClick();
		assertEquals(15, billing.getGameManager().getLife());
		assertFalse(billing.findViewById(R.id.btn_buy_ad).isEnabled());
		// After 119 s, a freshly opened store still has the ad button disabled. Two more seconds
		// pass the two-minute mark, and it is enabled again.
		pass(119000);
		assertFalse(store(15).findViewById(R.id.btn_buy_ad).isEnabled());
		pass(2000);
		assertTrue(store(15).findViewById(R.id.btn_buy_ad).isEnabled());
	}

	@Test
	public void invitesGiveFiveHeartsAFriendUpToTenFriends() {
		// Each invited friend gives five hearts. With no friends picked nothing changes; 4 friends
		// give 20; of the next 8 only 6 count toward the limit of ten, so hearts end at 50 and the
		// button is disabled.
		ActivityBilling billing = store(0);
		billing.findViewById(R.id.btn_buy_invite).performClick();
		assertEquals(0, billing.getGameManager().getLife());   // no friend picked

		SimpleFacebook.setInviteFriends(Arrays.asList("a", "b", "c", "d"));
		billing.findViewById(R.id.btn_buy_invite).performClick();
		assertEquals(20, billing.getGameManager().getLife());
		SimpleFacebook.setInviteFriends(Arrays.asList("e", "f", "g", "h", "i", "j", "k", "l"));
		billing.findViewById(R.id.btn_buy_invite).performClick();
		assertEquals(50, billing.getGameManager().getLife());
		assertFalse(billing.findViewById(R.id.btn_buy_invite).isEnabled());
		billing.findViewById(R.id.btn_buy_invite).performClick();
		assertEquals(50, billing.getGameManager().getLife());
		// Resetting the static list keeps later tests from inheriting these friends.
		SimpleFacebook.setInviteFriends(null);
	}

	@Test
	public void closingTheStoreWithoutHeartsGivesTenAndGoesBackToTheAdventuresStart() {
		// Closing with no hearts gives 10 and sets stars back to the start of the current
		// adventure: 7000 becomes 6500 and 3000 becomes 1000. With one heart, the stars stay at
		// 3000.
		prefs().edit().putInt("POINTS", 7000).commit();
		ActivityBilling billing = store(0);
		billing.findViewById(R.id.close_popup).performClick();
		assertEquals(10, billing.getGameManager().getLife());
		assertEquals(6500, billing.getGameManager().getPoints());

		prefs().edit().putInt("POINTS", 3000).commit();
		store(0).finish();
		assertEquals(1000, prefs().getInt("POINTS", 0));

		prefs().edit().putInt("POINTS", 3000).commit();
		store(1).finish();
		assertEquals(3000, prefs().getInt("POINTS", 0));
	}

}

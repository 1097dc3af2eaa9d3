/*
 * Robolectric tests that drive the game's in-app store, DDStore, against a local billing service
 * and check which native engine callbacks each step produces. The calls are read as text from
 * Journal.take, which the tests use as the calls logged since the previous take. Each test starts
 * with a freshly launched GameActivity and an initialised store. A purchase runs from a buy
 * request, to an activity result under request code 1001, to nativeDoValidatePurchase, to
 * CompleteValidPurchase from the engine. Its unlock is reported only at the next DDStore.update or
 * frame.
 */
package com.quanenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStore;
import com.quanenia.champman16.GameActivity;
import com.quanenia.champman16.GameHost;
import com.quanenia.champman16.LocalServer;

import java.net.URL;
import java.util.Arrays;

import libchampman.Journal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Error codes the store reports through nativeError. The assertions concatenate them as Java
     * ints, so they appear as signed decimals. 0xAAAAAAAA, for example, is a negative int.
     */
    private static final int VALIDATION_FAILED = 0xAAAAAAAA;
    private static final int NOTHING_TO_RESTORE = 0x22222222;

    private InAppBillingStore billing;
    private GameActivity game;
    private DDStore store;

    @Before
    public void launch() throws Exception {
        // The static singleton outlives a test, so it is cleared here. This makes initStore build
        // a new store instead of handing back the previous test's instance.
        DDStore.m_instance = null;
        billing = GameHost.serveStore();
        game = GameHost.launch().get();
        GameHost.runGl(game, 480, 320, 0);
        // Drops whatever the launch logged, so the exact-match assertion below covers only
        // initStore's calls.
        Journal.take();
        GameHost.initStore(game);
        store = DDStore.m_instance;
        assertEquals("DDStore.nativeInit\nnativeStatusUpdate 0\n", Journal.take());
        // the products the engine set up (setupProducts is exercised by the buying test alone:
        // the store fetches prices once per process)
        DDStore.m_products = new String[] {"tokens_100", "badge_gold", "interbadge_ads"};
    }

    /**
     * The payload the store generated for the current buy. A delivered result must echo it in
     * developerPayload to be accepted.
     */
    private String pendingPayload() {
        return ReflectionHelpers.getField(store, "m_pendingPayload");
    }

    /**
     * Builds purchase data JSON in the shape the result intent carries. For example,
     * purchase("tokens_100", "p", "t1", false) gives
     * {"productId":"tokens_100","developerPayload":"p","purchaseToken":"t1","orderId":"order-t1"},
     * and flexion adds "signedByFlexion":true.
     */
    private static String purchase(String product, String payload, String token, boolean flexion) {
        return "{\"productId\":\"" + product + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"" + token
                + "\",\"orderId\":\"order-" + token + "\"" + (flexion ? ",\"signedByFlexion\":true" : "") + "}";
    }

    /**
     * Plays the purchase screen returning to the game, under the same request code 1001 that the
     * buy request used.
     */
    private void deliver(int resultCode, String purchaseData, String signature) {
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
        GameHost.deliverResult(game, 1001, resultCode, data);
    }

    @Test
    public void buyingValidatesConsumesAndUnlocksOnTheNextFrame() throws Exception {
        billing.addProduct("tokens_100", "0.99");
        store.setupProducts(16, new String[] {"com.quanenia.champman16.tokens_100", "com.quanenia.champman16.badge_gold"},
                "purchases.example/receipt.php", "purchases.example/restore.php");
        // The product ids were given with a package prefix, and the store keeps only what follows
        // it: "com.quanenia.champman16.tokens_100" becomes "tokens_100".
        assertEquals("[tokens_100, badge_gold]", Arrays.toString(DDStore.m_products));
        // Prices arrive asynchronously, and "..." stands until then, so this polls for up to 500 ×
        // 10 ms. badge_gold is never added to the billing service, so its price stays "...".
        for (int i = 0; i < 500 && store.getPrice(0).equals("..."); i++) {
            Thread.sleep(10);
        }
        assertEquals("0.99", store.getPrice(0));
        assertEquals("...", store.getPrice(1));

        GameHost.storeBuy(game, 0);
        assertEquals(1001, shadowOf(game).getLastIntentSenderRequest().requestCode);
        String payload = pendingPayload();
        assertEquals(64, payload.length());
        deliver(Activity.RESULT_OK, purchase("tokens_100", payload, "t1", false), null);
        // The validation line carries the product, the payload, the token, the product index (0)
        // and the order id.
        assertEquals("nativeDoValidatePurchase tokens_100 " + payload + " t1 0 order-t1\n", Journal.take());

        // The engine confirms the purchase. The consumable is consumed at once by its token, but
        // the unlock callbacks wait for a frame.
        store.CompleteValidPurchase(0);
        assertEquals(Arrays.asList("t1"), billing.getConsumedTokens());
        // Within these two frames the unlock and process-complete callbacks come first, then one
        // nativeProjectRun per frame.
        GameHost.frames(game, 2);
        assertEquals("nativeItemUnlocked 0 1 false\nnativeProcessComplete\nnativeProjectRun 0\nnativeProjectRun 0\n", Journal.take());
    }

    @Test
    public void eachBuyHasAFreshPayloadAndAnUnsoldProductFails() {
        billing.addProduct("badge_gold", "1.99");
        GameHost.storeBuy(game, 1);
        String first = pendingPayload();
        GameHost.storeBuy(game, 1);
        assertNotEquals(first, pendingPayload());
        // Index 0 (tokens_100) was never added to the billing service, so the buy fails with
        // nativeError -1.
        GameHost.storeBuy(game, 0);
        assertEquals("nativeError -1\n", Journal.take());
    }

    @Test
    public void cancelledWrongOrBadlySignedResultsFail() {
        billing.addProduct("badge_gold", "1.99");
        GameHost.storeBuy(game, 1);
        // Three results that fail in turn: a cancelled one, one whose payload does not match, and
        // one marked signedByFlexion with that signature. Each gives nativeError -1.
        deliver(Activity.RESULT_CANCELED, null, null);
        deliver(Activity.RESULT_OK, purchase("badge_gold", "not-the-payload", "t2", false), null);
        deliver(Activity.RESULT_OK, purchase("badge_gold", pendingPayload(), "t3", true), "AAAA");
        assertEquals("nativeError -1\nnativeError -1\nnativeError -1\n", Journal.take());
    }

    @Test
    public void onlyConsumablesAreConsumedAndAMismatchFails() {
        billing.addProduct("badge_gold", "1.99");
        GameHost.storeBuy(game, 1);
        deliver(Activity.RESULT_OK, purchase("badge_gold", pendingPayload(), "t4", false), null);
        Journal.take();
        // badge_gold is index 1 and not consumable, so no token is consumed, yet it still unlocks
        // on the next update.
        store.CompleteValidPurchase(1);
        assertTrue(billing.getConsumedTokens().isEmpty());
        DDStore.update();
        assertEquals("nativeItemUnlocked 1 1 false\nnativeProcessComplete\n", Journal.take());

        // With the purchase already completed, both a repeat completion and a completion for
        // another index report VALIDATION_FAILED.
        store.CompleteValidPurchase(1);
        store.CompleteValidPurchase(2);
        DDStore.update();
        assertEquals("nativeError " + VALIDATION_FAILED + "\nnativeError " + VALIDATION_FAILED + "\n", Journal.take());
    }

    @Test
    public void anOwnedItemTakesTheOwnedPurchase() {
        billing.addProduct("tokens_100", "0.99");
        // Because the item is already owned, the buy validates the owned purchase with its earlier
        // payload instead of opening a purchase screen.
        billing.addOwned("tokens_100", purchase("tokens_100", "earlier", "t5", false), "");
        GameHost.storeBuy(game, 0);
        assertEquals("nativeDoValidatePurchase tokens_100 earlier t5 0 order-t5\n", Journal.take());
    }

    @Test
    public void restorePicksBadgesOrInterBadges() {
        // With nothing owned, the store reports NOTHING_TO_RESTORE. Once both are owned, false
        // picks badge_gold (index 1) and true picks interbadge_ads (index 2), whose unlock ends
        // with true.
        store.restore(false);
        assertEquals("nativeError " + NOTHING_TO_RESTORE + "\n", Journal.take());
        billing.addOwned("interbadge_ads", purchase("interbadge_ads", "p", "t6", false), "");
        billing.addOwned("badge_gold", purchase("badge_gold", "p", "t7", false), "");
        store.restore(false);
        store.restore(true);
        assertEquals("nativeDoValidatePurchase badge_gold p t7 1 order-t7\n"
                + "nativeDoValidatePurchase interbadge_ads p t6 2 order-t6\n", Journal.take());
        store.CompleteValidPurchase(2);
        DDStore.update();
        assertEquals("nativeItemUnlocked 2 1 true\nnativeProcessComplete\n", Journal.take());
    }

    @Test
    public void receiptCryptRoundTripsAndTheKeyIsDecrypted() throws Exception {
        // The empty string round-trips as empty.
        assertEquals("", DDStore.decrypt(""));
        String sealed = DDStore.encrypt(new StringBuffer("gid=16&pid=tokens_100&"));
        assertNotEquals("gid=16&pid=tokens_100&", sealed);
        assertEquals("gid=16&pid=tokens_100&", DDStore.decrypt(sealed));
        // The local server answers with an encrypted key, and getKey fetches m_keyUrl and decrypts
        // the body. Try-with-resources closes the server afterwards.
        try (LocalServer server = new LocalServer().reply(200, DDStore.encrypt(new StringBuffer("AID-42")))) {
            DDStore.m_keyUrl = new URL(server.url("/purchasetrack/getAID.php"));
            assertEquals("AID-42", DDStore.getKey());
        }
    }
}

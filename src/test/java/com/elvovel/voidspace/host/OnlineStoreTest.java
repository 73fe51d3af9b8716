package com.elvovel.voidspace.host;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.elvovel.voidspace.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The login screen's Store against the stand-in API server: a new account's empty wallet, the credit packs and products. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

    @Test
    public void aNewAccountHasNoCreditsAndNoPurchaseIsPaidWithoutAVerifiedReceipt() throws Exception {
        try (StandInProcess ignored = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            host.press("Store");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [500 credits\n1.99]")
                    && host.screen().contains("button [GooglePay]"), 15000));
            assertTrue(host.screen(), host.screen().contains("label: Available Credits: 0"));

            // Google Play's stand-in hands over a purchase (the test's own grant); the server, which can verify no receipt, answers unpaid.
            PurchaseManagerGoogleBilling.grantForTest("credits_500");
            host.press("500 credits");
            host.press("Buy");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Purchase Error\"") && host.screen().contains("label: unpaid"), 15000));
            host.play(300);
            host.press("OK");

            // Products are paid from the wallet, which is empty.
            host.press("Item Shop");
            host.playUntil(() -> host.screen().contains("button [Ship Paint]"), 15000);
            host.press("Ship Paint");
            host.playUntil(() -> host.screen().contains("label: Crimson Hull"), 15000);
            host.tap(host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals("Crimson Hull")));
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [BUY NOW]"), 15000));
            host.play(300);
            host.press("BUY NOW");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: An error occurred: insufficient_credits"), 15000));
            assertTrue(host.screen(), host.screen().contains("label: Available Credits: 0"));
            host.close();
        }
    }
}

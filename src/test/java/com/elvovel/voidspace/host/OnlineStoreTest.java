/*
 * Registers a new account, opens the Store and checks, in order: that the wallet is empty; that
 * each credit pack's button shows its image, downloaded from the servers StandInProcess started;
 * that a Google Play purchase granted for the test is refused as unpaid; and that buying a product
 * from the empty wallet fails with insufficient_credits. showsImage does the image check by
 * following a pack button to its icon, and from there to the sprite of the same key and the
 * download behind it.
 */
package com.elvovel.voidspace.host;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5EImage;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The login screen's Store against the stand-in API server: a new account's empty wallet, the credit packs (with their images) and products. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

    @Test
    public void aNewAccountHasNoCreditsAndNoPurchaseIsPaidWithoutAVerifiedReceipt() throws Exception {
        // Named because its url builds the expected image address below.
        try (StandInProcess standIn = StandInProcess.start()) {
            AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
            VoidspaceStart.register(host, "ann@example.com", "Ann", "secret");
            host.press("Store");
            // A pack button's text is its name and price on two lines, which is what showsImage
            // matches by prefix.
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [500 credits\n1.99]")
                    && host.screen().contains("button [GooglePay]"), 15000));
            assertTrue(host.screen(), host.screen().contains("label: Available Credits: 0"));
            // Each pack shows its image, fetched from the stand-in's resources host
            for (String[] pack : new String[][]{{"500 credits", "store/credit-pack-small.png"}, {"2500 credits", "store/credit-pack-large.png"}})
                assertTrue(pack[1], host.playUntil(() -> showsImage(host, pack[0], pack[1], standIn.url + "images/" + pack[1]), 15000));

            // Google Play's stand-in hands over a purchase (the test's own grant); the server, which can verify no receipt, answers unpaid.
            PurchaseManagerGoogleBilling.grantForTest("credits_500");
            host.press("500 credits");
            host.press("Buy");
            // Both the error window and the server's "unpaid" answer must show.
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Purchase Error\"") && host.screen().contains("label: unpaid"), 15000));
            // The window settles before the tap on OK.
            host.play(300);
            host.press("OK");

            // Products are paid from the wallet, which is empty.
            host.press("Item Shop");
            host.playUntil(() -> host.screen().contains("button [Ship Paint]"), 15000);
            host.press("Ship Paint");
            host.playUntil(() -> host.screen().contains("label: Crimson Hull"), 15000);
            // Tapping the product's label opens its details, which hold BUY NOW.
            host.tap(host.find(actor -> actor instanceof Label && ((Label) actor).getText().toString().equals("Crimson Hull")));
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("button [BUY NOW]"), 15000));
            host.play(300);
            host.press("BUY NOW");
            assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("label: An error occurred: insufficient_credits"), 15000));
            // The refused purchase leaves the wallet at zero.
            assertTrue(host.screen(), host.screen().contains("label: Available Credits: 0"));
            host.close();
        }
    }

    /** Whether the pack's button shows the image of the sprite key, downloaded from the url. */
    private static boolean showsImage(AndroidHost<?> host, String pack, String key, String url) {
        // The pack name followed by the line break matches the first line of the button text
        // exactly.
        H5EButton button = (H5EButton) host.find(actor -> actor instanceof H5EButton && actor.isVisible()
                && ((H5EButton) actor).getText().toString().startsWith(pack + "\n"));
        H5EIcon icon = (H5EIcon) AndroidHost.find(button, H5EIcon.class::isInstance);
        // While the icon is not yet built this returns false, and playUntil asks again.
        if (icon == null) return false;
        // The sprite type registered under the key holds the image the icon should draw.
        H5EImage image = ((H5ESpriteType) icon.getLayer().getEngine().getResourceManager().getSpriteType(key)).getImage();
        // Passes only when the download went to the expected url and finished, and the visible
        // icon draws a region of that same texture object (compared with ==), not some other
        // image.
        return image.getDownloadingSprite().getUrl().equals(url) && image.getDownloadingSprite().isLoaded()
                && icon.isVisible() && icon.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) icon.getDrawable()).getRegion().getTexture() == image.getRegion().getTexture();
    }
}

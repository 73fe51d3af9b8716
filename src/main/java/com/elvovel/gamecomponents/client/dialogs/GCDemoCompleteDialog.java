/*
 * Modal prompt shown when the demo period ends, offering to keep playing by paying. A wrapped
 * explanation sits above Close and Continue buttons. Continue closes the window and opens a page
 * chosen from the store type. Closing runs the caller's callback after the base close handling.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GCDemoCompleteDialog extends GCWindow {

    // These are the store pages that doContinueClick chooses between by storeType.
    public final String playstoreUrl = "https://play.google.com/store/apps/details?id=<PLAY_APP_ID>";
    public final String steamUrl = "https://store.steampowered.com/app/<STEAM_APP_ID>/Voidspace/";
    public final String iosUrl = "https://www.game-site.example/donate";
    public final String websiteUrl = "https://www.game-site.example/donate";
    // Not final, so setStoreType can change the target page before Continue is pressed.
    private String storeType;
    private final Callable0Args onDialogClose;


    public GCDemoCompleteDialog(H5ELayer layer, String storeType, Callable0Args onClose) {
        super(layer, 400, 600);

        this.storeType = storeType;
        this.onDialogClose = onClose;

        setTitle("Continue Playing?");
        // Fills the screen on mobile; elsewhere it keeps the size given to the superclass.
        setFullscreenOnMobile(true);

        setModal(true);

        // Spans both columns so the text sits above the two buttons in the row below.
        Table table = add(new Table()).colspan(2).grow().getActor();
        table.setBackground(StyleFactory.INSTANCE.panelStyleBlueTopAndBottomBorderOpaque);

        H5ELabel text = new H5ELabel("Your demo period has expired BUT, you can keep playing if you'd like!\n\n" +
                "We're still in early access, so we cannot release the game as a free-to-play experience yet. " +
                "In order to keep playing you will need to donate (for donation rewards, on our website) or buy a premium account. " +
                "The proceeds go directly to pay for further development and to help cover our server costs.\n\n"+
                "Choose \"continue\" to see the account buying page.", layer);

        text.setWrap(true);
        table.add(text).grow().center();
        row();

        H5EButton buttonClose = add(new H5EButton("Close", layer)).left().pad(5f).getActor();
        buttonClose.addButtonListener(this::close);

        H5EButton buttonContinue = add(new H5EButton("Continue Playing!", layer)).right().pad(5f).getActor();
        buttonContinue.addButtonListener(this::doContinueClick);
    }

    // The caller's callback runs only after the base class has done its own close handling.
    @Override
    protected void onClose() {
        super.onClose();
        onDialogClose.call();
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    @SuppressWarnings("ConstantConditions")
    private void doContinueClick() {
        close();
        // Matching is exact and case-sensitive: "IOS", "Android" or "Steam" pick their own page.
        // Any other value, such as "ios" or "Web", falls through to the website page.
        if(storeType.equals("IOS")) {
            Gdx.net.openURI(iosUrl);
        } else if(storeType.equals("Android")) {
            Gdx.net.openURI(playstoreUrl);
        } else if(storeType.equals("Steam")) {
            Gdx.net.openURI(steamUrl);
        } else {
            Gdx.net.openURI(websiteUrl);
        }
    }


}

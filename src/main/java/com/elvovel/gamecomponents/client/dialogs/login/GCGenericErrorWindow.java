/*
 * Fixed, centred error dialog for the login screen: a 500x200 window that cannot be moved and has
 * no close button. It is re-packed and recentred each time it opens. The one-argument constructor
 * titles it "Error".
 */
package com.elvovel.gamecomponents.client.dialogs.login;

import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;

public class GCGenericErrorWindow extends GCSimpleWindow {

    public GCGenericErrorWindow(String title, H5ELayer layer) {
        super(layer, "connect-error", title, 500, 200, false, "login-window");
        this.setId("login-screen");
        setTitle(title);
        positionProportionally(.5f, .5f);
        setPackOnOpen(false);
        setMovable(false);
        defaults().center();
        setCloseButtonEnabled(false);
        padTop(40);

        // Leaves room for the title bar's close button
        getTitleTable().padRight(20);
    }

    public GCGenericErrorWindow(H5ELayer layer) {
        this("Error", layer);
    }

    /**
     * Packs before centring so that the position uses the size of any content added after
     * construction. The constructor disabled pack-on-open, so this explicit pack() supplies the
     * sizing.
     */
    @Override
    public void open() {
        pack();
        positionProportionally(0.5f, 0.5f);
        super.open();
    }
}

/*
 * Wraps a StoreComponent in a window that is made navigable and starts closed. Each time the
 * window opens, it recentres and refreshes the wallet balance.
 */
package com.elvovel.voidspace.client.store;

import com.elvovel.database.framework.shared.store.StoreRequestSource;
import com.elvovel.gamecomponents.client.common.MatrixUINavigation;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;

public class StoreDialog extends GCSimpleWindow {
    
    private final StoreComponent storeComponent;
    
    public StoreDialog(H5ELayer layer, VoidspaceApplicationManager<?> applicationManager, GameClient gameClient, StoreRequestSource storeRequestSource) {
        super(layer, "store-dialog", "Voidspace Store", 500, 650);
        setFullscreenOnMobile(true);
        setPackOnOpen(false);
        
        // On screens wider than 700 the window takes 80% of the engine width, jumping to 1000 once
        // that exceeds 900. A width of 1000 gives 800; 1200 gives 960 and so becomes 1000. At 700
        // or less the 500 default stays.
        if(layer.getEngine().getWidth() > 700) {
            float newWidth = layer.getEngine().getWidth() * .8f;
            if (newWidth > 900) {
                newWidth = 1000;
            }
            setWidth(newWidth);
        }

        storeComponent = new StoreComponent(layer, applicationManager, gameClient, storeRequestSource);
        add(storeComponent).grow();
        
        //The next two lines make this dialog navigable
        setNavigation(new MatrixUINavigation(layer));
        getNavigation().setWindow(this, this);

        // Closing at the end of construction leaves the window hidden until open() is called.
        this.close();
    }

    @Override
    public void open() {
        super.open();
        this.positionProportionally(0.5f, 0.5f);
        // Refreshing on every open keeps the displayed balance current across repeated openings.
        storeComponent.onOpen();
    }

    @Override
    public void onClose() {
        super.onClose();
        storeComponent.onClose();
    }

    public StoreComponent getStoreComponent() {
        return storeComponent;
    }
}

/*
 * Contract for a fluid tank carried by an item: it queries volume and fluid type, and transfers
 * fluid in as a float quantity, either from one tank or from several tanks for one fluid type.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import java.util.Map;

public interface GCInternalTank {
    float getCurrentVolume();

    String getForcedType();

    float getMaxVolume();

    boolean isFull();

    void openTransferDialogTo(GCInternalTank toTank);

    void transferFrom(GCInternalTank fromTank, float quantity);

    void transferFrom(Map<GCInternalTank, Float> fromTanks, String fluidType);

    String getFluidType();
}

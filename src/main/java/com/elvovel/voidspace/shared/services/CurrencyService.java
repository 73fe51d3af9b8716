/*
 * Client-side currency manager for the local character. openCurrencyManager captures the
 * character's inventory slot, the slot of its physical parent object and the currency list from
 * the game client, then opens a dialog that is built once and reused. getItemQuantity sums a named
 * stackable across those two slots, and the index getters feed the dialog and UI.
 * saveAllCurrencies sends the list's names through the client command service using the client
 * stored by openCurrencyManager, so that call must come first.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.CurrencyData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.networking.framework.CurrencyContainer;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.GameUI;
import com.elvovel.voidspace.client.gui.layers.CurrencyManagerDialog;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;

import java.util.ArrayList;
import java.util.List;

public class CurrencyService extends VoidspaceService implements ClearableService {

    /**
     * Currency list shown by the dialog; it is null until openCurrencyManager or setCurrencies
     * assigns it, which the index getters guard against.
     */
    private List<CurrencyContainer> currencyContainer;

    /**
     * Inventory slot of the locally controlled object. Both slots stay null until
     * openCurrencyManager finds them, and getItemQuantity skips a null slot.
     */
    private UPAspectReference<StorageSlotAspect> storageSlot;
    private UPAspectReference<StorageSlotAspect> suitStorageSlot;

    private CurrencyManagerDialog currencyDialog;
    private GameUI gameUI;

    private GameClient gameClient;

    protected CurrencyService(Simulator simulator) {
        super(simulator);
    }

    public void openCurrencyManager(GameClient gameClient) {

        this.gameClient = gameClient;

        this.gameUI = gameClient.getGameUI();

        // Without a controlled object the method returns before any slot, list or dialog is
        // touched, though the client and UI are already stored.
        UPObjectReference controlObject = simulator.getLocalControlledObject();
        if (controlObject == null) {
            logger().warn("There is no local control object");
            return;
        }

        storageSlot = getAspect(controlObject, StorageSlotAspect.class);
        // The character's physical parent object is taken as the suit. When there is none,
        // suitStorageSlot is cleared.
        UPObjectReference suitObjectRef = inReturningReadOnlyContext(simulator.getLocalCharacter(), character -> {
            UPPhysicalCoreAspect physicalAspect = character.getAspect(UPPhysicalCoreAspect.class);
            return physicalAspect.getParentObject();
        });

        if (suitObjectRef != null) {
            suitStorageSlot = getAspect(suitObjectRef, StorageSlotAspect.class);
        } else {
            suitStorageSlot = null;
        }

        currencyContainer = gameClient.getCharacterCurrencies();

        // The dialog is built on the first open only; later opens reuse it with the client from
        // that first call.
        if (currencyDialog == null) {
            currencyDialog = new CurrencyManagerDialog(this.gameClient);
        }

        currencyDialog.open();
    }

    public int getItemQuantity(final String name) {

        // Each slot contributes at most one quantity, from the first matching stackable found in
        // it. For example, 40 in the inventory and 15 in the suit gives 55.
        int qty = 0;

        // Check the inventory first
        if (storageSlot != null) {
            qty += inReturningReadOnlyContext(storageSlot, aspect -> {
                var itemList = aspect.getItemList();

                // Each entry is a storage container whose own item list holds the physical items
                // that are checked by name.
                for (UPAspectReference<StorageBaseAspect> item : itemList) {

                    if (!isSimulating(item)) {
                        continue;
                    }

                    // There should only be one stackable in the storage aspects
                    // for a currency...
                    try (StorageBaseAspect<?> stackableBase = enterReadOnlyContext(item)) {

                        for (UPAspectReference<UPPhysicalCoreAspect> stackableItem : stackableBase.getItemList()) {
                            if (!isSimulating(stackableItem)) {
                                continue;
                            }

                            UPAspectReference<UPPhysicalCoreAspect> coreAspectRef = getAspect(stackableItem, UPPhysicalCoreAspect.class);

                            // An error while reading one item is logged, and the scan moves on to
                            // the next item instead of failing the whole count.
                            try (UPPhysicalCoreAspect core = enterReadOnlyContext(coreAspectRef)) {

                                if (core.getInfoName().equals(name)) {

                                    UPObject object = core.getObject();

                                    var stackable = object.getAspect(SimpleStackableAspect.class);
                                    if (stackable != null) {
                                        // Returning here leaves the lambda, so the slot's scan
                                        // ends with this item's quantity.
                                        return stackable.getQuantity();
                                    }
                                }
                            } catch (Throwable e) {
                                logger().error("EXCEPTION THROWN: ", e);
                            }
                        }
                    }
                }

                // No match, or a match without a stackable aspect, counts as zero for this slot.
                return 0;
            });
        }
        if (suitStorageSlot != null) {

            // Runs the same scan as the inventory, applied to the suit slot.
            qty += inReturningReadOnlyContext(suitStorageSlot, aspect -> {
                var itemList = aspect.getItemList();

                for (UPAspectReference<StorageBaseAspect> item : itemList) {

                    if (!isSimulating(item)) {
                        continue;
                    }

                    // There should only be one stackable in the storage aspects
                    // for a currency...
                    try (StorageBaseAspect<?> stackableBase = enterReadOnlyContext(item)) {

                        for (UPAspectReference<UPPhysicalCoreAspect> stackableItem : stackableBase.getItemList()) {
                            if (!isSimulating(stackableItem)) {
                                continue;
                            }

                            UPAspectReference<UPPhysicalCoreAspect> coreAspectRef = getAspect(stackableItem, UPPhysicalCoreAspect.class);

                            try (UPPhysicalCoreAspect core = enterReadOnlyContext(coreAspectRef)) {

                                if (core.getInfoName().equals(name)) {

                                    UPObject object = core.getObject();

                                    var stackable = object.getAspect(SimpleStackableAspect.class);
                                    if (stackable != null) {
                                        return stackable.getQuantity();
                                    }
                                }
                            } catch (Throwable e) {
                                logger().error("EXCEPTION THROWN: ", e);
                            }
                        }
                    }
                }

                return 0;
            });
        }

        return qty;
    }

    /**
     * Getter
     */
    public List<CurrencyContainer> getCurrencies() {
        return currencyContainer;
    }

    /**
     * Replace the list of currencies in the currency manager
     *
     * @param container
     */
    public void setCurrencies(List<CurrencyContainer> container) {

        currencyContainer = container;
    }

    /**
     * Save the names of all currencies for the character.
     */
    public void saveAllCurrencies() {

        List<String> saveList = new ArrayList<>();
        // Only names are sent; the image field is not part of the saved data.
        for (CurrencyContainer container : currencyContainer) {
            saveList.add(container.name);
        }

        CurrencyData data = new CurrencyData();
        data.currencyList = saveList;

        // Success needs no action; a failure is only logged, and the local list stays as it is.
        gameClient.getClientCommandService().execute(SimpleCommands.CMD_SetAllCharacterCurrency, data,
            () -> {

            },
            error -> {
                Log.error("Error while saving currencies currency: " + error);
            }
        );
    }

    public void refreshCurrencyDialog() {
        // Both the dialog and the general UI are refreshed, each only if it exists;
        // onCurrencyChange below refreshes only the UI.
        if (currencyDialog != null) {
            currencyDialog.onInventoryUpdate();
        }
        if (gameUI != null) {
            gameUI.onInventoryChange();
        }
    }

    public void onCurrencyChange() {
        if (gameUI != null) {
            gameUI.onInventoryChange();
        }
    }

    public String getPrimaryIcons(int num) {

        if (currencyContainer != null) {
            // size >= num + 1 means num is a valid index. With two currencies, num 1 returns the
            // second image and num 2 returns an empty string.
            if (currencyContainer.size() >= num + 1) {
                return currencyContainer.get(num).image;

            } else {
                return "";
            }
        }
        return "";
    }

    public String getPrimaryName(int num) {

        if (currencyContainer != null) {
            // Follows the same bounds rule as getPrimaryIcons, but returns the name instead of the
            // image.
            if (currencyContainer.size() >= num + 1) {
                return currencyContainer.get(num).name;

            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Clearing leaves the stored slots, list and dialog in place.
     */
    @Override
    public void clear() {
    }
}

/*
 * Opens and drives the local player's trade dialogs and checks that both sides have room before a
 * trade is accepted. Trade aspects that arrive before object initialization are queued in order
 * and replayed once the client finishes initializing; after that they open at once.
 * openTradeDialogs maps a trade aspect to its dialog, and the ready, unready, close and refresh
 * methods look a dialog up there and do nothing when none is keyed. The dialog's ready and cancel
 * actions fire network events at the partner's trade aspect. Link and state changes come back
 * through onLinkChanged and onStateChanged. clear resets the queue and the flag but does not close
 * open dialogs.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.dialogs.GCTradeDialog;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ObjectInitializationAwareService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.client.gui.VoidspaceTradeInventory;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.TradeAspect;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TradeService extends VoidspaceService implements ItemRelatedService, ObjectInitializationAwareService, ClearableService {
    private final Logger log = Logger.getLogger(TradeService.class);

    /**
     * Set by the first onAfterObjectInitialization call and reset by clear; while false, trade
     * initializations are queued instead of handled.
     */
    private boolean objectsInitialized = false;

    public final VoidspaceSimulator simulator;

    // key, dialog
    private final Map<UPAspectReference<TradeAspect>, GCTradeDialog> openTradeDialogs = new HashMap<>();

    /**
     * Insertion order is kept for replay, and the same reference queued twice is handled only
     * once.
     */
    private final Set<UPAspectReference<TradeAspect>> tradeAspectQueue = new LinkedHashSet<>();

    /**
     * Supplies item info, inventory lookups and the inventory window that opens beside a trade
     * dialog.
     */
    final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forService(this, InventoryService.class);

    public TradeService(VoidspaceSimulator simulator) {
        super(simulator);

        this.simulator = Dev.checkNotNull(simulator);
    }

    @Override
    public synchronized void onAfterObjectInitialization() {
        // Repeat calls do nothing until clear resets the flag.
        if (objectsInitialized) return;

        // The flag is set before the server check, so on the server later
        // onTradeGraphicInitialization calls bypass the queue and go straight to
        // handleTradeInitialization.
        objectsInitialized = true;

        // Client only
        if (UPUtils.isServer()) return;

        if (tradeAspectQueue.isEmpty()) return;

        for (UPAspectReference<TradeAspect> ref : tradeAspectQueue) {
            handleTradeInitialization(ref);
        }

        // The queue is emptied after the loop rather than inside it, because removing entries
        // while iterating the set would fail.
        tradeAspectQueue.clear();
    }

    // Queues trades until object initialization has finished
    public synchronized void onTradeGraphicInitialization(UPAspectReference<TradeAspect> ref) {
        // Shares the lock with onAfterObjectInitialization, so a reference cannot be queued after
        // the queue has already been drained.
        if (objectsInitialized) {
            handleTradeInitialization(ref);
            return;
        }

        tradeAspectQueue.add(ref);
    }

    @Override
    public void clear() {
        objectsInitialized = false;
        tradeAspectQueue.clear();
    }

    /**
     * Drops the reference unless the aspect is simulated, belongs to the local character and has a
     * connected trade partner.
     */
    private void handleTradeInitialization(final UPAspectReference<TradeAspect> ref) {
        if (!isSimulating(ref)) return;

        inReadOnlyContext(ref, aspect -> {
            // only relevant for our character
            if (!aspect.getObjectReference().equals(simulator.getLocalCharacter())) return;

            // skip if not connected
            if (!aspect.LINK_TradePartner.isConnected()) return;

            // The local character's aspect is passed as player 1, which makes it the key of the
            // dialog map.
            openDialog(aspect.getReference(), aspect.LINK_TradePartner.getTargetAspectRef());
        });
    }

    @Override
    public void collectItemInfo(UPObjectReference itemRef, InspectionInfoCollector collector) {
        SERVICE_Inventory.get().collectItemInfo(itemRef, collector);
    }

    /**
     * Returns the existing dialog, activated, if either aspect already keys one. Otherwise it
     * builds both trade inventories, the dialog and the local inventory window, replays the stored
     * ready state and registers the dialog under player 1.
     */
    public GCWindow openDialog(final UPAspectReference<TradeAspect> player1TradeAspect, final UPAspectReference<TradeAspect> player2TradeAspect) {
        Dev.checkNotNull(player1TradeAspect);

        if (openTradeDialogs.containsKey(player1TradeAspect)) {
            log.info("A trade dialog is already open for " + player1TradeAspect.getUid());
            GCTradeDialog tradeDialog = openTradeDialogs.get(player1TradeAspect);
            tradeDialog.activate();
            return tradeDialog;
        }

        // Checked only after the player 1 lookup, so a null partner is accepted when player 1
        // already has a dialog.
        Dev.checkNotNull(player2TradeAspect);

        if (openTradeDialogs.containsKey(player2TradeAspect)) {
            log.info("A trade dialog is already open for " + player2TradeAspect.getUid());
            GCTradeDialog tradeDialog = openTradeDialogs.get(player2TradeAspect);
            tradeDialog.activate();
            return tradeDialog;
        }

        // Falls back to a fixed label when the object has no CharacterAspect.
        String player1Name = inReturningReadOnlyContext(player1TradeAspect.getObjectReference(), character -> {
            CharacterAspect characterAspect = character.getAspect(CharacterAspect.class);
            if (characterAspect != null) {
                return characterAspect.getName();
            }
            return "Player 1";
        });
        String player2Name = inReturningReadOnlyContext(player2TradeAspect.getObjectReference(), character -> {
            CharacterAspect characterAspect = character.getAspect(CharacterAspect.class);
            if (characterAspect != null) {
                return characterAspect.getName();
            }
            return "Player 2";
        });

        UILayer layer = getUILayer();

        final VoidspaceTradeInventory player1TradeInventory = new VoidspaceTradeInventory(layer, this, player1TradeAspect, 12);
        final VoidspaceTradeInventory player2TradeInventory = new VoidspaceTradeInventory(layer, this, player2TradeAspect, 12);
        // Both inventories are filled before the dialog is built from them.
        player1TradeInventory.update();
        player2TradeInventory.update();

        GCTradeDialog tradeDialog = new GCTradeDialog(layer, player1Name, player2Name, player1TradeInventory, player2TradeInventory) {
            @Override
            protected void onClose() {
                super.onClose();

                // Clears every entry, not only this dialog's. The size check means the cancel
                // event is sent only by the first close while the map is still filled.
                if (openTradeDialogs.size() > 0) {
                    openTradeDialogs.clear();
                    playerTradeCancel();
                }
            }

            @Override
            public void playerTradeReady() {
                // Validates both inventories first. On failure it unreadies both dialogs and
                // returns before marking ready locally or sending any event.
                if (!isSimulating(player1TradeAspect)) return;

                boolean checkSuccess = inReturningReadOnlyContext(player1TradeAspect, asp -> {
                    return VoidspacePermissionService.withInternalPermissions(TradeService.this, () -> {
                        boolean success = checkSlotsAndVolumes();
                        if (!success) {
                            TradeService.this.playerTradeUnready(player1TradeAspect);
                            TradeService.this.playerTradeUnready(player2TradeAspect);
                        }
                        return success;
                    });
                });
                if (!checkSuccess) return;

                super.playerTradeReady();

                // Sends InputAcceptVersion from player 1's object to the partner's trade aspect.
                new NetworkEventTrigger1Args<>(simulator, player1TradeAspect.getObjectReference(), TradeAspect.EVENTTYPE_InputAcceptVersion).fireEvent(player2TradeAspect);

                boolean bothPlayersAreReady = inReturningReadOnlyContext(player1TradeAspect, player1Aspect ->
                        inReturningContext(player2TradeAspect, player2Aspect -> {
                            // A side is ready when its accepted version is not -1 and equals the
                            // other side's current version. For example, player 1 accepted 3 and
                            // player 2's current version is 3, so player 1 is ready; if player 2's
                            // offer moves to version 4, player 1 is no longer ready.
                            boolean player1IsReady = player1Aspect.FIELD_CurrentAcceptedVersion.get() != -1 && player1Aspect.FIELD_CurrentAcceptedVersion.get().equals(player2Aspect.FIELD_CurrentVersion.get());
                            boolean player2IsReady = player2Aspect.FIELD_CurrentAcceptedVersion.get() != -1 && player2Aspect.FIELD_CurrentAcceptedVersion.get().equals(player1Aspect.FIELD_CurrentVersion.get());
                            return (player1IsReady && player2IsReady);
                        }));

                if (bothPlayersAreReady) {
                    // Sent only when both sides match, so the player who accepts last triggers
                    // execution.
                    new NetworkEventTrigger1Args<>(simulator, player1TradeAspect.getObjectReference(), TradeAspect.EVENTTYPE_InputExecuteTrade).fireEvent(player2TradeAspect);
                }
            }

            // Each player's inventory, found from the top parent of their trade object, must hold
            // what the partner offers. It needs at least as many free slots as the partner's item
            // map has entries, and at least the summed volume of the partner's items. A missing
            // inventory fails the check.
            private boolean checkSlotsAndVolumes() {
                UPObjectReference rootRef1 = inReturningReadOnlyContext(player1TradeAspect.getObjectReference(), UPObject::getTopParentReference);
                UPObjectReference rootRef2 = inReturningReadOnlyContext(player2TradeAspect.getObjectReference(), UPObject::getTopParentReference);
                InventoryService inventoryService = SERVICE_Inventory.get();

                // Player 1's room is measured against player 2's offered items, and the same
                // crossing holds for the other three checks.
                boolean player1SufficientSpace = inReturningReadOnlyContext(player2TradeAspect, aspect -> {
                    UPAspectReference<InventoryStorageAspect> inventoryRef = inventoryService.getInventoryReference(rootRef1);
                    if (inventoryRef == null) return false;
                    return inReturningReadOnlyContext(inventoryRef, inv -> inv.findNumFreeSlots() >= aspect.getItemMap().size());
                });

                boolean player2SufficientSpace = inReturningReadOnlyContext(player1TradeAspect, aspect -> {
                    UPAspectReference<InventoryStorageAspect> inventoryRef = inventoryService.getInventoryReference(rootRef2);
                    if (inventoryRef == null) return false;
                    return inReturningReadOnlyContext(inventoryRef, inv -> inv.findNumFreeSlots() >= aspect.getItemMap().size());
                });

                boolean player1SufficientVolume = inReturningReadOnlyContext(player2TradeAspect, aspect -> {
                    UPAspectReference<InventoryStorageAspect> inventoryRef = inventoryService.getInventoryReference(rootRef1);
                    if (inventoryRef == null) return false;
                    return inReturningReadOnlyContext(inventoryRef, inv -> {
                        float freeVolume = inv.getFreeVolume();
                        List<UPAspectReference<UPPhysicalCoreAspect>> itemList = aspect.getItemList();
                        float tradeVolume = 0;
                        for (UPAspectReference<UPPhysicalCoreAspect> itemRef : itemList) {
                            // Items of volume 2.5 and 1.5 add up to 4, which passes only if the
                            // free volume is at least 4.
                            tradeVolume += inReturningReadOnlyContext(itemRef, itemCore -> itemCore.getVolume());
                        }

                        return freeVolume >= tradeVolume;
                    });
                });

                boolean player2SufficientVolume = inReturningReadOnlyContext(player1TradeAspect, aspect -> {
                    UPAspectReference<InventoryStorageAspect> inventoryRef = inventoryService.getInventoryReference(rootRef2);
                    if (inventoryRef == null) return false;
                    return inReturningReadOnlyContext(inventoryRef, inv -> {
                        float freeVolume = inv.getFreeVolume();
                        List<UPAspectReference<UPPhysicalCoreAspect>> itemList = aspect.getItemList();
                        float tradeVolume = 0;
                        for (UPAspectReference<UPPhysicalCoreAspect> itemRef : itemList) {
                            tradeVolume += inReturningReadOnlyContext(itemRef, itemCore -> itemCore.getVolume());
                        }

                        return freeVolume >= tradeVolume;
                    });
                });

                // Only the first failing check, in the order player 1 slots, player 2 slots,
                // player 1 volume, player 2 volume, shows a message. The wording depends on
                // whether the failing inventory belongs to the locally controlled object.
                if (!player1SufficientSpace) {
                    if (simulator.getLocalControlledObject().equals(rootRef1)) {
                        simulator.getGameClient().showGameMessage("You do not have enough free slots in your inventory to execute the trade");
                    } else {
                        simulator.getGameClient().showGameMessage("Trading player does not have enough free space to execute the trade");
                    }
                } else if (!player2SufficientSpace) {
                    if (simulator.getLocalControlledObject().equals(rootRef2)) {
                        simulator.getGameClient().showGameMessage("You do not have enough free slots in your inventory to execute the trade");
                    } else {
                        simulator.getGameClient().showGameMessage("Trading player does not have enough free space to execute the trade");
                    }
                } else if (!player1SufficientVolume) {
                    if (simulator.getLocalControlledObject().equals(rootRef1)) {
                        simulator.getGameClient().showGameMessage("You do not have enough free volume in your inventory to execute the trade");
                    } else {
                        simulator.getGameClient().showGameMessage("Trading player does not have enough free volume to execute the trade");
                    }
                } else if (!player2SufficientVolume) {
                    if (simulator.getLocalControlledObject().equals(rootRef2)) {
                        simulator.getGameClient().showGameMessage("You do not have enough free volume in your inventory to execute the trade");
                    } else {
                        simulator.getGameClient().showGameMessage("Trading player does not have enough free volume to execute the trade");
                    }
                }

                return (player1SufficientSpace && player2SufficientSpace && player1SufficientVolume && player2SufficientVolume);
            }

            @Override
            public void playerTradeCancel() {
                super.playerTradeCancel();

                // The cancel event is sent after the base class has handled the cancel locally.
                new NetworkEventTrigger1Args<>(simulator, player1TradeAspect.getObjectReference(), TradeAspect.EVENTTYPE_InputCancelTrade).fireEvent(player2TradeAspect);
            }
        };

        // Updated before opening so the first frame shows the current contents.
        tradeDialog.update();
        tradeDialog.open();

        int w = layer.getEngine().getWidth();
        int h = layer.getEngine().getHeight();
        // Landscape only when width exceeds height, so a square screen uses the portrait layout.
        if (w > h) {
            // Landscape mode layout
            tradeDialog.positionProportionally(0.5f, 0.5f);
            tradeDialog.setScale(1f);
        } else {
            // Portrait mode layout
            tradeDialog.positionProportionally(0.5f, 0.75f);
            // Fits the dialog into the lower half of the screen. For example, with h = 800 and a
            // dialog height of 500, (400 / 500) × 0.825 = 0.66; the scale is capped at 1.
            tradeDialog.setScale(UPMath.min(1f, ((h / 2f) / tradeDialog.getHeight()) * 0.825f));
        }

        // Add the inventory window too
        UPAspectReference<InventoryStorageAspect> inventoryReference = SERVICE_Inventory.get().getInventoryReference(simulator.getLocalControlledObject());
        // The inventory window opens only when the locally controlled object has an inventory.
        if (inventoryReference != null) {
            GCWindow inventoryWindow = SERVICE_Inventory.get().openDialog(inventoryReference);
            if (w > h) {
                // Landscape mode layout
                inventoryWindow.positionXProportionally(0.5f, tradeDialog);
                inventoryWindow.positionYProportionally(0.5f);
            } else {
                inventoryWindow.positionProportionally(0.5f, 0.3f);
            }
            inventoryWindow.capTop();
        }

        // Replays the stored ready state onto the new dialog; STATE_NONE_READY leaves it as built.
        // playerTradeReady here runs the override above, so the checks run again and the accept
        // event is sent again.
        int state = inReturningReadOnlyContext(player1TradeAspect, (aspect) -> aspect.FIELD_CurrentState.get());

        if (state == TradeAspect.STATE_PLAYER_1_READY) {
            tradeDialog.playerTradeReady();
        } else if (state == TradeAspect.STATE_PLAYER_2_READY) {
            tradeDialog.partnerTradeReady();
        } else if (state == TradeAspect.STATE_BOTH_READY) {
            tradeDialog.playerTradeReady();
            tradeDialog.partnerTradeReady();
        }

        // Only player 1's aspect becomes a key. Lookups by the partner's aspect find a dialog only
        // where that aspect opened one as player 1.
        openTradeDialogs.put(player1TradeAspect, tradeDialog);
        log.info("Trade dialog is now open between " + player1TradeAspect.getUid() + " and " + player2TradeAspect.getUid());

        return tradeDialog;
    }

    public void playerTradeReady(final UPAspectReference<TradeAspect> tradeAspectRef) {
        // Does nothing when no dialog is keyed under the reference. The dialog's playerTradeReady
        // is the override, so calling it validates and sends events.
        GCTradeDialog tradeDialog = openTradeDialogs.containsKey(tradeAspectRef) ? openTradeDialogs.get(tradeAspectRef) : null;
        if (tradeDialog != null) {
            tradeDialog.playerTradeReady();
        }
    }

    public void playerTradeUnready(final UPAspectReference<TradeAspect> tradeAspectRef) {
        GCTradeDialog tradeDialog = openTradeDialogs.containsKey(tradeAspectRef) ? openTradeDialogs.get(tradeAspectRef) : null;
        if (tradeDialog != null) {
            tradeDialog.playerTradeUnready();
        }
    }

    public void partnerTradeReady(final UPAspectReference<TradeAspect> tradeAspectRef) {
        GCTradeDialog tradeDialog = openTradeDialogs.containsKey(tradeAspectRef) ? openTradeDialogs.get(tradeAspectRef) : null;
        if (tradeDialog != null) {
            tradeDialog.partnerTradeReady();
        }
    }

    public void partnerTradeUnready(final UPAspectReference<TradeAspect> tradeAspectRef) {
        GCTradeDialog tradeDialog = openTradeDialogs.containsKey(tradeAspectRef) ? openTradeDialogs.get(tradeAspectRef) : null;
        if (tradeDialog != null) {
            tradeDialog.partnerTradeUnready();
        }
    }

    /**
     * Closing runs the dialog's onClose, which empties the whole map and sends the cancel event.
     */
    public void closeDialog(final UPAspectReference<TradeAspect> player1TradeAspect) {
        Dev.checkNotNull(player1TradeAspect);

        GCTradeDialog tradeDialog = openTradeDialogs.containsKey(player1TradeAspect) ? openTradeDialogs.get(player1TradeAspect) : null;

        if (tradeDialog != null) {
            tradeDialog.close();
        }
    }

    public void refreshDialog(final UPAspectReference<TradeAspect> tradeInventory) {
        Dev.checkNotNull(tradeInventory);

        // Skips the lookup when no dialog is open at all.
        if (openTradeDialogs.size() > 0) {
            GCTradeDialog tradeDialog = openTradeDialogs.containsKey(tradeInventory) ? openTradeDialogs.get(tradeInventory) : null;

            if (tradeDialog != null) {
                tradeDialog.update();
            }
        }
    }

    /**
     * A lost partner link closes the dialog; a connected link opens it or brings an open one to
     * the front.
     */
    public void onLinkChanged(UPAspectReference<TradeAspect> aspectRef) {
        // Only our character opens or closes the trade dialog
        if (!aspectRef.getObjectReference().equals(simulator.getLocalCharacter())) return;

        inReadOnlyContext(aspectRef, aspect -> {
            if (!aspect.LINK_TradePartner.isConnected()) {
                closeDialog(aspectRef);
            } else {
                openDialog(aspectRef, aspect.LINK_TradePartner.getTargetAspectRef());
            }
        });
    }

    /**
     * Maps the four trade states onto the dialog's own and partner ready flags; any other value
     * changes nothing. A ready state goes through the override of playerTradeReady, which
     * validates and sends events.
     */
    public void onStateChanged(UPAspectReference<TradeAspect> aspectRef) {
        int state = inReturningReadOnlyContext(aspectRef, aspect -> aspect.FIELD_CurrentState.get());

        if (state == TradeAspect.STATE_NONE_READY) {
            playerTradeUnready(aspectRef);
            partnerTradeUnready(aspectRef);
        } else if (state == TradeAspect.STATE_PLAYER_1_READY) {
            playerTradeReady(aspectRef);
            partnerTradeUnready(aspectRef);
        } else if (state == TradeAspect.STATE_PLAYER_2_READY) {
            playerTradeUnready(aspectRef);
            partnerTradeReady(aspectRef);
        } else if (state == TradeAspect.STATE_BOTH_READY) {
            playerTradeReady(aspectRef);
            partnerTradeReady(aspectRef);
        }
    }

    /**
     * Decided from the item object alone; the trade state is not consulted.
     */
    @Override
    public boolean canJettison(VoidspaceInventoryItem item) {
        // Only items with a sprite can be jettisoned
        return inReturningReadOnlyContext(item.getItemReference(), object -> object.getAspect(SpriteAspect.class) != null);
    }
}

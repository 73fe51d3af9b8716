package com.elvovel.gamecomponents.client.dialogs.battleRoyaleLobby;

import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Lobby of a battle royale match: shows the chosen ship and opens the ship selector, a window of
 * its own that lists the ships to choose from. The selector lives as long as the lobby; whoever
 * closes the lobby for good destroys both.
 */
public class BattleRoyaleLobby extends GCWindow {

    public static final String[] SHIPS = {"Scout", "Fighter", "Interceptor", "Gunship"};

    private final ShipSelector shipSelector;
    private final H5ELabel shipLabel;
    private String selectedShip = SHIPS[0];

    public BattleRoyaleLobby(H5ELayer layer) {
        super(layer, 320, 180);
        setId("battle-royale-lobby");
        setTitle("Battle Royale Lobby");
        shipSelector = new ShipSelector(layer);
        shipLabel = new H5ELabel("", layer);
        add(shipLabel).growX().pad(6).row();
        add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Choose ship").withButtonListener(() -> {
            shipSelector.open();
            shipSelector.positionProportionally(0.5f, 0.5f);
        }).build()).pad(6);
        showShip();
    }

    public ShipSelector getShipSelector() {
        return shipSelector;
    }

    public String getSelectedShip() {
        return selectedShip;
    }

    private void showShip() {
        shipLabel.setText("Ship: " + selectedShip);
    }

    private static class ShipItem extends GCListItem {
        final String ship;

        ShipItem(H5ELayer layer, GCListItemActionHandler<ShipItem> handler, String ship) {
            super(layer, handler);
            this.ship = ship;
            add(new H5ELabel(ship, layer)).growX().left().pad(4);
        }
    }

    /**
     * The ships to choose from; choosing one shows it in the lobby and closes the selector.
     */
    public class ShipSelector extends GCSimpleWindow {
        ShipSelector(H5ELayer layer) {
            super(layer, "battle-royale-ships", "Choose a ship", 260, 220);
            GCList<ShipItem> list = new GCList<>(layer, 1, 0, 2, true);
            GCListItemActionHandler.SimpleHandler<ShipItem> handler = new GCListItemActionHandler.SimpleHandler<>(item -> {
                if (item == null) return;
                selectedShip = item.ship;
                showShip();
                close();
            });
            for (String ship : SHIPS) list.addItem(new ShipItem(layer, handler, ship));
            add(list).grow();
        }
    }
}

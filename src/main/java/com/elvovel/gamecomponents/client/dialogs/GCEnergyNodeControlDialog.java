/*
 * Shows and controls one energy node: a name, an On/Off toggle, an optional energy gauge and a
 * list of connected nodes, each with an Open button. Three abstract hooks supply the reactions.
 * The toggle flips the local state first and then reports the new state. Open reports the chosen
 * node's uid. Closing an open dialog by user interaction reports a dismissal. The public setters
 * only update the display and never call the hooks.
 */
package com.elvovel.gamecomponents.client.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCLevelGauge;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.Map;

/**
 * Controls one energy node: its name, an on/off switch, its stored energy when it has storage,
 * and buttons to open the nodes connected to it.
 */
public abstract class GCEnergyNodeControlDialog extends GCWindow {
    private final H5ELabel nameLabel;
    private final H5EButton onOffButton;
    private final GCLevelGauge energyGauge;
    private final Table otherNodes = new Table();
    /**
     * Local copy of the node's state, which the button text follows.
     */
    private boolean enabled;
    /**
     * Kept only to print the maximum in the gauge label.
     */
    private float capacity;

    public GCEnergyNodeControlDialog(H5ELayer layer) {
        super(layer, 300, 220);
        setTitle("Energy Node");
        nameLabel = new H5ELabel("", layer);
        add(nameLabel).growX().left().row();
        onOffButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Off").withButtonListener(() -> {
            // The state changes before the hook runs, so onSwitchOnOff gets the new value and
            // isNodeEnabled already returns it.
            setEnabledWithoutEvent(!enabled);
            onSwitchOnOff(enabled);
        }).build();
        add(onOffButton).left().pad(3).row();
        energyGauge = new GCLevelGauge(layer);
        add(energyGauge).growX().pad(3).row();
        add(otherNodes).growX();
        // The gauge starts hidden until enableEnergyLevelGauge is called.
        disableEnergyLevelGauge();
    }

    /**
     * The player closed the dialog (closing it from code doesn't count).
     */
    protected abstract void onDismiss();

    /**
     * Receives the state the button has just switched to.
     */
    protected abstract void onSwitchOnOff(boolean newState);

    /**
     * Receives the map key of the connected node whose Open button was pressed.
     */
    protected abstract void onOpenBtn(String uid);

    @Override
    public void close(boolean byUserInteraction) {
        // The open state is read before super.close, so onDismiss fires only for a dialog that was
        // open and was closed by user interaction.
        boolean wasOpen = isOpen();
        super.close(byUserInteraction);
        if (wasOpen && byUserInteraction) onDismiss();
    }

    public void setName(String name) {
        nameLabel.setText(name == null ? "" : name);
    }

    /**
     * Shows the state without reporting a switch.
     */
    public void setEnabledWithoutEvent(boolean enabled) {
        this.enabled = enabled;
        // The button text is the only visible sign of the state.
        onOffButton.setText(enabled ? "On" : "Off");
    }

    public boolean isNodeEnabled() {
        return enabled;
    }

    public void enableEnergyLevelGauge() {
        energyGauge.setVisible(true);
    }

    public void disableEnergyLevelGauge() {
        energyGauge.setVisible(false);
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
        energyGauge.setRange(capacity, 1);
    }

    public void setEnergyLevel(float level) {
        energyGauge.setValue(level);
        // Both numbers are truncated for the label; e.g. level 42.9 with capacity 100 reads "42 /
        // 100". Before any setCapacity call, capacity is 0.
        energyGauge.setLabel((int) level + " / " + (int) capacity);
    }

    /**
     * Lists connected nodes by uid and name, each with a button to open it.
     */
    public void setOtherNodes(Map<String, String> namesByUid) {
        // The list is rebuilt on every call, and rows follow the map's iteration order.
        otherNodes.clearChildren();
        for (Map.Entry<String, String> node : namesByUid.entrySet()) {
            otherNodes.add(new H5ELabel(node.getValue(), getLayer())).left().growX();
            // Each button captures its own entry, so it reports the matching uid.
            otherNodes.add(ButtonBuilder.inLayer(getLayer()).withDefaultStyle().withText("Open").withButtonListener(() -> onOpenBtn(node.getKey())).build()).row();
        }
    }
}

/*
 * Shows a scrollable window of the status messages reported by each item held in the slots of the
 * locally controlled object. openEquipmentLog creates the window on first use, or just rebuilds
 * its rows if it is already open. createTable clears the pane and refills it from loadDialogData,
 * which walks the owner's slot aspects in read-only contexts and collects references to item
 * status aspects. The Refresh Log button rebuilds the rows through the same path, and open reshows
 * a window that openEquipmentLog has already created.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.services.SchematicService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EquipmentLogDialog {
    private H5EScrollablePane scrollablePane;
    private GCSimpleWindow window;
    private final H5ELayer layer;
    private final SchematicService service;

    public EquipmentLogDialog(H5ELayer myLayer, SchematicService myService) {
        this.layer = myLayer;
        this.service = myService;
    }

    public void openEquipmentLog(){
        // An open window is reused and refreshed rather than stacked with a second copy; a closed
        // one is replaced below.
        if (window != null && window.isOpen()) {
            updateEquipmentLog();
            return;
        }

        // open a new Dialog, if needed
        window = new GCSimpleWindow(layer, "equipmentLogWindow", "Voidspace Equipment Log", 600, 500, false);
        window.positionProportionally(0.5f, 0.5f);
        window.setFullscreenOnMobile(true);

        scrollablePane = new H5EScrollablePane(window.getLayer(), "scrollpane-backing-1");
        scrollablePane.setOverscroll(false, false);

        createTable();

        // colspan(2) lets the pane span both cells of the button row beneath it.
        window.add(this.scrollablePane).grow().colspan(2);

        window.row();
        final H5EButton btnChangeLog =
        window.addMediumButton("Refresh Log").align(Align.bottom).getActor();
        btnChangeLog.addButtonListener(this::updateEquipmentLog);

        // This empty cell grows to fill the remaining width, keeping the button in the first
        // column.
        window.add().growX();
        window.open();

    }

    /**
     * Returns references rather than aspects, so createTable rereads each one in its own read-only
     * context.
     */
    protected List<UPAspectReference<EquipmentStatusAspect>> loadDialogData() {
        UPObjectReference ownerRef = this.service.getServiceSimulator().getLocalControlledObject();

        List<UPAspectReference<EquipmentStatusAspect>> aspectList = new ArrayList<>();

        // Contexts nest: the outer one reads the owner, the inner one each item. Empty slots are
        // skipped and items without an EquipmentStatusAspect are left out, so the list can be
        // empty and the table then has no rows.
        service.inReadOnlyContext(ownerRef, owner -> {
            List<SlotAspect> aspects = owner.getAspectsForSuperclass(SlotAspect.class);
            for (SlotAspect<?, ?> aspect: aspects) {
                for(Map.Entry<Integer, ? extends UPAspectReference<?>> entry : aspect.getItemMap().entrySet()) {
                    // the slot entry value is potentially null
                    if(entry.getValue()==null)
                        continue;

                    // now we step through the contained Items
                    UPObjectReference itemRef = entry.getValue().getObjectReference();
                    service.inReadOnlyContext(itemRef, item -> {
                        EquipmentStatusAspect itemAspect = item.getAspect(EquipmentStatusAspect.class);
                        if(itemAspect != null)
                            aspectList.add(itemAspect.getReference());
                    });
                }
            }
        });

        return aspectList;
    }

    private Table createTable(){
        // first clear the window, if needed
        this.scrollablePane.getContent().clearChildren();

        Table table = this.scrollablePane.getContent();
        // Top-left alignment stacks rows from the top of the pane instead of centring them.
        table.defaults().top().left();
        table.top().left();

        List<UPAspectReference<EquipmentStatusAspect>> aspectList = this.loadDialogData();

        // get the data and build the layout
        for(UPAspectReference<EquipmentStatusAspect> item: aspectList) {
            // Adds one row per message, each repeating the item name; an item with three messages
            // gives three rows. INFO is green, WARNING yellow, ERROR red, and any other type keeps
            // the default colour.
            service.inReadOnlyContext(item, itemRef -> {
                for(EquipmentStatusAspect.EquipmentStatusMessage statusMessage: itemRef.getStatusMessages()){
                    H5ELabel nameLabel = new H5ELabel(itemRef.getObject().getCoreAspect().getNameOrNichname() + ": ", layer);
                    H5ELabel label = new H5ELabel(statusMessage.getMessage(), layer);
                    label.setFontScale(0.8f);
                    nameLabel.setFontScale(0.8f);

                    nameLabel.setColor(Color.LIGHT_GRAY);
                    switch (statusMessage.getMessageType()){
                        case INFO:
                            label.setColor(Color.GREEN);
                            break;
                        case WARNING:
                            label.setColor(Color.YELLOW);
                            break;
                        case ERROR:
                            label.setColor(Color.RED);
                            break;
                    }
                    table.add(nameLabel);
                    table.add(label);
                    table.row();
                }
            });

        }

      return table;
    }

    private void updateEquipmentLog(){
        createTable();
    }

    /**
     * Needs openEquipmentLog to have run first, since window is only assigned there.
     */
    public void open() {
        window.open();
    }

}

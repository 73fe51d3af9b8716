/*
 * Keeps a territory marker's name, color and radius in networked fields and keeps the territory
 * manager service in step with them. A player with CONTROL access gets an Edit entry in the build
 * menu that opens a dialog; its OK button fires EVENTTYPE_InputUpdateData with the name and a
 * six-character color string. The handler for that event checks access again, sets the fields and
 * asks the service to update the marker. The service registers the marker on activation,
 * unregisters it on clear, moves it when its sector grid cell changes, and updates it after fields
 * are set on either side.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.GCColorChooser;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger2Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.services.TerritoryManagerService;

@SuppressWarnings("WeakerAccess")
public final class TerritoryMarkerAspect extends UPAspect<TerritoryMarkerAspect> {

    /**
     * Carries the edited name first and the RRGGBB color string second from the dialog to
     * inputUpdateData.
     */
    public static final NetworkEventType2Args<String, String> EVENTTYPE_InputUpdateData = new NetworkEventType2Args<>(String.class, String.class);

    public final SimpleField<String> FIELD_Name = new SimpleField<>(this, String.class);
    /**
     * Null is a permitted value here; getColor then falls back to DEFAULT_COLOR instead of
     * parsing.
     */
    public final SimpleField<String> FIELD_Color = new SimpleField<>(this, String.class, null, FieldValidators.colorStringOrNull());
    /**
     * Starts at 0; nothing in this class writes it, so only other code changes the radius.
     */
    public final SimpleField<Integer> FIELD_Radius = new SimpleField<>(this, Integer.class, 0, FieldValidators.greaterOrEqualToZero_Int());

    /**
     * Every lifecycle, movement and edit path below reports to this one service.
     */
    private final ServiceProvider<TerritoryManagerService> SERVICE_TerrainManager = ServiceProvider.forAspect(this, TerritoryManagerService.class);


    public TerritoryMarkerAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(UPPhysicalCoreAspect.EVENTTYPE_SectorGridCellChanged, HANDLER_SectorGridCellChanged);
        subscribeStatic(EVENTTYPE_InputUpdateData, HANDLER_InputUpdateData);
        subscribeStatic(SelectableAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
    }

    /*
        S T A T I C    E V E N T    H A N D L E R    D E F I N I T I O N S
    ************************************************************************/

    private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu = new SimpleStaticEventHandler1Args<>(this, this::buildMenu);

    private final StaticEventHandler2Args<String, String> HANDLER_InputUpdateData = new SimpleStaticEventHandler2Args<>(this, this::inputUpdateData);

    /*
        S T A T I C    E V E N T    H A N D L E R    M E T H O D S
    ************************************************************************/

    private void buildMenu(SelectionMenuBuilder menuBuilder) {
        // Hides the menu entry from players without CONTROL access; inputUpdateData still runs
        // checkAccess, so a fired event is checked on its own as well.
        if (!hasAccess(VoidspacePermissions.CONTROL))
            return;

        menuBuilder.addItem("/Terrain Marker/Edit", this::openChangeDataDialog);
    }

    /**
     * Runs where a graphics engine exists, and the cast requires it to be a
     * VoidspaceGraphicsEngine.
     */
    private void openChangeDataDialog() {
        // Create the UI
        VoidspaceGraphicsEngine graphicsEngine = (VoidspaceGraphicsEngine) getSimulator().getGraphicsEngine();
        UILayer uiLayer = graphicsEngine.getUILayer();

        GCWindow window = new GCWindow(uiLayer, 300, 200);
        window.setTitle("Change Terrain Marker");

        window.add(new H5ELabel("Name", uiLayer));
        H5EInputBox nameInput = new H5EInputBox(uiLayer);
        // Prefills the current name, which is "" when the field is null.
        nameInput.setText(getName());
        window.add(nameInput);
        window.row();

        window.add(new H5ELabel("Color", uiLayer));
        // Starts the chooser at the stored color, or gray when none is stored.
        GCColorChooser colorChooser = new GCColorChooser(uiLayer, getColor());
        window.add(colorChooser);
        window.row();

        // Create the Ok/Cancel buttons
        NetworkEventTrigger2Args<String, String> trigger = new NetworkEventTrigger2Args<>(getSimulator(), getObjectReference(), EVENTTYPE_InputUpdateData);

        // The listener reads both inputs when OK is clicked, so edits made after the dialog opened
        // are sent.
        H5EButton okButton = ButtonBuilder.inLayer(uiLayer).withDefaultStyle().withText("OK").withButtonListener(() -> {
            String name = nameInput.getText();
            Color color = colorChooser.getChosenColor();
            // libGDX Color.toString gives eight hex digits RRGGBBAA, so a half-transparent red
            // "ff000080" becomes "ff0000" and the alpha is dropped.
            String rgbString = color.toString().substring(0, 6);// toString() includes the Alpha value, so take the first 6 chars
            trigger.fireEvent(name, rgbString);

            window.close();
        }).build();

        // Cancel only closes the window and fires no event, so no field changes.
        H5EButton cancelButton = ButtonBuilder.inLayer(uiLayer).withDefaultStyle().withText("Cancel").withButtonListener(window::close).build();

        Table buttonTable = new Table();
        buttonTable.add(okButton).grow();
        buttonTable.add(cancelButton).grow();
        // Spans both columns so the button row sits under the label and input columns.
        window.add(buttonTable).colspan(2);

        // Render the UI
        window.pack();
        // Places the packed window at the middle of the UI layer.
        window.positionProportionally(0.5f, 0.5f);
        window.open();
    }

    public static final Color DEFAULT_COLOR = Color.GRAY;

    /**
     * Access is checked before any field is touched, so a refused call changes nothing; the
     * service update then runs after both fields are set.
     */
    private void inputUpdateData(String name, String colorString) {
        checkAccess(VoidspacePermissions.CONTROL);

        FIELD_Color.setIfDifferent(colorString);
        FIELD_Name.setIfDifferent(name);

        SERVICE_TerrainManager.get().updateTerritoryMarker(this);
    }

    public int getRadius() {
        return FIELD_Radius.get();
    }

    public String getName() {
        // An unset name reads as "" rather than null.
        return Dev.withDefault(FIELD_Name.get(), "");
    }

    public Color getColor() {
        String colorString = FIELD_Color.get();
        if (colorString != null)
            return Color.valueOf(colorString);
        return DEFAULT_COLOR;
    }

    @Override
    protected void onActivation() {
        super.onActivation();

        // Add this territory marker to the map list
        SERVICE_TerrainManager.get().registerTerritoryMarker(this);
    }

    @Override
    protected void onClear() {
        // A second clear on an aspect that is no longer valid returns here, so the service is not
        // asked to unregister twice.
        if (!isValid()) return; // no double clearing allowed

        // Remove this territory marker from the map list
        UPAspectReference<TerritoryMarkerAspect> ref = getReference();
        // The reference is taken before super.onClear, and the service is told after it, so
        // unregistering works from the saved reference.
        super.onClear();
        SERVICE_TerrainManager.get().unregisterTerritoryMarker(ref);
    }

    /*
        S T A T I C    E V E N T    H A N D L E R S
    ************************************************************************/

    private final StaticEventHandler0Args HANDLER_SectorGridCellChanged = new SimpleStaticEventHandler0Args(this, this::onSectorGridCellChanged);

    /*
        S T A T I C    E V E N T    H A N D L E R    M E T H O D S
    ************************************************************************/

    private void onSectorGridCellChanged() {
        // Lets the service move the marker to its new grid cell when the object crosses a cell
        // boundary.
        SERVICE_TerrainManager.get().moveTerritoryMarker(this);
    }


    @Override
    protected void onFieldsSet() {
        super.onFieldsSet();

        // Refreshes the service after fields change, so a new name, color or radius shows up
        // there.
        SERVICE_TerrainManager.get().updateTerritoryMarker(this);
    }

    @Override
    protected void onFieldsSetOnClient() {
        super.onFieldsSetOnClient();

        // The same refresh on the client side keeps the client's copy of the service in step with
        // incoming field values.
        SERVICE_TerrainManager.get().updateTerritoryMarker(this);
    }
}

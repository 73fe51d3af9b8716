package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;

/**
 * The equipment schematic on screen: collapsed it is a small picture of the current equipment
 * (ship or suit) above the action bar; expanded it shows the equipment dialog, with a small
 * picture of the other equipment to switch to. Expanding and collapsing fade in and out; while
 * that runs the viewer is "acting".
 */
public abstract class GCSchematicViewer extends GCWindow {
    public static final float ICON_SIZE = 72;
    public static final float AUX_ICON_SIZE = 48;
    public static final float FADE_TIME = 0.2f;

    protected final GCEquipmentDialog<?, ?> equipmentDialog;
    protected final Actor actionBar;
    protected final H5EIcon mainIcon;
    protected final H5EIcon auxIcon;
    private final Cell<?> dialogCell;
    private H5ESpriteType equipmentSpriteType;
    private EquipmentType auxType;
    private boolean expanded;
    private boolean acting;
    private boolean consoleOpen;

    public GCSchematicViewer(H5ELayer layer, GCEquipmentDialog<?, ?> equipmentDialog, Actor actionBar) {
        super(layer, (int) GCEquipmentDialog.SCHEMATIC_SIZE + 40, (int) GCEquipmentDialog.SCHEMATIC_SIZE + 120);
        this.equipmentDialog = equipmentDialog;
        this.actionBar = actionBar;
        setCloseButtonEnabled(false);
        setModal(false);
        mainIcon = new H5EIcon(layer, (H5ESpriteType) null);
        mainIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!expanded && !acting) openSchematicViewerDialog();
            }
        });
        auxIcon = new H5EIcon(layer, (H5ESpriteType) null);
        auxIcon.setVisible(false);
        auxIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openAux();
            }
        });
        add(mainIcon).size(ICON_SIZE).left().top();
        add(auxIcon).size(AUX_ICON_SIZE).right().top().row();
        dialogCell = add(equipmentDialog).colspan(2).grow();
        equipmentDialog.setVisible(false);
        layer.addActor(this);
    }

    /**
     * The current equipment became ship or suit.
     */
    protected abstract void setSchematicViewerType(EquipmentType type);

    /**
     * Asks for the viewer to be opened on the current equipment.
     */
    protected abstract void openSchematicViewerDialog();

    /**
     * The viewer finished collapsing.
     */
    protected abstract void onClosed();

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isActing() {
        return acting;
    }

    /**
     * The picture of the current equipment; items built fly to it.
     */
    public H5EIcon getSprite() {
        return mainIcon;
    }

    public void setEquipmentSpriteType(H5ESpriteType spriteType) {
        this.equipmentSpriteType = spriteType;
        mainIcon.setDrawable(spriteType == null ? null : new H5EIcon(getLayer(), spriteType).getDrawable());
    }

    public H5ESpriteType getEquipmentSpriteType() {
        return equipmentSpriteType;
    }

    /**
     * The other equipment that can be switched to, or null for none.
     */
    public void setAuxEquipment(EquipmentType type, H5ESpriteType spriteType) {
        this.auxType = type;
        auxIcon.setDrawable(spriteType == null ? null : new H5EIcon(getLayer(), spriteType).getDrawable());
        updateAuxIconPosition();
    }

    public void updateAuxIconPosition() {
        auxIcon.setVisible(expanded && auxType != null && !consoleOpen);
    }

    /**
     * Switches to the other equipment.
     */
    public void openAux() {
        if (auxType != null && !acting) setSchematicViewerType(auxType);
    }

    /**
     * Expands or collapses the viewer; while it fades, toggling again turns it back (callers that
     * must not interrupt a fade check {@link #isActing()}).
     */
    public void toggle() {
        acting = true;
        expanded = !expanded;
        clearActions();
        equipmentDialog.clearActions();
        if (expanded) {
            equipmentDialog.setVisible(true);
            equipmentDialog.getColor().a = 0f;
            equipmentDialog.getImage().getColor().a = 1f;
            equipmentDialog.addAction(Actions.sequence(Actions.fadeIn(FADE_TIME), Actions.run(this::finishActing)));
            toFront();
        } else {
            equipmentDialog.addAction(Actions.sequence(Actions.fadeOut(FADE_TIME), Actions.run(() -> {
                equipmentDialog.setVisible(false);
                equipmentDialog.select(null);
                finishActing();
                onClosed();
            })));
        }
        updateAuxIconPosition();
        updatePosition();
    }

    private void finishActing() {
        acting = false;
        updatePosition();
    }

    /**
     * Hides the viewer while the console covers the screen.
     */
    public void consoleOpened(boolean open) {
        consoleOpen = open;
        setVisible(!open);
        updateAuxIconPosition();
    }

    /**
     * Collapsed: lower left corner above the action bar; expanded: left half of the screen.
     */
    public void updatePosition() {
        // The hidden dialog takes no room, or the pictures would be laid out past the window's edge
        boolean shown = equipmentDialog.isVisible();
        dialogCell.size(shown ? Value.prefWidth : Value.zero, shown ? Value.prefHeight : Value.zero);
        pack();
        // Collapsed, only the picture takes touches; the rest of the window lets them through.
        setClickThrough(!expanded);
        float bottom = actionBar != null ? actionBar.getY() + actionBar.getHeight() + 10 : 10;
        if (expanded) {
            setPosition(10, Math.max(bottom, (stageHeight() - getHeight()) / 2f));
        } else {
            setPosition(10, bottom);
        }
    }

    /**
     * Where the inventory goes beside the expanded viewer, as fractions of the screen.
     */
    public float getInventoryPosX() {
        return Math.min(0.85f, (getX() + getWidth()) / Math.max(1f, stageWidth()) + 0.2f);
    }

    public float getInventoryPosY() {
        return 0.5f;
    }
}

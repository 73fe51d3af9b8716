/*
 * Drives two windows of the game UI on a test layer and checks them through simulated input. The
 * first test opens a simple window whose button action closes it, and checks registration with the
 * WindowManager of the layer's engine. The second test taps an item selection dialog's select
 * button through the layer's touchDown and touchUp at the button's laid-out centre, so hit-testing
 * decides whether onSelect runs.
 */
package com.elvovel.gamecomponents.client.windows;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.elvovel.gamecomponents.client.GCItemSelectionDialog;
import com.elvovel.gamecomponents.client.GCTestSupport;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCSimpleInventoryItemLike;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.host.AndroidHost;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GCSimpleWindowTest {

    @Test
    public void buttonRunsItsActionAndClosesTheWindow() {
        H5ELayer layer = GCTestSupport.uiLayer();
        GCSimpleWindow window = new GCSimpleWindow(layer, "test-window", "Test");
        // A label row and a button row give the window content, whose width the centring check
        // below depends on.
        window.addLabel("Hello").getActor();
        window.row();
        AtomicBoolean ran = new AtomicBoolean();
        // The listener records the click and then closes the window, so the asserts after the
        // click see both effects.
        H5EButton ok = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("OK").withButtonListener(() -> {
            ran.set(true);
            window.close();
        }).build();
        window.add(ok);

        window.positionProportionally(0.5f, 0.5f);
        window.open();
        // One act step lets the opening take effect before the window is checked as open, staged
        // on this layer and active.
        layer.act(0.016f);
        assertTrue(window.isOpen());
        assertSame(layer, window.getStage());
        assertTrue(WindowManager.getInstance(layer.getEngine()).isActive(window));
        // With 800 taken as the layer width, a window 200 wide centred at 0.5 sits at x = (800 -
        // 200) / 2 = 300; the 0.5 tolerance absorbs rounding.
        assertEquals((800 - window.getWidth()) / 2f, window.getX(), 0.5f);

        UINavigation.click(ok);

        assertTrue(ran.get());
        // Closing takes the window off the layer, so its stage becomes null.
        assertFalse(window.isOpen());
        assertNull(window.getStage());
    }

    @Test
    public void aLongNamedItemsSelectButtonIsInsideTheSelectionWindowAndATapOnItChoosesTheItem() {
        H5ELayer layer = GCTestSupport.uiLayerWithAtlas();
        List<GCInventoryItem> chosen = new ArrayList<>();
        GCItemSelectionDialog dialog = new GCItemSelectionDialog(layer) {
            @Override
            public void onSelect(GCInventoryItem item) {
                chosen.add(item);
            }
        };
        // The very long name is the point of the case: the select button must still lie inside the
        // dialog for a tap at its centre to reach it.
        GCInventoryItem plating = new GCSimpleInventoryItemLike("plating", "Reinforced Titanium Hull Plating of the Outer Rim Fleet", "x", 1, Rarity.COMMON);
        dialog.loadItems(List.of(plating));
        dialog.open();
        layer.act(0.016f);
        // validate forces layout so the button's final size and position are known before its
        // centre is computed.
        dialog.validate();

        Actor select = AndroidHost.find(dialog, actor -> actor instanceof ImageTextButton && ((ImageTextButton) actor).getText().toString().equals(GCItemSelectionDialog.SELECT_ACTION));
        // The button's centre is carried from local to stage to screen coordinates, because the
        // layer's touchDown and touchUp take screen coordinates.
        Vector2 at = layer.stageToScreenCoordinates(select.localToStageCoordinates(new Vector2(select.getWidth() / 2, select.getHeight() / 2)));
        layer.touchDown((int) at.x, (int) at.y, 0, 0);
        layer.touchUp((int) at.x, (int) at.y, 0, 0);
        // onSelect fires only if the tap landed on the button, and then with exactly the one
        // loaded item.
        assertEquals(List.of(plating), chosen);
    }
}

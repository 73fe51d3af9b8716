package com.elvovel.html5engine;

import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class H5EResourceManagerTest {

    @Test
    public void readsLibraryFileAgainstAtlas() {
        EngineTestSupport.startGdx();
        H5EResourceManager rm = EngineTestSupport.resourceManager();

        H5ESpriteType ship = (H5ESpriteType) rm.getSpriteType("images/ships/ship1.png");
        assertNotNull(ship.getTextureRegion());
        assertEquals(32, ship.getWidth());
        assertEquals(16, ship.getHeight());

        assertEquals(2, ship.getMarkers().size());
        MarkerVector weaponSlot = (MarkerVector) ship.getMarkers().get(0);
        assertEquals("weaponSlot", weaponSlot.getTypeLabel());
        // Pointing up in the image: rotation 0. Marker at (16, 2) on a 32x16 image is 6 above the
        // centre.
        assertEquals(0f, weaponSlot.getRotation(), 1e-4f);
        assertEquals(6f, weaponSlot.calculatePosition(0, 0, 0, 16, 8, 1, 16).y, 1e-4f);
        // Turned by 90 degrees (counter-clockwise) the point moves to the left.
        assertEquals(-6f, weaponSlot.calculatePosition(0, 0, 90, 16, 8, 1, 16).x, 1e-4f);

        MarkerCircle collision = (MarkerCircle) ship.getMarkers().get(1);
        assertEquals("CollisionBox", collision.getTypeLabel());
        assertEquals(6f, collision.radius, 0f);

        // Not in the library but in the atlas: made on demand. Neither: null.
        assertTrue(rm.getSpriteType("images/icons/unknown-icon-2.png") instanceof H5ESpriteType);
        assertNull(rm.getSpriteType("images/none.png"));
    }
}

/*
 * Defines the physics collision category bits and the named collider types built from them. It
 * fills the base service's type map in setup, and answers an unknown code with the ship type after
 * logging an error. Each ColliderType pairs the category bits an object carries with a mask of
 * categories it is matched against.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.types.Simulator;

import java.util.Map;

public class VoidspaceColliderTypeService extends ColliderTypeService {

    /**
     * Each category is a single bit, so categories combine with | into one short. SENSOR uses bit
     * 0x4000.
     */
    public static final short CATEGORY_PHYSICAL = 0x0001;
    public static final short CATEGORY_BULLET = 0x0002;
    public static final short CATEGORY_SHIELD = 0x0004;
    public static final short CATEGORY_DOCKABLE = 0x0008;
    public static final short CATEGORY_CLOUD = 0x0010;
    public static final short CATEGORY_BUILDING = 0x0020;
    public static final short CATEGORY_ASTEROID = 0x0040;
    public static final short CATEGORY_SENSOR = 0x4000; // What a sensor sees

    public static final String TYPE_PHYSICAL = "SHIP";
    public static final String TYPE_BULLET = "BULLET";
    public static final String TYPE_SHIELD = "SHIELD";
    public static final String TYPE_MINE = "MINE";
    public static final String TYPE_NONE = "NONE";
    public static final String TYPE_DOCKABLE = "DOCKABLE";
    public static final String TYPE_CLOUD = "CLOUD";
    public static final String TYPE_BUILDING = "BUILDING";
    public static final String TYPE_ASTEROID = "ASTEROID";
    public static final String TYPE_SUIT = "SUIT";

    /**
     * Lists ten codes. setup also registers "SENSOR" and TYPE_SUIT, which this array does not
     * include.
     */
    public static final String[] TYPES = {"DEFAULT", TYPE_PHYSICAL, TYPE_BULLET, TYPE_SHIELD, TYPE_DOCKABLE,
            TYPE_BUILDING, TYPE_CLOUD, TYPE_ASTEROID, TYPE_NONE, TYPE_MINE};

    public VoidspaceColliderTypeService(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void setup(Map<String, ColliderType> types) {
        // Default is ship
        types.put(TYPE_PHYSICAL, new ColliderType(CATEGORY_PHYSICAL, //Bitwise categories
                (short) (CATEGORY_PHYSICAL | CATEGORY_BULLET | CATEGORY_SENSOR))); //What this object is matched against
        // Bullets match shields and physical objects but not other bullets.
        types.put(TYPE_BULLET, new ColliderType(CATEGORY_BULLET, (short) (CATEGORY_SHIELD | CATEGORY_PHYSICAL)));
        types.put(TYPE_SHIELD, new ColliderType(CATEGORY_SHIELD, CATEGORY_BULLET));
        // With zero category and zero mask, NONE matches nothing.
        types.put(TYPE_NONE, new ColliderType((short) 0, (short) 0));
        types.put("SENSOR", new ColliderType(CATEGORY_SENSOR, CATEGORY_PHYSICAL));
        types.put(TYPE_CLOUD, new ColliderType(CATEGORY_CLOUD, CATEGORY_PHYSICAL));
        // Buildings also carry the physical bit, so anything whose mask includes physical, such as
        // bullets, matches them. The combined category is 0x0021.
        types.put(TYPE_BUILDING, new ColliderType((short) (CATEGORY_BUILDING | CATEGORY_PHYSICAL), (short) (CATEGORY_PHYSICAL | CATEGORY_BULLET)));
        types.put(TYPE_ASTEROID, new ColliderType((short) (CATEGORY_ASTEROID | CATEGORY_PHYSICAL), (short) (CATEGORY_PHYSICAL | CATEGORY_BULLET)));
        // Dockables are matched against sensors, other dockables, bullets and physical objects.
        types.put(TYPE_DOCKABLE, new ColliderType((short) (CATEGORY_DOCKABLE | CATEGORY_PHYSICAL), (short) (CATEGORY_SENSOR | CATEGORY_DOCKABLE | CATEGORY_BULLET | CATEGORY_PHYSICAL)));
        // These aliases share the ColliderType instances already stored. They must come after
        // TYPE_PHYSICAL and TYPE_BULLET are put, or get would return null.
        types.put("DEFAULT", types.get(TYPE_PHYSICAL));
        types.put(TYPE_MINE, types.get(TYPE_BULLET));
        types.put(TYPE_SUIT, types.get(TYPE_PHYSICAL));
    }

    @Override
    public ColliderType getColliderType(String typeCode) {
        ColliderType result = super.getColliderType(typeCode);
        if (result == null) {
            logger().error("Collider-Type not found: " + typeCode);
            // Any unknown code, after the error is logged, resolves to the ship type rather than
            // null.
            return super.getColliderType(TYPE_PHYSICAL);
        } else {
            return result;
        }
    }
}

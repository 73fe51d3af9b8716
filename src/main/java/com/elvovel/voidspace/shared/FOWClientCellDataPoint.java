/*
 * Pairs a fog-of-war data point with the map object drawn for it, and exposes the point's
 * coordinates as floats and its data type as a MapObjectType.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.database.framework.shared.FOWCellDataPoint;
import com.elvovel.voidspace.shared.map.MapObject;
import com.elvovel.voidspace.shared.map.MapObjectType;

public class FOWClientCellDataPoint {
    /** The data point */
    public FOWCellDataPoint dataPoint;

    public MapObject mapObject;



    /**
     * Sets the field to null after destroying the object, so a second call returns early instead
     * of destroying the same object twice.
     */
    public void clearSprite(){
        if(mapObject == null)
            return;
        mapObject.destroy();
        mapObject = null;
    }

    public float getX(){
        return (float) dataPoint.x;
    }
    public float getY(){
        return (float) dataPoint.y;
    }

    /**
     * Maps by enum constant name; valueOf throws IllegalArgumentException if MapObjectType has no
     * constant with the same name.
     */
    public MapObjectType getMapObjectType() {
        return MapObjectType.valueOf(dataPoint.dataType.name());
    }
}

/*
 * A mutable record of one confirmed placement, filled by BuildingService.confirmBuilding for the
 * invention UI.
 */
package com.elvovel.voidspace.shared.services.building;

import com.elvovel.common.shared.math.UPVector;

public class PlannedBuildingData {

    public UPVector location;
    public float rotation;
    public long skillId;
    public String name;
    public String spriteTypeKey;
    public float spriteScale;
    public boolean snap = true;

}

/*
 * A weapon aspect that does nothing: canFire always returns false, usage data is left as passed
 * in, and start, stop and fire are empty overrides.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;

public class WreckedWeaponAspect extends WeaponAspect {

    public WreckedWeaponAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void readWeaponUsageData(WeaponUsageData outUsageData) {

    }

    @Override
    protected void fireInternal(UPObjectReference target) {

    }

    @Override
    public boolean canFire(UPObjectReference target) {
        return false;
    }

    @Override
    public void startFiring(UPObjectReference target) {

    }

    @Override
    public void stopFiring(UPObjectReference target) {

    }
}

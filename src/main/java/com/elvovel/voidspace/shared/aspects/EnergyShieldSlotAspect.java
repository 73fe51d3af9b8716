/*
 * Equipment slot that holds energy shield items and ties them to the sprite and physics body of
 * its object. findShieldMarkers reads the object's sprite type and collects its circle markers
 * labelled "Shield", keeping the list in a cache. afterBodyUpdate clears that cache and asks each
 * installed shield to set itself up on the parent body through this slot. getCurrentLoad and
 * getMaximumLoad add up, over all shields, the energy each shield's storage holds above the
 * shield's own minimum required load.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.physics.box2d.Body;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerCircle;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.networking.framework.aspects.BodyAwareAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

import java.util.ArrayList;
import java.util.List;

public final class EnergyShieldSlotAspect extends EquipmentSlotBaseAspect<EnergyShieldSlotAspect,EnergyShieldAspect> implements BodyAwareAspect{
    public static final String MARKER_TYPE_SHIELD = "Shield";

    private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);
    /**
     * Filled lazily by findShieldMarkers and cleared in afterBodyUpdate, so the markers are
     * recomputed after the body changes.
     */
    private final Cache<List<MarkerCircle>> CACHE_ShieldMarkers = new Cache<>(this);

    public EnergyShieldSlotAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public String getDefaultTooltip() {
        return "Shield";
    }

    @Override
    protected String getDefaultSlotType() {
        return "SlotShieldGenerator";
    }

    @Override
    protected Class<EnergyShieldAspect> getItemClass() {
        return EnergyShieldAspect.class;
    }

    public SpriteType getSpriteType()
    {
        return getAspect(this.REQ_Sprite).getSpriteType();
    }

    public List<MarkerCircle> findShieldMarkers()
    {
        // Yields null when the object has no sprite type, otherwise a list, possibly empty, of
        // circle markers whose type label is MARKER_TYPE_SHIELD, in the sprite's marker order.
        return this.CACHE_ShieldMarkers.get(()->{
            final SpriteType spriteType = getSpriteType();
            if(spriteType==null)
                return null;
            final List<MarkerCircle> shieldMarkers = new ArrayList<>();
            for(Object markerObj : spriteType.getMarkers())
            {
                final Marker marker = (Marker)markerObj;
                if(marker instanceof MarkerCircle)
                {
                    final MarkerCircle markerCircle = (MarkerCircle)marker;
                    // Calling equals on the constant keeps a null type label from throwing.
                    if(MARKER_TYPE_SHIELD.equals(marker.getTypeLabel()))
                        shieldMarkers.add(markerCircle);
                }
            }

            return shieldMarkers;
        });
    }

    @Override
    public void afterBodyUpdate(Body body)
    {
        for(UPAspectReference<EnergyShieldAspect> shieldRef : getItemMap().values())
        {
            // The cache is cleared before each shield's setup, so every shield sees markers
            // recomputed from the current sprite; with no shields installed the cache is left
            // untouched.
            this.CACHE_ShieldMarkers.clear();
            inReadOnlyContext(shieldRef,(shield)->{
                shield.setupOnParentBody(this);
            });
        }
    }

    /**
     * Sums storage load minus shield minimum per shield, e.g. a storage holding 80 under a shield
     * needing 20 adds 60; a storage below its minimum adds a negative amount, and an empty slot
     * gives 0.
     */
    public float getCurrentLoad()
    {
        final List<UPAspectReference<EnergyShieldAspect>> energyShields = getItemList();
        float totalCurrentLoad = 0f;
        for(UPAspectReference<EnergyShieldAspect> energyShield : energyShields)
        {
            final float shieldMinimum;
            try(final EnergyShieldAspect _energyShield = enterReadOnlyContext(energyShield))
            {
                shieldMinimum = _energyShield.getMinimumRequiredLoad();
            }
            // The storage is looked up as an aspect on the shield's own object, then read in its
            // own read-only context.
            UPAspectReference<IndependentEnergyStorageAspect> energyStorage = getAspect(energyShield,IndependentEnergyStorageAspect.class);
            try(final IndependentEnergyStorageAspect _energyStorage = enterReadOnlyContext(energyStorage))
            {
                totalCurrentLoad += _energyStorage.getCurrentLoad() - shieldMinimum;
            }
        }
        return totalCurrentLoad;
    }

    /**
     * Same walk as getCurrentLoad but with capacity, e.g. capacity 100 and minimum 20 add 80 to
     * the total.
     */
    public float getMaximumLoad()
    {
        final List<UPAspectReference<EnergyShieldAspect>> energyShields = getItemList();
        float totalMaximumLoad = 0f;
        for(UPAspectReference<EnergyShieldAspect> energyShield : energyShields)
        {
            final float shieldMinimum;
            try(final EnergyShieldAspect _energyShield = enterReadOnlyContext(energyShield))
            {
                shieldMinimum = _energyShield.getMinimumRequiredLoad();
            }
            UPAspectReference<IndependentEnergyStorageAspect> energyStorage = getAspect(energyShield,IndependentEnergyStorageAspect.class);
            try(final IndependentEnergyStorageAspect _energyStorage = enterReadOnlyContext(energyStorage))
            {
                totalMaximumLoad += _energyStorage.getCapacity() - shieldMinimum;
            }
        }
        return totalMaximumLoad;
    }
}

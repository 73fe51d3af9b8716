/*
 * Turns the simulation state of the locally controlled object, its ship and the local character's
 * suit into percentage gauges for the UI. Hooks, tick polling and GaugeService callbacks run the
 * on…Update handlers inside read-only contexts. Each handler works out whether its object is the
 * ship, the suit or the controlled object, reduces the aspect data to a current/max pair and
 * passes it to a set…Gauge helper. Those helpers convert the pair to a percentage, update the
 * shared gauge map and push the gauge to the dialog, the critical-gauge sidebar and the action
 * gauges. The map must hold an entry before a helper writes to it, so each helper calls
 * setupGaugeData when its key is missing.
 */
package com.elvovel.voidspace.client.services;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.common.shared.util.VoidspaceNumberFormat;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.FrameworkUtils;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GaugeData;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.GCGaugeSideBar;
import com.elvovel.voidspace.client.gui.GCGaugesDialog;
import com.elvovel.voidspace.shared.aspects.BreathingCreatureAspect;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.EnergyHubAspect;
import com.elvovel.voidspace.shared.aspects.EnergyShieldSlotAspect;
import com.elvovel.voidspace.shared.aspects.EngineAspect;
import com.elvovel.voidspace.shared.aspects.EngineSlotAspect;
import com.elvovel.voidspace.shared.aspects.FluidConsumptionBaseAspect;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.HeatHubAspect;
import com.elvovel.voidspace.shared.services.GaugeService;
import com.elvovel.voidspace.shared.services.RatingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side GaugeService that keeps the last percentage of each tracked quantity in nullable
 * fields. Null means no reading since the last control change, so the first reading after a change
 * never counts as damage.
 */
@SuppressWarnings("Convert2MethodRef")
public class ClientGaugeService extends GaugeService implements TickAwareService {

    /**
     * Icon paths are handed to GaugeData as category and gauge icons. Several gauges share
     * hullIcon or characterIcon as their category image.
     */
    public static final String healthIcon = "images/GUI/ui2/gauges-health-level1";
    public static final String heatIcon = "images/GUI/ui2/gauges-temperature-levels1";
    public static final String characterIcon = "images/GUI/ui2/gauges-suit-levels1";
    public static final String shieldIcon = "images/GUI/ui2/gauge-shield-gauge1";
    public static final String hullIcon = "images/GUI/ui2/gauges-ship-levels1";
    public static final String fuelIcon = "images/GUI/ui2/gauge-gas-gauge1";
    public static final String oxygenIcon = "images/GUI/ui2/gauges-oxygen-levels1";
    public static final String energyIcon = "images/GUI/ui2/gauges-power-levels1";
    public static final String hungerIcon = "images/GUI/ui2/gauges-hunger-levels1";

    /**
     * Created lazily by openGaugeDialog on first use. It is null until then, so updateGauge skips
     * it.
     */
    private GCGaugesDialog gaugesDialog;
    /**
     * The cached values below are percentages from 0 to 100, computed as current/max*100, or null
     * when unknown. The damage checks in the set…Gauge helpers compare a new reading against them.
     */
    private Float shieldValue;
    private Float hullValue;
    private Float shipEnergyValue;
    private Float suitEnergyValue;

    private Float heatValue;
    private Float characterHealthValue;
    /**
     * Food level is fixed at 1 and never updated, so the hunger gauge always shows that value.
     */
    private final Float hungerValue = 1f;
    private Float fuelValue;
    private Float suitAirValue;
    private Float shipAirValue;
    /**
     * Registered gauges keyed by GaugeData key, such as "hull" or "energy-ship". Registering a key
     * again replaces the earlier entry, so the map holds at most one gauge per key.
     */
    private final Map<String, GaugeData> gaugeDataList = new HashMap<>();

    /**
     * Built lazily by openGaugeSidebar. It shows only gauges whose checkCritical returns true.
     */
    private GCGaugeSideBar gaugeSideBar;

    private final ServiceProvider<RatingService> SERVICE_Rating = ServiceProvider.forService(this, RatingService.class);

    /**
     * The hook refreshes every gauge whenever the simulator reports a new locally controlled
     * object.
     */
    public ClientGaugeService(Simulator simulator) {
        super(simulator);
        Hooks.<UPObjectReference>subscribe(simulator.HOOK_LocalControlObjectChanged, this::onLocalControlObjectChanged);
    }

    /**
     * Polls energy only, because energy is not pushed through a hook here. The modulus is
     * ticksPerSecond / 2 with integer division, so at 30 ticks per second this runs every 15th
     * tick, about twice a second. Other gauges change only through their update callbacks.
     */
    @Override
    public void doTick() {
        //TODO: Make smart updates instead of blind interval updates.
        if (getGameClient().getSimulator().getCurrentTick() % (FrameworkSettings.ticksPerSecond / 2) == 0) {
            UPObjectReference controlledObjectRef = getGameClient().getSimulator().getLocalControlledObject();
            if (controlledObjectRef != null && isSimulating(controlledObjectRef)) {
                // Passes the controlled object to onEnergyUpdate. That method still compares the
                // object against the ship and suit references to decide which gauges it feeds.
                inReadOnlyContext(controlledObjectRef, this::onEnergyUpdate);
            }
        }
    }

    /**
     * A gauge whose key is already present overwrites the old entry. Later lookups by key then
     * return this instance.
     */
    @Override
    public void registerGauge(GaugeData gaugeData) {
        gaugeDataList.put(gaugeData.getKey(), gaugeData);
    }

    /**
     * Removes the gauge from both the map and the sidebar. Calling this with null does nothing.
     */
    @Override
    public void unregisterGauge(GaugeData gaugeData) {
        if (gaugeData == null) {
            return;
        }
        gaugeDataList.remove(gaugeData.getKey());
        removeScreenGauge(gaugeData);
    }

    /**
     * Central push path used by every set…Gauge helper. It re-registers the gauge, refreshes the
     * dialog row if the dialog exists, then shows or hides it in the sidebar depending on
     * checkCritical.
     */
    @Override
    public void updateGauge(GaugeData updatedGaugeData) {
        if (updatedGaugeData == null)
            return;
        registerGauge(updatedGaugeData);
        if (gaugesDialog != null) {
            gaugesDialog.updateGauge(updatedGaugeData);
        }
        if (updatedGaugeData.checkCritical())
            addUpdateScreenGauge(updatedGaugeData);
        else
            removeScreenGauge(updatedGaugeData);
    }

    /**
     * Any Throwable from the sidebar is logged instead of rethrown, so one failing gauge does not
     * abort the caller's update sequence.
     */
    private void addUpdateScreenGauge(GaugeData gaugeData) {
        if (gaugeData == null)
            return;
        try {
            gaugeSideBar.addUpdateGauge(gaugeData);
        } catch (Throwable e) {
            Log.error(e.getMessage(), e);
        }
    }

    /**
     * A gauge without a key cannot be matched in the sidebar, so it is skipped.
     */
    private void removeScreenGauge(GaugeData gaugeData) {
        if (gaugeData == null) {
            return;
        }
        if (gaugeData.getKey() == null) {
            return;
        }
        gaugeSideBar.removeGauge(gaugeData);
    }

    /**
     * The gauge data must be registered before the dialog is built, because the dialog receives
     * the live map. updateAll then refreshes the values before the dialog opens, on both the first
     * open and later ones.
     */
    @Override
    public void openGaugeDialog() {
        if (gaugesDialog == null) {
            VoidspaceGraphicsEngine ge = (VoidspaceGraphicsEngine) simulator.getGraphicsEngine();
            setupGaugeData();
            gaugesDialog = new GCGaugesDialog(ge.getUILayer(), gaugeDataList);
        }
        updateAll();
        gaugesDialog.open();
    }
    /**
     * Creates the sidebar at most once, sized from the screen. Height gets a third. Width gets a
     * quarter in landscape and a fifth otherwise. On a 1920x1080 screen that gives 480 by 360. The
     * sidebar receives a copy of the gauges registered at that moment.
     */
    private void openGaugeSidebar(){
        int availableVerticalSpace = getGameClient().getGraphicsEngine().getHeight() / 3;
        if (gaugeSideBar == null) {
            int availablaHorizontalSpace;
            if (getGameClient().getGraphicsEngine().getWidth() > getGameClient().getGraphicsEngine().getHeight())
                availablaHorizontalSpace = getGameClient().getGraphicsEngine().getWidth() / 4;
            else
                availablaHorizontalSpace = getGameClient().getGraphicsEngine().getWidth() / 5;
            gaugeSideBar = new GCGaugeSideBar(getGameClient().getGraphicsEngine().getUILayer(), getServiceSimulator(), availablaHorizontalSpace, availableVerticalSpace, new ArrayList<>(gaugeDataList.values()), this);
        }
    }

    /**
     * The three public sidebar methods below each create the sidebar first, so any of them can be
     * the first call.
     */
    @Override
    public void positionGaugeSidebar(int xLocation, int yLocationFromBottom) {
        openGaugeSidebar();
        gaugeSideBar.updatePosition(xLocation, yLocationFromBottom);
    }
    @Override
    public void setMaxHeightFromTop(int maxHeightFromTop) {
        openGaugeSidebar();
        gaugeSideBar.setMaxHeightFromTop(maxHeightFromTop);
    }

    @Override
    public void toggleGaugeSidebar() {
        openGaugeSidebar();
        gaugeSideBar.toggle();
    }

    /**
     * Reruns the full refresh for the current controlled object. With no controlled object, the
     * cached values are kept as they are.
     */
    private void updateAll() {
        UPObjectReference controlledObjectRef = simulator.getLocalControlledObject();
        if (controlledObjectRef != null) {
            onLocalControlObjectChanged(controlledObjectRef);
        }
    }

    /**
     * Clears the cached ship, suit and heat percentages so that readings from a previous object
     * are not compared against the new one. characterHealthValue is not cleared, so a character
     * health drop can still count as damage across a change. After clearing, every updater runs
     * against the new object inside one read-only context.
     */
    @Override
    public void onLocalControlObjectChanged(UPObjectReference localObjectRef) {
        shieldValue = null;
        hullValue = null;
        shipEnergyValue = null;
        suitEnergyValue = null;
        fuelValue = null;
        suitAirValue = null;
        shipAirValue = null;
        heatValue = null;
        if (!isSimulating(localObjectRef))
            return;
        inReadOnlyContext(localObjectRef, upObj -> {
            onShieldUpdate(upObj);
            onEnergyUpdate(upObj);
            onFuelUpdate(upObj);
            onCharacterHealthUpdate(upObj);
            onShipHealthUpdate(upObj);
            onAirUpdate(upObj);
            onCharacterHealthUpdate(upObj);
            onHeatHubUpdate(upObj);
        });
    }

    /**
     * Registers the ten built-in gauges with the cached values, thresholds and comparison
     * operators. Heat uses GREATER_EQUAL 70. Every other gauge uses LESS_EQUAL, with thresholds of
     * 25, 30 or 50. Ship and suit energy and oxygen keys come from the lower-cased enum name, for
     * example "energy-ship" and "oxygen-suit". Calling this again replaces every entry, including
     * gauges removed earlier, such as the shield.
     */
    private void setupGaugeData() {
        registerGauge(new GaugeData("hull", "Hull Integrity", GaugeData.Category.SHIP, hullValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.BLUE, hullIcon, healthIcon));
        registerGauge(new GaugeData("fuel", "Fuel Levels", GaugeData.Category.SHIP, fuelValue, 50f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.YELLOW, hullIcon, fuelIcon));
        registerGauge(new GaugeData("energy-" + ObjectType.SHIP.name().toLowerCase(), "Energy Levels", GaugeData.Category.SHIP, shipEnergyValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.BLUE, hullIcon, energyIcon));
        registerGauge(new GaugeData("oxygen-" + ObjectType.SHIP.name().toLowerCase(), "Oxygen Levels", GaugeData.Category.SHIP, shipAirValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.BLUE, hullIcon, oxygenIcon));
        registerGauge(new GaugeData("shield", "Shields", GaugeData.Category.SHIP, shieldValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.BLUE, hullIcon, shieldIcon));
        registerGauge(new GaugeData("heat", "Heat Levels", GaugeData.Category.SHIP, heatValue, 70f, GaugeData.Operator.GREATER_EQUAL, GaugeData.GaugeColor.BLUE, hullIcon, heatIcon));
        registerGauge(new GaugeData("character", "Character Health", GaugeData.Category.CHARACTER, characterHealthValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.GREEN, characterIcon, healthIcon));
        registerGauge(new GaugeData("hunger", "Food Level", GaugeData.Category.CHARACTER, hungerValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.GREEN, characterIcon, hungerIcon));
        registerGauge(new GaugeData("energy-" + ObjectType.SUIT.name().toLowerCase(), "Energy Levels", GaugeData.Category.CHARACTER, suitEnergyValue, 30f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.GREEN, characterIcon, energyIcon));
        registerGauge(new GaugeData("oxygen-" + ObjectType.SUIT.name().toLowerCase(), "Oxygen Levels", GaugeData.Category.CHARACTER, suitAirValue, 25f, GaugeData.Operator.LESS_EQUAL, GaugeData.GaugeColor.GREEN, characterIcon, oxygenIcon));
    }

    /**
     * Example: 750 of 1000 HP gives 75. If the last reading was 80, onDamageTaken receives 5. The
     * action gauge shows the ship's HP only while the local character is not in a suit.
     */
    private void setShipHealthGauge(float currentHP, float maxHP) {
        float newHullValue = (currentHP / maxHP) * 100.0f;

        if (hullValue != null && newHullValue < hullValue) {
            // Ship was just damaged
            onDamageTaken(false, hullValue - newHullValue);
        }

        hullValue = newHullValue;
        if (gaugeDataList.get("hull") == null) {
            setupGaugeData();
        }
        // This entry exists here because setupGaugeData runs whenever "hull" is missing.
        GaugeData gaugeData = gaugeDataList.get("hull");
        gaugeData.value = hullValue;
        updateGauge(gaugeData);
        if (!utils().isLocalCharacterInSuit()) {
            // When not in a suit, update the action gauge to show the ship's HP
            getGameClient().getGameUI().updateActionGauge("health", newHullValue);
        }
    }

    /**
     * Unlike hull and shield, this only pushes the gauge when the change exceeds one percentage
     * point. For example, 50 to 50.8 is skipped, while 50 to 48 is sent. Damage detection still
     * uses the unfiltered cached value. The action gauge shows this health only while the
     * character is in a suit.
     */
    private void setCharacterHealthGauge(float currentHP, float maxHP) {
        float newCharacterHealthValue = (currentHP / maxHP) * 100.0f;

        if (characterHealthValue != null && newCharacterHealthValue < characterHealthValue) {
            // Character was just damaged
            onDamageTaken(false, characterHealthValue - newCharacterHealthValue);
        }

        characterHealthValue = newCharacterHealthValue;
        if (gaugeDataList.get("character") == null) {
            setupGaugeData();
        }
        GaugeData gaugeData = gaugeDataList.get("character");
        if(gaugeData != null) {
            if (Math.abs(gaugeData.value - characterHealthValue) > 1.0f) {
                gaugeData.value = characterHealthValue;
                updateGauge(gaugeData);
            }
        }
        if (utils().isLocalCharacterInSuit()) {
            // Suit is active
            getGameClient().getGameUI().updateActionGauge("health", newCharacterHealthValue);
        }
    }

    /**
     * Works like the hull gauge, but damage is reported with isShield true. That lets the overlay
     * tell shield hits from hull hits.
     */
    private void setShieldGauge(float currentShield, float shieldMax) {
        float newShieldValue = (currentShield / shieldMax) * 100.0f;
        if (shieldValue != null && newShieldValue < shieldValue) {
            // Shields were just damaged
            onDamageTaken(true, shieldValue - newShieldValue);
        }
        shieldValue = newShieldValue;
        if (gaugeDataList.get("shield") == null) {
            setupGaugeData();
        }
        GaugeData gaugeData = gaugeDataList.get("shield");
        gaugeData.value = shieldValue;
        updateGauge(gaugeData);
    }

    /**
     * Every detected drop feeds both the rating service and the on-screen damage overlay. The
     * overlay receives the drop in percentage points, not raw HP.
     */
    private void onDamageTaken(boolean isShield, float amountDamage) {
        SERVICE_Rating.get().onDamageTaken();
        getGameClient().getGraphicsEngine().getDamageOverlayLayer().trigger(isShield, amountDamage);
    }

    /**
     * CONTROLLED readings only drive the "oxygen" action gauge and return early. SHIP and SUIT
     * readings update the cache, the oxygen label and the matching gauge.
     */
    public void setAirGauge(ObjectType objectType, float currentAir, float airPerSecond, float maxCapacity) {
        float newAirValue = (currentAir / maxCapacity) * 100;
        String key = "oxygen-" + objectType.name().toLowerCase();

        if (objectType == ObjectType.CONTROLLED) {
            getGameClient().getGameUI().updateActionGauge("oxygen", newAirValue);
            return;
        }

        if (objectType == ObjectType.SHIP) {
            shipAirValue = newAirValue;
        } else if (objectType == ObjectType.SUIT) {
            suitAirValue = newAirValue;
        }
        // For CONTROLLED the key would be "oxygen-controlled", which setupGaugeData never
        // registers. The early return above keeps that key from being looked up.
        if (gaugeDataList.get(key) == null) {
            setupGaugeData();
        }

        UPObjectReference characterRef = getGameClient().getSimulator().getLocalCharacter();
        if (!isSimulating(characterRef)) {
            return;
        }

        // The label is based on the local character's breathing needs rather than the object being
        // measured. A character without a breathing aspect always sees "Inf".
        inReadOnlyContext(characterRef, characterObj -> {
            BreathingCreatureAspect<?> breathingAspect = characterObj.getAspect(BreathingCreatureAspect.class);
            if (breathingAspect != null) {
                // Breathable air is the smallest usable level, found by scaling the character's
                // required concentration by the space's maximum capacity.
                float breathableAir = breathingAspect.getBreathableConcentration() * maxCapacity;
                String text = getOxygenLabelText(currentAir, airPerSecond, breathableAir);
                getGameClient().getGameUI().oxygenLabel.setText(text);
            } else {
                getGameClient().getGameUI().oxygenLabel.setText("Available Oxygen: Inf");
            }
        });
        // Applies the same one-point filter as character health, so small air drifts do not redraw
        // the gauge.
        GaugeData gaugeData = gaugeDataList.get(key);
        if (gaugeData != null) {
            if (Math.abs(gaugeData.value - newAirValue) > 1.0f) {
                gaugeData.value = newAirValue;
                updateGauge(gaugeData);
            }
        }
    }

    /**
     * Example: current 80, breathable 20 and a delta of -0.5 per second gives (80-20)/0.5 = 120
     * seconds. Below the breathable level the label shows 0 sec. A zero or positive delta shows
     * Inf. Anything at or above 86400 seconds is shown as more than a day.
     */
    private String getOxygenLabelText(float currentAir, float airPerSecond, float breathableAir) {
        String oxygenLabel;
        if (currentAir < breathableAir) {
            oxygenLabel = "Available Oxygen: 0 sec";
        } else {
            if (airPerSecond >= 0) {
                oxygenLabel = "Available Oxygen: Inf";
            } else {
                float timeLeft = currentAir - breathableAir;
                int seconds = Math.round(timeLeft / -airPerSecond);
                if (seconds >= 60 * 60 * 24) {
                    oxygenLabel = "Available Oxygen: > 1 day";
                } else {
                    oxygenLabel = "Available Oxygen: " + UPUtils.secondsToTimeShortString(seconds);
                }
            }
        }
        return oxygenLabel;
    }

    /**
     * CONTROLLED readings go only to the "energy" action gauge. SHIP and SUIT readings update
     * their cache and their "energy-…" gauge.
     */
    private void setEnergyGauge(ObjectType objectType, float currentEnergy, float maxEnergy) {
        float newEnergyValue = (currentEnergy / maxEnergy) * 100.0f;
        if (objectType == ObjectType.CONTROLLED) {
            getGameClient().getGameUI().updateActionGauge("energy", (currentEnergy / maxEnergy) * 100.0f);
            return;
        }

        if (objectType == ObjectType.SHIP) {
            shipEnergyValue = newEnergyValue;
        } else if (objectType == ObjectType.SUIT) {
            suitEnergyValue = newEnergyValue;
        }
        String key = "energy-" + objectType.name().toLowerCase();
        if (gaugeDataList.get(key) == null) {
            setupGaugeData();
        }
        GaugeData gaugeData = gaugeDataList.get(key);
        gaugeData.value = newEnergyValue;
        updateGauge(gaugeData);
    }

    /**
     * Fuel always updates the "fuel" action gauge, and that update comes before the gauge map is
     * touched.
     */
    private void setFuelGauge(float currentFuel, float maxFuel) {
        float newFuelValue = (currentFuel / maxFuel) * 100.0f;
        // add an option for changing gauge colors to the energy remaining
        getGameClient().getGameUI().updateActionGauge("fuel", (currentFuel / maxFuel) * 100.0f);
        fuelValue = newFuelValue;
        if (gaugeDataList.get("fuel") == null) {
            setupGaugeData();
        }
        GaugeData gaugeData = gaugeDataList.get("fuel");
        gaugeData.value = fuelValue;
        updateGauge(gaugeData);
    }

    /**
     * The heat percentage is last balance over available thermal storage. For example, 35 of 50
     * gives 70, which reaches the GREATER_EQUAL 70 threshold.
     */
    private void setHeatGauge(float currentHeat, float maxHeat) {
        float newHeatValue = (currentHeat / maxHeat) * 100.0f;
        heatValue = newHeatValue;
        if (gaugeDataList.get("heat") == null) {
            setupGaugeData();
        }
        GaugeData gaugeData = gaugeDataList.get("heat");
        gaugeData.value = heatValue;
        updateGauge(gaugeData);
    }

    /**
     * Works out the suit, which is the character's parent, and the ship, which is the object the
     * character controls. It then routes the measured object to the right air gauges. If the
     * controlled object is gone, setting CONTROLLED with 0 of capacity 1 drives the oxygen action
     * gauge to 0%.
     */
    @Override
    public void onAirUpdate(UPObject upObject) {
        UPObjectReference controlledRef = getServiceSimulator().getLocalControlledObject();

        UPObjectReference characterRef = getServiceSimulator().getLocalCharacter();
        if (!isSimulating(controlledRef)) {
            // We can't do anything with the air gauge, so just zero it
            setAirGauge(ObjectType.CONTROLLED, 0, 0, 1);
            return;
        }
        UPObjectReference airObjectRef = upObject.getReference();

        UPObjectReference suitRef;
        UPObjectReference shipRef;
        // try-with-resources leaves the read-only context as soon as both references are read,
        // before any gauge code runs.
        try (UPObject characterObj = enterReadOnlyContext(characterRef)) {

            suitRef = characterObj.getParentReference();
            ControllerAspect characterControllerAspect = characterObj.getAspect(ControllerAspect.class);
            shipRef = characterControllerAspect.getControlledObject();
        }

        if (!isSimulating(suitRef) || !isSimulating(shipRef)) {
            // Something's missing, abort
            return;
        }

        // When the ship and the suit are the same object, both blocks below run. The SHIP gauge is
        // zeroed and the SUIT gauge is filled from the same enclosed space.
        if (airObjectRef.equals(shipRef)) {
            // Ship air
            setAirGaugeFromEnclosedAspect(ObjectType.CONTROLLED, shipRef);
            if (shipRef.equals(suitRef)) {
                // This means that the character is without a ship (on-foot / no ship), so we nullify the ship air gauge
                setAirGaugeFromEnclosedAspect(ObjectType.SHIP, null);
            } else {
                setAirGaugeFromEnclosedAspect(ObjectType.SHIP, shipRef);
            }

        }

        if (airObjectRef.equals(suitRef)) {
            // Suit air
            setAirGaugeFromEnclosedAspect(ObjectType.SUIT, suitRef);
        }

    }

    /**
     * A null reference zeroes the gauge, because 0 of capacity 1 gives 0%. An object without an
     * EnclosedSpaceAspect leaves the gauge unchanged.
     */
    private void setAirGaugeFromEnclosedAspect(ObjectType objectType, UPObjectReference objectRef) {
        if (objectRef == null) {
            setAirGauge(objectType, 0f,0f,1f);
            return;
        }
        inReadOnlyContext(objectRef, upObj -> {
            EnclosedSpaceAspect enclosedSpaceAspect = upObj.getAspect(EnclosedSpaceAspect.class);

            if (enclosedSpaceAspect != null)
                setAirGauge(objectType, enclosedSpaceAspect.getCurrentConcentration(), enclosedSpaceAspect.getLastOxygenDelta(), enclosedSpaceAspect.getMaxConcentration());
        });
    }

    /**
     * A missing shield slot removes the shield gauge for any object passed in, even before the
     * controlled-object check. A later setShieldGauge puts the gauge back through setupGaugeData.
     */
    @Override
    public void onShieldUpdate(UPObject upObject) {
        EnergyShieldSlotAspect energyShieldSlotAspect = upObject.getAspect(EnergyShieldSlotAspect.class);
        if (energyShieldSlotAspect == null) {
            GaugeData gaugeData = gaugeDataList.get("shield");
            if (gaugeData != null) {
                unregisterGauge(gaugeData);
            }
            return;
        }

        UPObjectReference controlledObjectRef = getServiceSimulator().getLocalControlledObject();
        if (controlledObjectRef == null || !controlledObjectRef.equals(upObject.getReference()))
            return;

        float currentShield = energyShieldSlotAspect.getCurrentLoad();
        float maxShield = energyShieldSlotAspect.getMaximumLoad();

        // A slot with zero capacity is treated as having no shield. This removes the gauge instead
        // of dividing by zero.
        if (maxShield == 0) {
            GaugeData gaugeData = gaugeDataList.get("shield");
            if (gaugeData != null) {
                unregisterGauge(gaugeData);
            }
            return;
        }

        setShieldGauge(currentShield, maxShield);
    }

    /**
     * Only the ship the character controls updates the hull gauge. The read happens when the
     * object has a DamageableAspect and is that ship.
     */
    @Override
    public void onShipHealthUpdate(UPObject upObject) {
        // Update the ship's health if it has changed
        DamageableAspect shipDamageableAspect = upObject.getAspect(DamageableAspect.class);

        UPObjectReference characterRef = getServiceSimulator().getLocalCharacter();
        if (!isSimulating(characterRef)) {
            return;
        }

        UPObjectReference suitRef;
        UPObjectReference shipRef;
        try (UPObject characterObj = enterReadOnlyContext(characterRef)) {

            suitRef = characterObj.getParentReference();
            ControllerAspect characterControllerAspect = characterObj.getAspect(ControllerAspect.class);
            shipRef = characterControllerAspect.getControlledObject();
        }

        if (!isSimulating(suitRef) || !isSimulating(shipRef)) {
            // Something's missing, abort
            return;
        }

        if (shipDamageableAspect == null || !upObject.getReference().equals(shipRef)) {
            return;
        }

        // Clearing hullValue first makes the 0-of-1 reading a reset rather than a reported 100%
        // hull loss.
        if (shipRef.equals(suitRef)) {
            // This means that the character is without a ship (on-foot / no ship), so we nullify the ship health gauge
            hullValue = null;
            setShipHealthGauge(0, 1);
        } else {
            setShipHealthGauge(shipDamageableAspect.getHealth(), shipDamageableAspect.getMaxHealth());
        }
    }

    /**
     * Character health is read from the suit's DamageableAspect in both cases. If the callback
     * receives the character, the parent suit is loaded. If it receives the suit itself, that
     * object is read directly. Other objects are ignored.
     */
    @Override
    public void onCharacterHealthUpdate(UPObject upObject) {
        UPObjectReference charRef = simulator.getLocalCharacter();
        // If the local character isn't simulating then we don't really have much we're going to do
        if(!isSimulating(charRef))
            return;

        inReadOnlyContext(charRef, characterObj -> {
            UPObjectReference suitObjRef = characterObj.getCoreAspect().getParentObject();

            // This is a reference-identity test, so it only matches when the caller's object is
            // the same instance the context produced for the character.
            if(upObject == characterObj) {
                if(isSimulating(suitObjRef)) {
                    // Try to load the HP data from the suit if it exists
                    inReadOnlyContext(suitObjRef, suitObj-> {
                        DamageableAspect suitDamageableAspect = suitObj.getAspect(DamageableAspect.class);
                        setCharacterHealthGauge(suitDamageableAspect.getHealth(), suitDamageableAspect.getMaxHealth());
                    });
                }
            } else if(upObject.getReference().equals(suitObjRef)) {
                // Check to see if what we've got is the character's suit
                DamageableAspect damageableAspect = upObject.getAspect(DamageableAspect.class);
                setCharacterHealthGauge(damageableAspect.getHealth(), damageableAspect.getMaxHealth());
            }

        });

    }

    /**
     * Mirrors onAirUpdate's routing for energy. The aspect is read before the role checks. A ship
     * that is also the suit gets a zeroed SHIP gauge.
     */
    @Override
    public void onEnergyUpdate(UPObject upObject) {

        EnergyHubAspect energyHubAspect = upObject.getAspect(EnergyHubAspect.class);

        UPObjectReference characterRef = getServiceSimulator().getLocalCharacter();
        if (!isSimulating(characterRef)) {
            return;
        }

        UPObjectReference energyObjectRef = upObject.getReference();

        UPObjectReference suitRef;
        UPObjectReference shipRef;
        try (UPObject characterObj = enterReadOnlyContext(characterRef)) {

            suitRef = characterObj.getParentReference();
            ControllerAspect characterControllerAspect = characterObj.getAspect(ControllerAspect.class);
            shipRef = characterControllerAspect.getControlledObject();
        }

        if (!isSimulating(suitRef) || !isSimulating(shipRef)) {
            // Something's missing, abort
            return;
        }

        if (energyObjectRef.equals(shipRef)) {
            // Ship energy
            setEnergyGauge(ObjectType.CONTROLLED, energyHubAspect);
            if (shipRef.equals(suitRef)) {
                // This means that the character is without a ship (on-foot / no ship), so we nullify the ship energy gauge
                setEnergyGauge(ObjectType.SHIP, null);
            } else {
                setEnergyGauge(ObjectType.SHIP, energyHubAspect);
            }
        }

        if (energyObjectRef.equals(suitRef)) {
            // Suit
            setEnergyGauge(ObjectType.SUIT, energyHubAspect);
        }
    }

    /**
     * Only the CONTROLLED path refreshes the energy label. A null hub shows 0% through the 0-of-1
     * pair and clears the label.
     */
    private void setEnergyGauge(ObjectType objectType, EnergyHubAspect energyHubAspect) {
        if (objectType == ObjectType.CONTROLLED) {
            setEnergyLabel(energyHubAspect);
        }

        if (energyHubAspect == null) {
            setEnergyGauge(objectType, 0f, 1f);
        } else {
            float currentEnergy = energyHubAspect.getStoredEnergy();
            float maxEnergy = energyHubAspect.getEnergyStorageCapacity();
            setEnergyGauge(objectType, currentEnergy, maxEnergy);
        }
    }

    /**
     * The label shows total consumed over total produced, both formatted in watts.
     */
    private void setEnergyLabel(EnergyHubAspect energyHubAspect) {
        if (energyHubAspect == null) {
            getGameClient().getGameUI().energyLabel.setText("");
            return;
        }

        float createdEnergy = energyHubAspect.getTotalEnergyProduced();
        float usedEnergy = energyHubAspect.getTotalEnergyConsumed();

        getGameClient().getGameUI().energyLabel.setText("Energy utilization: " + VoidspaceNumberFormat.format(usedEnergy) + "W/" + VoidspaceNumberFormat.format(createdEnergy) + "W");
    }

    /**
     * Finds the strongest engine on the controlled object and expresses its remaining fuel as a
     * percentage. Every failure path, whether no engine, no consumer, no rates, no storage or a
     * missing fluid, shows 0%.
     */
    @Override
    public void onFuelUpdate(UPObject upObject) {

        UPObjectReference controlledObjectRef = getServiceSimulator().getLocalControlledObject();
        if (!upObject.getReference().equals(controlledObjectRef))
            return;

        UPAspectReference<EngineAspect> highestEngineRef = null;
        Float maxAccelerationPower = 0.0f;

        EngineSlotAspect engineSlotAspect = upObject.getAspect(EngineSlotAspect.class);
        EngineAspect engineAspect = upObject.getAspect(EngineAspect.class);

        if (engineSlotAspect == null && engineAspect == null) {
            setFuelGauge(0, 1);
            return;
        }


        // The comparisons are strict, so on equal acceleration power the first engine found wins.
        // An engine with zero power is never chosen.
        if (engineSlotAspect != null) {
            // an engine in each Slot, set highestEngineRef
            Collection<UPAspectReference<EngineAspect>> engineRefs = engineSlotAspect.getItemMap().values();
            for (UPAspectReference<EngineAspect> engine : engineRefs) {
                if (!isSimulating(engine)) {
                    continue;
                }
                Float simAccelerationPower = simulator.getContext().execute(engine, (engineSim) -> {
                    return (engineSim).getAccelerationPower();
                });
                if (simAccelerationPower > maxAccelerationPower) {
                    maxAccelerationPower = simAccelerationPower;
                    highestEngineRef = engine;
                }
            }
        }
        // The object's own engine is checked after the slots and replaces the slot choice only
        // when it is stronger.
        if (engineAspect != null) {
            // a single engine, set highestEngineRef
            float simAccelerationPower = engineAspect.getAccelerationPower();
            if (simAccelerationPower > maxAccelerationPower) {
                highestEngineRef = FrameworkUtils.getReference(engineAspect);
            }
        }


        // did not find a strongest engine, thus the ship must not have any
        if (highestEngineRef == null) {
            setFuelGauge(0, 1);
            return;
        }

        // Works inside the chosen engine's context. It returns true only after it has set the
        // gauge itself, so the outer code can zero the gauge on any early false.
        boolean success = this.<EngineAspect, Boolean>inReturningReadOnlyContext(highestEngineRef, (engine) -> {
            FluidConsumptionBaseAspect<?> fluidConsumer = engine.getObject().getAspectForSuperclass(FluidConsumptionBaseAspect.class);
            if (fluidConsumer == null) return false;

            Map<String, Float> consumptionRate = fluidConsumer.getConsumptionRates();
            float consumptionFactor = fluidConsumer.getConsumptionFactor();

            if (consumptionRate == null || consumptionRate.isEmpty() || consumptionFactor == 0) {
                return false;
            }

            List<UPAspectReference<FluidStorageAspect>> storageRefs = fluidConsumer.findAllApplicableStorages();

            if (storageRefs.isEmpty()) {
                return false;
            }

            // Sums current and maximum volume per fluid type across all storages. For example, two
            // fuel tanks at 30/50 and 20/50 become 50/100.
            Map<String, Float> currentVolumeByFluid = new HashMap<>();
            Map<String, Float> maxVolumeByFluid = new HashMap<>();
            for (UPAspectReference<FluidStorageAspect> storageRef : storageRefs) {
                inReadOnlyContext(storageRef, (storageAspect) -> {
                    String fluidName = storageAspect.getFluidType();
                    float storageRefVolume = storageAspect.getCurrentVolume();
                    float storedVolume = Dev.withDefault(currentVolumeByFluid.get(fluidName), 0f);
                    float maxVolume = storageAspect.getMaxVolume() + Dev.withDefault(maxVolumeByFluid.get(fluidName), 0f);
                    currentVolumeByFluid.put(fluidName, storageRefVolume + storedVolume);
                    maxVolumeByFluid.put(fluidName, maxVolume);
                });

            }


            // The fluid that runs out first limits the result. Current volume is scaled by the
            // consumption factor and divided by the smallest maximum. With one fluid at 50/100 and
            // factor 1 the gauge shows 50%. A required fluid with no storage fails the whole
            // reading.
            float shortestSips = Float.MAX_VALUE;
            float maxSips = Float.MAX_VALUE;
            for (Map.Entry<String, Float> consumption : consumptionRate.entrySet()) {
                Float currentVolume = currentVolumeByFluid.get(consumption.getKey());
                Float maxVolume = maxVolumeByFluid.get(consumption.getKey());
                if (currentVolume == null || maxVolume == null) {
                    return false;
                }
                shortestSips = Math.min(shortestSips, currentVolume * consumptionFactor);
                maxSips = Math.min(maxSips, maxVolume);
            }
            setFuelGauge(shortestSips, maxSips);
            return true;
        });
        if (!success) {
            setFuelGauge(0, 1);
        }
    }


    /**
     * Only the controlled object feeds the heat gauge. A missing hub or zero storage shows 0%,
     * which also avoids dividing by zero.
     */
    @Override
    public void onHeatHubUpdate(UPObject upObject) {
        UPObjectReference controlledObjectRef = getServiceSimulator().getLocalControlledObject();
        if (!upObject.getReference().equals(controlledObjectRef))
            return;

        HeatHubAspect heatHub = upObject.getAspect(HeatHubAspect.class);
        if (heatHub == null) {
            setHeatGauge(0, 1);
        } else {
            float lastBalance = heatHub.getLastUpdateBalance();
            float heatAvailable = heatHub.getAvailableThermalStorage();
            if (heatAvailable == 0) {
                setHeatGauge(0, 1);
            } else {
                setHeatGauge(lastBalance, heatAvailable);
            }
        }
    }


    /**
     * Selects which set of gauges a reading feeds. SUIT and SHIP map to keyed gauges such as
     * "energy-suit". CONTROLLED drives only the action gauges and the labels for the object
     * currently being controlled.
     */
    public enum ObjectType {
        SUIT,
        SHIP,
        CONTROLLED;
    }




}

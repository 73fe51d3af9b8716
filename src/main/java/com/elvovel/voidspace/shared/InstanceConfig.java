/*
 * Holds per-instance settings as typed config properties, covering counts for random world
 * content, autosave and restore, starting stock, idle and wait thresholds, snapshot loading and
 * the world generator name. Most getters return the stored value unchanged. The ship range getters
 * combine this config with a GameConfig: they take its field width or height, fall back to 100000
 * when that is unset, scale it by the adjust factor and round up.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.config.ConfigProperty;
import com.elvovel.common.shared.math.UPMath;

public class InstanceConfig extends VoidspaceConfigBase {

    private final ConfigProperty<Integer> numRandomAsteroids = intProperty("numRandomAsteroids", 20);
    private final ConfigProperty<Integer> numAsteroidClusters = intProperty("numAsteroidClusters", 10);
    private final ConfigProperty<Integer> numRandomClouds = intProperty("numRandomClouds", 30);
    private final ConfigProperty<Integer> numRandomShips = intProperty("numRandomShips", 5);
    private final ConfigProperty<Integer> numRandomInfected = intProperty("numRandomInfected", 3);
    private final ConfigProperty<Integer> numRandomWrecks = intProperty("numRandomWrecks", 10);
    /**
     * Has no default, so getLoadFile returns null unless a value is set.
     */
    private final ConfigProperty<String> loadFile = stringProperty("loadFile", null, false);
    private final ConfigProperty<Float> shipRangeWidthAdjust = floatProperty("shipRangeWidthAdjust", 0.8f);
    private final ConfigProperty<Float> shipRangeHeightAdjust = floatProperty("shipRangeHeightAdjust", 0.8f);
    /**
     * The key is "numAutoSaves", with a capital S, unlike the field name; settings must use that
     * exact key.
     */
    private final ConfigProperty<Integer> numAutosaves = intProperty("numAutoSaves", 2);
    private final ConfigProperty<Integer> autosaveInterval = intProperty("autosaveInterval", 300);
    private final ConfigProperty<Boolean> autoRestore = booleanProperty("autoRestore", true);
    private final ConfigProperty<Integer> startIronOre = intProperty("startIronOre", 0);
    private final ConfigProperty<Integer> startHydrogen = intProperty("startHydrogen", 0);
    private final ConfigProperty<Integer> startMissiles = intProperty("startMissiles", 0);
    private final ConfigProperty<Integer> startMines = intProperty("startMines", 0);
    private final ConfigProperty<Boolean> randomStartLocation = booleanProperty("randomStartLocation", false);
    /**
     * This property and the next two default to -1, and their getters pass the raw value through
     * without translating it.
     */
    private final ConfigProperty<Integer> idleShutdownMinutes = intProperty("idleShutdownMinutes", -1);
    private final ConfigProperty<Integer> idlePlayerRemovalMinutes = intProperty("idlePlayerRemovalMinutes", -1);
    private final ConfigProperty<Integer> waitPlayersOnline = intProperty("waitPlayersOnline", -1);
    private final ConfigProperty<Boolean> loadSnapshot = booleanProperty("loadSnapshot", true);
    /**
     * Defaults to "database" as the generator name.
     */
    private final ConfigProperty<String> worldGenerator = stringProperty("worldGenerator", "database", false);
    /**
     * Has no default, so getMinPlayerRequired returns null unless a value is set.
     */
    private final ConfigProperty<Integer> minPlayerCount = intProperty("minPlayerCount", null, false);


    public InstanceConfig() {
        super();
    }

    public InstanceConfig(InstanceConfig defaultInstanceConfig) {
        super(defaultInstanceConfig);
    }


    //======================
    //Getter Methods
    //======================

    public Integer getNumRandomAsteroids() {
        return this.numRandomAsteroids.getValue();
    }
    public Integer getNumRandomClouds() {
        return this.numRandomClouds.getValue();
    }
    public Integer getNumRandomWrecks() {
        return this.numRandomWrecks.getValue();
    }
    public Integer getNumRandomShips() {
        return this.numRandomShips.getValue();
    }
    public Integer getNumRandomInfected() {
        return this.numRandomInfected.getValue();
    }
    public String getLoadFile() {
        return loadFile.getValue();
    }
    public Integer getNumAutosaves() {
        return numAutosaves.getValue();
    }
    public Integer getAutosaveInterval() {
        return autosaveInterval.getValue();
    }
    /**
     * Returns a primitive, so a null property value would throw NullPointerException on unboxing;
     * the default is true.
     */
    public boolean getAutoRestore() {
        return autoRestore.getValue();
    }
    public Integer getShipRangeWidth(GameConfig gc) {
        Integer gamefieldWidth = gc.getGamefieldWidth();
        // Falls back to 100000 when the game field width has not been set.
        if (gamefieldWidth == null) gamefieldWidth = 100000;

        // Multiplies in float and rounds up; for example, 4800 × 0.8 gives 3840, 4801 × 0.8 gives
        // 3840.8 and rounds up to 3841, and the fallback gives 80000.
        return (int) UPMath.ceil(gamefieldWidth*shipRangeWidthAdjust.getValue());
    }
    public Integer getShipRangeHeight(GameConfig gc) {
        Integer gamefieldHeight = gc.getGamefieldHeight();
        // Same fallback and rounding as the width, using the height adjust factor, which also
        // defaults to 0.8.
        if (gamefieldHeight == null) gamefieldHeight = 100000;

        return (int) UPMath.ceil(gamefieldHeight*shipRangeHeightAdjust.getValue());
    }
    public Integer getStartIronOre() {
        return this.startIronOre.getValue();
    }
    public Integer getStartHydrogen() {
        return this.startHydrogen.getValue();
    }
    public Integer getStartMissiles() {
        return this.startMissiles.getValue();
    }
    public Integer getStartMines() {
        return this.startMines.getValue();
    }

    public Integer getIdleShutdownMinutes() {
        return this.idleShutdownMinutes.getValue();
    }
    public Integer getIdlePlayerRemovalMinutes() {
        return this.idlePlayerRemovalMinutes.getValue();
    }
    public Integer getWaitPlayersOnline() {
        return this.waitPlayersOnline.getValue();
    }
    /**
     * Returns a boxed Boolean, unlike getAutoRestore, so callers receive the value as stored.
     */
    public Boolean isRandomStartLocation() {
        return this.randomStartLocation.getValue();
    }
    /**
     * Only reads the loadSnapshot flag, which defaults to true; nothing is loaded here.
     */
    public Boolean tryLoadSnapshot() { return this.loadSnapshot.getValue(); }
    /**
     * Reads the property stored under the key "minPlayerCount".
     */
    public Integer getMinPlayerRequired() { return this.minPlayerCount.getValue(); }
    public String getWorldGenerator() { return this.worldGenerator.getValue(); }

}

/*
 * Holds game-wide settings as typed config properties registered through the base-class helpers,
 * with a copy constructor that hands another GameConfig to the base. Getters return the current
 * property values unchanged. Width and height start without a value and are set together through
 * setGamefieldSize or its default variant.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.config.ConfigProperty;

public class GameConfig extends VoidspaceConfigBase{

    private static final Integer GAMEFIELD_DEFAULT_WIDTH = 4800;
    /**
     * Tied to the width so that the default field is square, 4800 by 4800.
     */
    private static final Integer GAMEFIELD_DEFAULT_HEIGHT = GAMEFIELD_DEFAULT_WIDTH; //should be the same as the width


    /**
     * Has no default value, so getGamefieldWidth returns null until a size is set; InstanceConfig
     * substitutes 100000 in that case.
     */
    private final ConfigProperty<Integer> gamefieldWidth = intProperty("gamefieldWidth", null, false);
    private final ConfigProperty<Integer> gamefieldHeight = intProperty("gamefieldHeight", null, false);
    private final ConfigProperty<Integer> minGamefieldWidth = intProperty("minGamefieldWidth", 20000);
    private final ConfigProperty<Integer> minGamefieldHeight = intProperty("minGamefieldHeight", 20000);
    private final ConfigProperty<Integer> worldSizeReductionTime = intProperty("worldSizeReductionTime", 0);
    private final ConfigProperty<Float> buildFactor = floatProperty("buildFactor", 1F);
    private final ConfigProperty<Boolean> permaDeath = booleanProperty("permaDeath", false);
    private final ConfigProperty<Boolean> worldWrapEnabled = booleanProperty("worldWrapEnabled", true);
    private final ConfigProperty<Float> outOfWorldDamage = floatProperty("outOfWorldDamage", 0F);

    public GameConfig() {
        super();
    }

    public GameConfig(GameConfig defaultGameConfig) {
        super(defaultGameConfig);
    }


    //======================
    //Getter Methods
    //======================

    public Integer getGamefieldWidth() {
        return this.gamefieldWidth.getValue();
    }
    public Integer getGamefieldHeight() {
        return this.gamefieldHeight.getValue();
    }
    /**
     * Sets both dimensions to 4800.
     */
    public void setGamefieldSizeToDefault() {
        setGamefieldSize(GAMEFIELD_DEFAULT_WIDTH, GAMEFIELD_DEFAULT_HEIGHT);
    }
    /**
     * Writes both properties as given, with no check that they match each other or reach the min
     * width and height properties.
     */
    public void setGamefieldSize(Integer width, Integer height) {
        this.gamefieldWidth.setValue(width);
        this.gamefieldHeight.setValue(height);
    }
    public Integer getMinGamefieldWidth() {
        return this.minGamefieldWidth.getValue();
    }
    public Integer getMinGamefieldHeight() {
        return this.minGamefieldHeight.getValue();
    }
    public Boolean getWorldWrapEnabled() {
        return this.worldWrapEnabled.getValue();
    }
    public Float getBuildFactor() {
        return this.buildFactor.getValue();
    }
    public Boolean getPermaDeath() {
        return this.permaDeath.getValue();
    }
    public Float getOutOfWorldDamage() {
        return this.outOfWorldDamage.getValue();
    }
    public Integer getWorldSizeReductionTime() {
        return this.worldSizeReductionTime.getValue();
    }

}

/*
 * Defines an engine item as a list of aspect constructs, with every value that differs per engine
 * gathered through the nested Builder. Callers get a Builder from builder(), set values with
 * chained setters, and call build(). build() checks the required values and only then runs the
 * private constructor. The constructor copies the builder's fields into ConstructFields for each
 * aspect. The class, icons, thruster sprite, particle emitter, sounds and generator output are the
 * same fixed values for every engine. A fluid consumption aspect is added only when at least one
 * fluid was given.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.types.UPMapImpl;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.DynamicHeatAgentAspect;
import com.elvovel.voidspace.shared.aspects.EnergyGeneratorAspect;
import com.elvovel.voidspace.shared.aspects.EngineAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.FluidConsumptionAspect;
import com.elvovel.voidspace.shared.aspects.IntegratedEnergyStorageAspect;
import com.elvovel.voidspace.shared.aspects.ShipThrusterAnimationAspect;

import java.util.Map;

public class EngineConstruct extends SimpleObjectConstruct {

    /**
     * Public so that other code can refer to the same key the thruster animation aspect below uses
     * as its sprite type.
     */
    public static final String THRUSTER_UP_KEY = "images/effects/thruster_up.png";

    /**
     * Private, so the only way in is Builder.build(), which means every check in build() has
     * passed before any aspect is created.
     */
    private EngineConstruct(Builder builder) {
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                .simpleField("FIELD_Class", "Hydrogen rocket engine")
                .simpleField("FIELD_Name", builder.infoName)
                .simpleField("FIELD_Nickname", builder.infoNickname)
                .simpleField("FIELD_Icon", "images/icons/ship-equipment/plasma-engine1")
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(ShipThrusterAnimationAspect.class, new ConstructFields()
                .simpleField("FIELD_SpriteType", THRUSTER_UP_KEY)
                .simpleField("FIELD_ParticleEmitter", "{\"animatedSpriteTypeId\":\"Explosion1Small-short\", \"scaleMin\":1.0, \"scaleMax\":1.0, \"particlesPerSecond\":50.0}")
        ));
        // Capacity and desired energy come from energyCapacity and energyConsumptionRate, both of
        // which build() requires to be above zero.
        aspectConstructs.add(new SimpleAspectConstruct<>(IntegratedEnergyStorageAspect.class, new ConstructFields()
                .simpleField("FIELD_Internal", true)
                .simpleField("FIELD_Capacity", builder.energyCapacity)
                .simpleField("FIELD_DesiredEnergy", builder.energyConsumptionRate)
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(DynamicHeatAgentAspect.class));
        // Deceleration and strafing powers are boxed Floats, and when their setters were never
        // called the value passed here is null. For example, the escape pod's engine never sets
        // strafing power, so its FIELD_StrafingPower is null. All five sound configurations share
        // one audio file and differ only in their tag and two float values.
        aspectConstructs.add(new SimpleAspectConstruct<>(EngineAspect.class, new ConstructFields()
                .simpleField("FIELD_AccelerationPower", builder.accelerationPower)
                .simpleField("FIELD_RCSPower", builder.rcsPower)
                .simpleField("FIELD_RampUpTime", builder.rampUpTime)
                .simpleField("FIELD_DecelerationPower", builder.decelerationPower)
                .simpleField("FIELD_StrafingPower", builder.strafingPower)
                .simpleField("FIELD_SoundEngineIdle", new SoundConfiguration("audio/sfx/equipment/rocket-engines/rocket-engine-thrust1.ogg", "idle", 0.3f, 0.5f, true))
                .simpleField("FIELD_SoundEngineForward", new SoundConfiguration("audio/sfx/equipment/rocket-engines/rocket-engine-thrust1.ogg", "forward", 0.8f, 1.0f, true))
                .simpleField("FIELD_SoundEngineBackward", new SoundConfiguration("audio/sfx/equipment/rocket-engines/rocket-engine-thrust1.ogg", "backward", 0.7f, 0.75f, true))
                .simpleField("FIELD_SoundEngineRotation", new SoundConfiguration("audio/sfx/equipment/rocket-engines/rocket-engine-thrust1.ogg", "rotate", 0.7f, 1.5f, true))
                .simpleField("FIELD_SoundEngineStrafe", new SoundConfiguration("audio/sfx/equipment/rocket-engines/rocket-engine-thrust1.ogg", "strafe", 0.7f, 1.75f, true))
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(EquipmentStatusAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()
                .simpleField("FIELD_SpriteType", "images/icons/ship-equipment/plasma-engine1.png")
                .simpleField("FIELD_SpriteScale", 0.3d)
        ));
        // Every engine gets an internal generator with maximum output 1, whatever was set on the
        // builder.
        aspectConstructs.add(new SimpleAspectConstruct<>(EnergyGeneratorAspect.class, new ConstructFields()
                .simpleField("FIELD_Internal", true)
                .simpleField("FIELD_MaximumOutput", 1)
        ));
        
        // fluids is created only by fluidType(), so an engine built without any fluidType() call
        // gets no FluidConsumptionAspect at all.
        if (builder.fluids != null) {
        	aspectConstructs.add(new SimpleAspectConstruct<>(FluidConsumptionAspect.class, new ConstructFields()
                    .simpleField("FIELD_ConsumptionRate", builder.fluids)
            ));
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters store one value each and return this so that calls can be chained. The numeric
     * defaults of 0 and the null name fail build(), so infoName, energyCapacity,
     * energyConsumptionRate, accelerationPower and rcsPower must all be set.
     */
    public static class Builder {

        private String infoName = null;
        private String infoNickname = null;
        private float energyCapacity = 0f;
        private float energyConsumptionRate = 0f;
        private boolean fullEnergy = false;
        private float accelerationPower = 0f;
        private float rcsPower = 0f;
        private float rampUpTime = 0f;
        /**
         * Null means the setter was never called. The boxed type lets build() tell an unset value
         * apart from 0, which is allowed.
         */
        private Float decelerationPower = null;
        private Float strafingPower = null;
        private String particleOverrides = "";
        
        private Map<String, Float> fluids;
        
        private Builder() {
        }

        /**
         * Checks run in order and throw IllegalStateException at the first failure. For example,
         * capacity 100, rate 1.0, acceleration 500000 and rcs 100000 all pass.
         * decelerationPower(0) passes because only negative values are rejected, while
         * decelerationPower(-1) throws. rampUpTime and infoNickname are not checked.
         */
        public EngineConstruct build() {

            // Rejects any name that Strings.isEmpty reports as empty, which covers the default
            // null when that helper treats null as empty.
            if (Strings.isEmpty(infoName)) {
                throw new IllegalStateException("Info name must not be empty");
            }
            if (energyCapacity <= 0.0f) {
                throw new IllegalStateException("Energy capacity must be greater than 0");
            }
            if (energyConsumptionRate <= 0.0f) {
                throw new IllegalStateException("Energy consumption rate must be greater than 0");
            }
            if (accelerationPower <= 0.0f) {
                throw new IllegalStateException("Accel/decel power must be greater than 0");
            }
            if (rcsPower <= 0.0f) {
                throw new IllegalStateException("RCS power must be greater than 0");
            }
            if (decelerationPower != null && decelerationPower < 0.0f) {
                throw new IllegalStateException("Decel power must be 0 or greater");
            }
            if (strafingPower != null && strafingPower < 0.0f) {
                throw new IllegalStateException("Strafing power must be 0 or greater");
            }

            return new EngineConstruct(this);
        }

        public Builder infoName(String val) {
            this.infoName = val;
            return this;
        }

        public Builder infoNickname(String val) {
            this.infoNickname = val;
            return this;
        }

        public Builder energyCapacity(float val) {
            this.energyCapacity = val;
            return this;
        }

        public Builder energyConsumptionRate(float val) {
            this.energyConsumptionRate = val;
            return this;
        }

        public Builder fullEnergy(boolean val) {
            this.fullEnergy = val;
            return this;
        }

        public Builder accelerationPower(float val) {
            this.accelerationPower = val;
            return this;
        }

        public Builder decelerationPower(float val) {
            this.decelerationPower = val;
            return this;
        }

        public Builder rcsPower(float val) {
            this.rcsPower = val;
            return this;
        }

        public Builder strafingPower(float val) {
            this.strafingPower = val;
            return this;
        }

        public Builder particleOverrides(String overrides) {
            this.particleOverrides = overrides;
            return this;
        }
        
        /**
         * Creates the map on the first call, then adds one entry per call. Under the Map put
         * contract, calling again with the same type replaces the earlier amount rather than
         * adding to it.
         */
        public Builder fluidType(String type, float amount) {
        	if (fluids == null) {
        		fluids = new UPMapImpl<>(String.class, Float.class);
        	}
        	fluids.put(type, amount);
        	return this;
        }
        
        public Builder rampUpTime(float seconds) {
        	this.rampUpTime = seconds;
        	return this;
        }
    }
}

/*
 * Fires stored items as projectiles: each shot takes one item off the first stack in a required
 * inventory storage and sets it up as a moving, timed, optionally AI-guided object. canFire gates
 * shots by mounting, by a repeat delay counted in universe ticks and by ammo, and it records the
 * launch tick. fireInternal then gets the shot's location, rotation and velocity from
 * calculateFireParameters and configures the removed item. The speed and lifetime fields also feed
 * the range reported in weapon usage data and the client info panel. On the client, storage
 * changes trigger out-of-ammo and fully-loaded messages.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.aspects.ai.AIReactionConfigs;
import com.elvovel.voidspace.shared.services.MessageService;

import java.util.List;

/**
 * Provides the ability to launch items from storage as projectiles
 */
public class LauncherAspect<T extends LauncherAspect<T>> extends WeaponAspect<T> {

    public LauncherAspect(Simulator simulator) {
        super(simulator);
    }

    // Server-Only Fields
    private final SimpleField<Long> FIELD_LastLaunchTick = new SimpleField<>(this, Long.class, null);
    // Required Fields
    private final SimpleField<Float> FIELD_LaunchSpeed = new SimpleField<>(this, Float.class, 300f, FieldValidators.greaterOrEqualToZero());
    /**
     * Delay handed to a projectile's TimedActivationAspect after launch.
     */
    private final SimpleField<Float> FIELD_ActivationSeconds = new SimpleField<>(this, Float.class, 0.1f, FieldValidators.greaterOrEqualToZero());
    /**
     * Projectile lifetime; together with the launch speed it sets the reported range.
     */
    private final SimpleField<Float> FIELD_ShotLifeSeconds = new SimpleField<>(this, Float.class, 60f, FieldValidators.greaterOrEqualToZero());
    private final SimpleField<String> FIELD_ProjectileColorOverride = new SimpleField<>(this, String.class, "#FF00FF", FieldValidators.notEmpty());
    /**
     * Minimum milliseconds between launches; canFire converts it to ticks.
     */
    private final SimpleField<Integer> FIELD_LauncherRepeatDelay = new SimpleField<>(this, Integer.class, 1000, FieldValidators.greaterThanZero_Int());
    // Requirements
    private final AspectRequirement<InventoryStorageAspect> REQ_Storage = new AspectRequirement<>(this, InventoryStorageAspect.class);
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
    private final SimpleField<SoundConfiguration> FIELD_SoundFireWeapon = new SimpleField<>(this, SoundConfiguration.class, null);

    @Override
    public void readWeaponUsageData(WeaponUsageData outUsageData) {
        outUsageData.halfFacingAngle = FIELD_HalfFacingAngle.get();

        // Range is speed times lifetime: the defaults give 300 x 60 = 18000.
        outUsageData.maximumRange = FIELD_LaunchSpeed.get() * FIELD_ShotLifeSeconds.get();
        outUsageData.minimumRange = 0f;
        outUsageData.speed = FIELD_LaunchSpeed.get();

        outUsageData.isLauncher = true;
        outUsageData.launcherStorage = REQ_Storage.getTarget();

        // damagePerSecond is set only when the first stored item deals collision damage: damage 50
        // with a 1000 ms delay gives 50 / 1000 x 1000 = 50, and a 250 ms delay gives 200.
        Float damage = this.getDamage();
        Float delay = this.getMsDelayBetweenShots();
        if (damage != null && delay != null) {
            outUsageData.damagePerSecond = damage / delay * 1000f;
        }
    }

    /**
     * Reads the damage of one shot from the first stack's item; it returns null on empty storage
     * or when the item lacks DamageCollisionEffectAspect.
     */
    private Float getDamage() {
        InventoryStorageAspect storage = getAspect(REQ_Storage);
        UPAspectReference<UPPhysicalCoreAspect> stack = storage.getFirstItem();
        if (stack == null) {
            return null;
        }

        return inReturningReadOnlyContext(stack.getObjectReference(), projectile -> {
            if (projectile.hasAspect(DamageCollisionEffectAspect.class)) {
                DamageCollisionEffectAspect damageAspect = projectile.getAspect(DamageCollisionEffectAspect.class);
                return (Float) damageAspect.FIELD_Damage.get();
            } else {
                return null;
            }
        });
    }

    /**
     * Widens the repeat delay to Float and passes null through, so callers skip the damage rate.
     */
    private Float getMsDelayBetweenShots() {
        Integer repeatDelayMs = FIELD_LauncherRepeatDelay.get();
        if (repeatDelayMs == null) {
            return null;
        }

        return (float) repeatDelayMs;
    }

    @Override
    public void onActivationClient() {
        // Each change to the storage contents reruns checkCount to post ammo messages.
        subscribeClient(InventoryStorageAspect.EVENTTYPE_OnContentsChanged, this::checkCount);
        subscribeClient(UPCoreAspect.EVENTTYPE_CollectInfoMap, (collector) -> {
            collector.addInfoFloat("Launch power", FIELD_LaunchSpeed);
            collector.addInfoInt("Repeat delay", FIELD_LauncherRepeatDelay, "ms");
            // Displayed range divides speed x lifetime by 13.12336: the defaults give 18000 /
            // 13.12336 ≈ 1371.6.
            collector.addInfoFloat("Range", FIELD_LaunchSpeed.get() * FIELD_ShotLifeSeconds.get() / 13.12336f, "meters");
        });

        super.onActivationClient();
    }

    /**
     * The launcher keeps no sustained firing state; canFire and fireInternal handle each shot.
     */
    @Override
    public void startFiring(UPObjectReference target) {
    }

    @Override
    public void stopFiring(UPObjectReference target) {
    }

    /**
     * Counts only the first stack and compares it with the storage capacity, so with capacity 20 a
     * first stack of 20 reports fully loaded; other counts send no message.
     */
    private void checkCount() {

        int mineCount;
        try (InventoryStorageAspect storage = REQ_Storage.enterTargetContext()) {
            List<UPAspectReference<UPPhysicalCoreAspect>> items = storage.getItemList();
            if (items.isEmpty()) {
                mineCount = 0;
            } else {
                mineCount = getStackSize(items.get(0));
            }
            if (mineCount == 0) {
                SERVICE_Message.get().sendSystemMessage(getCoreAspect().getInfoName() + " is out of ammo", getReference());
            } else if (mineCount == storage.getCapacity()) {
                SERVICE_Message.get().sendSystemMessage(getCoreAspect().getInfoName() + " is fully loaded", getReference());
            }
        }

    }

    /**
     * Looks up the quantity through StackableBaseAspect, found by superclass, in a read-only
     * context.
     */
    private int getStackSize(UPAspectReference<UPPhysicalCoreAspect> item) {
        UPAspectReference<StackableBaseAspect> stackable =
                getAspectForSuperclass(item, StackableBaseAspect.class);
        try (StackableBaseAspect<?> _stackable = enterReadOnlyContext(stackable)) {
            return _stackable.getQuantity();
        }
    }

    @Override
    public boolean canFire(UPObjectReference target) {
        // A launcher with no parent never fires.
        if (getCoreAspect().LINK_Parent.getTarget() == null) {
            return false;
        }

        long currentTick = getUniverseTick();

        Long lastDropTick = FIELD_LastLaunchTick.get();
        // The delay in ticks is ms x ticksPerMs: 1000 ms at 0.06 ticks per ms is 60 ticks. A null
        // last tick lets the first shot through.
        if (lastDropTick != null && (currentTick - lastDropTick) < (FIELD_LauncherRepeatDelay.get() * FrameworkSettings.ticksPerMs)) {
            return false;
        }
        // The tick is recorded before the ammo check, so an empty launcher still restarts the
        // delay and repeats its out-of-ammo message at most once per delay.
        FIELD_LastLaunchTick.set(currentTick);

        InventoryStorageAspect storage = getAspect(REQ_Storage);
        if (storage.getFirstItem() == null) {
            SERVICE_Message.get().sendSystemMessage(getCoreAspect().getInfoName() + " is out of ammo - you need to reload", getReference());
            return false;
        }

        return true;
    }

    @Override
    public void fireInternal(UPObjectReference target) {
        InventoryStorageAspect storage = getAspect(REQ_Storage);
        UPAspectReference<UPPhysicalCoreAspect> stack = storage.getFirstItem();

        calculateFireParameters(FIELD_LaunchSpeed.get(), (shotLocation, shotRotation, shotVelocity) -> {

            // Splits one item off the first stack; the returned reference is the object that
            // becomes the projectile.
            UPObjectReference launchItemRef = storage.removeItem(stack.getObjectReference(), 1, false);

            // Only a simulating side configures the item; otherwise the shot's sound and wear are
            // skipped too.
            if (!isSimulating(launchItemRef)) {
                return;
            }

            try (UPObject launchItemObj = enterContext(launchItemRef)) {

                UPPhysicalCoreAspect launchItemPhysical = launchItemObj.getAspect(UPPhysicalCoreAspect.class);
                launchItemPhysical.setLocation(UPUtils.toUPVector(shotLocation));
                launchItemPhysical.setRotation(shotRotation);
                launchItemPhysical.setVelocity(UPUtils.toUPVector(shotVelocity));

                SpriteAspect projectile = launchItemObj.getAspect(SpriteAspect.class);
                // The default tint is applied unless the field has been changed.
                final String colorOverride = FIELD_ProjectileColorOverride.get();
                if (colorOverride != null) {
                    projectile.setTint(colorOverride);
                }

                TimedActivationAspect<?> timedActivation = launchItemObj.getAspect(TimedActivationAspect.class);
                if (timedActivation != null) {
                    timedActivation.scheduleActivation(FIELD_ActivationSeconds.get());
                }

                TimedDestructionAspect<?> timedDestruction = launchItemObj.getAspect(TimedDestructionAspect.class);
                if (timedDestruction != null) {
                    timedDestruction.scheduleDestruction(FIELD_ShotLifeSeconds.get());
                }

                DamageCollisionEffectAspect<?> damageAspect = launchItemObj.getAspectForSuperclass(DamageCollisionEffectAspect.class);
                if (damageAspect != null) {
                    // Collision damage is attributed to the weapon's owner, not to the launcher
                    // object.
                    damageAspect.setOwner(getOwner());
                    damageAspect.resetInitialCollisionObject();
                }

                AIControllerAspect controller = launchItemObj.getAspect(AIControllerAspect.class);
                if (controller != null) {
                    // An AI-controlled item gets a missile command aimed at the fire target and
                    // ignores reactions.
                    AICommand command = new AICommand(AICommandType.MISSILE);
                    command.reactionConfig = AIReactionConfigs.IGNORE;
                    command.target = target;

                    controller.setCommand(command);
                }

                // Starts a running accelerate input on the projectile with value 1f.
                startRunningEvent(launchItemRef, EngineAspect.EVENTTYPE_InputAccelerate, 1f);
            }

            SERVICE_Sound.get().playSoundEffect(getObjectReference(), FIELD_SoundFireWeapon,
                    getAspectDirect(UPPhysicalCoreAspect.class).getLocation());
            // Wear accrues once per launched item, unlike the per-tick wear of continuous weapons.
            SERVICE_Damage.get().wearAndTearOn(getOwner(), getObjectReference());

        });

    }

}

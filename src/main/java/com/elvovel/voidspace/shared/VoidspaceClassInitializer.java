/*
 * Runs one-time setup of serializers and registries for the game on top of the networking
 * framework. The parent's initialization runs first, then the database framework's, then the
 * game's own serializers and destruction causes, and finally classes loaded by fully qualified
 * name through reflection. The client flag given to the constructor decides whether the graphic
 * component initializer is also loaded. A reflection failure while loading those classes surfaces
 * as a GeneratedClassInitializationException.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.reflection.InstantiationHelper;
import com.elvovel.common.shared.reflection.ReflectionException;
import com.elvovel.database.framework.shared.DatabaseFrameworkClassInitializer;
import com.elvovel.json.shared.GeneratedClassInitializationException;
import com.elvovel.json.shared.serialization.AutoSerializer;
import com.elvovel.networking.framework.reflection.AspectReflectionData;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.NetworkingFrameworkClassInitializer;
import com.elvovel.voidspace.client.VoidspaceGraphicComponentInitializer;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigSerializer;
import com.elvovel.voidspace.shared.commands.ClientCommandSerializer;
import com.elvovel.voidspace.shared.communication.EffectPacketSerializer;
import com.elvovel.voidspace.shared.serialization.LightConfigurationSerializer;
import com.elvovel.voidspace.shared.serialization.SlotConfigurationSerializer;
import com.elvovel.voidspace.shared.serialization.SoundConfigurationSerializer;

public class VoidspaceClassInitializer extends NetworkingFrameworkClassInitializer {

    /**
     * client decides whether the client-only graphic setup runs in initialize.
     */
    public VoidspaceClassInitializer(boolean client) {
        super(client);
    }

    /**
     * Leaves the client flag to the superclass default.
     */
    public VoidspaceClassInitializer() {
        super();
    }

    @Override
    protected void initialize() throws GeneratedClassInitializationException {
        // Initialize the superclasses first
        super.initialize();

        // Initialize the framework subclasses
        new DatabaseFrameworkClassInitializer().runInitialization();

        // Voidspace specific:
        ClientCommandSerializer.initialize();
        // These static initializers run one after another, after both framework initializations
        // have finished.
        EffectPacketSerializer.initialize();
        SlotConfigurationSerializer.initialize();
        EquipmentConfigSerializer.initialize();
        LightConfigurationSerializer.initialize();
        SoundConfigurationSerializer.initialize();
        // Calling this static method forces the class to initialize, which runs every register
        // call in its static fields.
        VoidspaceDestructionCauses.initialize();

        // Generated classes:
        try {
            // The class is named by a string, so it is only resolved at run time; if it cannot be
            // found or instantiated, the ReflectionException is wrapped below.
            AutoSerializer serializer = InstantiationHelper.INSTANCE.instantiate(
                    "com.elvovel.voidspace.shared.serialization.VoidspaceAutoSerializerGenerated", AutoSerializer.class);
            serializer.initializeSerializer();

            AspectReflectionData aspectReflectionData = InstantiationHelper.INSTANCE.instantiate(
                    "com.elvovel.voidspace.shared.VoidspaceAspectReflectionDataGenerated", AspectReflectionData.class);
            // Registers the loaded reflection data with the shared manager singleton.
            AspectReflectionManager.INSTANCE.registerHandler(aspectReflectionData);

            // Initialize client-side classes
            if (client) {
                // This class is only looked up when client is true.
                VoidspaceGraphicComponentInitializer graphicComponentInitializer = InstantiationHelper.INSTANCE.instantiate(
                        "com.elvovel.voidspace.client.VoidspaceGraphicComponentInitializerGenerated", VoidspaceGraphicComponentInitializer.class);
                graphicComponentInitializer.initialize();
            }
        } catch (ReflectionException ex) {
            // Wrapping keeps initialize to its single declared exception type.
            throw new GeneratedClassInitializationException(ex);
        }
    }
}

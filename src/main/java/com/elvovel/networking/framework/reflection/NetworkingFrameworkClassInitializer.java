/*
 * Runs the framework's startup steps in a fixed order. It sets up the primary serializer, then
 * loads and initializes the generated auto-serializer. It then registers the generated aspect
 * reflection data with AspectReflectionManager and initializes the destruction causes. On the
 * client only, it also runs the generated graphic component initializer. Each generated class is
 * created by name through InstantiationHelper, so a failure to load one arrives as a
 * ReflectionException and is rethrown wrapped in GeneratedClassInitializationException.
 */
package com.elvovel.networking.framework.reflection;

import com.elvovel.common.shared.reflection.InstantiationHelper;
import com.elvovel.common.shared.reflection.ReflectionException;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.GeneratedClassInitializationException;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.json.shared.serialization.AutoSerializer;
import com.elvovel.networking.client.NetworkingFrameworkGraphicComponentInitializer;
import com.elvovel.networking.framework.serialization.PrimarySerializer;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;

public class NetworkingFrameworkClassInitializer extends GeneratedClassInitializer {

    /**
     * Decides whether the client-only graphic component step runs; the no-argument constructor
     * takes it from UPUtils.isClient.
     */
    protected final boolean client;

    public NetworkingFrameworkClassInitializer() {
        this(UPUtils.isClient());
    }

    /**
     * Lets callers choose the mode explicitly; passing false skips the graphic component
     * initializer.
     */
    public NetworkingFrameworkClassInitializer(boolean client) {
        this.client = client;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initialize() throws GeneratedClassInitializationException {
        try {
            // Runs first, before the generated auto-serializer is created and initialized.
            PrimarySerializer.initialize();

            AutoSerializer serializer = InstantiationHelper.INSTANCE.instantiate(
                    "com.elvovel.networking.framework.serialization.NetworkingFrameworkAutoSerializerGenerated", AutoSerializer.class);
            serializer.initializeSerializer();

            AspectReflectionData aspectReflectionData = InstantiationHelper.INSTANCE.instantiate(
                    "com.elvovel.networking.framework.NetworkingFrameworkAspectReflectionDataGenerated", AspectReflectionData.class);
            // registerHandler ignores a second registration of the same data class, so running
            // this again does not duplicate meta classes or event types.
            AspectReflectionManager.INSTANCE.registerHandler(aspectReflectionData);

            FrameworkDestructionCauses.initialize();

            if (client) {
                NetworkingFrameworkGraphicComponentInitializer graphicComponentInitializer = InstantiationHelper.INSTANCE.instantiate(
                        "com.elvovel.networking.client.NetworkingFrameworkGraphicComponentInitializerGenerated", NetworkingFrameworkGraphicComponentInitializer.class);
                graphicComponentInitializer.initialize();
            }
        } catch (ReflectionException ex) {
            throw new GeneratedClassInitializationException(ex);
        }
    }

}

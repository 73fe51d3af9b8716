/*
 * Prepares serialization for this module. It first runs the data module's initializer and the game
 * object serializer setup. Next it registers the interface-to-data-class serializer. Last it loads
 * and starts the generated auto serializer.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.common.shared.reflection.InstantiationHelper;
import com.elvovel.common.shared.reflection.ReflectionException;
import com.elvovel.json.shared.GeneratedClassInitializationException;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.json.shared.serialization.AutoSerializer;
import com.elvovel.vsdata.shared.VoidspaceDataClassInitializer;
import com.elvovel.vsdata.shared.objects.UPGameObjectSerializer;

public class DatabaseFrameworkClassInitializer extends GeneratedClassInitializer {
    @Override
    protected void initialize() throws GeneratedClassInitializationException {
        new VoidspaceDataClassInitializer().runInitialization();
        UPGameObjectSerializer.initialize();
        DatabaseFrameworkInterfaceSerializer.initialize();
        try {
            // Loads the generated serializer through reflection by its fully qualified name. A
            // ReflectionException is rethrown as GeneratedClassInitializationException, so
            // initialization fails as a whole.
            AutoSerializer autoSerializer = InstantiationHelper.INSTANCE.instantiate("com.elvovel.database.framework.shared.DatabaseFrameworkAutoSerializerGenerated", AutoSerializer.class);
            autoSerializer.initializeSerializer();
        } catch (ReflectionException ex) {
            throw new GeneratedClassInitializationException(ex);
        }
    }
}

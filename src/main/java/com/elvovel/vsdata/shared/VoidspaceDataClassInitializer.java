/*
 * Builds this module's generated serializer at runtime from its class name and tells it to
 * initialize, so the serializer is ready before it is used. A reflection failure during that step
 * is rethrown as the initializer's own exception type.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.common.shared.reflection.InstantiationHelper;
import com.elvovel.common.shared.reflection.ReflectionException;
import com.elvovel.json.shared.GeneratedClassInitializationException;
import com.elvovel.json.shared.GeneratedClassInitializer;
import com.elvovel.json.shared.serialization.AutoSerializer;

public class VoidspaceDataClassInitializer extends GeneratedClassInitializer {
    @Override
    protected void initialize() throws GeneratedClassInitializationException {
        try {
            // Loaded by name, like the other modules' generated serializers.
            AutoSerializer autoSerializer = InstantiationHelper.INSTANCE.instantiate("com.elvovel.vsdata.shared.VoidspaceDataAutoSerializerGenerated", AutoSerializer.class);
            // Runs only after instantiation succeeds; a ReflectionException is wrapped, so callers
            // of initialize only deal with GeneratedClassInitializationException.
            autoSerializer.initializeSerializer();
        } catch (ReflectionException ex) {
            throw new GeneratedClassInitializationException(ex);
        }
    }
}

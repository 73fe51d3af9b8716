/*
 * Extends the shared class initialization with server-side serialization setup. It first runs the
 * parent's steps. It then loads a generated AutoSerializer by class name and lets it register its
 * serializers. Last, it registers the CommandException serializer.
 */
package com.elvovel.database.framework.server;

import com.elvovel.common.shared.reflection.InstantiationHelper;
import com.elvovel.common.shared.reflection.ReflectionException;
import com.elvovel.database.framework.server.commands.CommandExceptionSerializer;
import com.elvovel.database.framework.shared.DatabaseFrameworkClassInitializer;
import com.elvovel.json.shared.GeneratedClassInitializationException;
import com.elvovel.json.shared.serialization.AutoSerializer;

public class DatabaseFrameworkServerClassInitializer extends DatabaseFrameworkClassInitializer {
    @Override
    protected void initialize() throws GeneratedClassInitializationException {
        super.initialize();
        
        try {
            // Loaded reflectively by its fully qualified name; any ReflectionException is rethrown
            // as GeneratedClassInitializationException, which initialize declares.
            AutoSerializer serializer = InstantiationHelper.INSTANCE.instantiate("com.elvovel.database.framework.server.DatabaseFrameworkServerAutoSerializerGenerated", AutoSerializer.class);
            serializer.initializeSerializer();
        } catch (ReflectionException ex) {
            throw new GeneratedClassInitializationException(ex);
        }
        
        CommandExceptionSerializer.initialize();
    }
}

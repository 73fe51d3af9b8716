/*
 * When the web application starts, this registers DBSchemaService's getSchema as the cached
 * datastore's schema provider. Because it is passed as a method reference, getSchema runs each
 * time the provider is invoked rather than once here.
 */
package com.elvovel.gef;

import com.elvovel.cacheddatastore.SchemaInitializer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SchemaInitContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        DBSchemaService dbSchemaService = DBSchemaService.getInstance();
        SchemaInitializer.initializeSchemaProvider(dbSchemaService::getSchema);
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

}

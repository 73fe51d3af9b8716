/*
 * Loads and checks the App Engine connection settings once, during class initialization, and
 * exposes them through one shared instance. The static block reads db.properties from the
 * classpath into that instance. A missing or unreadable file, or any broken rule, throws a
 * RuntimeException. Java reports that as a class initialization error, so getInstance never
 * returns an instance with partial settings. After loading, the getters only return the stored
 * strings.
 */
package com.elvovel.database.framework.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DatabaseFrameworkConfig {
    private static final String HOST_PROPERTY_NAME = "appengine.host";
    private static final String PORT_PROPERTY_NAME = "appengine.port";
    private static final String USERNAME_PROPERTY_NAME = "appengine.username";
    private static final String PASSWORD_PROPERTY_NAME = "appengine.password";
    
    /**
     * Created before the static block runs, because static initializers execute in source order;
     * the block then fills it.
     */
    private static final DatabaseFrameworkConfig instance = new DatabaseFrameworkConfig();
    static {
        instance.loadFromPropertiesFile("db.properties");
    }
    
    public static final DatabaseFrameworkConfig getInstance() {
        return instance;
    }
    
    /**
     * Empty defaults that loading replaces; username and password stay empty for a local host.
     */
    private String host = "";
    private String port = "";
    private String username = "";
    private String password = "";
    
    private DatabaseFrameworkConfig() {
    }
    
    private void loadFromPropertiesFile(String propertyFileName) {
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(propertyFileName);
        // getResourceAsStream returns null when the resource is absent, so this is the check for a
        // missing file.
        if (inputStream == null)
            throw new RuntimeException("property file '" + propertyFileName + "' not found on the classpath");

        Properties props = new Properties();
        try {
            props.load(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Failures from close are ignored, so they cannot replace a successful load or the
            // load error thrown above.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        
        // Determine if we're connecting to a remote App Engine instance or a local one
        boolean isLocal = false;
        String hostVal = getNonEmpty(props, HOST_PROPERTY_NAME);
        // Example: 'my-app.appspot.com' is 18 characters and passes, while '.appspot.com' alone is
        // exactly 12 characters and is rejected. The value is not trimmed, so ' localhost' matches
        // neither rule and throws.
        if (hostVal.equals("localhost"))
            isLocal = true;
        else if (!hostVal.endsWith(".appspot.com") || hostVal.length() <= 12)    // the host must have an app id before ".appspot.com"
            throw new RuntimeException("Property " + HOST_PROPERTY_NAME + " must be either 'localhost' or 'your-app-id.appspot.com'");
        
        this.host = hostVal;
        
        String portVal = getNonEmpty(props, PORT_PROPERTY_NAME);
        // A local host accepts any non-empty port string; a remote one must be exactly "443".
        if (!isLocal) {
            if (!portVal.equals("443"))
                throw new RuntimeException("The host is not local (" + HOST_PROPERTY_NAME + "=" + host + ") and therefore only port 443 is allowed for property " + PORT_PROPERTY_NAME);
        }
        
        this.port = portVal;
        
        // Credentials are read, and required to be non-empty, only for a remote host.
        if (isLocal) {
            this.username = "";
            this.password = "";
        }
        else {
            this.username = getNonEmpty(props, USERNAME_PROPERTY_NAME);
            this.password = getNonEmpty(props, PASSWORD_PROPERTY_NAME);
        }
    }

    /**
     * Returns the raw, untrimmed value once it is known to hold a non-whitespace character.
     */
    private String getNonEmpty(Properties props, String propertyName) {
        String value = props.getProperty(propertyName);
        if (isEmpty(value)) {
            throw new RuntimeException("Property " + propertyName + " can't be empty");
        }
        return value;
    }

    private boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public String getHost() {
        return this.host;
    }

    public String getPort() {
        return this.port;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }
}

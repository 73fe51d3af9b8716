package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for building, parsing and checking datastore keys. Key strings take the form
 * kind(id) or kind("name").
 */
public abstract class KeyUtils {

    /**
     * keyNameInvalidCharacters
     * *********************
     * Characters that are not allowed to appear in a key name.
     */
	public static String[] keyNameInvalidCharacters = { "|", "\"", ")", "(" };
	
    /**
     * Builds a GEFKey from an HTTPRequest and provided parameter names. If an "entityKey"
     * parameter is present it is parsed as a full key string. Otherwise the key is built
     * from the id parameter or the name parameter, depending on the key mode of the kind
     * in the schema.
     */
    public static GEFKey parseKeyFromRequest(DBSchema schema, HttpServletRequest request, String kind, String entityIdParameter, String entityNameParameter){
        // A full "entityKey" parameter takes precedence; the id and name parameters are read only
        // when it is absent.
        String entityKeyStr = request.getParameter("entityKey");
        if(entityKeyStr != null){
            if(entityKeyStr == null)
                return null;
            return GEFKey.newFromString(schema, entityKeyStr);   
        } else {
            String entityIdStr = request.getParameter(entityIdParameter);
            String entityName = request.getParameter(entityNameParameter);
            
            // The schema's key mode for the kind decides which request parameter builds the key.
            // The other parameter is ignored.
            SchemaEntity sEntity = schema.getSchemaEntityByName(kind);
            if(sEntity.getKeyMode() == SchemaEntity.KeyMode.ID){
                // A missing or non-numeric id parameter makes Long.parseLong throw
                // NumberFormatException.
                return GEFKey.newCachedEntityKey(KeyFactory.createKey(kind, Long.parseLong(entityIdStr)));
            } else if(sEntity.getKeyMode() == SchemaEntity.KeyMode.Name) {
                return GEFKey.newCachedEntityKey(KeyFactory.createKey(kind, entityName));
            } else {
                throw new IllegalStateException("Invaild key mode.");
            }
        }
    }

    /**
     * Parses kind(id) or kind("name") into a datastore Key. A null input returns null.
     */
    public static Key parseKeyString(String keyString){
        if(keyString == null)
            return null;
        // With no "(" this returns -1, and substring(0, -1) throws outside the try below, so that
        // error is not wrapped as "Malformed key".
        int splitIndex = keyString.indexOf("(");
        String entityKind = keyString.substring(0, splitIndex);
        splitIndex++;
        try {
            if(keyString.charAt(splitIndex) == '\"'){
                // Quoted name: drop the opening quote and the trailing "). For User("bob") (length
                // 11) this is substring(6, 9), which gives bob.
                String idName = keyString.substring(splitIndex+1, keyString.length()-2);
                return KeyFactory.createKey(entityKind, idName);   
            } else {
                // Numeric id: drop only the trailing ")". For User(12) (length 8) this is
                // substring(5, 7), which gives 12.
                String idName = keyString.substring(splitIndex, keyString.length()-1);
                return KeyFactory.createKey(entityKind, Long.parseLong(idName));   
            }
        } catch (Exception e){
            throw new RuntimeException("Malformed key: "+keyString);
        } 
    }
    
    public static boolean isUsingIDMode(Key key){
        // A datastore key built from a name reports id 0, so a non-zero id means the key was built
        // from an id.
        return key.getId() != 0;
    }

    public static boolean isUsingNameMode(Key key){
        return key.getName() != null;
    }
    
    /**
     * Used to enforce the rule that GEFKey names which are used for regular
     * entities follow the format kind(id_or_name), for example User(1) or User("example").
     */
    public static void validateKeyName(String keyName) throws UserErrorMessage {
        // A null name is accepted without any check.
        if(keyName == null) return;
    	if(!keyName.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)"))
    		throw new UserErrorMessage("Invalid entity key. The key must match the following regex: [A-Za-z_]+\\(([0-9]+|\".*?\")\\)");
    	String name = keyName.substring(keyName.indexOf('(') + 1, keyName.length() - 1);
    	if(name.startsWith("\"")) name = name.substring(1, name.length() - 1);
    	for(String c : keyNameInvalidCharacters) {
    		if( name.contains(c) )
    			throw new UserErrorMessage("Key names may not contain: "+ c);
    	}
    }
}

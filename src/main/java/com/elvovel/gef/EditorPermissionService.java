/*
 * Decides what the current user may do in the editor tools by looking up that user's
 * EditorPermissions entity in the cached datastore. getAdminUserEmail resolves who the user is,
 * and getEditorPermissionsFor fetches that user's single permissions entity. Each isAllowedIn
 * check then reads the admin flag first and one access property second, both through
 * permissionTrue. A system property can bypass the checks, and a per-thread email set through
 * setCurrentUserEmail overrides the App Engine login until it is cleared.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.users.UserService;
import com.google.appengine.api.users.UserServiceFactory;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.cacheddatastore.DatastoreHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditorPermissionService {

	/**
	 * Singleton object
	 */
	private static final EditorPermissionService instance = new EditorPermissionService();

	public static EditorPermissionService getInstance() {
		return instance;
	}
	
	/**
	 * Per-thread user email that takes precedence over the App Engine user
	 */
	private static final ThreadLocal<String> currentUserEmail = new ThreadLocal<>();
	/**
	 * The value stays on this thread until clearCurrentUserEmail is called, so later work on the
	 * same thread sees it unless it is cleared.
	 */
	public static void setCurrentUserEmail(String email) {
		currentUserEmail.set(email);
	}
	public static void clearCurrentUserEmail() {
		currentUserEmail.remove();
	}

    /**
     * Returns the current user's comma-separated schemaEntityList as a set; a missing user,
     * entity, property or blank value gives an empty set.
     */
    public Set<String> getAllowedSchemaEntityList() {

        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());
        
        HashSet<String> result = new HashSet<String>();
        if (editorPermissions == null || editorPermissions.getProperty("schemaEntityList") == null || ((String) editorPermissions.getProperty("schemaEntityList")).trim().equals(""))
            return result;
        
        // Entries are not trimmed here, so "A, B" yields "A" and " B", unlike the trimmed
        // comparison in hasEditorEntityPermissionsFor.
        String[] list = ((String) editorPermissions.getProperty("schemaEntityList")).split(",");
        Collections.addAll(result, list);

        return result;
    }
    public CachedEntity getEditorPermissionsFor(String email) {

        if (email == null)
            return null;

        CachedDatastoreService db = DatastoreHolder.getDatastore();

        Query q = new Query("EditorPermissions");
        // The email is lowercased before matching, so an entity is found only if its stored email
        // property is lowercase.
        Query.Filter filter = new Query.FilterPredicate("email", Query.FilterOperator.EQUAL, email.toLowerCase());
        q.setFilter(filter);

        // Fetching up to 1000 rather than 1 lets duplicate entities be detected below.
        List<CachedEntity> entities = db.fetchAsList(q, 1000);
        if (entities.size() == 1) {
            return entities.get(0);
        } else if (entities.size() > 1) {
            throw new IllegalStateException("More than one EditorPermissions entity exists for the '" + email + "' email.");
        }

        // user does not have permissions here
        if ("editor-admin@mail.example".equals(email)) {
            // special case, generate default permissions for the default admin
            return generateDefaultNikPermissions();
        }

        // Any other email with no entity has no permissions, which every check treats as denied.
        return null;

    }
    
    
	/**
	 * Resolution order is bypass (the built-in default admin email), then the thread's override,
	 * then the App Engine signed-in user; null means no user, so every permission check denies.
	 */
	public String getAdminUserEmail() {
		if (isSecurityBypassed())
			return "editor-admin@mail.example";
		
		String email = currentUserEmail.get();
		
		if (email != null) 
			return email;
		
		// getCurrentUser() may throw; any failure leaves the user unidentified
		try {
			UserService userService = UserServiceFactory.getUserService();       
			if (userService.getCurrentUser() != null)
				return userService.getCurrentUser().getEmail();
		} catch (Exception e) {}
		
		return null; 
	}
    
    public CachedEntity generateDefaultNikPermissions() {
        // Built in memory with id -1 and never saved; only admin is set, so each isAllowedIn check
        // and hasEditorEntityPermissionsFor pass through the admin flag.
        CachedEntity result = new CachedEntity("EditorPermissions", -1L);
        result.setPropertyManually("admin", true);
        return result;
    }
    
    public boolean isSecurityBypassed() {
    	
    	// True only when the bypassSecurity system property equals "true" in any letter case; an
    	// absent or other value keeps the checks active.
    	return
    			System.getProperty("bypassSecurity") != null &&
    			System.getProperty("bypassSecurity").equalsIgnoreCase("true");
    }
    

    public boolean isAdmin() {
        if (isSecurityBypassed())
        	return true;
        
        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());
        if (editorPermissions == null)
        	return false;
        
        return permissionTrue(editorPermissions.getProperty("admin"));
    }

    protected boolean permissionTrue(Object fieldValue) {

        if (fieldValue == null)
            return false;
        if (fieldValue instanceof Boolean)
            return (Boolean) fieldValue;
        else if (fieldValue instanceof String) {
            // Strings count only as the exact uppercase "TRUE", so "true" or "yes" are false, as
            // are numbers and any other type.
            return fieldValue.equals("TRUE");
        }
        else
            return false;
    }

    /**
     * Grants access when bypassed, or when the user's entity has admin or simulatorAccess true
     * under permissionTrue; no user or no entity denies.
     */
    public boolean isAllowedInSimulator() {
        if (isSecurityBypassed())
        	return true;
        
        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());
        if (editorPermissions == null)
        	return false;

        if (permissionTrue(editorPermissions.getProperty("admin")))
            return true;

        return permissionTrue(editorPermissions.getProperty("simulatorAccess"));
    }


    /**
     * Same pattern as isAllowedInSimulator, with dataEditorAccess as the non-admin property.
     */
    public boolean isAllowedInDataEditor() {
        if (isSecurityBypassed())
        	return true;

        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());
        if (editorPermissions == null)
        	return false;

        if (permissionTrue(editorPermissions.getProperty("admin")))
            return true;

        return permissionTrue(editorPermissions.getProperty("dataEditorAccess"));
    }


    /**
     * Same pattern as isAllowedInSimulator, with schemaEditorAccess as the non-admin property.
     */
    public boolean isAllowedInSchemaEditor() {
        if (isSecurityBypassed())
        	return true;
        
        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());
        if (editorPermissions == null)
        	return false;

        if (permissionTrue(editorPermissions.getProperty("admin")))
            return true;

        return permissionTrue(editorPermissions.getProperty("schemaEditorAccess"));
    }


    /**
     * Same pattern as isAllowedInSimulator, with imageEditorAccess as the non-admin property.
     */
    public boolean isAllowedInImageManagement() {
        if (isSecurityBypassed())
        	return true;
        
        CachedEntity editorPermissions = getEditorPermissionsFor(getAdminUserEmail());
        if (editorPermissions == null)
        	return false;

        if (permissionTrue(editorPermissions.getProperty("admin")))
            return true;

        return permissionTrue(editorPermissions.getProperty("imageEditorAccess"));
    }


    /**
     * Unlike the isAllowedIn checks, this does not test isSecurityBypassed itself. Under bypass,
     * getAdminUserEmail gives the default admin email, which passes here only if that email's
     * entity has admin, or if there is no entity and the generated default applies.
     */
    public boolean hasEditorEntityPermissionsFor(String entityType) {

    	CachedEntity perms = getEditorPermissionsFor(getAdminUserEmail());
        if (perms == null)
        	return false;

        if (permissionTrue(perms.getProperty("admin")))
            return true;

        // Non-admins need dataEditorAccess before the entity list is consulted at all.
        if (!permissionTrue(perms.getProperty("dataEditorAccess")))
            return false;

        String schemaEntityListStr = (String) perms.getProperty("schemaEntityList");
        if (schemaEntityListStr == null)
            return false;

        String[] entityListArray = schemaEntityListStr.split(",");
        for (int i = 0; i < entityListArray.length; i++) {
            // Each entry is trimmed before an exact, case-sensitive match, so the list "Item,
            // Location" matches "Location".
            entityListArray[i] = entityListArray[i].trim();
            if (entityListArray[i].equals(entityType))
                return true;
        }

        return false;
    }
}

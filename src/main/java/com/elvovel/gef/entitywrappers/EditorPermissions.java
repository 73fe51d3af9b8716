/*
 * Wraps one cached permission entity and answers editor access questions from its properties. The
 * constructor rejects a null entity with a SecurityException. It parses the comma-separated
 * schemaEntityList property once into a set of trimmed kind names, which isEntityKindAllowed
 * checks. Each flag check reads one property, accepts a Boolean or a String parsed with
 * Boolean.parseBoolean, and returns false for anything else or a missing value. The two
 * isEntityAllowed overloads apply the same creator filter to a CachedEntity or a
 * PropertyContainerEntityBase.
 */
package com.elvovel.gef.entitywrappers;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerEntityBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is a wrapper to a permission entity 
 *
 */
public class EditorPermissions {

	private final CachedEntity permissionEntity;
	final Set<String> entityKindPermissions;
	
	public EditorPermissions(CachedEntity permissionEntity) {
		// The schema-based constructor passes its lookup result straight here, so a null lookup
		// fails at construction rather than at a later check.
		if (permissionEntity==null) throw new SecurityException("No permissions found.");
		
		this.permissionEntity = permissionEntity;

		String rawList = (String) permissionEntity.getProperty("schemaEntityList");
		if (rawList!=null) {
			// Entries are trimmed, so "Item, Monster" yields {Item, Monster}; matching in
			// isEntityKindAllowed is exact and case-sensitive.
			String[] rawStrings = rawList.split(",");
			entityKindPermissions = new HashSet<String>();
			for(String s:rawStrings) {
				s = s.trim();
				entityKindPermissions.add(s);
			}
		} else {
			// A missing list leaves the set empty, so no kind is allowed.
			entityKindPermissions = new HashSet<String>();
		}
	}

	public EditorPermissions(DBSchema schema,String adminEmail) {
		this(schema.getEditorPermissionsFor(adminEmail));
	}
	
	public boolean isDataEditorAllowed() {
		Object raw = permissionEntity.getProperty("dataEditorAccess");

		// Only Boolean true, or a String equal to true ignoring case, grants access; null, numbers
		// or other types leave false.
		Boolean access = false;
		if (raw instanceof String) {
			access = Boolean.parseBoolean((String) raw);
		} else if (raw instanceof Boolean) {
			access = (Boolean) raw;			
		}
		return access;
	}
	
	public boolean isSchemaEditorAllowed() {
		Object raw = permissionEntity.getProperty("schemaEditorAccess");

		Boolean access = false;
		if (raw instanceof String) {
			access = Boolean.parseBoolean((String) raw);
		} else if (raw instanceof Boolean) {
			access = (Boolean) raw;			
		}
		return access;
	}
	
	public boolean isImageEditorAllowed() {
		Object raw = permissionEntity.getProperty("imageEditorAccess");

		Boolean access = false;
		if (raw instanceof String) {
			access = Boolean.parseBoolean((String) raw);
		} else if (raw instanceof Boolean) {
			access = (Boolean) raw;			
		}
		return access;
	}
	
	public boolean isAdmin() {
		Object raw = permissionEntity.getProperty("admin");

		Boolean access = false;
		if (raw instanceof String) {
			access = Boolean.parseBoolean((String) raw);
		} else if (raw instanceof Boolean) {
			access = (Boolean) raw;			
		}
		return access;
	}
	
	public boolean isEntityKindAllowed(String kind) {
		return entityKindPermissions.contains(kind);
	}
	
	public boolean isEntityAllowed(CachedEntity entity) {
		// A null entity is treated as allowed.
		if (entity==null) return true;
		
		@SuppressWarnings("unchecked")
		List<Key> createdByList = (List<Key>) permissionEntity.getProperty("viewOnlyIfCreatedBy");
		// A null or empty creator list means no restriction; otherwise the entity must carry a
		// _createdBy key equal, by GEFUtils.equals, to one in the list.
		if (createdByList!=null && !createdByList.isEmpty()) {
			Key createdBy = (Key) entity.getProperty("_createdBy");
			if (createdBy==null) return false;	//If the creator is null, then the permission must prevent this one from viewing it - it doesn't match
			for(Key ep:createdByList) {
				if (GEFUtils.equals(ep, createdBy)) return true;
			}
			return false;
		}

		return true;
	}
	
	public boolean isEntityAllowed(PropertyContainerEntityBase entity) {
		// Same rule as the CachedEntity overload, reading _createdBy through the wrapper's
		// getProperty.
		if (entity==null) return true;
		
		@SuppressWarnings("unchecked")
		List<Key> createdByList = (List<Key>) permissionEntity.getProperty("viewOnlyIfCreatedBy");
		if (createdByList!=null && !createdByList.isEmpty()) {
			Key createdBy = (Key) entity.getProperty("_createdBy");
			if (createdBy==null) return false;	//If the creator is null, then the permission must prevent this one from viewing it - it doesn't match
			for(Key ep:createdByList) {
				if (GEFUtils.equals(ep, createdBy)) return true;
			}
			return false;
		}

		return true;
	}
	
	public Key getKey() {
		return permissionEntity.getKey();
	}
	
}

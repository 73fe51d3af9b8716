/*
 * Declares the built-in entities the editor itself relies on: editor permissions, the editor
 * change log, schema settings, and the records that hold schema entities and schema fields. The
 * declarations sit in an instance initializer, so they run for every new StaticDBSchema before any
 * constructor body. Each statement starts with addSchemaEntity and chains that entity's fields
 * with addSchemaField.
 */
package com.elvovel.gef;

public class StaticDBSchema extends DBSchemaBase<StaticDBSchema> {
	{
		// The third addSchemaField argument is null for plain types. Entity fields use it for an
		// entity name, and Enum fields use it for a comma-separated list of values, as in
		// EditorLog below.
		this
		.addSchemaEntity(-100, false, "EditorPermissions", "name", "This entity defines the permissions for a user of this editor. The email must correspond with the email the user used to sign in to the admin section.")
			.addSchemaField("admin", SchemaFieldType.Boolean, null, "TRUE or FALSE if this email has admin priviledges. Admins have access to everything, regardless to what settings are setup here.")
			.addSchemaField("dataEditorAccess", SchemaFieldType.Boolean, null, "TRUE or FALSE if this individual has access to the Data Editor tab.")
			.addSchemaField("email", SchemaFieldType.String, null, "The email of the person who has limited permissions to use this editor.")
			.addSchemaField("name", SchemaFieldType.String, null, "The full name of the individual these permissions apply to.")
			.addSchemaField("schemaEditorAccess", SchemaFieldType.Boolean, null, "TRUE or FALSE if this individual has access to the Schema Editor tab.")
			.addSchemaField("schemaEntityList", SchemaFieldType.String, null, "A comma delimited list of Schema Entity names that this individual has access to. Only these schema entities will show up and will be editable for this user.")
			.addSchemaField("simulatorAccess", SchemaFieldType.Boolean, null, "TRUE or FALSE if this individual has access to the Simulator tab.")
			.addSchemaField("viewOnlyIfCreatedBy", SchemaFieldType.EntityCollection, null, "An 'or' list of EditorPermissions entities that must be found any entity (that the user wants to view) in order for a user to be able to see the entity in a search list, in the editor, or to modify the entity in any way.");
		
		// devKey names EditorPermissions, the entity declared just above, and type lists the four
		// values Create, Delete, Update and Clone in one comma-separated string.
		this
		.addSchemaEntity(-108, false, "EditorLog", "name", "A log of all changes made in the editor.")
			.addSchemaField("devKey", SchemaFieldType.Entity, "EditorPermissions", "The dev who made the change by editor permission entity.")
			.addSchemaField("devName", SchemaFieldType.String, null, "The name of the dev according to their EditorPermission.")
			.addSchemaField("entityKey", SchemaFieldType.String, null, "The entity that was changed.")
			.addSchemaField("fieldChangeDetails", SchemaFieldType.Text, null, "An output of the actual changes that were made.")
			.addSchemaField("fieldChanges", SchemaFieldType.StringCollection, null, "A list of fields that were edited for this save.")
			.addSchemaField("name", SchemaFieldType.String, null, "A composite name put together to make browsing logs in the editor easier.")
			.addSchemaField("timestamp", SchemaFieldType.Date, null, "When the change was made.")
			.addSchemaField("type", SchemaFieldType.Enum, "Create,Delete,Update,Clone", "The type of log. Specifically, the operation done on the entity.");
		
		// Unlike its neighbours, this entity passes SchemaEntity.KeyMode.Name through a longer
		// addSchemaEntity overload. The other entities use the shorter form without it.
		this
		.addSchemaEntity(-117, false, "Schema", null, SchemaEntity.KeyMode.Name, "Settings that relate to the database schema itself.")
			.addSchemaField("baseImageUrl", SchemaFieldType.String, null, "The url where we can find the image server.")
			.addSchemaField("defaultAspectDefinition", SchemaFieldType.String, null, "The aspect definition that the database is currently configured for.");
		
		// keyMode is an Enum field whose options ID and Name are given as one comma-separated
		// string, in the same way as EditorLog's type field.
		this
		.addSchemaEntity(-200, true, "SchemaEntity", null, "All schema entities for the schema.")
			.addSchemaField("definitionType", SchemaFieldType.Boolean, null, "If true, this entity is to be treated as a definition which is meant to be the 'recipe' for creating another entity.")
			.addSchemaField("description", SchemaFieldType.String, null, "The schema entity's description.")
			.addSchemaField("keyMode", SchemaFieldType.Enum, "ID,Name", "The type of key these entities use. Named key or ID key, currently.")
			.addSchemaField("keyNameRegex", SchemaFieldType.String, null, "If using a name key style of key, this is a regex pattern that is enforced on the name portion of the key.")
			.addSchemaField("labelField", SchemaFieldType.String, null, "The name of the field that is to function as the label for the entity.")
			.addSchemaField("name", SchemaFieldType.String, null, "The kind for the entity.")
			.addSchemaField("schemaId", SchemaFieldType.Long, null, "This is no longer used. It used to define the schema (kinda like a namespace) that the entity schema belongs to.");
		
		// The field names here match SchemaField's properties: name, type, description,
		// defaultValue, entity, and the requiredField and unindexedField flags set by
		// setRequiredField and setUnindexedField. type is a String because SchemaField.setType
		// parses such strings with SchemaFieldType.valueOf. entity refers to a SchemaEntity
		// record.
		this
		.addSchemaEntity(-300, true, "SchemaField", null, "All schema entity fields for the schema.")
			.addSchemaField("defaultValue", SchemaFieldType.String, null, "")
			.addSchemaField("description", SchemaFieldType.String, null, "")
			.addSchemaField("entity", SchemaFieldType.Entity, "SchemaEntity", "")
			.addSchemaField("name", SchemaFieldType.String, null, "")
			.addSchemaField("requiredField", SchemaFieldType.Boolean, null, "")
			.addSchemaField("schemaId", SchemaFieldType.Long, null, "")
			.addSchemaField("type", SchemaFieldType.String, null, "")
			.addSchemaField("unindexedField", SchemaFieldType.Boolean, null, "")
			;
	}
}

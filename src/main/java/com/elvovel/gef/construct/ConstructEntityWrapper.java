/*
 * Lets callers read a construct entity's schema and get or set its properties by field name.
 */
package com.elvovel.gef.construct;

import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

public interface ConstructEntityWrapper {

	public SchemaEntity getSchemaEntity();

	public SchemaField getSchemaField(String fieldName);

	public Object getProperty(String fieldName);

	public void setProperty(String fieldName, Object value);
}

/*
 * Renders only an empty div with the class h5l-editor-container, putting none of the entity's
 * value into the markup, and marks the field as not collapsable.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeH5L extends FieldType {

    public FieldTypeH5L(DBSchema db, SchemaField field) {
        super(db, field);
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
        return "<div class='h5l-editor-container'></div>";
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }
}

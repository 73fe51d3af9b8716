/*
 * Concrete schema that binds DBSchemaBase's type parameter to itself, so chained builder calls
 * return AspectDBSchema.
 */
package com.elvovel.gef;

public class AspectDBSchema extends DBSchemaBase<AspectDBSchema> {
}

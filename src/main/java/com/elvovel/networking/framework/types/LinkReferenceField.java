/*
 * Empty marker interface with no methods; implementers only gain the type.
 */
package com.elvovel.networking.framework.types;

public interface LinkReferenceField {

}

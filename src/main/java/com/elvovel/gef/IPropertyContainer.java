/*
 * Declares a string-keyed property store that can read, write, bulk-add, test, remove and list its
 * named values, plus a null check.
 */
package com.elvovel.gef;

import java.util.Map;

public interface IPropertyContainer {

	Object getProperty(String name);

	void addAllMap(Map<String, Object> map);

	void setProperty(String key, Object value);

	boolean containsKey(String key);

	void removeProperty(String name);

	Map<String, Object> getProperties();

	boolean isNull();
}

package com.elvovel.json.shared.parser;

import java.util.List;
import java.util.Map;

/**
 * Lets callers choose the Map and List types used for parsed JSON.
 */
public interface ContainerFactory
{
	/**
	 * @return A Map instance to store JSON object.
	 */
	public Map createObjectContainer();
	
	/**
	 * @return A List instance to store JSON array.
	 */
	public List creatArrayContainer();
}

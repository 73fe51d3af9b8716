package com.elvovel.json.shared;

/**
 * Beans that support customized output of JSON text shall implement this interface.
 */
public interface JSONAware {
	/**
	 * @return JSON text
	 */
	public String toJSONString();
}

/*
 * Base for audio holding a source URL beside a subclass-built URL.
 */
package com.elvovel.html5engine.shared.abstractFramework;

public abstract class Audio
{
	protected String url = null;
	
	public String getOriginalUrl() {
		return url;
	}
	
	public abstract String getURL();
}

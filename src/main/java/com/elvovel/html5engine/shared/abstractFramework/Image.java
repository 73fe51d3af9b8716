/*
 * Base for images keeping their source URL and resource manager, leaving dimensions to subclasses.
 */
package com.elvovel.html5engine.shared.abstractFramework;

public abstract class Image {
	
	protected String url = null;
	protected AbstractResourceManager resourceManager = null;
	
	
	public String getOriginalUrl() {
		return url;
	}
	public abstract int getHeight();
	public abstract int getWidth();
	
}

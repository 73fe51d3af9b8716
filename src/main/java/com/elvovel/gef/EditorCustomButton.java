/*
 * Immutable holder that pairs a custom editor button's name and icon URL with its JavaScript, each
 * set once in the constructor.
 */
package com.elvovel.gef;

public class EditorCustomButton {
	
	private final String name;
	private final String iconUrl;
	private final String javascript;
	
	public EditorCustomButton(String name, String iconUrl, String javascript) {
		this.name = name;
		this.iconUrl = iconUrl;
		this.javascript = javascript;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getJavascript() {
		return this.javascript;
	}
	
	public String getIconUrl() {
		return this.iconUrl;
	}
	
}

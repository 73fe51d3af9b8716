/*
 * A graphic element that also exposes a readable, settable integer level.
 */
package com.elvovel.html5engine.shared.abstractFramework;

public interface LevelAwareGraphicsElement extends GraphicElement
{
	public int getLevel();
	public void setLevel(Integer level);
}

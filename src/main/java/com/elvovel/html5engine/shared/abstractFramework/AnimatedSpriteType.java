/*
 * Extends the sprite type contract with an index-addressed frame list that callers can create,
 * fetch, reorder and remove.
 */
package com.elvovel.html5engine.shared.abstractFramework;

import java.util.List;

public interface AnimatedSpriteType extends SpriteType {
	
	public int getFrameNumber();
	/**
	 * Raw List type, so callers must cast its elements.
	 */
	public List getFrames();
	public AnimatedSpriteTypeFrame getFrame(int frame);
	public AnimatedSpriteTypeFrame newFrame(String imageKey, int index);
	public void reorderFrame(int frame, int index);
	public void removeFrame(int frame);
}

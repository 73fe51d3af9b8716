package com.elvovel.html5engine.shared.abstractFramework;

/**
 * A marker interface for any sort of collection of graphical elements.  Note,
 * more specific implementations of Container may use their own APIs for adding
 * graphical elements - so for now this interface is just a pointer for a collection
 * of graphic elements.
 */
public interface Container extends GraphicElement
{
	
}

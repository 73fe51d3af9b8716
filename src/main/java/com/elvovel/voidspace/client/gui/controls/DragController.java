/*
 * Drag contract: move takes each drag point and stop ends the gesture.
 */
package com.elvovel.voidspace.client.gui.controls;

public interface DragController {
    void move(float x, float y);
    void stop();
}

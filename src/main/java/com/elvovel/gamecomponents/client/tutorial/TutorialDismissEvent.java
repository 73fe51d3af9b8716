/*
 * Scene2d Event subclass with no fields, so listeners can tell it apart only by its type.
 */
package com.elvovel.gamecomponents.client.tutorial;

import com.badlogic.gdx.scenes.scene2d.Event;

public class TutorialDismissEvent extends Event {
}

/*
 * The two visual forms a tutorial marker can take: an arrow or a tooltip.
 */
package com.elvovel.gamecomponents.client.tutorial.entities;

public enum TutorialMarkerStyle {
    ARROW,
    TOOLTIP
}

/*
 * Behaviour that keeps a glow sprite following another graphic element: each act call copies that
 * element's x and y onto the glow sprite, with no offset or scaling and without reading the
 * intensity value.
 */
package com.elvovel.networking.client.framework.lenseffects;

import com.elvovel.html5engine.client.framework.H5EBehaviour;
import com.elvovel.html5engine.client.framework.H5EGraphicElement;
import com.elvovel.html5engine.client.framework.H5ESprite;

public class GlowBehaviour extends H5EBehaviour {
    H5EGraphicElement attachedElement;
    H5ESprite glow;
    float intensity = 0f;

    public <T extends H5EGraphicElement> GlowBehaviour(T graphicElement) {
        super(graphicElement);
    }

    @Override
    public void act(float delta) {
        glow.setX(attachedElement.getX());
        glow.setY(attachedElement.getY());

    }

    @Override
    public String getName() {
        return "glow";
    }
}

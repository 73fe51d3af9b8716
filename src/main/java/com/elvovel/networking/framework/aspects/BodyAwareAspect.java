/*
 * Callback for aspects that react after a physics body update.
 */
package com.elvovel.networking.framework.aspects;

import com.badlogic.gdx.physics.box2d.Body;

public interface BodyAwareAspect {
    void afterBodyUpdate(Body body);
}

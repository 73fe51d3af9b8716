/*
 * Makes a dustfield drift at a velocity that eases toward a new random target every 5 seconds.
 * Each component is 10 to 60 in size with a random sign.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.shared.UPUtils;

public class UIDustfieldLayer extends DustfieldLayer {
    float time = 0;
    public Vector2 destinationSpeed = new Vector2(RandomUtils.random(10, 60) * (RandomUtils.randomBoolean()?1:-1), RandomUtils.random(10, 60) * (RandomUtils.randomBoolean()? 1: -1));
    public Vector2 currentSpeed = destinationSpeed.cpy();

    public UIDustfieldLayer(H5EEngine engine, int particleCount, int fieldWidth, int fieldHeight, int fieldDepth) {
        super(engine, particleCount, fieldWidth, fieldHeight, fieldDepth);
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);

        time += delta;
        if(time > 5f) {
            destinationSpeed.set(RandomUtils.random(10, 60) * (RandomUtils.randomBoolean()?1:-1), RandomUtils.random(10, 60) * (RandomUtils.randomBoolean()? 1: -1));
            time = 0;
        }
        // The lerp factor delta/3 closes about 0.56% of the remaining gap per frame at 60 fps.
        currentSpeed.lerp(destinationSpeed, delta/3f);
        doTick(UPUtils.toUPVector(currentSpeed), 0f);              //No rotation.
    }
}

/*
 * Wraps one box2dLight cone or point light, built from a LightConfiguration whose type string must
 * be "Cone-Light" or "Point-Light". Distances and positions in world units are multiplied by
 * FrameworkSettings.box2dFactor before they reach the light. The body and offset given to
 * attachLight are kept, together with an active flag. This lets updateLight discard the light,
 * rebuild it with a new ray count and the current dynamic setting, then restore its on/off state
 * and attachment. After a failed creation or remove(), the light is null and every method that
 * touches it does nothing.
 */
package com.elvovel.voidspace.shared.lighting;

import box2dLight.ConeLight;
import box2dLight.Light;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Log;
import com.elvovel.networking.framework.ColliderType;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.shared.LightConfiguration;

@SuppressWarnings({"unused"})
public class LightWrapper {

    private Light light;
    private boolean dynamic = false; //when false, the light passes through bodies (x-ray)
    private boolean isActive = false;

    private LightConfiguration configuration;
    private RayHandler rayHandler;
    private int rayCount;
    private ColliderType colliderType;

    private Body body;
    private UPVector offSet;

    private float posX;
    private float posY;

    public LightWrapper(LightConfiguration lightRef, RayHandler rayHandler, int rayCount, ColliderType colliderType) {
        // A null configuration leaves light null, so the wrapper stays inert.
        if (lightRef == null) return;

        this.configuration = lightRef;
        this.rayHandler = rayHandler;
        this.rayCount = rayCount;
        this.colliderType = colliderType;
        // The dynamic flag is read from client configuration at construction and again in
        // updateLight.
        this.dynamic = ClientConfiguration.getInstance().isLightDynamic();

        this.body = null;
        this.offSet = null;

        createLight();
    }

    // The position is in world units and is used only when the type is "Point-Light". Cone lights
    // start at 0,0 until they are attached.
    public LightWrapper(LightConfiguration lightRef, RayHandler rayHandler, int rayCount, ColliderType colliderType, float xPos, float yPos) {
        if (lightRef == null) return;

        this.configuration = lightRef;
        this.rayHandler = rayHandler;
        this.rayCount = rayCount;
        this.colliderType = colliderType;
        this.dynamic = ClientConfiguration.getInstance().isLightDynamic();

        this.body = null;
        this.offSet = null;

        this.posX = xPos;
        this.posY = yPos;

        createLight();
    }

    private void createLight() {
        if (configuration == null) return;
        if (configuration.getType() == null) return;

        try {
            // The cone is built with direction 0 and the half-angle taken from the configuration's
            // degrees.
            if (configuration.getType().equals("Cone-Light"))
            {
                this.light = new
                        ConeLight(this.rayHandler, this.rayCount,
                                this.configuration.getColour(),
                                this.configuration.getDistance() * FrameworkSettings.box2dFactor, //converting from world meters to box2D system
                                0, 0, //these values will be overided by the attachment;
                                0, this.configuration.getDegrees());

                // The collider type's category bits serve as both the light's category and its
                // mask, with group index 0, so ray hits are filtered by that category.
                light.setContactFilter(colliderType.categoryBits, (short)0, colliderType.categoryBits);

                // X-ray is on when lights are not dynamic, letting rays pass through bodies
                // without casting shadows.
                light.setXray(dynamic ? false : true);
            }
            else if (configuration.getType().equals("Point-Light")) {
                this.light = new
                        PointLight(this.rayHandler, this.rayCount, this.configuration.getColour(),
                                this.configuration.getDistance() * FrameworkSettings.box2dFactor,
                                this.posX * FrameworkSettings.box2dFactor,
                                this.posY * FrameworkSettings.box2dFactor);

                light.setContactFilter(colliderType.categoryBits, (short)0, colliderType.categoryBits);

                light.setXray(dynamic ? false : true);
            }
            else
            {
                // A new Exception is passed only so the log carries a stack trace. The light stays
                // null.
                Exception ex = new Exception();
                Log.error("Incompatible light type: " + configuration.getType(), ex);
            }
        }
        catch (Throwable e) {
            // Any failure during creation is logged and swallowed, so the constructor or
            // updateLight still returns normally.
            Log.error("LIGHT WRAPPER: ", e);
        }
    }

    public void attachLight(Body body, UPVector offSet) {
        // Body and offset are stored before the type check, so updateLight can reattach them
        // later.
        if (body == null || offSet == null) return;
        if (this.light == null) return;

        this.body = body;
        this.offSet = offSet;

        String lightType = configuration.getType();

        if (lightType.equals("Cone-Light"))
        {
            ((ConeLight) this.light).attachToBody(this.body, offSet.x * FrameworkSettings.box2dFactor, offSet.y * FrameworkSettings.box2dFactor, 90);
            // The cone is attached at the converted offset with a 90-degree angle and ignores the
            // body it sits on.
            this.light.setIgnoreAttachedBody(true);
        }
        else if (lightType.equals("Point-Light"))
        {
            ((PointLight) this.light).attachToBody(this.body, offSet.x * FrameworkSettings.box2dFactor, offSet.y * FrameworkSettings.box2dFactor, 90);
        }
        else
        {
            // Body and offset stay stored even though nothing is attached here.
            Exception ex = new Exception();
            Log.error("LIGHT WRAPPER: BROKEN LIGHT", ex);
        }
    }

    // Attaches with a zero offset, which is then stored like any other offset.
    public void attachLight(Body body) { attachLight(body, new UPVector(0,0));}

    public void positionLight(UPVector position)
    {
        if (this.light == null) return;

        // The world position is scaled into box2D units; this is also the unit getPosition
        // returns.
        this.light.setPosition(position.x * FrameworkSettings.box2dFactor, position.y * FrameworkSettings.box2dFactor);
    }

    public void setDistance(float lightDistance)
    {
        if (this.light == null) return;
        // The value is passed unscaled, so it must already be in box2D units, unlike the
        // configuration distance that createLight multiplies.
        this.light.setDistance(lightDistance);
    }

    public void setActive(boolean switchLightOnOff)
    {
        if (this.light == null) return;
        light.setActive(switchLightOnOff);
        // The flag changes only when a light exists.
        this.isActive = switchLightOnOff;
    }

    // Returns the tracked flag rather than asking the light.
    public Boolean getActive(){return this.isActive;}

    public void remove() {
        if (this.light == null) return;
        // Deactivating first also clears isActive, which updateLight relies on when it saves the
        // state beforehand.
        this.setActive(false);
        this.light.remove(); //remove the light from its ray handler
        this.light = null;
    }

    public Vector2 getPosition() {
        if (this.light == null) return null;
        return this.light.getPosition();
    }

    public Float getDistance() {
        if (this.light == null) return null;
        return this.light.getDistance();
    }

    public Light getLight() {
        return this.light;
    }

    // Example: an active light with 64 rays given updateLight(128) becomes a new active light with
    // 128 rays, reattached at its stored offset. If createLight fails, light stays null, so the
    // later setActive and attach calls do nothing.
    public void updateLight(int rays) {
        boolean wasActive = this.isActive;                              //remove() clears the active flag
        this.remove();                                                  //remove the light before creating new one

        rayCount = rays;                                                //adjust new variables
        this.dynamic = ClientConfiguration.getInstance().isLightDynamic();
        // A point light is recreated at the constructor's posX/posY, not at the last positionLight
        // value, unless it is reattached to a body below.
        this.createLight();                                             //create new light

        // This must run after createLight, because setActive does nothing while light is null.
        this.setActive(wasActive);                                      //activate the light if it was active when deleted

        if (this.body != null && this.offSet != null) {
            this.attachLight(this.body, this.offSet);
        }
        else
        {
            // Reached only when a body is stored without an offset.
            if (this.body != null) {
                this.attachLight(this.body);
            }
        }
    }
}

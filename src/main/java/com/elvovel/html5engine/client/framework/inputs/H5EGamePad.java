/*
 * Wraps one libGDX controller, chosen by its position in the Controllers list, and reads buttons,
 * sticks, triggers and the d-pad from it. Axis and trigger indices are fixed once per platform in
 * the static block. poll() must be called to fetch the controller for the current index; until
 * then, or whenever that yields null, each controller reader returns a neutral value such as 0,
 * false, an empty name or center. Stick readers apply a radial dead zone across both axes of a
 * stick and otherwise pass the raw value through.
 */
package com.elvovel.html5engine.client.framework.inputs;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Xbox;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.html5engine.client.framework.GdxUtils;
import com.elvovel.html5engine.client.framework.PlatformSpecificH5EngineConstants;

public class H5EGamePad {

    public static final float DEFAULT_DEAD_ZONE = 0.2f;

    public static final int AXIS_LEFT_Y = Xbox.L_STICK_VERTICAL_AXIS;
    public static final int AXIS_LEFT_X = Xbox.L_STICK_HORIZONTAL_AXIS;
    public static int AXIS_RIGHT_Y;
    public static int AXIS_RIGHT_X;

    public static int LEFT_TRIGGER;
    public static final int RIGHT_TRIGGER = 4;


    public static final int FACE_BUTTON_A = Xbox.A;
    public static final int FACE_BUTTON_B = Xbox.B;
    public static final int FACE_BUTTON_X = Xbox.X;
    public static final int FACE_BUTTON_Y = Xbox.Y;

    public static final int LEFT_BUTTON = Xbox.L_BUMPER;
    public static final int RIGHT_BUTTON = Xbox.R_BUMPER;

        public static final int SELECT = Xbox.BACK;
        public static final int START = Xbox.START;
        public static final int LEFT_STICK = PlatformSpecificH5EngineConstants.XBOX_L_STICK;
        public static final int RIGHT_STICK = PlatformSpecificH5EngineConstants.XBOX_R_STICK;

    static {
        if(GdxUtils.isType(Application.ApplicationType.Android)) {
            AXIS_RIGHT_Y = 3;
            AXIS_RIGHT_X = 2;

            LEFT_TRIGGER = 5;
        } else {
            AXIS_RIGHT_Y = 2;
            AXIS_RIGHT_X = 3;

            LEFT_TRIGGER = 4;
        }
    }

    private Controller controller;
    private int index;
    /**
     * Public as well as settable; it is compared against the length of a stick's (x, y), so it
     * marks a circle rather than a per-axis limit.
     */
    public float deadZone;

    static private final boolean initialized = false;

    public H5EGamePad(int index) {
        this.deadZone = DEFAULT_DEAD_ZONE;
        this.index = index;
    }

    public static int getGamepadCount(){
        return Controllers.getControllers().size;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getDeadZone() {
        return deadZone;
    }

    public void setDeadZone(float deadZone) {
        this.deadZone = deadZone;
    }

    /**
     * Fetches the controller again on each call, so a new index takes effect only after the next
     * poll.
     */
    public void poll() {
        this.controller = Controllers.getControllers().get(index);
    }

    public boolean isDown(int id){
        return this.controller != null && this.controller.getButton(id);
    }

    /**
     * With separate axes each trigger counts only above 0.05, and the right one wins, negated:
     * left 0.8 with right 0.3 gives -0.3, while left 0.5 with right 0.02 gives 0.5.
     */
    public float getTrigger() {
        if(LEFT_TRIGGER == RIGHT_TRIGGER) {
            return getAxis(LEFT_TRIGGER);
        }
        float left = getLeftTrigger();
        float right = getRightTrigger();

        if(left < 0.05 && right < 0.05) {
            return 0;
        }
        if(right > 0.05) {
            return -getRightTrigger();
        }
        return getLeftTrigger();

    }

    /**
     * Not the negation of isDown: with no controller both return false.
     */
    public boolean isUp(int id){
        return this.controller != null && !this.controller.getButton(id);
    }

    public float getAxis(int id){
        if(this.controller == null)
            return 0;
        return this.controller.getAxis(id);
    }


    /**
     * Any id other than a left-stick axis is read as the right stick, and any id other than an x
     * axis returns y. Comparing squares avoids a square root: with deadZone 0.2, x 0.1 and y 0.15
     * give 0.0325 < 0.04, so 0; x and y both 0.15 give 0.045, and the raw 0.15 is returned without
     * rescaling.
     */
    public float getAxisWithDeadzone(int id){
        if(this.controller == null)
            return 0;

        int xID;
        int yID;
        if(id == AXIS_LEFT_X || id == AXIS_LEFT_Y) {
            //We are left stick
            xID = AXIS_LEFT_X;
            yID = AXIS_LEFT_Y;
        } else {
            //assume right stick
            xID = AXIS_RIGHT_X;
            yID = AXIS_RIGHT_Y;
        }

        float x =  this.controller.getAxis(xID);
        float y =  this.controller.getAxis(yID);
        float magnitude2 = x * x + y * y;
        if(magnitude2 < deadZone*deadZone) {
            return 0;
        }

        //TODO: Should map value to a range starting from zero.

        if(id == AXIS_LEFT_X || id == AXIS_RIGHT_X) {
            //We are an x axis
            return x;
        }

        //assume y
        return y;
    }

    /**
     * Same radial test for an arbitrary axis pair, returning a new vector on each call.
     */
    public Vector2 getAxesWithDeadzone(int xID, int yID){
        if(this.controller == null)
            return new Vector2(0,0);
        float x =  this.controller.getAxis(xID);
        float y =  this.controller.getAxis(yID);
        float magnitude2 = x * x + y * y;
        if(magnitude2 < deadZone*deadZone) {
            return new Vector2(0,0);
        }

        //TODO: Should map value to a range starting from zero.
        return new Vector2(x,y);
    }

    public String getName() {
        if(this.controller == null)
            return "";
        return this.controller.getName();
    }

    public float getLeftTrigger() {
        return getAxis(LEFT_TRIGGER);
    }
    public float getRightTrigger() {
        return getAxis(RIGHT_TRIGGER);
    }
    public float getRightXAxis() {
        return getAxisWithDeadzone(AXIS_RIGHT_X, AXIS_RIGHT_Y, true);
    }
    public float getRightYAxis() {
        return getAxisWithDeadzone(AXIS_RIGHT_X, AXIS_RIGHT_Y, false);
    }
    public float getLeftXAxis() {
        return getAxisWithDeadzone(AXIS_LEFT_X, AXIS_LEFT_Y, true);
    }
    public float getLeftYAxis() {
        return getAxisWithDeadzone(AXIS_LEFT_X, AXIS_LEFT_Y, false);
    }

    /**
     * Compares the true magnitude with deadZone instead of squares; the cutoff circle is the same
     * as in the public overload.
     */
    private float getAxisWithDeadzone(int axisX, int axisY, boolean returnX) {
        if(this.controller == null)
            return 0;
        float x =  this.controller.getAxis(axisX);
        float y =  this.controller.getAxis(axisY);
        float magnitude = UPMath.sqrt(x * x + y * y);
        if(magnitude < deadZone) {
            return  0;
        }

        //TODO: Should map value to a range starting from zero.
        if(returnX) {
            return x;
        }

        //assume y
        return y;
    }

    public boolean isActive() {
        return this.controller != null;
    }

    /**
     * This index selects the POV hat and shadows the gamepad index field.
     */
    public PovDirection getDPad(int index) {
        if(this.controller == null)
            return PovDirection.center;
        return controller.getPov(index);
    }

}

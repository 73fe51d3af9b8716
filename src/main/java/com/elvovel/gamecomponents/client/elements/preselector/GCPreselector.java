/*
 * Builds a selection marker: an inner and an outer circle, plus a branch and an end cap that lead
 * to a name label. All of them are children of one Group drawn one level above the layer's default
 * level. setPosition centres the inner circle on a point. setVisible(true) replays an opening
 * animation in which every sprite unfolds from zero width and both circles spin in opposite
 * directions. setPosition turns the spin off again, so the circles spin only from a show until the
 * next move. The marker starts hidden.
 */
package com.elvovel.gamecomponents.client.elements.preselector;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EBouncyBehaviour;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESimpleAnimationBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

public class GCPreselector {
    //ASSETS
    private static final String INNER_KEY = "images/GUI/pre-selection selector/circle2";
    private static final String OUTTER_KEY = "images/GUI/pre-selection selector/circle1";
    private static final String BRANCH_KEY = "images/GUI/pre-selection selector/main-branch1";
    private static final String CAP_KEY = "images/GUI/pre-selection selector/text-end1";

    /**
     * Offsets in the group's local space, measured from the inner circle, which sits at the group
     * origin. The label sits at (190, 112) and the cap at (190 plus the label width, 96).
     */
    private static final int LABEL_OFFSET_Y = 112;
    private static final int BRANCH_OFFSET_X = 66;
    private static final int BRANCH_OFFSET_Y = 8;
    private static final int CAP_OFFSET_X = 190;
    private static final int CAP_OFFSET_Y = 96;
    private static final int OUTER_OFFSET_X = 7;
    private static final int OUTER_OFFSET_Y = 6;

    private final H5ELayer layer;
    private final Group mainElement;
    private final H5ESprite innerCircle;
    private final H5EBouncyBehaviour innerBounce;
    private final H5ESimpleAnimationBehaviour innerSpinBehaviour;
    private final H5ESprite outerCircle;
    private final H5EBouncyBehaviour outerBounce;
    private final H5ESimpleAnimationBehaviour outerSpinBehaviour;
    private final H5ESprite nameBranch;
    private final H5EBouncyBehaviour branchBounce;
    private final H5ESprite nameCap;
    private final H5EBouncyBehaviour capBounce;
    private final H5ELabel nameLabel;


    public GCPreselector(H5ELayer layer) {
        this.layer = layer;

        mainElement = new Group();

        innerCircle = new H5ESprite(layer, INNER_KEY);
        // Adding the sprite to the layer and then to mainElement leaves it a child of mainElement,
        // since a scene2d actor has only one parent.
        innerCircle.addTo(layer);
        innerCircle.setName("preselector-inner");
        innerCircle.setOrigin(Align.center);
        innerCircle.setTouchable(Touchable.disabled);
        innerCircle.setVisible(true);
        innerCircle.setBlendingMode(BlendingMode.LIGHTER);

        innerBounce = new H5EBouncyBehaviour(innerCircle);
        // All four bounce behaviours use the same 0.15 speed multiplier, so the parts unfold
        // together.
        innerBounce.setSpeedMultiplier(0.15f);
        innerSpinBehaviour = new H5ESimpleAnimationBehaviour(innerCircle);

        mainElement.addActor(innerCircle);

        outerCircle = new H5ESprite(layer, OUTTER_KEY);
        outerCircle.addTo(layer);
        outerCircle.setName("preselector-outter");
        outerCircle.setOrigin(Align.center);
        outerCircle.setTouchable(Touchable.disabled);
        outerCircle.setVisible(true);
        outerCircle.setX(OUTER_OFFSET_X);
        outerCircle.setY(OUTER_OFFSET_Y);
        outerCircle.setBlendingMode(BlendingMode.LIGHTER);

        outerBounce = new H5EBouncyBehaviour(outerCircle);
        outerBounce.setSpeedMultiplier(0.15f);
        outerSpinBehaviour = new H5ESimpleAnimationBehaviour(outerCircle);

        mainElement.addActor(outerCircle);

        nameBranch = new H5ESprite(layer, BRANCH_KEY);
        nameBranch.addTo(layer);
        nameBranch.setName("preselector-branch");
        // With a left origin, growing the x-scale from 0 extends the branch outward from its left
        // end, toward the label.
        nameBranch.setOrigin(Align.left);
        nameBranch.setTouchable(Touchable.disabled);
        nameBranch.setVisible(true);
        nameBranch.setX(BRANCH_OFFSET_X);
        nameBranch.setY(BRANCH_OFFSET_Y);
        nameBranch.setBlendingMode(BlendingMode.LIGHTER);

        branchBounce = new H5EBouncyBehaviour(nameBranch);
        branchBounce.setSpeedMultiplier(0.15f);

        mainElement.addActor(nameBranch);

        nameCap = new H5ESprite(layer, CAP_KEY);
        nameCap.addTo(layer);
        nameCap.setName("preselector-cap");
        nameCap.setTouchable(Touchable.disabled);
        nameCap.setVisible(true);
        nameCap.setX(CAP_OFFSET_X);
        nameCap.setY(CAP_OFFSET_Y);
        nameCap.setBlendingMode(BlendingMode.LIGHTER);

        capBounce = new H5EBouncyBehaviour(nameCap);
        capBounce.setSpeedMultiplier(0.15f);

        mainElement.addActor(nameCap);


        // The label starts empty and gets its text from setLabel.
        nameLabel = new H5ELabel("", layer);
        nameLabel.setX(CAP_OFFSET_X);
        nameLabel.setY(LABEL_OFFSET_Y);
        mainElement.addActor(nameLabel);

        // The group pivots on the inner circle's centre, so setRotation and setScale turn and
        // resize the marker around that point.
        mainElement.setOrigin(innerCircle.getOriginX(), innerCircle.getOriginY());

        layer.addActorToTop(mainElement, layer.getDefaultLevel() + 1);

        // Passing false only hides the group, so the unfold animation does not run at
        // construction.
        setVisible(false);
    }


    /**
     * Subtracting the origin puts the given point at the circle's centre. For example, with a
     * 100x100 inner circle the origin is (50, 50), so setPosition(300, 200) puts the group at
     * (250, 150).
     */
    public void setPosition(float x, float y) {
        innerSpinBehaviour.deactivate();
        outerSpinBehaviour.deactivate();
        mainElement.setPosition(x - innerCircle.getOriginX(), y - innerCircle.getOriginY());
    }


    /**
     * Same as the float version, using the vector's x and y.
     */
    public void setPosition(UPVector pos) {
        setPosition(pos.x, pos.y);
    }


    public void setRotation(float rotation) {
        mainElement.setRotation(rotation);
    }


    public void setScale(float scale) {
        mainElement.setScale(scale);
    }


    public void setScaleY(float scaleY) {
        mainElement.setScaleY(scaleY);
    }


    public void setScaleX(float scaleX) {
        mainElement.setScaleX(scaleX);
    }


    public void setVisible(boolean visible) {
        mainElement.setVisible(visible);
        // Each call with true restarts the animation, even if the marker is already visible. Every
        // sprite's x-scale is reset to 0, and its bounce behaviour is given a target of (1, 1).
        if(visible) {
            innerCircle.setScale(0, 1);
            outerCircle.setScale(0, 1);
            nameBranch.setScale(0, 1);
            nameCap.setScale(0, 1);

            innerBounce.setScale(1, 1, true);
            outerBounce.setScale(1, 1, true);
            branchBounce.setScale(1, 1, true);
            capBounce.setScale(1, 1, true);

            // The outer circle spins the other way at twice the inner circle's speed.
            innerSpinBehaviour.activate();
            innerSpinBehaviour.setRotationSpeed(50);
            outerSpinBehaviour.activate();
            outerSpinBehaviour.setRotationSpeed(-100);
        }
    }


    /**
     * The cap moves right by the label's preferred width so it sits at the end of the text. For
     * example, a width of 80 gives a cap x of 270. The branch is left where it is.
     */
    public void setLabel(String name) {
        nameLabel.setText(name);
        nameCap.setX(CAP_OFFSET_X + nameLabel.getPrefWidth());
    }

    public boolean isVisible() {
        return mainElement.isVisible();
    }
}

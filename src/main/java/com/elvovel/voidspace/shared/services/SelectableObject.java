/*
 * Adapts one selectable aspect reference to the Selectable contract used by the selection UI. It
 * supplies an icon key, a colour, three info rows, a name and a location for the referenced
 * object. Each simulation-backed getter first checks isSimulating and returns null if that fails,
 * then reads the aspect inside a read-only context. updateSelectedState passes the flag on to the
 * object's info overlay graphics when such an overlay exists. Equality and hashing depend only on
 * the wrapped aspect reference, so two wrappers for the same aspect are interchangeable in sets
 * and maps.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;

import java.util.Objects;

public class SelectableObject extends DynamicAccessorBase implements Selectable {


    /**
     * Sole identity and data source, checked non-null at construction, which lets refersTo, equals
     * and hashCode use it without guards.
     */
    public final UPAspectReference<? extends SelectableAspect> selectableAspectRef;

    public SelectableObject(Simulator simulator, UPAspectReference<? extends SelectableAspect> selectableAspectRef) {
        super(simulator);
        this.selectableAspectRef = Dev.checkNotNull(selectableAspectRef);
    }

    @Override
    public boolean refersTo(UPObjectReference objectRef) {
        // Compares against the object behind the aspect reference, so a reference to the same
        // object matches even though only one of its aspects is wrapped.
        return objectRef.equals(selectableAspectRef.getObjectReference());
    }

    @Override
    public void updateSelectedState(boolean selected) {

        // Nothing is updated while the aspect is not being simulated, and objects without an
        // InfoOverlayAspect are also left untouched.
        if (!isSimulating())
            return;
        inReadOnlyContext(selectableAspectRef, asp -> {
            InfoOverlayAspect infoOverlayAspect = asp.getObject().getAspect(InfoOverlayAspect.class);
            if (infoOverlayAspect != null) {
                TypeAccessHelper.getComponent(infoOverlayAspect.GRAPHICS).updateSelectedState(selected);
            }
        });
    }

    @Override
    public Color getIconColor() {
        // Constant tint that SelectionInfoWindow applies to the icon; white leaves the icon image
        // unchanged.
        return Color.WHITE;
    }

    @Override
    public String getInfoIcon() {
        if (!isSimulating())
            return null;
        return inReturningReadOnlyContext(selectableAspectRef, asp -> asp.getCoreAspect().getIconKey());
    }

    @Override
    public String getInfoRow1() {
        // Row 1 is the display name, so it follows getName's null result when not simulating.
        return getName();
    }

    @Override
    public String getInfoRow2() {
        if (!isSimulating())
            return null;
        return inReturningReadOnlyContext(selectableAspectRef, asp -> asp.getCoreAspect().getInfoClass());
    }

    @Override
    public String getInfoRow3() {
        if (!isSimulating())
            return null;
        // Walks from the selectable object to its ControllableAspect, then to the controller
        // aspect it points to, then to that controller's CharacterAspect. It returns null as soon
        // as any link is missing, the controller is not simulating or no clean name comes back;
        // otherwise the result is "Owner: " followed by the name with status.
        return inReturningReadOnlyContext(selectableAspectRef, asp -> {
            ControllableAspect controllableAspect = asp.getObject().getAspect(ControllableAspect.class);
            if (controllableAspect == null)
                return null;
            UPAspectReference<ControllerAspect> controllerRef = controllableAspect.getControllerAspect();
            // The controller is a separate aspect, so its own simulation state must be checked
            // before entering its read-only context.
            if (!isSimulating(controllerRef))
                return null;
            return inReturningReadOnlyContext(controllerRef, controller -> {
                CharacterAspect charAspect = controller.getObject().getAspect(CharacterAspect.class);
                if (charAspect == null)
                    return null;
                String charName = VSUtils.get(this).getCleanCharNameWithStatus(charAspect);
                if (charName == null)
                    return null;
                return "Owner: " + charName;
            });
        });
    }


    public UPObjectReference getObjectReference() {
        return selectableAspectRef.getObjectReference();
    }

    @Override
    public String getName() {
        if (!isSimulating())
            return null;
        return inReturningReadOnlyContext(selectableAspectRef, asp -> asp.getCoreAspect().getInfoName());
    }

    @Override
    public UPVector getLocation() {
        if (!isSimulating())
            return null;
        return inReturningReadOnlyContext(selectableAspectRef, asp -> asp.getCoreAspect().getLocation());
    }

    @Override
    public boolean isSimulating() {
        return isSimulating(selectableAspectRef);
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed(selectableAspectRef);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectableObject that = (SelectableObject) o;
        return selectableAspectRef.equals(that.selectableAspectRef);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectableAspectRef);
    }

}

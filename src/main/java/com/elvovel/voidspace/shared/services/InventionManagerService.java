/*
 * Service for invention handling. Its main working method copies recipe construction data and
 * fills each slot with a snapshot of the object named by the slot's UID. This happens under the
 * simulator lock, and only after checking that the object is simulating and that inventory access
 * is allowed. MARKER_Invention gives log output from this area a shared marker.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.log.MarkerFactory;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.ObjectNotFoundException;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.aspects.ActiveInventionAspect;
import com.elvovel.voidspace.shared.aspects.CharacterNotPresentException;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeConstructionSlotData;
import com.elvovel.vsdata.shared.objects.UPGameObject;

public class InventionManagerService extends Service {

    public final static Marker MARKER_Invention = MarkerFactory.getInstance().getMarker("Invention");

    public InventionManagerService(Simulator simulator) {
        super(simulator);
    }

    public void finishInvention(ActiveInventionAspect inventionAspect) throws CharacterNotPresentException, ObjectNotFoundException {
    }

    public void sendMessageForInventionError(UPObjectReference inventionRef, UPAspectReference<CharacterAspect> charRef, String message) {
    }

    public void forceCompleteInventionForCharacter(UPAspectReference<CharacterAspect> charRef) {
    }

    /**
     * Copies the construction data and fills in the full GameObject for each slot's object UID.
     * Throws if an object is not simulating or is not accessible.
     */
	public RecipeConstructionData copyConstructionDataAndFillObjects(RecipeConstructionData constructionData) throws ObjectNotFoundException, AccessDeniedException {
		// All slot objects are written into this copy, which is the value returned.
		RecipeConstructionData constructionDataCopy = constructionData.copy();

		// Holding the simulator lock makes the lookups for all slots one block, relative to other
		// code that synchronizes on the same simulator.
		synchronized(simulator) {
			for (RecipeConstructionSlotData slotData : constructionDataCopy.getSlotData()) {
				UPObjectReference objectRef = new UPObjectReference(slotData.objectUid);

				// The first missing object ends the call with an exception naming its UID, so a
				// partly filled copy is never returned.
				if (!isSimulating(objectRef))
					throw new ObjectNotFoundException("Object " + slotData.objectUid + " could not be found");

				// Try-with-resources closes the read-only context after each slot, including when
				// the access check fails.
				try (UPObject object = enterReadOnlyContext(objectRef)) {
					checkAccess(objectRef, Permissions.ACCESS_INVENTORY);

					// The slot receives a game-object snapshot built without links.
					slotData.object = UPGameObject.fromGameObjectWithoutLinks(TypeAccessHelper.asGameObject(object));
				}
			}

			return constructionDataCopy;
		}

	}


}

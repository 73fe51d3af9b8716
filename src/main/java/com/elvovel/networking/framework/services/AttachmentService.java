package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AttachmentService extends Service implements ClearableService {

	/**
	 * Each Attachment is stored under three keys: the attachment object and both attached objects.
	 * Any of them can then find it.
	 */
	final Map<UPObjectReference, Set<Attachment>> attachmentMap = new LinkedHashMap<>();
	
	public AttachmentService(Simulator simulator) {
		super(simulator);
	}

	/**
	 * Records the fact that an Attachment has been created between two object references. It adds the attachment
	 * to the internal map under the attachment object and both attached objects.
	 */
	public void onAttachmentCreated(UPAspectReference<? extends AttachmentBaseAspect> attachmentRef, UPObjectReference objectA, UPObjectReference objectB) {
		final UPObjectReference attachmentObjRef = attachmentRef.getObjectReference();
		final Attachment attachment = new Attachment(attachmentObjRef, objectA, objectB);

		Set<Attachment> attachmentSet = attachmentMap.get(attachmentObjRef);
		if (attachmentSet == null) {
			attachmentSet = new HashSet<>();
			attachmentMap.put(attachmentObjRef, attachmentSet);
		}
		// Sets ignore a repeat add, so objectA or objectB equal to the attachment object still
		// leaves one entry per key.
		attachmentSet.add(attachment);

		attachmentSet = attachmentMap.get(objectA);
		if (attachmentSet == null) {
			attachmentSet = new HashSet<>();
			attachmentMap.put(objectA, attachmentSet);
		}
		attachmentSet.add(attachment);

		attachmentSet = attachmentMap.get(objectB);
		if (attachmentSet == null) {
			attachmentSet = new HashSet<>();
			attachmentMap.put(objectB, attachmentSet);
		}
		attachmentSet.add(attachment);
	}
	
	/**
	 * Call this AFTER the given object has been destroyed.
	 */
	public void onObjectDestroyed(UPObject obj) {
		UPObjectReference ref = obj.getReference();
		
		// Removing the destroyed object's own entry first means later lookups for it return null
		// and are skipped.
		final Set<Attachment> attachments = attachmentMap.remove(ref);
		if (attachments == null || attachments.isEmpty())
			return;

		for (Attachment attachment : attachments)
		{
			// Remove the attachment object's own entry

			attachmentMap.remove(attachment.attachment);

			// Remove this attachment from the attachment maps of all attached objects

			Set<Attachment> objectAAttachments = attachmentMap.get(attachment.objectA);
			if (objectAAttachments != null) {
				objectAAttachments.remove(attachment);
			}

			Set<Attachment> objectBAttachments = attachmentMap.get(attachment.objectB);
			if (objectBAttachments != null) {
				objectBAttachments.remove(attachment);
			}

			// Destroy the joints of the attachment object, if it still exists

			UPObject attachmentObj = TypeAccessHelper.getObject(attachment.attachment, this.simulator, false);
			if (attachmentObj == null)
				continue;
			final AttachmentBaseAspect attachmentAspect = attachmentObj.getAspectForSuperclass(AttachmentBaseAspect.class);
			if (attachmentAspect == null)
				continue;
			attachmentAspect.destroyJoints();
		}
	}

	@Override
	public void clear() {
		attachmentMap.clear();
	}

	/**
	 * There is no equals or hashCode, so sets match by identity. Removal works only because the
	 * same instance is stored under all three keys.
	 */
	private static class Attachment {

		public Attachment(UPObjectReference attachment, UPObjectReference objectA, UPObjectReference objectB) {
			this.attachment = attachment;
			this.objectA = objectA;
			this.objectB = objectB;
		}
		UPObjectReference attachment;
		UPObjectReference objectA;
		UPObjectReference objectB;
	}
}

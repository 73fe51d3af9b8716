/*
 * Equipment slot whose item class is FluidStorageAspect, shown with a "Tank" tooltip and no
 * default slot type. Its redirect passes action-list composition to LINK_Items, where a
 * FluidStorageAspect adds its release and fill actions.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.Simulator;

public final class FluidStorageSlotAspect extends EquipmentSlotBaseAspect<FluidStorageSlotAspect, FluidStorageAspect> {

	public FluidStorageSlotAspect(Simulator simulator) {
		super(simulator);
	}

	@Override
	protected String getDefaultSlotType() {
		return null;
	}

	@Override
	protected Class<FluidStorageAspect> getItemClass() {
		return FluidStorageAspect.class;
	}

	@Override
	public String getDefaultTooltip() {
		return "Tank";
	}

	private final EventRedirect REDIRECT_CollectAction = new EventRedirect(this) {

		@Override
		public Link findRedirect(EventType eventType) {
			// Only the action-list event is sent on to LINK_Items; every other event type gets
			// null.
			if (eventType == SelectableAspect.EVENTTYPE_ComposeActionList) {
				return LINK_Items;
			}
			return null;
		}
	};
}

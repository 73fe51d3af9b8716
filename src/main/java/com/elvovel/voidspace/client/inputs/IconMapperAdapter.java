package com.elvovel.voidspace.client.inputs;

import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetIconMapper;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.Collection;

/**
 * Adapts an {@link AdvancedIconMapper} to a {@link TargetIconMapper} by wrapping the simulator and the watcher
 * collection in a {@link TargetResolutionContext}.
 */
class IconMapperAdapter implements TargetIconMapper {

	private final AdvancedIconMapper mapper;

	IconMapperAdapter(AdvancedIconMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public ActionIconData getIconForTargets(Simulator simulator, TargetWatcherCollection watchers, Collection<UPObjectReference> targets) {
		// A new context is built on every call, so watchers register into the collection passed
		// with this call. Resolution state is never shared between calls.
		TargetResolutionContext executionContext = new TargetResolutionContext(watchers, simulator);
		return mapper.getIconForTargets(executionContext, targets);
	}

}

/*
 * Adapts one ActionBarBinding to the GCOperation interface the action bar UI works with,
 * delegating firing, icons, serialization and registration to the binding and supplying the game
 * client it needs. An optional target set and parameter are held here only to shape the copy that
 * getActionBarCopy produces; they do not alter the wrapped binding itself.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.common.shared.util.ReactiveValue;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.voidspace.client.GameClient;

import java.util.ArrayList;
import java.util.List;

public class ActionBindingOperation implements GCOperation {

	private final ActionBarBinding<?> binding;
	private final GameClient gameClient;

	/**
	 * Both start null; while the set name stays null, copies keep the binding's own target and the
	 * parameter is ignored.
	 */
	private String actionBarTargetSet = null;
	private Object actionBarTargetParam = null;

	public ActionBindingOperation(ActionBarBinding binding, GameClient gameClient){
		this.binding = binding;
		this.gameClient = gameClient;
	}

	public ActionBarBinding<?> getBinding(){
		return binding;
	}

	public void setActionBarTargetSet(String actionBarTargetSet){
		this.actionBarTargetSet = actionBarTargetSet;
	}

	public void setActionBarTargetParam(Object actionBarTargetParam){
		this.actionBarTargetParam = actionBarTargetParam;
	}

	public void setActionBarTarget(String name, Object param){
		setActionBarTargetSet(name);
		setActionBarTargetParam(param);
	}

	@Override
	public String getActionHumanName(){
		// A missing binding, action or metadata yields null instead of a NullPointerException, so
		// a label can be requested for partly built bindings.
		if(binding == null || binding.action == null || binding.action.getHumanMetadata() == null) return null;

		return binding.action.getHumanMetadata().getName();
	}
	
	@Override
	public void call(){
		binding.fire();
	}

	@Override
	public List<ReactiveValue<ActionIconData>> getIcons(){
		ArrayList<ReactiveValue<ActionIconData>> r = new ArrayList<>();
		// Always a single-element list, since this operation wraps exactly one binding; the group
		// variant returns one icon per binding.
		r.add(binding.getIcon(gameClient.getSimulator()));
		return r;
	}

	@Override
	public SerializedDataList serialize(){
		return binding.serialize();
	}

	@Override
	public void activate(){
		// activate and deactivate should be paired, since registration stores the binding with the
		// game client until it is removed again.
		binding.registerAndStore(gameClient);
	}

	@Override
	public void deactivate(){
		binding.unregisterAndRemove(gameClient);
	}

	/**
	 * Builds a new operation around a new binding rather than returning this one, so the copy can
	 * be registered separately. With a target set of "default" and a parameter p, the copy is made
	 * by copyWithNewTarget("default", p); with no set it is a plain copy. The copy starts without
	 * its own target overrides.
	 */
	@Override
	public GCOperation getActionBarCopy(){
		ActionBarBinding<?> cpy;
		if(actionBarTargetSet == null)
			cpy = binding.copy();
		else
			cpy = binding.copyWithNewTarget(actionBarTargetSet, actionBarTargetParam);
		return new ActionBindingOperation(cpy, gameClient);
	}
}

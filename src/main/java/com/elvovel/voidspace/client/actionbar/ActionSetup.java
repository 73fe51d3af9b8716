/*
 * Holds the action definitions that the client binds to the action bar, each built once as a
 * static constant through ActionBuilder. Every action declares its targeting, its icon, what it
 * does for the target cases it supports, a standalone registration name and a display name with
 * description.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.services.AnchoringService;

public class ActionSetup {

	// Handy combat actions to get shiny display of combat-relevant stats.
	public static final Action<H5ECommand0Args> ACTION_showHealthDamageOverlay = ActionBuilder.withDefaultTargetSet0Args(tsb ->
				    tsb.targetingNothing()
				    .withStaticIcon("images/icons/glass-shards1.png")
	)
			.forNoTargetDo((ctx, params)-> ctx.getGameClient().getGraphicsEngine().getDamageOverlayLayer().trigger(false, 10))
			.withStandaloneRegistration("showHealthDamageOverlay")
			.withNameAndDescription("Show Health overlay","")
			.build();

	// Handy combat actions to get shiny display of combat-relevant stats.
	public static final Action<H5ECommand0Args> ACTION_showShieldDamageOverlay = ActionBuilder.withDefaultTargetSet0Args(tsb ->
				    tsb.targetingNothing()
				    .withStaticIcon("images/icons/battery1.png")
	)
			.forNoTargetDo((ctx, params)-> ctx.getGameClient().getGraphicsEngine().getDamageOverlayLayer().trigger(true, 10))
			.withStandaloneRegistration("showShieldDamageOverlay")
			.withNameAndDescription("Show Shields overlay","")
			.build();

	/**
	 * Targeting resolves against the locally controlled object through PrimaryActionLogic, and the
	 * icon comes from PrimaryActionLogic too, with the grab icon supplied for the case with no
	 * target. Without a target the click goes to the anchoring service; with one target
	 * PrimaryActionLogic performs the action on it.
	 */
	public static final Action<H5ECommand0Args> ACTION_primaryAction = ActionBuilder.withDefaultTargetSet0Args(tsb ->
					tsb.usingLocalControlledObject(PrimaryActionLogic.INSTANCE::resolveTarget)
							.withMissingTargetAwareIconMapper("images/aspect-action-icons/grab1.png",
									PrimaryActionLogic.INSTANCE::getIcon))
			.forNoTargetDo(((ctx, params)->ctx.getService(AnchoringService.class).onAnchorButtonClicked()))
			.forSingleTargetDo(((ctx, t, params) ->
					PrimaryActionLogic.INSTANCE.doAction(ctx, t)))
			.withStandaloneRegistration("primaryAction")
			.withNameAndDescription("Primary Action","Exit the ship you're in")
			.build();

}

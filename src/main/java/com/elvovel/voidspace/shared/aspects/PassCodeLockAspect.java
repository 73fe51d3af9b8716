/*
 * Runs a pass-code lock on a simulated object. It stores one pass code mapped to a generated
 * permission key id, and gives that key to the acting character when the matching code is entered.
 * Characters with re-key access can replace the code or read it back. State-changing work runs
 * only off the client and only when the current character is simulated; in other cases the methods
 * return early. Menu items and action-bar actions are offered based on whether any permission keys
 * are set and whether the caller has re-key access. Granted keys are recorded in the character's
 * persistent live data.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.types.UPMap;
import com.elvovel.database.framework.shared.KnownPassCodeData;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.UserErrorException;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.FieldSecurity;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.services.CharacterLiveDataService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.PermissionUIService;

import java.util.Collections;
import java.util.Map;

public final class PassCodeLockAspect extends SecuritySystemAspect<PassCodeLockAspect> {
	public final static NetworkEventType1Args<PermissionKey> EVENTTYPE_InputRemoveKey = new NetworkEventType1Args<>(PermissionKey.class);
	/**
	 * Subscribed to clearKeys in subscribeStaticEventHandlers.
	 */
	public final static NetworkEventType0Args EVENTTYPE_InputClearKeys = new NetworkEventType0Args();

	/**
	 * Built in the static block; each binding function shows the action only for a simulated
	 * object that carries this aspect and passes the action's own checks.
	 */
	public static Action<H5ECommand0Args> ACTION_EnterPassCode;
	public static Action<H5ECommand0Args> ACTION_ShowPassCode;
	public static Action<H5ECommand0Args> ACTION_ChangePassCode;

	/**
	 * Maps the plain pass code to the permission key id it unlocks; replacePassCode leaves at most
	 * one entry, and clearKeys sets the field to null.
	 */
	private final MapField<String, String> FIELD_PassCode;
	/**
	 * Used with String.matches, which must match the whole string: with the default, "1234" passes
	 * while "12345" and "12a4" fail.
	 */
	public final SimpleField<String> FIELD_ValidPassCodeRegex;
	public final SimpleField<String> FIELD_ValidPassCodeDescription;

	private final StaticEventHandler0Args HANDLER_ClearKeys;
	private final StaticEventHandler1Args<String> HANDLER_EnterPassCode;
	private final StaticEventHandler1Args<String> HANDLER_ReplacePassCode;
	private final StaticEventHandler0Args HANDLER_ShowPassCode;
	private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu;
	private final StaticEventHandler1Args<ActionList> HANDLER_ComposeActionList;
	private final ServiceProvider<MessageService> SERVICE_Message;
	private final ServiceProvider<CharacterLiveDataService> SERVICE_CharacterLiveData;

	public PassCodeLockAspect(Simulator simulator) {
		super(simulator);

		FIELD_PassCode = new MapField<>(this, FieldSecurity.SECURE, String.class, String.class);
		FIELD_ValidPassCodeRegex = new SimpleField<>(this, String.class, "[0-9]{4}", FieldValidators.notNull());
		FIELD_ValidPassCodeDescription = new SimpleField<>(this, String.class, "The Code must consist of 4 numbers", FieldValidators.notNull());

		HANDLER_ClearKeys = new SimpleStaticEventHandler0Args(this, this::clearKeys);
		HANDLER_EnterPassCode = new SimpleStaticEventHandler1Args<>(this, this::enterPassCode);
		HANDLER_ReplacePassCode = new SimpleStaticEventHandler1Args<>(this, this::replacePassCode);
		HANDLER_ShowPassCode = new SimpleStaticEventHandler0Args(this, this::readPassCode);
		HANDLER_BuildMenu = new SimpleStaticEventHandler1Args<>(this, this::buildMenu);
		HANDLER_ComposeActionList = new SimpleStaticEventHandler1Args<>(this, this::composeActionList);
		
		SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
		SERVICE_CharacterLiveData = ServiceProvider.forAspect(this, CharacterLiveDataService.class);
	}

	@Override
	protected void subscribeStaticEventHandlers() {
		// Keeps the base security system's subscriptions before adding this lock's own.
		super.subscribeStaticEventHandlers();
		subscribeStatic(EVENTTYPE_InputClearKeys, HANDLER_ClearKeys);
		subscribeStatic(SelectableAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
		subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_ComposeActionList);
	}

	public void replacePassCode(String newPassCode) {
		// Access is checked before the format check or any change of state.
		checkAccess(Permissions.RE_KEY);
		
		final String passCodeValidationRule = FIELD_ValidPassCodeRegex.get();
		if (!newPassCode.matches(passCodeValidationRule)) {
			throw new UserErrorException("Bad passCode format");
		}
		
		// The format check above also runs on the client, so bad input fails early there; key
		// generation and storage happen only on the server.
		if (UPUtils.isClient()) return;

		UPAspectReference<CharacterAspect> charRef = getCurrentCharacter();
		if (!isSimulating(charRef)) return;

		String id = SERVICE_Permission.get().generateRandomKeyId(getUid());
		PermissionKey permissionKey = createKey(id);
		UPMap<String, String> hashes = FIELD_PassCode.get();
		// Clearing first means the old code no longer maps to any key, so only the new code
		// unlocks.
		hashes.clear();
		hashes.put(newPassCode, id);
		// The map is written back through set so the change goes through the field.
		FIELD_PassCode.set(hashes);
		// The character that set the code receives the same key, so it keeps access after the
		// change.
		replaceKey(permissionKey);

		registerKeyToCharacter(charRef, permissionKey);
	}

	/**
	 * Returns false on the client, for an unsimulated character, or for a well-formed but unknown
	 * code; a badly formed code throws instead. For example, with {"1234" -> id} stored, "1234"
	 * grants key PASS_CODE/id and returns true, while "5678" returns false.
	 */
	public boolean enterPassCode(String passCode) {
		if (UPUtils.isClient()) {
			return false;
		}

		UPAspectReference<CharacterAspect> charRef = getCurrentCharacter();
		if (!isSimulating(charRef)) {
			return false;
		}
		
		final String passCodeValidationRule = FIELD_ValidPassCodeRegex.get();
		if (!passCode.matches(passCodeValidationRule)) {
			throw new UserErrorException("Bad passCode format");
		}
		
		UPMap<String, String> pins = FIELD_PassCode.get();
		// The code itself is the map key, so only an exact string match yields an id.
		String id = pins.get(passCode);
		if (id == null) {
			return false;
		}

		PermissionKey key = createKey(id);
		registerKeyToCharacter(charRef, key);
		return true;
	}

	@Override
	protected void collectInfo(InspectionInfoCollector collector) {
		String lockInfo;
		
		// Compromised is tested before installed, so a compromised lock reports that state even
		// when it is installed.
		if (isCompromised()) {
			lockInfo = "[#FF0000]Compromised[]";
		} else if (isInstalled()) {
			lockInfo = "Installed";
		} else {
			lockInfo = "[#FF0000]Pass-Code needs to be set[]";
		}
		
		collector.addInfoString("Lock", lockInfo);
	}
	
	/**
	 * Records the key id with a label built from the lock object's name in the character's
	 * persistent live data.
	 */
	private void registerKeyToCharacter(UPAspectReference<CharacterAspect> charRef, PermissionKey permissionKey) {
		SERVICE_CharacterLiveData.get().updatePersistentCharacterLiveData(charRef, liveData -> {
			KnownPassCodeData passCodeData = new KnownPassCodeData(permissionKey.id, "Pass Code for " + getCoreAspect().getNameOrNichname());
			liveData.knownPassCodes.add(passCodeData);
		});
	}

	@Override
	public void clearKeys() {
		super.clearKeys();
		// Runs after the base keys are cleared, so the stored codes are dropped along with the
		// keys they pointed to.
		FIELD_PassCode.set(null);
	}

	/**
	 * Returns the stored code only when the current character itself holds the matching PASS_CODE
	 * key; in every other case it returns null.
	 */
	public String readPassCode() {
		if (UPUtils.isClient()) return null;

		UPAspectReference<CharacterAspect> charRef = getCurrentCharacter();
		if (!isSimulating(charRef)) return null;

		checkAccess(Permissions.RE_KEY);

		// The character's key set is computed in a read-only context and checked for RE_KEY on
		// this object, on top of the aspect-level checkAccess above.
		PermissionKeySet charPermissionKeySet = inReturningReadOnlyContext(charRef, aspect -> aspect.calculatePermissionKeySet());

		SERVICE_Permission.get().checkAccess(getObject(), charPermissionKeySet, VoidspacePermissions.RE_KEY);

		UPMap<String, String> hashes = FIELD_PassCode.get();
		// Each stored entry is compared with each of the character's keys; a key counts only when
		// its type is PASS_CODE and its id equals the entry's value.
		for (Map.Entry<String, String> entry : hashes.entrySet()) {
			for (PermissionKey permissionKey : charPermissionKeySet.getPermissionKeys()) {
				if ("PASS_CODE".equals(permissionKey.type) && entry.getValue().equals(permissionKey.id)) {
					return entry.getKey();
				}
			}
		}

		return null;
	}

	private PermissionKey createKey(String id) {
		// The type string must stay equal to the one readPassCode compares against.
		return new PermissionKey("PASS_CODE", id);
	}

	private void buildMenu(SelectionMenuBuilder menuBuilder) {
		// Whether a code is set is judged from the base class's permission keys, not from
		// FIELD_PassCode.
		boolean hasKeysSet = !FIELD_Permissions.get().isEmpty();
		if ( hasKeysSet ) {
			menuBuilder.addItem(
					"/Security System/Keypad/Enter Pass Code",
					() -> SERVICE_PermissionUI.get().enterPassCode(getReference())
			);
		}
		if (hasAccess(Permissions.RE_KEY)) {
			if ( hasKeysSet) {
				menuBuilder.addItem(
					"/Security System/Keypad/Show Pass Code",
					() -> SERVICE_PermissionUI.get().showPassCode(getReference())
				);
			}
			// Change is offered without any keys set, so a re-key holder can set the first code.
			menuBuilder.addItem(
					"/Security System/Keypad/Change Code",
					() -> SERVICE_PermissionUI.get().changeKeyPad(getReference())
			);
		}
	}

	private void composeActionList(ActionList actionList) {
		// Uses the same rules as buildMenu, for the action bar instead of the selection menu.
		boolean hasKeysSet = !FIELD_Permissions.get().isEmpty();
		if ( hasKeysSet ) {
			actionList.add(ACTION_EnterPassCode, getObjectReference());
		}
		if (hasAccess(Permissions.RE_KEY)) {
			if ( hasKeysSet) {
				actionList.add(ACTION_ShowPassCode, getObjectReference());
			}
			actionList.add(ACTION_ChangePassCode, getObjectReference());
		}
	}

	static {
		ACTION_EnterPassCode = ActionBuilder.withDefaultTargetSet0Args(builder -> builder
				.usingBindingParametrizedFunction(UPObjectReference.class, (context, param) -> {
					if (!context.isSimulating(param)) {
						return null;
					}
					UPAspectReference<PassCodeLockAspect> lockRef = context.getAspect(param, PassCodeLockAspect.class);
					if (lockRef == null) {
						return null;
					}

					// The lock's state is read inside a read-only context on the lock's own
					// aspect.
					boolean hasPassCodeSet = context.inReturningReadOnlyContext(lockRef, lock -> !lock.FIELD_Permissions.get().isEmpty());

					if (!hasPassCodeSet) {
						return null;
					}

					return Collections.singleton(param);
				})
				.withStaticIcon("images/GUI/ui2/icons/passcode-enter1.png"))
				.forSingleTargetDo(((context, target, params) -> {
					UPAspectReference<PassCodeLockAspect> aspectRef = context.getAspect(target, PassCodeLockAspect.class);
					context.getService(PermissionUIService.class).enterPassCode(aspectRef);
				}))
				.withNameAndDescription("Enter Pass-Code", "")
				.build();

		ACTION_ShowPassCode = ActionBuilder.withDefaultTargetSet0Args(builder -> builder
				.usingBindingParametrizedFunction(UPObjectReference.class, (context, param) -> {
					if (!context.isSimulating(param)) {
						return null;
					}
					UPAspectReference<PassCodeLockAspect> lockRef = context.getAspect(param, PassCodeLockAspect.class);
					if (lockRef == null) {
						return null;
					}

					// Showing the code requires RE_KEY through PermissionService and an existing
					// key, matching the conditions in composeActionList.
					boolean hasAccess = context.getService(PermissionService.class).hasAccess(lockRef, VoidspacePermissions.RE_KEY);

					if (!hasAccess) {
						return null;
					}

					boolean hasPassCodeSet = context.inReturningReadOnlyContext(lockRef, lock -> !lock.FIELD_Permissions.get().isEmpty());

					if (!hasPassCodeSet) {
						return null;
					}

					return Collections.singleton(param);
				})
				.withStaticIcon("images/GUI/ui2/icons/passcode-view1.png"))
				.forSingleTargetDo(((context, target, params) -> {
					UPAspectReference<PassCodeLockAspect> aspectRef = context.getAspect(target, PassCodeLockAspect.class);
					context.getService(PermissionUIService.class).showPassCode(aspectRef);
				}))
				.withNameAndDescription("Show Pass-Code", "")
				.build();

		ACTION_ChangePassCode = ActionBuilder.withDefaultTargetSet0Args(builder -> builder
				.usingBindingParametrizedFunction(UPObjectReference.class, (context, param) -> {
					if (!context.isSimulating(param)) {
						return null;
					}
					UPAspectReference<PassCodeLockAspect> lockRef = context.getAspect(param, PassCodeLockAspect.class);
					if (lockRef == null) {
						return null;
					}

					// Changing requires only RE_KEY, so it is also available before any code
					// exists.
					boolean hasAccess = context.getService(PermissionService.class).hasAccess(lockRef, VoidspacePermissions.RE_KEY);

					if (!hasAccess) {
						return null;
					}

					return Collections.singleton(param);
				})
				.withStaticIcon("images/GUI/ui2/icons/lock-change1.png"))
				.forSingleTargetDo(((context, target, params) -> {
					UPAspectReference<PassCodeLockAspect> aspectRef = context.getAspect(target, PassCodeLockAspect.class);
					context.getService(PermissionUIService.class).changeKeyPad(aspectRef);
				}))
				.withNameAndDescription("Change Pass-Code", "")
				.build();
	}
}

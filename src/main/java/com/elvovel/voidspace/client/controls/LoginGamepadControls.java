/*
 * Lets a gamepad drive the login screen's menus by binding gamepad inputs to navigation commands
 * and sending each one to whatever window navigation is active when it arrives. The constructor
 * builds a private input manager, activates its "ui" control setup, adds the bindings and
 * handlers, and then puts this actor on top of the layer. Commands only reach the handlers through
 * doTick, which act calls on every frame, so nothing is handled until the actor is on the layer
 * and being acted. The handlers keep no state between events: each one asks the WindowManager for
 * the active navigation again.
 */
package com.elvovel.voidspace.client.controls;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand2Args;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.html5engine.client.framework.inputs.H5EGamePad;
import com.elvovel.html5engine.client.framework.inputs.H5EInputManager;
import com.elvovel.networking.framework.inputs.SimpleCommandHandler;

/**
 * Extends Actor with no drawing of its own, so the layer's act calls serve as the per-frame tick
 * for gamepad input.
 */
public class LoginGamepadControls extends Actor {
	/**
	 * Owned by this instance and built on the layer's engine, so its bindings and handlers belong
	 * to this screen alone.
	 */
	private final H5EInputManager inputManager;
	private final H5ELayer layer;
	/**
	 * The "ui" setup that holds every binding and handler added in the constructor.
	 */
	private final H5EControlSetup userInterfaceControls;

	/**
	 * Shared static commands used as keys to pair each binding with its handler; the direction
	 * handlers read the first argument as the pressed flag.
	 */
	public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_LEFT = new H5ECommand2Args<>();
	public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_RIGHT = new H5ECommand2Args<>();
	public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_DOWN = new H5ECommand2Args<>();
	public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_UP = new H5ECommand2Args<>();
	public static final H5ECommand0Args CMD_NAVIGATION_ENTER = new H5ECommand0Args();
	public static final H5ECommand0Args CMD_NAVIGATION_EXIT = new H5ECommand0Args();
	public static final H5ECommand0Args CMD_NAVIGATION_DELETE = new H5ECommand0Args();
	public static final H5ECommand2Args<Boolean, Float> CMD_NAVIGATION_TRIGGER = new H5ECommand2Args<>();


	public LoginGamepadControls(H5ELayer layer) {
		this.layer = layer;
		inputManager = new H5EInputManager(layer.getEngine()) {
		};

		// The setup is activated before the bindings and handlers are added; all of them are then
		// added to this same object.
		userInterfaceControls = inputManager.getControlSetup("ui", true);
		inputManager.activateControlSetup(userInterfaceControls);

		// D-pad button indices: 12 up, 13 down, 14 left, 15 right
		userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_UP, DirectionalInputTranslator.POSITIVE, 0, 12);
		userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_DOWN, DirectionalInputTranslator.POSITIVE, 0, 13);
		userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_RIGHT, DirectionalInputTranslator.POSITIVE, 0, 15);
		userInterfaceControls.addGamepadDPadBinding(CMD_NAVIGATION_LEFT, DirectionalInputTranslator.POSITIVE, 0, 14);
		// SimpleTriggerTranslator.INSTANCE gives parameters only when the button goes down and
		// null when it comes up, so enter, exit and delete go with the press.
		userInterfaceControls.addGamepadButtonBinding(CMD_NAVIGATION_ENTER, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.FACE_BUTTON_A);
		userInterfaceControls.addGamepadButtonBinding(CMD_NAVIGATION_EXIT, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.FACE_BUTTON_B);
		userInterfaceControls.addGamepadAnalogTriggerBinding(CMD_NAVIGATION_TRIGGER, AxisInputTranslator.POSITIVE_OR_NEGATIVE, 0, 0, 0.5f);
		userInterfaceControls.addGamepadButtonBinding(CMD_NAVIGATION_DELETE, SimpleTriggerTranslator.INSTANCE, 0, H5EGamePad.RIGHT_BUTTON);

		// Passes both edges on, so a held direction gets a press with true and then a release with
		// false. If no window has an active navigation, the event is dropped.
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_DOWN, new H5ECommandHandler() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public void execute(H5ECommandParams currentParams) {
				// Looked up on each event rather than stored, so input follows whichever window is
				// active at the time.
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if ((boolean) currentParams.getParameters()[0]) {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.DOWN, true);
					}
				} else {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.DOWN, false);
					}
				}
			}
		});
		// Same press and release pattern as down, with the UP direction.
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_UP, new H5ECommandHandler() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public void execute(H5ECommandParams currentParams) {
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if ((boolean) currentParams.getParameters()[0]) {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.UP, true);
					}
				} else {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.UP, false);
					}
				}
			}
		});
		// Same pattern, with the LEFT direction.
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_LEFT, new H5ECommandHandler() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public void execute(H5ECommandParams currentParams) {
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if ((boolean) currentParams.getParameters()[0]) {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.LEFT, true);
					}
				} else {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.LEFT, false);
					}
				}
			}
		});
		// Same pattern, with the RIGHT direction.
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_RIGHT, new H5ECommandHandler() {
			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public void execute(H5ECommandParams currentParams) {
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if ((boolean) currentParams.getParameters()[0]) {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.RIGHT, true);
					}
				} else {
					if (navigation != null) {
						navigation.dpadPress(UINavigation.Direction.RIGHT, false);
					}
				}
			}
		});
		// The on flag is not read, because the binding's translator already limits this command to
		// presses.
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_ENTER, new SimpleCommandHandler() {
			@Override
			public void execute(Boolean on) {
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if (navigation != null) {
					navigation.enter();
				}
			}
		});
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_EXIT, new SimpleCommandHandler() {
			@Override
			public void execute(Boolean on) {
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if (navigation != null) {
					navigation.exit();
				}
			}
		});
		userInterfaceControls.addCommandHandler(CMD_NAVIGATION_DELETE, new SimpleCommandHandler() {
			@Override
			public void execute(Boolean on) {
				UINavigation navigation = WindowManager.getInstance(layer.getEngine()).getActiveNavigation();
				if (navigation != null) {
					navigation.delete();
				}
			}
		});
		// Without this the actor never gets act calls, doTick never runs, and none of the bindings
		// above would take effect.
		layer.addActorToTop(this);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Runs after the base Actor update, once per frame, and is what turns gamepad state into
		// handler calls.
		this.inputManager.doTick();
	}
}

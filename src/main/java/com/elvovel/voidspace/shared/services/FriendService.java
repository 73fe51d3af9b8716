/*
 * Client-side friends logic that loads the friend and pending-request lists from the HTTP API,
 * sends add, accept, decline, block, unblock and delete requests, and drives a social dialog that
 * is created once and then reused. One constructor works through a simulator's game client, and
 * the other works only through an application manager, leaving the simulator null. Every
 * user-facing text goes through messageConsumer, which openSocialDialog switches to popup dialogs.
 * openSocialDialog must run before registerSocialDialogCloseHandler and before any list, accept,
 * decline, block, unblock or delete response arrives, because those paths use socialWindow without
 * a null check.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.database.framework.shared.FriendData;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.GenericEvent;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.JsonResponseListenerDelegate;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.client.gui.SocialDialog.GCSocialDialog;
import com.elvovel.voidspace.shared.FriendContainer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.commands.CommandService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FriendService extends Service implements ClearableService {

	/**
	 * Null until the first openSocialDialog call, then kept for every later open.
	 */
	private GCSocialDialog socialWindow;

	/**
	 * Both lists are cleared and refilled in place on a successful response, so the references
	 * returned by the getters show later refreshes.
	 */
	private final List<FriendContainer> userFriends = new ArrayList<>();
	private final List<FriendContainer> userRequests = new ArrayList<>();

	/**
	 * Starts as a no-op, so messages are dropped until a constructor or openSocialDialog replaces
	 * it.
	 */
	private Callable1Args<String> messageConsumer = msg -> { };

	private final ServiceProvider<SelectionService> SERVICE_Selection = ServiceProvider.forService(this, SelectionService.class);

	/**
	 * Null when built from an application manager; getSelectionName and openSocialDialog branch on
	 * this.
	 */
	private VoidspaceSimulator simulator;

	/**
	 * Read on every request; in simulator mode it yields null while no game client is attached,
	 * which makes requests fail as not logged in.
	 */
	private final ReturningCallable0Args<VoidspaceApplicationManager<?>> applicationManagerProvider;

	/**
	 * Throws ClassCastException unless the simulator is a VoidspaceSimulator; both lambdas look up
	 * the game client when called, so a client attached after construction is used.
	 */
	protected FriendService(Simulator simulator) {
		super(simulator);
		this.simulator = (VoidspaceSimulator) simulator;

		applicationManagerProvider = () -> {
			if (this.simulator.getGameClient() == null) return null;

			return this.simulator.getGameClient().applicationManager;
		};

		messageConsumer = msg -> {
			if (this.simulator.getGameClient() != null) {
				this.simulator.getGameClient().showGameMessage(msg);
			}
		};
	}

	public FriendService(VoidspaceApplicationManager<?> applicationManager) {
		applicationManagerProvider = () -> applicationManager;
	}

	public void openSocialDialog(final H5ELayer layer) {
		if (socialWindow == null) {
			// Replaced only when the dialog is first built, so later opens keep the layer passed
			// first.
			messageConsumer =  msg -> GCInfoDialog.openSimpleOKDialog(layer, "Warning", new String[] {msg}, null);

			CommandService commandService;
			MessageReporter messageReporter;
			// In simulator mode the game client must already exist here; otherwise a reporter is
			// built that shows errors and info as OK dialogs on the same layer.
			if(simulator != null) {
				commandService = simulator.getGameClient().getClientCommandService();
				messageReporter = simulator.getGameClient().getMessageReporter();
			} else {
				commandService = applicationManagerProvider.call().getCommandService();
				messageReporter = new MessageReporter() {
					@Override
					public void error(String msg) {
						GCInfoDialog.openSimpleOKDialog(layer, "Error", new String[] {msg}, () -> { });
					}

					@Override
					public void info(String msg) {
						GCInfoDialog.openSimpleOKDialog(layer, "", new String[] {msg}, () -> { });
					}
				};
			}
			socialWindow = new GCSocialDialog(layer, commandService, messageReporter, ServiceProvider.forStatic(this));
		}

		socialWindow.open();
	}

	/**
	 * Needs socialWindow, so it throws NullPointerException if openSocialDialog has not run yet.
	 */
	public void registerSocialDialogCloseHandler(GenericEvent.GenericEventHandler0Args handler){
		socialWindow.onClose.registerHandler(handler);
	}

	public void showSystemMessage(String message) {
		messageConsumer.call(message);
	}

	/**
	 * Usable only in simulator mode, since it reads the UI layer from the simulator.
	 */
	public void openSocialDialog() {
		openSocialDialog(simulator.getGraphicsEngine().getUILayer());
	}

	public void openOrRefreshFriendsTabSocialDialog() {
		// The two requests run independently and can finish in either order; each success
		// refreshes the friend tab, so it refreshes once per list.
		sendGET("friend/list", Collections.emptyMap(), response -> {
			if (!"success".equals(response.get("status"))) {
				messageConsumer.call("Unable to load friends");
				return;
			}

			List<FriendContainer> friendContainers = parseFriendList(response.get("friends"));
			userFriends.clear();
			userFriends.addAll(friendContainers);

			socialWindow.loadOrRefreshFriendTab();
		}, error -> messageConsumer.call("Unable to load friends"));

		// The requests endpoint is read from the same "friends" key as the friend list.
		sendGET("friend/listRequests", Collections.emptyMap(), response -> {
			if (!"success".equals(response.get("status"))) {
				messageConsumer.call("Unable to load friend requests");
				return;
			}

			List<FriendContainer> friendContainers = parseFriendList(response.get("friends"));
			userRequests.clear();
			userRequests.addAll(friendContainers);

			socialWindow.loadOrRefreshFriendTab();
		}, error -> messageConsumer.call("Unable to load friend requests"));
	}

	private List<FriendContainer> parseFriendList(JSONArray friends) {
		List<FriendContainer> list = new ArrayList<>();
		// Each array element is cast to JSONObject; any other element type throws
		// ClassCastException.
		for (Object friendObj : friends) {
			JSONObject friendJson = (JSONObject) friendObj;
			FriendData friend = parseFriend(friendJson);
			list.add(new FriendContainer(friend));
		}
		return list;
	}

	private FriendData parseFriend(JSONObject friendJson) {
		FriendData friendData = new FriendData();

		friendData.name = (String) friendJson.get("name");
		// Online state is not part of the response and is always reset to false here.
		friendData.online = false;

		friendData.status = (String) friendJson.get("status");

		return friendData;
	}

	public void addFriend(String name) {
		// A null name returns silently, but an empty name is reported to the user.
		if (name == null) return;
		if (name.isEmpty()) {
			messageConsumer.call("No name entered");
			return;
		}

		boolean alreadyFriends = false;
		// Exact, case-sensitive match against the last loaded friend list only, so "bob" still
		// passes when "Bob" is a friend.
		for (FriendContainer friend : userFriends) {
			if (friend.name.equals(name)) {
				alreadyFriends = true;
				break;
			}
		}
		if ( alreadyFriends ) {
			messageConsumer.call("You are already friends with this person");
			if (socialWindow != null) {
				socialWindow.highlightAddFriendText();
			}
			return;
		}

		// The indicator is turned off again on both the response path and the error path.
		if (socialWindow != null) {
			socialWindow.activateIndicator();
		}
		sendPOST("friend/add", Collections.singletonMap("characterName", name), response -> {
			boolean success = "success".equals(response.get("status"));
			// Example: status "not_found" for name "Zed" shows "Failed to find a character by the
			// name 'Zed'."
			String status = response.get("status");

			if (socialWindow != null) {
				if (success) {
					socialWindow.closeAddFriendWindow();
					socialWindow.reloadCurrentTab();
				}
				socialWindow.deactivateIndicator();
			}

			if (success) {
				messageConsumer.call("Friend request sent.");
			} else if ("not_found".equals(status)) {
				messageConsumer.call("Failed to find a character by the name '" + name + "'.");
			} else if ("already_sent".equals(status)) {
				messageConsumer.call("You already sent a friend request to '" + name + "'.");
			} else {
				messageConsumer.call("Error adding friend '" + name + "': " + status);
			}
		}, error -> {
			if (socialWindow != null) {
				// Highlights the name field so the user can correct it and retry.
				socialWindow.highlightAddFriendText();
				socialWindow.deactivateIndicator();
			}

			messageConsumer.call(error.getMessage());
		});
	}


	public void acceptRequest(String name) {
		if (name == null) {
			messageConsumer.call("Please select a request");
			return;
		}
		// Checks only the friend list; the name is not required to be in userRequests.
		boolean alreadyFriends = false;
		for (FriendContainer container : userFriends) {
			if (container.name.equals(name)) {
				alreadyFriends = true;
				break;
			}
		}
		if ( alreadyFriends ) {
			messageConsumer.call("You are already friends with this user");
			return;
		}

		// The tab reloads on any response, whatever its status; only transport errors are
		// reported.
		sendPOST("friend/accept", Collections.singletonMap("characterName", name), response -> socialWindow.reloadCurrentTab(), error -> {
			messageConsumer.call(error.getMessage());
		});
	}

	public void declineRequest(String name) {
		if (name == null) {
			messageConsumer.call("Please select a request!");
			return;
		}
		boolean alreadyFriends = false;
		for (FriendContainer container : userFriends) {
			if (container.name.equals(name)) {
				alreadyFriends = true;
				break;
			}
		}
		if ( alreadyFriends ) {
			messageConsumer.call("You are already friends with this user. (Try Delete)");
			return;
		}

		sendPOST("friend/decline", Collections.singletonMap("characterName", name), response -> socialWindow.reloadCurrentTab(), error -> {
			messageConsumer.call(error.getMessage());
		});
	}

	public void blockUser(String name) {
		if (name == null) {
			messageConsumer.call("Please select a user!");
			return;
		}

		// Sent without any friend or request check; the same applies to unblock and delete.
		sendPOST("friend/block", Collections.singletonMap("characterName", name), response -> socialWindow.reloadCurrentTab(), error -> {
			messageConsumer.call(error.getMessage());
		});
	}

	public void unblockUser(String name) {
		if (name == null) {
			messageConsumer.call("Please select a user!");
			return;
		}

		sendPOST("friend/unblock", Collections.singletonMap("characterName", name), response -> socialWindow.reloadCurrentTab(), error -> {
			messageConsumer.call(error.getMessage());
		});
	}

	public void deleteFriend(String name) {
		if (name == null) {
			messageConsumer.call("Please select a user!");
			return;
		}

		sendPOST("friend/delete", Collections.singletonMap("characterName", name), response -> socialWindow.reloadCurrentTab(), error -> {
			messageConsumer.call(error.getMessage());
		});
	}

	/**
	 * Walks selected object, ControllableAspect, controller link and CharacterAspect, returning
	 * that character's name; returns "" when there is no simulator or game client, nothing is
	 * selected, or any link is missing.
	 */
	public String getSelectionName() {
		if((simulator == null) || (simulator.getGameClient() == null)) return "";
		UPObjectReference selectionObject = SERVICE_Selection.get().getSelectionObject();

		String readOnlyContext;
		if (selectionObject != null) {
			readOnlyContext = inReturningReadOnlyContext(selectionObject, objectRef -> {
					ControllableAspect controllable = objectRef.getAspect(ControllableAspect.class);
					if (controllable != null) {
						LinkReference<ControllerAspect> controller = controllable.getController();
						if (controller != null && controller.getAspectReference() != null) {
							UPAspectReference<CharacterAspect> character = getAspect(controller.getAspectReference(), CharacterAspect.class);
							if (character != null) {
								// try-with-resources leaves the character's read-only context
								// before the name is returned.
								try (CharacterAspect characterAspect = enterReadOnlyContext(character)) {
									return characterAspect.getName();
								}
							}
						}
					}
					return "";
			});
		} else {
			readOnlyContext = "";
		}

		// Turns a null result from the context call into "", so callers never get null.
		if (readOnlyContext == null) readOnlyContext = "";

		return readOnlyContext;
	}

	public List<FriendContainer> getUserFriends() {
		return userFriends;
	}

	public List<FriendContainer> getUserRequests() {
		return userRequests;
	}

	private void sendGET(String endpoint, Map<String, String> params, Callable1Args<JSONObject> onResponse, Callable1Args<Throwable> onError) {
		VoidspaceApplicationManager<?> applicationManager = applicationManagerProvider.call();

		// Requests need a login token from the last join config; without one, onError runs at once
		// with "not logged in", which the callers show through messageConsumer.
		if (applicationManager != null && applicationManager.getLastJoinConfig().loginInfo != null) {
			applicationManager.getHttpClient().sendApiGET(endpoint, params, applicationManager.getLastJoinConfig().loginInfo.token, new JsonResponseListenerDelegate(onResponse, onError));
		} else {
			onError.call(new IllegalStateException("not logged in"));
		}
	}

	private void sendPOST(String endpoint, Map<String, String> params, Callable1Args<JSONObject> onResponse, Callable1Args<Throwable> onError) {
		VoidspaceApplicationManager<?> applicationManager = applicationManagerProvider.call();

		if (applicationManager != null && applicationManager.getLastJoinConfig().loginInfo != null) {
			applicationManager.getHttpClient().sendApiPOST(endpoint, params, applicationManager.getLastJoinConfig().loginInfo.token, new JsonResponseListenerDelegate(onResponse, onError));
		} else {
			onError.call(new IllegalStateException("not logged in"));
		}
	}

	/**
	 * Leaves the lists and the dialog as they are.
	 */
	@Override
	public void clear() {
	}

}

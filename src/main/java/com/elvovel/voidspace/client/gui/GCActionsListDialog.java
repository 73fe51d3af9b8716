/*
 * Shows a popup that lists every parentless registered action as an action button with its name
 * and description, plus a Reset button that asks for confirmation before clearing all action
 * bindings and resetting the action bar. The constructor builds the window, fills the lists once
 * and leaves the window closed. open() rebuilds the list from the registry each time it is called.
 * populateList fills two index-aligned lists, and refreshList turns them into list items. A
 * listener on the whole layer closes the window on any touch that lands outside it and, once one
 * exists, outside the confirmation window.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.GCActionsListItem;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionButton;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gamecomponents.client.windows.GCTextTooltip;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.binding.ActionBarBindingPrefab;
import com.elvovel.networking.framework.reflection.ActionRegistry;
import com.elvovel.networking.framework.types.ActionDescription;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.actionbar.ActionBarService;
import com.elvovel.voidspace.client.actionbar.ActionBindingOperation;
import com.elvovel.voidspace.client.actionbar.VoidspaceActionBarService;

import java.util.ArrayList;
import java.util.List;

public class GCActionsListDialog {

	/**
	 * Created lazily on the first Reset and reused afterwards; it stays null until then, which
	 * onClose and the outside-touch listener both check.
	 */
	private ConfirmWindow confirmWindow;
	/**
	 * Parallel to actionDescriptions: entry i of each list describes the same action, and
	 * refreshList pairs them by index.
	 */
	private final List<GCActionButton> actionButtons = new ArrayList<>();
	private final List<ActionDescription> actionDescriptions = new ArrayList<>();
	private final H5ELayer layer;
	private final GameClient gameClient;
	private final GCActionsListItem.GCActionsListItemHandler listHandler;
	private GCList<GCActionsListItem> itemGCList;
	private final GCWindow mainWindow;
	private final H5EScrollablePane mainPane;

	public GCActionsListDialog(H5ELayer layer, GameClient gameClient) {
		this.layer = layer;
		this.gameClient = gameClient;
		listHandler = new GCActionsListItem.GCActionsListItemHandler();
		// This first list is never added to the pane; refreshList discards it and builds a new one
		// on every open.
		itemGCList = new GCList<>(layer, 1, 5, 5, true);
		mainWindow = new GCWindow(this.layer, 400, 300, "popup-window") {
			@Override
			protected void onClose() {
				super.onClose();
				// Closing the main window also closes the confirmation window, so a Yes/No prompt
				// cannot outlive the list it belongs to.
				if (GCActionsListDialog.this.confirmWindow!=null) GCActionsListDialog.this.confirmWindow.close();
			}
		};
		mainWindow.setBackground("action-list-background");
		mainWindow.setId("actions-list-window");
		mainWindow.setTitle("Actions List");
		mainWindow.defaults().left().top();
		mainWindow.setFullscreenOnMobile(false);
		// With no close button, the window is closed by touching outside it, through the layer
		// listener below.
		mainWindow.setCloseButtonEnabled(false);

		// The listener sits on the whole layer. Layer coordinates are made window-local by
		// subtracting the window position before the hit test, and returning false leaves the
		// event unconsumed so other actors still receive it.
		layer.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (GCActionsListDialog.this.confirmWindow==null) {
					if (GCActionsListDialog.this.mainWindow.hit(x-GCActionsListDialog.this.mainWindow.getX(), y-GCActionsListDialog.this.mainWindow.getY(), true) == null) {
						GCActionsListDialog.this.mainWindow.close();
					}
				} else {
					// Once a confirmation window exists, a touch must miss both windows to close
					// the list, so clicks on the prompt do not dismiss the dialog.
					if (GCActionsListDialog.this.mainWindow.hit(x-GCActionsListDialog.this.mainWindow.getX(), y-GCActionsListDialog.this.mainWindow.getY(), true) == null && GCActionsListDialog.this.confirmWindow.hit(x-GCActionsListDialog.this.confirmWindow.getX(), y-GCActionsListDialog.this.confirmWindow.getY(), true) == null) {
						GCActionsListDialog.this.mainWindow.close();
					}
				}
				return false;
			}
		});

		mainPane = mainWindow.add(new H5EScrollablePane(layer)).left().grow().getActor();
		mainWindow.row();
		H5EButton resetButton = ButtonBuilder.inLayer(layer)
			.withDefaultStyle()
			.withText("Reset")
			.withFont(layer.getEngine().getSkin().getFont("default-small"))
			.withButtonListener(this::onReset)
			.build();
		resetButton.addListener(new GCTextTooltip("Reset Action Bar", layer.getEngine().getSkin()));
		mainWindow.add(resetButton).right();
		populateList();
		// The window starts closed; it appears only after a caller invokes open().
		mainWindow.close();
	}

	private void populateList() {
		actionButtons.clear();
		actionDescriptions.clear();
		// Only actions without a parent are listed.
		List<ActionBarBindingPrefab> parentlessActions = ActionRegistry.INSTANCE.getParentlessActions();

		for (ActionBarBindingPrefab prefab : parentlessActions) {
			// A fresh binding, operation and button are built for each prefab on every call, so
			// buttons from earlier opens are not reused.
			ActionBarBinding binding = prefab.build();
			ActionBindingOperation operation = new ActionBindingOperation(binding, gameClient);
			GCActionButton button = GCActionButton.newActionButton(layer, operation);

			ActionDescription actionDesc = prefab.action.getHumanMetadata();
			// Substituting empty text keeps actionDescriptions the same length as actionButtons,
			// so the index pairing in refreshList still holds.
			if (actionDesc == null) {
				actionDesc = new ActionDescription("", "");
				Log.error("ACTIONS LIST DIALOG: YOU FORGOT TO SET NAME AND DESCRIPTION FOR THIS ACTION: " + prefab.action);
			}

			actionButtons.add(button);
			actionDescriptions.add(actionDesc);
		}
	}

	private void refreshList() {
		populateList();
		// The old list is cleared and detached from its parent before being replaced by a new
		// instance.
		itemGCList.clear();
		itemGCList.remove();
		itemGCList = null;

		itemGCList = new GCList<>(layer, 1, 5, 5, true);
		itemGCList.top().left().padTop(10);
		// Clearing the pane content first ensures it holds only the freshly built list.
		mainPane.getContent().clear();
		mainPane.add(itemGCList).top().left().grow();
		for (int i = 0; i < actionButtons.size(); i++) {
			GCActionsListItem listItem = new GCActionsListItem(layer, listHandler, actionButtons.get(i), actionDescriptions.get(i).getName(), actionDescriptions.get(i).getDescription());
			itemGCList.addItem(listItem);
		}
	}

	private void onReset() {
		if (confirmWindow==null) confirmWindow = new ConfirmWindow(layer, 300, 200);
		confirmWindow.open();
	}

	private void onConfirm() {
		//First clear the action bindings
		gameClient.getActionController().clear();
		// Then reset the action bar, if it is a Voidspace action bar service
		ActionBarService actionBarService = gameClient.getActionBarService();
		if (actionBarService instanceof VoidspaceActionBarService) {
			VoidspaceActionBarService barService = (VoidspaceActionBarService) actionBarService;
			barService.apply(null);
			barService.onBarChanged();
		}
		// Only the prompt closes here. The main list stays open and is not rebuilt until the next
		// open().
		confirmWindow.close();
	}

	public void open() {
		mainWindow.open();
		// The list is rebuilt after the window opens and before it is centred.
		refreshList();
		mainWindow.positionProportionally(.5f,.5f);
	}


	/**
	 * A non-static inner class, so its Yes button can call the enclosing dialog's onConfirm.
	 */
	private class ConfirmWindow extends GCSimpleWindow {

		public ConfirmWindow(H5ELayer layer, Integer width, Integer height) {
			super(layer, "actionlist-confirmation", "Confirmation", width, height);


			Table mainTable = this.add(new Table()).grow().top().left().getActor();
			H5ELabel tempText = mainTable.add(new H5ELabel("Are you sure you want to reset your action bar?", layer)).center().top().growX().colspan(2).getActor();
			tempText.setWidth(mainTable.getWidth());
			tempText.setWrap(true);
			mainTable.row();

			H5EButton btnYes = ButtonBuilder.inLayer(layer)
					.withDefaultStyle()
					.withText("Yes")
					.withButtonListener(GCActionsListDialog.this::onConfirm)
					.build();
			mainTable.add(btnYes).center().getActor();

			// The alias makes the No button's method reference close this confirmation window
			// rather than the outer dialog.
			var window = this;
			H5EButton btnNo = ButtonBuilder.inLayer(layer)
					.withDefaultStyle()
					.withText("No")
					.withButtonListener(window::close)
					.build();
			mainTable.add(btnNo).center().getActor();

		}

		@Override
		public void open() {
			super.open();
			// The prompt is re-centred every time it opens.
			positionProportionally(.5f, .5f);
		}
	}

}

/*
 * Shows a window for managing the character's currencies: a scrollable list of currency items,
 * buttons to define and remove currencies, and a small second window that takes a new currency
 * name. A working list of currency containers, read from the currency service, feeds every rebuild
 * of the list. Creating, removing and drag-reordering each edit that list, rebuild the item actors
 * through loadTable, and push the list back to the service and save it. Closing the main window
 * pushes and saves the list once more.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.elvovel.common.shared.util.Log;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.networking.framework.CurrencyContainer;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.services.CurrencyService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CurrencyManagerDialog {

	private GCList<GCCurrencyItem> currencyList;
	private DragAndDrop dragDrop;

	private final GameClient gameClient;
	private final H5ELayer layer;
	private final Skin skin;
	
	private final ServiceProvider<CurrencyService> currencyService;

	private final GCWindow window;

	private final Table mainTable;
	private final H5EScrollablePane mainPane;
	private final H5EButton createCurrencyBtn;
	private final H5EButton deleteCurrencyBtn;
	private final Table buttonTable;

	/**
	 * Working list of name and image pairs. Every rebuild iterates it, and a reorder by drag
	 * replaces it with a new list.
	 */
	private List<CurrencyContainer> saveCurrency;

	private final GCCurrencyItem.GCCurrencyListHandler currencyHandler;

	//Window that offers options when creating a new currency
	private final GCWindow createWindow;
	private final H5EInputBox input;
	private final H5EButton acceptBtn;

	public CurrencyManagerDialog(GameClient gameClient) {
		this.gameClient = gameClient;
		this.layer = gameClient.getGraphicsEngine().getUILayer();
		this.skin = layer.getEngine().getSkin();
		this.currencyService = ServiceProvider.forSimulator(gameClient.getSimulator(), CurrencyService.class);

		//WINDOW
		this.window = new GCWindow(layer, 800, 600) {
			// Closing hands the working list to the service and saves it but, unlike
			// saveCurrencies, does not call onCurrencyChange.
			@Override
			protected void onClose() {
				super.onClose();
				currencyService.get().setCurrencies(saveCurrency);
				currencyService.get().saveAllCurrencies();
			}
		};

		window.setId("currency-manager-window");
		window.setTitle("Currency Manager");
		window.defaults().left().top();
		window.setFullscreenOnMobile(true);

		Table topArea = window.add(new Table(skin)).top().left().getActor();

		Label currencyLabel = new Label("Currency", skin);
		topArea.add(currencyLabel).top().left();

		window.row();
		//MAIN AREA
		mainTable = window.add(new Table(layer.getEngine().getSkin())).top().growY().growX().getActor();
		mainTable.background("currency-background");
		mainPane = mainTable.add(new H5EScrollablePane(layer)).grow().getActor();
		mainPane.getContent().left().top();

		//BOTTOM
		window.row();
		createCurrencyBtn = ButtonBuilder.inLayer(layer).withStyle("default").withText("Define Currency").withColor(Color.BLUE).build();
		deleteCurrencyBtn = ButtonBuilder.inLayer(layer).withStyle("default").withText("Remove Currency").withColor(Color.BLUE).build();

		createCurrencyBtn.addButtonListener(this::openNewCurrency);
		deleteCurrencyBtn.addButtonListener(this::deleteCurrency);

		buttonTable = window.add(new Table(layer.getEngine().getSkin())).bottom().growX().getActor();
		buttonTable.add(createCurrencyBtn).center().pad(10);
		buttonTable.add(deleteCurrencyBtn).center().pad(10);

		// The working list must be set before loadTable runs at the end of the constructor,
		// because populate iterates it.
		saveCurrency = currencyService.get().getCurrencies();

		this.currencyHandler = new GCCurrencyItem.GCCurrencyListHandler();

		//NEW CREATION WINDOW
		createWindow = new GCWindow(layer, 400, 300);
		createWindow.setTitle("New currency");

		input = createWindow.add(new H5EInputBox(layer)).width(200).height(45).getActor();
		createWindow.row();
		acceptBtn = ButtonBuilder.inLayer(layer).withStyle("default").withText("Accept").withColor(Color.BLUE).build();
		createWindow.add(acceptBtn).center().pad(10);
		this.acceptBtn.addButtonListener(this::acceptButton);

		// The name window is built up front and closed at once so it stays hidden until Define
		// Currency opens it.
		createWindow.close();

		loadTable();
	}

	private void loadTable() {
		populate();
	}

	/**
	 * Each rebuild discards the old list actors and makes new ones, with quantities read from the
	 * client by currency name. addDrag then re-registers drag sources and targets for the new
	 * actors.
	 */
	private void populate() {
		clear();
		this.currencyList = new GCList<>(layer, 1, 5, 5, true);
		this.currencyList.top().left();
		this.mainPane.add(currencyList).left().top().grow();

		for (CurrencyContainer container : saveCurrency) {
			GCCurrencyItem item = new GCCurrencyItem(layer, currencyHandler,container.name, container.image, gameClient.getClientActions().getItemQuantity(container.name));
			this.currencyList.addItem(item);
		}
		addDrag();
	}

	private void clear(){
		// Tears down only when a list exists: it resets the item handler, clears and detaches the
		// list, and empties the pane's content.
		if(currencyList != null){
			currencyHandler.reset();
			currencyList.clear();
			currencyList.remove();
			currencyList = null;
			mainPane.getContent().clear();
		}
	}

	public void open() {
		this.window.open();
		this.window.positionProportionally(0.5f, 0.5f);
	}

	private void openNewCurrency(){
		this.createWindow.open();
		this.createWindow.positionProportionally(0.5f, 0.5f);
	}

	private void addDrag(){
		// A new DragAndDrop is made per rebuild. The whole list is one source, and each item is a
		// target that accepts any drag and does nothing on drop, so the reordering happens in
		// dragStop.
		this.dragDrop = new DragAndDrop();
		this.dragDrop.addSource(new DragAndDrop.Source(currencyList) {
			final DragAndDrop.Payload payload = new DragAndDrop.Payload();
			@Override
			public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
				GCCurrencyItem item = null;
				item = currencyHandler.getSelectedItem();
				// With no selected item, returning null tells DragAndDrop not to start a drag.
				if (item == null) {
					return null;
				}
				payload.setObject(item);
				payload.setDragActor(new GCCurrencyItem(layer, currencyHandler,item.getName(), item.getImage(), item.getQuantity()));
				mainPane.invalidateHierarchy();
				return payload;
			}

			@Override
			public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
				// When the item is released outside any target, the rebuild puts everything back
				// in place.
				if(target == null){
					loadTable();
				}
				else {
					GCCurrencyItem current = (GCCurrencyItem) target.getActor();
					GCCurrencyItem replace = (GCCurrencyItem) payload.getObject();
					// Dropping an item on itself skips the move but still rebuilds and saves.
					// Otherwise the selected currency is taken out of the list actors and the
					// working list, then swapList reinserts it just before the target. For
					// example, [A, B, C] with C dropped on A becomes [A, B], then [C, A, B].
					if(!(current.getName().equals(replace.getName()))){
						currencyList.removeItem(currencyHandler.getSelectedItem());
						Iterator<CurrencyContainer> it = saveCurrency.iterator();
						while (it.hasNext()){
							CurrencyContainer container = it.next();
							if(container.name.equals(currencyHandler.getSelectedItem().getName())) {
								it.remove();
							}
						}
						swapList(current, replace);
					}

					mainPane.invalidateHierarchy();
					loadTable();
					saveCurrencies();
				}
			}
		});

		for (int i = 0; i < currencyList.size(); i++) {
			this.dragDrop.addTarget(new DragAndDrop.Target(currencyList.get(i)) {
				@Override
				public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
					return true;
				}

				@Override
				public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				}
			});
		}
	}

	private void swapList(GCCurrencyItem current, GCCurrencyItem replace) {
		// Builds a new list in the working list's order and inserts a container with the dragged
		// item's name and image directly before the entry whose name matches the drop target.
		List<CurrencyContainer> container = new ArrayList<CurrencyContainer>();

		for(CurrencyContainer currencyContainer : saveCurrency){
			if(current.getName().equals(currencyContainer.name)){
				CurrencyContainer item = new CurrencyContainer();
				item.name = replace.getName();
				item.image = replace.getImage();
				container.add(item);

				container.add(currencyContainer);
			}
			else {
				container.add(currencyContainer);
			}
		}

		this.saveCurrency.clear();
		this.saveCurrency = null;
		this.currencyList.clear();
		this.currencyList = null;
		this.saveCurrency = container;
		loadTable();
	}

	private void acceptButton(){
		String inputText = input.getText();
		// The box is cleared and the window closed before the check, so an empty or duplicate name
		// is dropped with no message.
		input.setText("");
		createWindow.close();
		if(!inputText.isEmpty() && !alreadyContains(inputText)) {

			gameClient.getClientCommandService().execute(SimpleCommands.CMD_SetCharacterCurrency, inputText,
					(response) -> {
				// The message is shown on any success. Only a non-empty response, used as the new
				// currency's image, adds an entry, and addSaveCurrency already saves before the
				// rebuild.
				gameClient.showSystemMessage(inputText + " added as currency");
				if (!response.isEmpty()) {
					addSaveCurrency(inputText, response);
					loadTable();
					saveCurrencies();
				}
			}, (error) -> {gameClient.showSystemMessage(error.toString());}
			);
		}
	}

	/**
	 * Exact, case-sensitive name match against the working list.
	 */
	private boolean alreadyContains(String name){
		for(CurrencyContainer item : saveCurrency){
			if(name.equals(item.name)){
				return true;
			}
		}
		return false;
	}
	
	private void deleteCurrency() {
		// Needs a selected item. The currency is removed from the list actors and from every
		// working-list entry with its name, and removeCharacterCurrency is called on the client.
		// Only then is the server command sent. A failed command is only logged, and the local
		// removal stays.
		if ((this.currencyHandler != null) && (this.currencyHandler.isItemSelected())) {
			final GCCurrencyItem item = this.currencyHandler.getSelectedItem();
			this.currencyList.removeItem(item);
			Iterator<CurrencyContainer> it = saveCurrency.iterator();
			while (it.hasNext()){
				CurrencyContainer container = it.next();
				if(container.name.equals(item.getName())) {
					it.remove();
				}
			}
			gameClient.removeCharacterCurrency(item.getName());
			gameClient.getClientCommandService().execute(SimpleCommands.CMD_RemoveCharacterCurrency, item.getName(), () -> {
			}, (error) -> {
				Log.warn("Error while removing currency");
			});

			this.mainPane.invalidateHierarchy();
			loadTable();
			saveCurrencies();
		}
	}

	private void saveCurrencies(){
		// Pushes the working list to the service, saves it, then signals the change. It is skipped
		// while the list is null.
		if(saveCurrency != null){
			this.currencyService.get().setCurrencies(saveCurrency);
			this.currencyService.get().saveAllCurrencies();
			this.currencyService.get().onCurrencyChange();
		}
	}

	private void addSaveCurrency(GCCurrencyItem item){
		// A null item is ignored. Only name and image are copied, and the entry is stored and
		// saved only while the working list exists.
		if(item != null) {
			CurrencyContainer container = new CurrencyContainer();
			container.name = item.getName();
			container.image = item.getImage();
			if(saveCurrency != null) {
				saveCurrency.add(container);
				saveCurrencies();
			}
		}
	}

	private void addSaveCurrency(String name, String image){
		CurrencyContainer container = new CurrencyContainer();
		container.name = name;
		container.image = image;
		if(saveCurrency != null) {
			saveCurrency.add(container);
			saveCurrencies();
		}
	}

	public void onInventoryUpdate() {
		// Rebuilding re-reads each currency's quantity from the client, which is how an inventory
		// change reaches the list.
		loadTable();
	}
}

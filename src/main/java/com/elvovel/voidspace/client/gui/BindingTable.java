/*
 * Builds a key-binding settings panel with one tab per distinct item category, matched
 * case-insensitively. Each tab lists action labels beside a BindingList editor. A BindingList
 * shows either one row per key or, when the item has more than one key, a collapsed row with a
 * scrolling label of all keys; arrow buttons switch between the two views, and an add button sits
 * beside them. Adding, clicking a key row or clicking the empty placeholder opens a
 * NewBindingWindow. That window captures the next key press, refuses keys already used by items
 * whose modes overlap, then updates the item and the list. After each change onChange saves the
 * whole BindingData as JSON into ClientConfiguration.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5EScrollLabel;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.inputs.H5EButtonInvalidateListener;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.ClientConfiguration;

import java.util.ArrayList;
import java.util.List;

// Holds a set of tables in a tab menu that can display
// bindable Data from a BindingData with various names and associated key bindings
public class BindingTable extends Table{
    /**
     * Row height shared by action labels, key rows and the collapsed all-keys row.
     */
    private static final int BUTTON_HEIGHT = 36 ;
    private static final int BUTTON_WIDTH = 300;
    
    private final H5EEngine engine;

    private final BindingData data;

    /**
     * tabs and tabTables are parallel lists: the tab button at index i shows tabTables.get(i), and
     * the checked listener relies on this.
     */
    private final ButtonGroup<H5EButton> tabs;
    private final List<Table> tabTables;
    
    private final H5EScrollablePane pane;

    public BindingTable(H5ELayer layer, BindingData data, H5EEngine engine){
        this.engine = engine;
        this.data = data;

        //------- tab construction ---------- //
        H5EScrollablePane tabPane = this.add(new H5EScrollablePane(layer)).growX().padBottom(-4).height(50).getActor();
        // The tab strip scrolls horizontally only.
        tabPane.setScrollingDisabled(false, true);
        Table tabTable = tabPane.add(new Table()).growX().getActor();
        tabs = new ButtonGroup<H5EButton>();
        tabs.setMaxCheckCount(1);
        // The minimum is kept at 0 while tabs are added, so the group does not check a tab on its
        // own. It is raised to 1 at the end, once the first tab has been checked explicitly.
        tabs.setMinCheckCount(0);
        tabTables = new ArrayList<Table>();
		row();
        //------- content  --------- //
        pane = this.add(new H5EScrollablePane(layer, "scrollpane-backing-3")).growX().growY().getActor();
        pane.getContent().pad(5);
               
        for(final BindingData.BindingDataItem item : data.getItems()) {
        	boolean newTab = true;
        	// A fresh table is used only when the category has no tab yet; otherwise it is
        	// replaced by the existing tab's table.
        	Table listTable = new Table();
        	listTable.top();
        	//if current tab in tabs list, add into that list table, if not create new tab and table
			for(int i = 0;i < tabs.getButtons().size; i++) {
				String buttonText = tabs.getButtons().get(i).getText().toString().toLowerCase();
				// Matching is on lowercased text, so "Ship" and "ship" share one tab, which is
				// labelled with the first spelling seen.
				if(buttonText.equals(item.category.toLowerCase())) {
					newTab = false;
					listTable = tabTables.get(i);
				}
			}
			if(newTab) {
	            H5EButton tab = ButtonBuilder.inLayer(layer)
	    				.withStyle("tab-button2")
	    				.withText(item.category)
	    				.build();
	            tab.setChecked(false);
	            this.tabs.add(tab);
	            tabTable.add(tab).growX();
	            tabTables.add(listTable);
	            // When a tab becomes checked, the scroll pane's content is replaced with the table
	            // at the checked index.
	            tab.addCheckedButtonListener(() -> {
		             pane.getContent().clearChildren();
		             pane.getContent().add(tabTables.get(tabs.getCheckedIndex())).grow();
		        });	
			}
        	
        	String name = item.actionLabel;
            // Each row has two cells: the action label, and the editor for that action's keys in a
            // fixed-width column.
            listTable.add(new H5ELabel(name,layer)).top().left().padRight(25).height(BUTTON_HEIGHT).growX().getActor();
            listTable.add(new BindingList(layer, item)).left().top().width(BUTTON_WIDTH);
            listTable.row();
            }
        
        //open first tab
        if(!tabs.getButtons().isEmpty()) {
        	
        	// Checking the first tab fires its listener, which fills the pane with that tab's
        	// table.
        	tabs.getButtons().get(0).setChecked(true);
        }
        tabs.setMinCheckCount(1);
        
	}

    /**
     * An item counts only if its mode shares a bit with the given mode. For example, modes 1 and 2
     * AND to 0, so the same key may be used in both; modes 3 and 2 share a bit, so the key is
     * reported as bound.
     */
    private boolean isAlreadyBound(int keycode, int mode) {
	        for (BindingData.BindingDataItem item : data.getItems()) {
	        	if ((item.mode &  mode) == 0) continue;
	            for (Object binding : item.currentBindings) {
	                // Integer.equals boxes keycode, so this compares values, not references.
	                if ((binding).equals(keycode)) return true;
	            }
	        }
	        return false;
	    }

    /**
     * Editor for one item's keys. bindingTable holds either the expanded list or the collapsed
     * all-keys button, and buttonTable holds the arrow and add buttons that go with that view.
     * self lets the anonymous listeners pass this list to a NewBindingWindow.
     */
    private class BindingList extends Table {
		private final BindingList self = this;
		private final H5ELayer layer;
        private final BindingData.BindingDataItem dataItem;
        private final Table bindingTable;
        private final Table buttonTable;
        private final H5EButton addButton;
        private final ImageButton upButton;
        private final H5EScrollLabel allBindingsLabel;
        private final Table bindingList;
        private final ButtonGroup<Button> bindingButtonGroup;
        private final Button allBindingsButton;
        private final ImageButton downButton;
       
        public BindingList(H5ELayer layer, BindingData.BindingDataItem dataItem) {
            this.layer = layer;
            this.dataItem  = dataItem;
            this.bindingTable = this.add(new Table()).grow().getActor();
            this.buttonTable = this.add(new Table()).top().getActor();
            this.addButton = ButtonBuilder.inLayer(layer)
            .withStyle("button-minimap-zoom-in")
            .build();
            this.upButton = new ImageButton(layer.getEngine().getSkin(), "btn-arrow-up");
            this.addButton.top();
            this.upButton.top();
            // At first buttonTable holds only the add button; below it is rebuilt with the down
            // arrow if the item has more than one key.
            this.buttonTable.add(addButton).top().size(32).pad(2);

            this.allBindingsLabel = new H5EScrollLabel("", layer);
            this.bindingList = new Table();
            bindingButtonGroup = new ButtonGroup<Button>();
            bindingButtonGroup.setMinCheckCount(0);

            // add binding button for each binding
            for (Object keycode : dataItem.currentBindings) {
            	// Every existing key is added to both the list and the collapsed label before the
            	// starting view is chosen.
            	addBindingButton((int)keycode);
            }

            this.allBindingsButton = new Button(engine.getSkin(), "gc-list-item-no-check") {
    			@Override
        		public void act(float delta) {
        			super.act(delta);
        			// The collapsed label scrolls only while its button is checked or under the
        			// pointer.
        			allBindingsLabel.setAutoScroll(this.isChecked() || this.isOver());
        		}
            };            
            this.allBindingsButton.addListener(new H5EButtonInvalidateListener(this.allBindingsButton));
            this.allBindingsButton.add(allBindingsLabel).pad(6, 0, 6, 0).left().growY().width(220);
                    
            this.downButton = new ImageButton(layer.getEngine().getSkin(), "btn-arrow-down");
            this.allBindingsLabel.setWidth(220);
            // Scrolling is set up after the width is fixed and the label text has been filled in
            // by addBindingButton.
            this.allBindingsLabel.setupScrolling();
            // An item with more than one key starts collapsed, with a down arrow. With zero or one
            // key the list is shown directly.
            if(dataItem.currentBindings.size() > 1) {
	            this.bindingTable.add(allBindingsButton).height(BUTTON_HEIGHT).growX().padBottom(2);
	            this.buttonTable.clearChildren();
	            this.buttonTable.add(this.downButton).top().size(32).pad(2);
	            this.buttonTable.add(addButton).top().size(32).pad(2);
            }else {
            	this.bindingTable.add(bindingList).grow();
            }
            addButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Each click creates a new window in add mode for this item.
                    NewBindingWindow newBindingWindow = new NewBindingWindow(layer);
                    newBindingWindow.positionProportionally(0.5f, 0.5f);
                    newBindingWindow.setCurrentBindingList(self);
                    newBindingWindow.setLabelText("Binding for " + getDataItem().actionLabel);
                    newBindingWindow.setNewInfo(dataItem);
                    newBindingWindow.open();
                    event.handle();
                }
            });
            downButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
		            // The down arrow expands the view: the list replaces the collapsed row, and an
		            // up arrow replaces the down arrow.
		            bindingTable.clearChildren();
                    bindingTable.add(bindingList).grow();
		            buttonTable.clearChildren();
                    buttonTable.add(upButton).top().size(32).pad(2);
		            buttonTable.add(addButton).top().size(32).pad(2);
                    event.handle();
                }
            });
            upButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
		            // The up arrow collapses the view again, restoring the all-keys row and the
		            // down arrow.
		            bindingTable.clearChildren();

                    bindingTable.add(allBindingsButton).height(BUTTON_HEIGHT).growX().padBottom(2);
		            buttonTable.clearChildren();
                    buttonTable.add(downButton).top().size(32).pad(2);
		            buttonTable.add(addButton).top().size(32).pad(2);
                    event.handle();
                }
            });
        }

        public BindingData.BindingDataItem getDataItem(){
            return dataItem;
        }

        /**
         * Appends the key's name to the collapsed label and adds a row for the key, with an edit
         * listener and a delete button. It leaves bindingTable and buttonTable alone, so callers
         * such as the confirm handler follow it with resetListLayout.
         */
        private void addBindingButton(int keycode) {
            // add keycode binding to all bindings button text
            // NOTE: no resetting buttonTable or bindingTable

            // label to show all bindings
            String bindingText = allBindingsLabel.getText();
            // A lone space is the empty result of GetBindingsString, so it is treated as empty and
            // gets no separator.
            if(bindingText.length() > 0 && !bindingText.equals(" "))
            	bindingText += ", ";
            bindingText += BindingTable.getKeyText(keycode);
            allBindingsLabel.setText(bindingText);
        
        
            // button showing the binding, with a delete button
            final Button button = new Button(engine.getSkin(), "gc-list-item-no-check");
            bindingButtonGroup.add(button);
            final H5ELabel bindingLabel = button.add(new H5ELabel(BindingTable.getKeyText(keycode),layer)).pad(6).left().grow().getActor();
            ImageButton deleteButton = new ImageButton(layer.getEngine().getSkin(), "btn-close-window");
            deleteButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Deleting rebuilds the list from the group's remaining buttons, which keeps
                    // their order and removes gaps.
                    button.remove();
                    bindingButtonGroup.remove(button);
                    bindingList.clearChildren();
                    for (Button btn: bindingButtonGroup.getButtons()) {
                    	bindingList.add(btn).height(BUTTON_HEIGHT).growX().padBottom(2);
                        bindingList.row();
                    }
                    // remove previous binding from dataItem's bindings
                    // all bindings label
					getDataItem().BindingRemoved(Input.Keys.valueOf(
							bindingLabel.getText().toString()));
					// The collapsed label is rebuilt from the item's keys rather than edited, then
					// scrolling is set up again for the new text.
					String bindingLabelText = getDataItem().GetBindingsString();
					allBindingsLabel.setText(bindingLabelText);
					allBindingsLabel.setupScrolling();
					
                    // change first row text to say no bindings
                	if(getDataItem().currentBindings.isEmpty()) {
						Button nullButton = new Button(engine.getSkin(), "gc-list-item-no-check");
						H5ELabel nullLabel = nullButton.add(new H5ELabel("[no currentBindings]", layer)).pad(6).growX().getActor();
						nullLabel.setColor(0.6f, 0.6f, 0.6f, 1);
						bindingList.add(nullButton).height(BUTTON_HEIGHT).growX().padBottom(2);
						
						nullButton.addListener(new ClickListener() {
				            @Override
				            public void clicked(InputEvent event, float x, float y) {
				                NewBindingWindow newBindingWindow = new NewBindingWindow(layer);
				                newBindingWindow.positionProportionally(0.5f, 0.5f);
				                newBindingWindow.setCurrentBindingList(self);
				                newBindingWindow.setLabelText("Binding for " + getDataItem().actionLabel);
				                newBindingWindow.setNewInfo(getDataItem());
				                newBindingWindow.open();
				                event.handle();
				            }
				        });
						buttonTable.clearChildren();
                    }else if(getDataItem().currentBindings.size() == 1) {
                    	buttonTable.clearChildren();
                        buttonTable.add(addButton).top().size(32).pad(2);
                    }else {
                        buttonTable.clearChildren();
                        buttonTable.add(upButton).top().size(32).pad(2);
                        buttonTable.add(addButton).top().size(32).pad(2);
                    }
                    event.handle();
                    // Saves after every delete.
                    onChange();
                    
                }
            });
            button.add(deleteButton).size(24).pad(6);


            // for edit 
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    NewBindingWindow newBindingWindow = new NewBindingWindow(layer);
                    newBindingWindow.positionProportionally(0.5f, 0.5f);
                    newBindingWindow.setCurrentBindingList(self);
                    newBindingWindow.setEditInfo(bindingLabel,bindingLabel.getText().toString() ,getDataItem());
                    newBindingWindow.setLabelText("Binding for " + getDataItem().actionLabel);
                    newBindingWindow.open();
                    event.handle();
                }
            });

            bindingList.add(button).height(BUTTON_HEIGHT).growX().padBottom(2);
            bindingList.row();
        }
		
		/**
		 * Called after a key has been added. A count of 1 means the placeholder was replaced, so
		 * the expanded list is shown. A count of 2 means the item has just gone past one key, so
		 * the view switches to collapsed. Larger counts keep whichever view is already showing.
		 */
		private void resetListLayout() {
			if(getDataItem().currentBindings.size() == 1) {
				bindingTable.clearChildren();
				bindingTable.add(bindingList).grow();
				buttonTable.clearChildren();
                buttonTable.add(addButton).top().size(32).pad(2);
			}
			else if(getDataItem().currentBindings.size() == 2) {
				bindingTable.clearChildren();
				bindingTable.add(allBindingsButton).height(BUTTON_HEIGHT).growX().padBottom(2);
				buttonTable.clearChildren();
                buttonTable.add(downButton).top().size(32).pad(2);
	            buttonTable.add(addButton).top().size(32).pad(2);
			}
		}

		/**
		 * Removes every row, including the placeholder, before the first real key row is added.
		 */
		private void clearList() {
			bindingList.clearChildren();
		}

		public H5EScrollLabel getAllBindingsLabel() {
			return allBindingsLabel;
		}
	}

	/**
	 * Window that captures a single key press. keycodeValue stays -1 until a key is pressed, and
	 * confirming without a key changes nothing but still closes the window. setNewInfo or
	 * setEditInfo sets editDataItem, and each caller does so before open.
	 */
	private class NewBindingWindow extends GCWindow {
	
            private final H5ELabel label;
            private final H5ELabel typeAKeyLabel;
            private final H5EInputBox inputBox;
            private final H5EButton confirmButton;
            private BindingList currentBindingList;
            private BindingData.BindingDataItem editDataItem;
            private H5ELabel editLabel;
            private boolean editMode = false;
            private String editBinding;
            private int keycodeValue = -1;
	
            public NewBindingWindow(H5ELayer layer){
                super(layer,300,250);
                this.setId("new-binding-window");
                this.setTitle("New Binding");
                this.label = this.add(new H5ELabel("new binding",layer)).growX().padBottom(5).getActor();
                this.label.setAlignment(Align.center);
                this.label.setWrap(true);
                this.row();
                this.typeAKeyLabel = this.add(new H5ELabel("Type a key",layer)).growX().padBottom(5).getActor();
                this.typeAKeyLabel.setAlignment(Align.center);
                this.typeAKeyLabel.setWrap(true);
                this.row();
                this.inputBox = this.add(new H5EInputBox(layer)).growX().padBottom(5).getActor();
                this.inputBox.setAlignment(Align.center);
				this.row();

                // --------- UI Buttons ----------//
                this.confirmButton = ButtonBuilder.inLayer(layer)
                        .withDefaultStyle()
                        .withText("CONFIRM")
                        .build();
                this.add(confirmButton);
     
                this.addListener(new InputListener() {
                    @Override
                    public boolean keyDown(InputEvent event, int keycode) {
                        // Any key pressed while the window has focus is recorded, and its name is
                        // shown in the input box; returning true marks the event as handled.
                        keycodeValue = keycode;
                        inputBox.clear();
                        inputBox.setText(BindingTable.getKeyText(keycode));
						inputBox.focus();
                        event.handle();
                        return true;
                    }
                });
                this.confirmButton.addButtonListener(() -> {
                    inputBox.clear();
                    inputBox.setText("");
                    inputBox.focus();
                    // A clashing key keeps the window open and shows a red message instead of
                    // changing anything.
                    if (isAlreadyBound(keycodeValue, editDataItem.mode)) {
                        typeAKeyLabel.setText("That key is already bound.");
						typeAKeyLabel.setColor(1, 0, 0, 1);
                        return;
                    }
                    if (editMode) {
                        if (keycodeValue != -1) {
                            // editBinding is the old key's name taken from the row label, so it is
                            // converted back to a code. BindingChanged then swaps the key in both
                            // the list and the target.
                            editDataItem.BindingChanged(Input.Keys.valueOf(editBinding), keycodeValue);
                            editLabel.setText(BindingTable.getKeyText(keycodeValue));

							String bindingLabelText = editDataItem.GetBindingsString();
							currentBindingList.getAllBindingsLabel().setText(bindingLabelText);
							currentBindingList.getAllBindingsLabel().setupScrolling();
                        }
                        editMode = false;
                    } else {
                        // The item is updated first, so the size check below already sees the new
                        // count.
                        if (keycodeValue != -1) editDataItem.NewBinding(keycodeValue);
                        if(currentBindingList != null ) {
							if (keycodeValue != -1) {
								// the new binding is the only one, so the list only held the placeholder
								if(currentBindingList.getDataItem().currentBindings.size() == 1) {
									currentBindingList.clearList();
								}
                            	currentBindingList.addBindingButton(keycodeValue);
								// Switches to the collapsed view if this add made the second key.
								currentBindingList.resetListLayout();
							}
                        }
                    }
                    // Closes the window, then saves the whole binding set.
                    close();
                    onChange();
                });
            }

            public void setCurrentBindingList(BindingList bindingList){
                this.currentBindingList = bindingList;
            }
            public void setNewInfo(BindingData.BindingDataItem dataItem){
                this.editMode = false;
                this.editDataItem = dataItem;
            }
            public void setLabelText(String text){
                this.label.setText(text);
            }

			/**
			 * The input box is prefilled with the current key's name. keycodeValue stays -1 until
			 * a key is pressed, so confirming right away leaves the binding unchanged.
			 */
			public void setEditInfo(H5ELabel eLabel, String bindingLabel, BindingData.BindingDataItem dataItem) {
				this.editMode = true;
				this.editLabel = eLabel;
				this.editBinding =bindingLabel;
				this.editDataItem = dataItem;
				this.inputBox.setText(bindingLabel);
			}

		
	}

    /**
     * Serializes every item, not only the changed one, and stores the JSON string as the key
     * bindings setting.
     */
    private void onChange() {
        ClientConfiguration.getInstance().setKeyBindings(this.data.Save().toJSONString());
    }

    /**
     * Uses the same key names that BindingData.Save writes and Keys.valueOf reads back.
     */
    static String getKeyText(int keycode) {
        return Input.Keys.toString(keycode);
    }	
}

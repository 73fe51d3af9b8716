/*
 * Holds the list of bindable actions, each pairing a category and action label with its key codes
 * and with the command it registers on a keyboard-bindable target. Save writes each item's keys as
 * key-name strings under the key "category:actionLabel", and Load reads that same shape back. The
 * item methods change currentBindings and the target's keyboard bindings together, so the two stay
 * in step.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Input;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandInputTranslator1Args;
import com.elvovel.html5engine.client.framework.inputs.H5EKeyboardBindable;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Data model for bindable keys
public class BindingData {
	
	private final List<BindingDataItem> bindingItems;
	
	public static BindingData createNew(){
		return new BindingData();
	}
	
	public BindingData(){
		bindingItems = new ArrayList<BindingDataItem>();
	}
	
	public List<BindingDataItem> getItems(){
		return bindingItems;
	}
	
	public void clear(){
		bindingItems.clear();
	}
	
	public void addItem(BindingDataItem item){
		bindingItems.add(item);
	}
	
	public <C extends H5ECommand> void addItem(
			String category,
			String action,
			List<Integer> bindings,
			H5EKeyboardBindable bindingTarget,
			C command,
			H5ECommandInputTranslator1Args<Boolean, C> translator,
			int mode) {
		addItem(new BindingDataItem<>(category, action, bindings, bindingTarget, command, translator, mode));
	}

	/**
	 * Clears the current keys of every item that has an entry under "category:actionLabel", then
	 * rebinds it from the JSON. Items without an entry keep their keys. Always returns true.
	 */
	public boolean Load(JSONObject customBindings) {

		//Unbind all hot keys
		for (BindingDataItem item : this.bindingItems) {
			// All removals finish before any keys are added. Because removeKeyboardBinding takes
			// only a key code, removing one item's old keys cannot undo a key that was just added
			// for another item.
			if (customBindings.get(item.category + ":" + item.actionLabel) == null) continue;
			// The loop runs backwards because BindingRemoved deletes from this same list; a
			// forward index would skip the element that moves into the removed slot.
			for (int i = item.currentBindings.size() - 1; i >= 0; i--) {
				item.BindingRemoved((Integer) item.currentBindings.get(i));
			}
		}

		for (BindingDataItem item : this.bindingItems) {
			JSONArray binds = (JSONArray) customBindings.get(item.category + ":" + item.actionLabel);
			if (binds == null) continue;
			for (Object bind : binds) {
				// Keys.valueOf turns a saved name such as "Space" back into a key code. Whatever
				// it returns is bound as-is.
				item.NewBinding(Input.Keys.valueOf(bind.toString()));
			}
		}
		
		return true;
	}



	public JSONObject Save() {
		JSONObject result = new JSONObject();
		for (BindingDataItem item : this.bindingItems) {
			JSONArray theArray = new JSONArray();
			for (Object binding : item.currentBindings) {
				// Keys are stored by name rather than by number, and Load converts them back with
				// Keys.valueOf.
				theArray.add(Input.Keys.toString((Integer)binding));
			}
			// Two items with the same category and label write to the same key, so only the later
			// one's keys are kept.
			result.put(item.category + ":" + item.actionLabel, theArray);
		}
		return result;
	}

	/**
	 * One bindable action. currentBindings is the list passed in, kept as it is rather than
	 * copied.
	 */
	public static class BindingDataItem<C extends H5ECommand> {
	
		public String category;
		public String actionLabel;
		public List<Integer> currentBindings;
		public H5EKeyboardBindable bindingTarget;
		public C command;
		public H5ECommandInputTranslator1Args<Boolean, C> translator;
		/**
		 * mode is a bit mask. BindingTable.isAlreadyBound ANDs it with another mode to decide
		 * whether two items can clash.
		 */
		public int mode;

		public BindingDataItem(
				String category,
				String actionLabel, 
				List<Integer> currentBindings, 
				H5EKeyboardBindable bindingTarget, 
				C command, 
				H5ECommandInputTranslator1Args<Boolean, C> translator, 
				int mode) {
			super();
			this.category=category;
			this.actionLabel = actionLabel;
			this.currentBindings = currentBindings;
			this.bindingTarget = bindingTarget;
			this.command=command;
			this.translator=translator;
			this.mode=mode;
		}
	
		public void BindingChanged(int oldBinding, int newBinding) {
			// The cast to Integer selects remove(Object), so the key is removed by value. Without
			// it, remove(int) would drop the element at index oldBinding.
			currentBindings.remove((Integer)oldBinding);
			currentBindings.add(newBinding);
			
			this.bindingTarget.removeKeyboardBinding(oldBinding);
			this.bindingTarget.addKeyboardBinding(this.command, this.translator, newBinding);
		}
		
		public void NewBinding(int newBinding) {
			currentBindings.add(newBinding);
			this.bindingTarget.addKeyboardBinding(this.command, this.translator, newBinding);
		}
	
		public void BindingRemoved(int removedBinding) {
			currentBindings.remove((Integer)removedBinding);
			this.bindingTarget.removeKeyboardBinding(removedBinding);
		}

		public String GetBindingsString() {
			StringBuilder bindings = new StringBuilder();
		    for (Object keycode : this.currentBindings) {
		            bindings.append(Input.Keys.toString((int)keycode)).append(", ");
		        }
		    // Cuts off the trailing ", ", so keys A and B give "A, B". With no keys the result is
		    // a single space, which BindingList.addBindingButton treats as empty text.
		    return bindings.length() > 0 ? bindings.substring(0, bindings.length()-2) :  " ";  
		}
	}
}

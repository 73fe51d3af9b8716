/*
 * Fires several ActionBarBindings as one action bar slot, applying firing, registration and
 * deregistration to each binding in list order and returning one icon per binding. Groups are
 * formed by combineBindingOperations, which flattens single and group operations into one list.
 * serialize packs the nested serialized bindings behind the multi-action translator so the group
 * can be saved like a single binding.
 */
package com.elvovel.voidspace.client.actionbar;

import com.elvovel.common.shared.util.ReactiveValue;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.voidspace.client.GameClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents several ActionBarBindings, fired at the same time
 */
public class GroupActionBindingOperation implements GCOperation{

    /**
     * The list is held by reference, not copied, so changes made by the caller to the passed list
     * show up in this group.
     */
    protected List<ActionBarBinding> bindings;
    protected GameClient gameClient;

    public GroupActionBindingOperation(List<ActionBarBinding> bindings, GameClient gameClient){
        this.bindings = bindings;
        this.gameClient = gameClient;
    }

    @Override
    public String getActionHumanName(){
        // The label is fixed and does not depend on which bindings are in the group.
        return "Fire weapon group";
    }

    @Override
    public void call(){
        // Bindings fire one after another in list order; an exception from one stops the rest from
        // firing.
        for(ActionBarBinding<?> binding : bindings){
            binding.fire();
        }
    }

    @Override
    public List<ReactiveValue<ActionIconData>> getIcons(){

        List<ReactiveValue<ActionIconData>> icons = new ArrayList<>();

        for(ActionBarBinding<?> binding : bindings){
            icons.add(binding.getIcon(gameClient.getSimulator()));
        }

        return icons;
    }

    @Override
    public SerializedDataList serialize(){
        List<Object> objects = new ArrayList<>();

        for(ActionBarBinding<?> binding : bindings){
            objects.add(binding.serialize());
        }

        // Four-element layout: the multi-action translator first, then null, then the list of each
        // binding's own serialization, then null. For two bindings the third slot holds a
        // two-element list in group order.
        return SerializerFactory.createSerializedDataList(new Object[]{Translators.INSTANCE.MultiAction, null, SerializerFactory.createSerializedDataList(objects.toArray()), null});
    }

    @Override
    public void activate(){
        for(ActionBarBinding<?> binding : bindings){
            binding.registerAndStore(gameClient);
        }
    }

    @Override
    public void deactivate(){
        for(ActionBarBinding<?> binding : bindings){
            binding.unregisterAndRemove(gameClient);
        }
    }

    /**
     * Any operation that is not an ActionBindingOperation is cast to a group, so passing another
     * GCOperation type throws ClassCastException. Bindings are shared, not copied: combining a
     * single operation with a two-binding group gives a new group of three bindings, the single
     * one first, all the same objects as before.
     */
    public static GroupActionBindingOperation combineBindingOperations(GameClient gameClient, GCOperation operation1, GCOperation operation2){
        List<ActionBarBinding> bindings = new ArrayList<>();

        if(operation1 instanceof ActionBindingOperation){

            ActionBindingOperation actionBindingOperation = (ActionBindingOperation)operation1;
            bindings.add(actionBindingOperation.getBinding());
        }
        else{
            GroupActionBindingOperation groupActionBindingOperation = (GroupActionBindingOperation)operation1;
            bindings.addAll(groupActionBindingOperation.bindings);
        }

        if(operation2 instanceof ActionBindingOperation){

            ActionBindingOperation actionBindingOperation = (ActionBindingOperation)operation2;
            bindings.add(actionBindingOperation.getBinding());
        }
        else{
            GroupActionBindingOperation groupActionBindingOperation = (GroupActionBindingOperation)operation2;
            bindings.addAll(groupActionBindingOperation.bindings);

        }

        return new GroupActionBindingOperation(bindings, gameClient);
    }

    @Override
    public GCOperation getActionBarCopy(){
        return null;
    }

    /**
     * Returns the live list, so callers see and can change the group's actual bindings.
     */
    public List<ActionBarBinding> getBindings(){
        return bindings;
    }
}

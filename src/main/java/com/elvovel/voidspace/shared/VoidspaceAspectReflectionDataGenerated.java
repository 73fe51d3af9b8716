package com.elvovel.voidspace.shared;

import com.elvovel.networking.framework.reflection.ActionMetaData;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.EventTypeMetaData;
import com.elvovel.networking.framework.reflection.MetaClassCache;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.reflection.MetaClassLinkField;
import com.elvovel.networking.framework.reflection.MetaClassListField;
import com.elvovel.networking.framework.reflection.MetaClassMapField;
import com.elvovel.networking.framework.reflection.MetaClassSimpleField;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.ListCache;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapChildLink;
import com.elvovel.networking.framework.types.MapDirectLink;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.MapLinkReferenceField;
import com.elvovel.networking.framework.types.MultiChildLink;
import com.elvovel.networking.framework.types.MultiDirectLink;
import com.elvovel.networking.framework.types.MultiLinkReferenceField;
import com.elvovel.networking.framework.types.ParentLink;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleChildLink;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.SingleLinkReferenceField;
import com.elvovel.networking.framework.types.SingleTickCache;
import com.elvovel.networking.framework.types.SingleTickListCache;
import com.elvovel.networking.framework.types.UPAspect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the metadata of the voidspace aspects as direct constructor calls, with no class scanning at
 * run time: for each aspect its fields and links in declaration order (their position is the index
 * the aspect registers them under), caches, events, requirements, actions and additional codes, plus a
 * newInstance that calls the aspect's Simulator constructor or, for an abstract aspect, throws.
 * Generated from the aspect sources; when an aspect gains, renames or drops a member, regenerate.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class VoidspaceAspectReflectionDataGenerated implements VoidspaceAspectReflectionData {
    @Override
    public List<AspectMetaClass> getAspectMetaClasses()
    {
        List<AspectMetaClass> aspectMetaList = new ArrayList<>();

        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_UpdateEngines", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_UpdateEngines, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_HumanInput", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_HumanInput, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Boolean");
                events.add(new EventTypeMetaData("EVENTTYPE_InputChangeAiActive", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_InputChangeAiActive, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.ai.AICommand");
                events.add(new EventTypeMetaData("EVENTTYPE_SetCommand", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_SetCommand, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.ai.AICommand");
                events.add(new EventTypeMetaData("EVENTTYPE_AddCommand", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_AddCommand, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ResetAI", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_ResetAI, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ClearCommand", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_ClearCommand, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.ai.AIStance");
                events.add(new EventTypeMetaData("EVENTTYPE_SetStance", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_SetStance, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.ai.AINeutralBehaviour");
                events.add(new EventTypeMetaData("EVENTTYPE_SetNeutralBehaviour", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_SetNeutralBehaviour, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig");
                events.add(new EventTypeMetaData("EVENTTYPE_SetCustomReactionConfig", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_SetCustomReactionConfig, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Boolean");
                events.add(new EventTypeMetaData("EVENTTYPE_ToggleWaypointNavigator", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_ToggleWaypointNavigator, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.common.shared.math.UPVector");
                events.add(new EventTypeMetaData("EVENTTYPE_AddWaypoint", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_AddWaypoint, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ClearWaypoints", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_ClearWaypoints, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StopNavigation", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_StopNavigation, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StartNavigation", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_StartNavigation, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_UndoLastWaypoint", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_UndoLastWaypoint, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_PathfindingGraphUpdated", "", com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, com.elvovel.voidspace.shared.aspects.AIControllerAspect.EVENTTYPE_PathfindingGraphUpdated, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.voidspace.shared.aspects.ai.AICommand>("FIELD_CommandQueue", "", editorConfig, ListField.class, com.elvovel.voidspace.shared.aspects.ai.AICommand.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.ai.AICombatState>("FIELD_CombatState", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.ai.AICombatState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.ai.AIStance>("FIELD_Stance", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.ai.AIStance.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.ai.AINeutralBehaviour>("FIELD_NeutralBehaviour", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.ai.AINeutralBehaviour.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig>("FIELD_CustomDefaultReactionConfig", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.ai.AIMovementLimit>("FIELD_MovementLimit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.ai.AIMovementLimit.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MovementRange", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.common.shared.math.UPVector>("FIELD_ReturnLocation", "", editorConfig, SimpleField.class, com.elvovel.common.shared.math.UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<com.elvovel.networking.framework.types.UPObjectReference, java.lang.Float>("FIELD_AggroMap", "", editorConfig, MapField.class, com.elvovel.networking.framework.types.UPObjectReference.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastTargetChange", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_AggroTarget", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.UPAspectReference>("FIELD_Watcher", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.UPAspectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Active", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_AIInControl", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastHumanInputTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_Engines", "", editorConfig, ListField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_GimbalOnly", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Stationary", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_CanReverse", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.common.shared.math.UPVector>("FIELD_LastAvoidanceWaypoints", "", editorConfig, ListField.class, com.elvovel.common.shared.math.UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastAvoidanceTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.common.shared.math.UPVector>("FIELD_LastAvoidanceTarget", "", editorConfig, SimpleField.class, com.elvovel.common.shared.math.UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.vsdata.shared.ServerCell>("FIELD_LastAvoidanceCell", "", editorConfig, SimpleField.class, com.elvovel.vsdata.shared.ServerCell.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_WeaponData", "", ListCache.class, "com.elvovel.voidspace.shared.aspects.AIControllerAspect.AIWeapon"));
            caches.add(new MetaClassCache("CACHE_PermissionKeySet", "", Cache.class, "com.elvovel.networking.framework.PermissionKeySet"));
            caches.add(new MetaClassCache("CACHE_SearchedThisTick", "", Cache.class, "java.lang.Boolean"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AIControllerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AIControllerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AccessoryAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AccessoryAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AccessorySlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AccessorySlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputStopAll", "", com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.class, com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.EVENTTYPE_InputStopAll, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputCancel", "", com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.class, com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.EVENTTYPE_InputCancel, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputCharacterReady", "", com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.class, com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.EVENTTYPE_InputCharacterReady, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_TotalPointsRequired", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ConsumedPoints", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_InventionId", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.vsdata.shared.InventionAction>("FIELD_InventionAction", "", editorConfig, SimpleField.class, com.elvovel.vsdata.shared.InventionAction.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_OwnerPublicId", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.vsdata.shared.RecipeData>("FIELD_Recipe", "", editorConfig, SimpleField.class, com.elvovel.vsdata.shared.RecipeData.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.vsdata.shared.RecipeConstructionData>("FIELD_ConstructionData", "", editorConfig, SimpleField.class, com.elvovel.vsdata.shared.RecipeConstructionData.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_ConstructionDataObjects", "", editorConfig, ListField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MainBuilderPointRate", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<com.elvovel.networking.framework.types.UPAspectReference, java.lang.Float>("FIELD_HelperPointRate", "", editorConfig, MapField.class, com.elvovel.networking.framework.types.UPAspectReference.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LastTotalPointRate", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_CurrentIteration", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_TotalIterations", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_StructureSnap", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.ActiveInventionState>("FIELD_State", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.ActiveInventionState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastActiveTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<java.lang.String>("FIELD_TempErrors", "", editorConfig, ListField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<java.lang.String>("FIELD_FatalErrors", "", editorConfig, ListField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_ActiveEquipment", "", editorConfig, MapLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_ActiveEquipment", "", editorConfig, MapDirectLink.class, "com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect", java.lang.String.class));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Start", "", com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.ACTION_Start));
            actions.add(new ActionMetaData("ACTION_Cancel", "", com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.ACTION_Cancel));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ActiveInventionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ActiveInventionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputStartAnchorMode", "", com.elvovel.voidspace.shared.aspects.AnchoringAspect.class, com.elvovel.voidspace.shared.aspects.AnchoringAspect.EVENTTYPE_InputStartAnchorMode, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputLeaveAnchorMode", "", com.elvovel.voidspace.shared.aspects.AnchoringAspect.class, com.elvovel.voidspace.shared.aspects.AnchoringAspect.EVENTTYPE_InputLeaveAnchorMode, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputToggleAnchorMode", "", com.elvovel.voidspace.shared.aspects.AnchoringAspect.class, com.elvovel.voidspace.shared.aspects.AnchoringAspect.EVENTTYPE_InputToggleAnchorMode, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Attached", "", com.elvovel.voidspace.shared.aspects.AnchoringAspect.class, com.elvovel.voidspace.shared.aspects.AnchoringAspect.EVENTTYPE_Attached, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Detached", "", com.elvovel.voidspace.shared.aspects.AnchoringAspect.class, com.elvovel.voidspace.shared.aspects.AnchoringAspect.EVENTTYPE_Detached, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Searching", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Connected", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DisconnectMomentumDifference", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AnchoringAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AnchoringAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_StartAnimation", "", com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.class, com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.EVENTTYPE_StartAnimation, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_StopAnimation", "", com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.class, com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.EVENTTYPE_StopAnimation, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_StopAnimationCategory", "", com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.class, com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.EVENTTYPE_StopAnimationCategory, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_StopAnimationsFromObject", "", com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.class, com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.EVENTTYPE_StopAnimationsFromObject, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.voidspace.shared.PlayConfiguration>("FIELD_AnimationQueue", "", editorConfig, ListField.class, com.elvovel.voidspace.shared.PlayConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_QueueId", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AnimationManagerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AnimationManagerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AsteroidCollisionEffectAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AsteroidCollisionEffectAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.AttachmentBaseAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AttachmentEnergyBridgeAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AttachmentEnergyBridgeAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Strength", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Reliability", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Precision", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Efficiency", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_EaseOfUse", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Complexity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Aesthetics", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AttributesAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AttributesAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.AutoPhysicalKeyAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.AutoPhysicalKeyAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BaseGasAgentAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.BaseGasAgentAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_BookId", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.vsdata.shared.BookEditableMode>("FIELD_EditableMode", "", editorConfig, SimpleField.class, com.elvovel.vsdata.shared.BookEditableMode.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_OpenBook", "", com.elvovel.voidspace.shared.aspects.BookAspect.ACTION_OpenBook));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BookAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.BookAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MinOxygenPercentage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxOxygenPercentage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_OxygenOutput", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BoundedGasAgentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.BoundedGasAgentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DisconnectForce", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DisconnectTorque", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BreakingWeldAttachmentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.BreakingWeldAttachmentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_OxygenConsumption", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_SuffocationDamage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_BreathableConcentration", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_DamageableAspect", "", Cache.class, "com.elvovel.networking.framework.types.UPAspectReference"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BreathingCreatureAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.BreathingCreatureAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BuildingMarkerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.BuildingMarkerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_SendBurst", "", com.elvovel.voidspace.shared.aspects.BurstTransmitterAspect.class, com.elvovel.voidspace.shared.aspects.BurstTransmitterAspect.EVENTTYPE_SendBurst, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxRange", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_TimeBetweenBursts", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastSentTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.BurstTransmitterAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.BurstTransmitterAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.database.framework.shared.DynamicCharacterLiveData>("FIELD_DynamicLiveData", "", editorConfig, SimpleField.class, com.elvovel.database.framework.shared.DynamicCharacterLiveData.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.database.framework.shared.PersistentCharacterLiveData>("FIELD_PersistentLiveData", "", editorConfig, SimpleField.class, com.elvovel.database.framework.shared.PersistentCharacterLiveData.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.database.framework.shared.PublicUserData>("FIELD_PublicUserData", "", editorConfig, SimpleField.class, com.elvovel.database.framework.shared.PublicUserData.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_PermissionKeys", "", Cache.class, "java.util.Map"));
            caches.add(new MetaClassCache("CACHE_PublicUserPermissionKey", "", Cache.class, "com.elvovel.networking.framework.PermissionKey"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.CharacterLiveDataAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.CharacterLiveDataAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CollectibleRadius", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaximumAmount", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CurrentAmount", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_Type", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_DestroyOnEmpty", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.CollectibleGasAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.CollectibleGasAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.VetoCollectingVerifier");
                events.add(new EventTypeMetaData("EVENTTYPE_ValidatePickup", "", com.elvovel.voidspace.shared.aspects.CollectorAspect.class, com.elvovel.voidspace.shared.aspects.CollectorAspect.EVENTTYPE_ValidatePickup, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputPickUpItem", "", com.elvovel.voidspace.shared.aspects.CollectorAspect.class, com.elvovel.voidspace.shared.aspects.CollectorAspect.EVENTTYPE_InputPickUpItem, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_Range", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.CollectorAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.CollectorAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IgnoreInitialCollisionObject", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_InitialCollisionObject", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastInitialObjectCollision", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_InitialObjectCollisionCheckTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.CollisionEffectBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.CollisionEffectBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_OxygenOutput", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ConstantGasAgentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ConstantGasAgentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_HeatPerSecond", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ConstantHeatAgentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ConstantHeatAgentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Damage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_EffectAnimation", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundCollision", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_Owner", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.DamageCollisionEffectAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.DamageCollisionEffectAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_HealthChanged", "", com.elvovel.voidspace.shared.aspects.DamageableAspect.class, com.elvovel.voidspace.shared.aspects.DamageableAspect.EVENTTYPE_HealthChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_Destroyed", "", com.elvovel.voidspace.shared.aspects.DamageableAspect.class, com.elvovel.voidspace.shared.aspects.DamageableAspect.EVENTTYPE_Destroyed, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Health", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxHealth", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundLightHit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundModerateHit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundCriticalHit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_CheckDestructionTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.DestructionCause>("FIELD_DestructionCause", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.DestructionCause.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.DamageableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.DamageableAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_DamageTaken", "", com.elvovel.voidspace.shared.aspects.DamageableBaseAspect.class, com.elvovel.voidspace.shared.aspects.DamageableBaseAspect.EVENTTYPE_DamageTaken, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.DamageableBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.DamageableBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_Undock", "", com.elvovel.voidspace.shared.aspects.DockingAspect.class, com.elvovel.voidspace.shared.aspects.DockingAspect.EVENTTYPE_Undock, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Docking", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_AcceptsDocking", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_MarkerType", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_PullInDistance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DockingDistance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_PullInRotationDifference", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DockingRotationDifference", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_PullTargetSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_PullRotationSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DockingMaxVelocityDifference", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DockingMaxAngularVelocity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DisconnectMomentumDifference", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundDock", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundUndock", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_DockingMarkers", "", Cache.class, "java.util.List"));
            caches.add(new MetaClassCache("CACHE_DockingVectors", "", Cache.class, "java.util.List"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Undock", "", com.elvovel.voidspace.shared.aspects.DockingAspect.ACTION_Undock));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.DockingAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.DockingAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.HeatHubAspect.HeatLevel>("FIELD_HeatLevel", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.HeatHubAspect.HeatLevel.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.DynamicHeatAgentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.DynamicHeatAgentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Volume", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_AllowDiffusionWithParent", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_LeakyContainer", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_AlwaysSuckIn", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_PrefillByPercentage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LastOxygenDelta", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_SelfConcentration", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaximumOutput", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyGeneratorAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyGeneratorAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyGeneratorSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyGeneratorSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LoadToFire", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ShotLifeTimeSecs", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ShotRelativeSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundFireWeapon", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Projectile", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Projectile", "", editorConfig, SingleChildLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyGunAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyGunAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.EnergyState");
                events.add(new EventTypeMetaData("EVENTTYPE_UpdateEnergyState", "", com.elvovel.voidspace.shared.aspects.EnergyHubAspect.class, com.elvovel.voidspace.shared.aspects.EnergyHubAspect.EVENTTYPE_UpdateEnergyState, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_TotalEnergyProduced", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_TotalEnergyConsumed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_AdapterEnergyStorageCapacity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EnergyState>("FIELD_EnergyState", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EnergyState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_EnergyStorageDeltaPerSecond", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StoredEnergy", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EnergyHubAspect.ChargeType>("FIELD_ChargeType", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EnergyHubAspect.ChargeType.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EnergyHubAspect.ChargeType>("FIELD_DischargeType", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EnergyHubAspect.ChargeType.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ChargeInitially", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Enabled", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_SlaveChargeLimit", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyHubAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyHubAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_OpenControlDialog", "", com.elvovel.voidspace.shared.aspects.EnergyNodeAspect.class, com.elvovel.voidspace.shared.aspects.EnergyNodeAspect.EVENTTYPE_OpenControlDialog, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Boolean");
                events.add(new EventTypeMetaData("EVENTTYPE_InputSetEnabled", "", com.elvovel.voidspace.shared.aspects.EnergyNodeAspect.class, com.elvovel.voidspace.shared.aspects.EnergyNodeAspect.EVENTTYPE_InputSetEnabled, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Internal", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Enabled", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyNodeAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.EnergyNodeAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DamageConversionFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MinimumRequiredLoad", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Enabled", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundShieldActivate", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundShieldDamage", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.common.shared.math.UPVector>("FIELD_LastHit", "", editorConfig, SimpleField.class, com.elvovel.common.shared.math.UPVector.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyShieldAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyShieldAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_ShieldMarkers", "", Cache.class, "java.util.List"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyShieldSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyShieldSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnergyStorageSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnergyStorageSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputAccelerateStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputAccelerateStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputDecelerateStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputDecelerateStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotationClockwiseStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputRotationClockwiseStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotationCounterClockwiseStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputRotationCounterClockwiseStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputStrafeRightStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStrafeRightStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputStrafeLeftStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStrafeLeftStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveUpAxialStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveUpAxialStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveDownAxialStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveDownAxialStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveLeftAxialStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveLeftAxialStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveRightAxialStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveRightAxialStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputTargetRotationStarted", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputTargetRotationStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_GimbalResetStart", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_GimbalResetStart, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputAccelerateStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputAccelerateStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputDecelerateStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputDecelerateStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotationClockwiseStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputRotationClockwiseStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotationCounterClockwiseStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputRotationCounterClockwiseStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputStrafeRightStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStrafeRightStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputStrafeLeftStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStrafeLeftStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveUpAxialStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveUpAxialStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveDownAxialStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveDownAxialStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveLeftAxialStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveLeftAxialStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveRightAxialStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveRightAxialStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputTargetRotationStopped", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputTargetRotationStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_GimbalResetStop", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_GimbalResetStop, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputAccelerate", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputAccelerate, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputDecelerate", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputDecelerate, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputStrafeLeft", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStrafeLeft, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputStrafeRight", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStrafeRight, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotationClockwise", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputRotationClockwise, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotationCounterClockwise", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputRotationCounterClockwise, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveUpAxial", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveUpAxial, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveDownAxial", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveDownAxial, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveLeftAxial", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveLeftAxial, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_MoveRightAxial", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_MoveRightAxial, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputTargetRotation", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputTargetRotation, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_GimbalReset", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_GimbalReset, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputStop", "", com.elvovel.voidspace.shared.aspects.EngineAspect.class, com.elvovel.voidspace.shared.aspects.EngineAspect.EVENTTYPE_InputStop, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_AccelerationPower", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_RCSPower", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DecelerationPower", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StrafingPower", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LowPowerFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_RampUpTime", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EngineAspect.RampUpType>("FIELD_RampUpType", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EngineAspect.RampUpType.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_RotationAggression", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxGimbalAngle", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CurrentGimbalAngle", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_GimbalChangeRate", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_CanReverseGimbal", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_HeatOutput", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundEngineForward", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundEngineBackward", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundEngineRotation", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundEngineStrafe", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundEngineIdle", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ConnectedInSlotToggle", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastEngineStartTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastEngineStopTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastEngineStopRampTicks", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastFuelPull", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_LastFuelPullSuccess", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, java.lang.Float>("FIELD_CurrentThrust", "", editorConfig, MapField.class, java.lang.Integer.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Accelerate", "", com.elvovel.voidspace.shared.aspects.EngineAspect.ACTION_Accelerate));
            actions.add(new ActionMetaData("ACTION_Decelerate", "", com.elvovel.voidspace.shared.aspects.EngineAspect.ACTION_Decelerate));
            actions.add(new ActionMetaData("ACTION_StrafeLeft", "", com.elvovel.voidspace.shared.aspects.EngineAspect.ACTION_StrafeLeft));
            actions.add(new ActionMetaData("ACTION_StrafeRight", "", com.elvovel.voidspace.shared.aspects.EngineAspect.ACTION_StrafeRight));
            actions.add(new ActionMetaData("ACTION_RotateClockwise", "", com.elvovel.voidspace.shared.aspects.EngineAspect.ACTION_RotateClockwise));
            actions.add(new ActionMetaData("ACTION_RotateCounterClockwise", "", com.elvovel.voidspace.shared.aspects.EngineAspect.ACTION_RotateCounterClockwise));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EngineAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EngineAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EngineSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EngineSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_EnterCockpit", "", com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.class, com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.EVENTTYPE_EnterCockpit, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_RemoveBodyFromCockpit", "", com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.class, com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.EVENTTYPE_RemoveBodyFromCockpit, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.ControllableAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Enter", "", com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.ACTION_Enter));
            actions.add(new ActionMetaData("ACTION_EnterOrLeave", "", com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.ACTION_EnterOrLeave));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnterableSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EnterableSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Entered", "", com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.class, com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.EVENTTYPE_Entered, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_DisconnectForTransfer", "", com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.class, com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.EVENTTYPE_DisconnectForTransfer, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SomeoneEntered", "", com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.class, com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.EVENTTYPE_SomeoneEntered, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SomeoneLeft", "", com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.class, com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.EVENTTYPE_SomeoneLeft, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_EnterDistance", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_EnterSound", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_ExitSound", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.EnterableSlotBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EquipmentSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EquipmentSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_SlotType", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EquipmentSlotBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.EquipmentSlotBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.util.List");
                events.add(new EventTypeMetaData("EVENTTYPE_GetStatusMessages", "", com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect.class, com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect.EVENTTYPE_GetStatusMessages, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_OpenInspectionWindow", "", com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect.class, com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect.EVENTTYPE_OpenInspectionWindow, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_StatusUpdateCounter", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_LaunchPod", "", com.elvovel.voidspace.shared.aspects.EscapePodSlotAspect.class, com.elvovel.voidspace.shared.aspects.EscapePodSlotAspect.EVENTTYPE_LaunchPod, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LaunchSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Launch", "", com.elvovel.voidspace.shared.aspects.EscapePodSlotAspect.ACTION_Launch));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.EscapePodSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.EscapePodSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ExplodeCollisionEffectAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ExplodeCollisionEffectAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_Damaged", "", com.elvovel.voidspace.shared.aspects.ExplosionSensitivityAspect.class, com.elvovel.voidspace.shared.aspects.ExplosionSensitivityAspect.EVENTTYPE_Damaged, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ExplosionSensitivity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ExplosiveChance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MinimumDelay", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MaximumDelay", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ExplosionSensitivityAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ExplosionSensitivityAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_ExplosionCargoReaction", "", com.elvovel.voidspace.shared.aspects.ExplosiveAspect.class, com.elvovel.voidspace.shared.aspects.ExplosiveAspect.EVENTTYPE_ExplosionCargoReaction, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference>("FIELD_WreckageSpriteType", "", editorConfig, SimpleField.class, com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_WreckageSpriteScale", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundExplosion", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Strength", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ExplodeOnDestruction", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_ExplodeTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ExplosiveAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ExplosiveAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ConstructionSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MaxConstructionSize", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.FabricatorAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.FabricatorAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.String, java.lang.Float>("FIELD_ConsumptionRate", "", editorConfig, MapField.class, java.lang.String.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.FluidConsumptionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.FluidConsumptionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.util.List");
                events.add(new EventTypeMetaData("EVENTTYPE_Consume", "", com.elvovel.voidspace.shared.aspects.FluidConsumptionBaseAspect.class, com.elvovel.voidspace.shared.aspects.FluidConsumptionBaseAspect.EVENTTYPE_Consume, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ConsumeSwitch", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ConsumptionRateFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.FluidConsumptionBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.FluidConsumptionBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_TransferFluidFromContainer", "", com.elvovel.voidspace.shared.aspects.FluidStorageAspect.class, com.elvovel.voidspace.shared.aspects.FluidStorageAspect.EVENTTYPE_TransferFluidFromContainer, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.FluidStorageAspect.MultiTankMap");
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_TransferFluidFromMultiContainer", "", com.elvovel.voidspace.shared.aspects.FluidStorageAspect.class, com.elvovel.voidspace.shared.aspects.FluidStorageAspect.EVENTTYPE_TransferFluidFromMultiContainer, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.services.FluidService.TankTransferData");
                events.add(new EventTypeMetaData("EVENTTYPE_ExecuteFluidTransfer", "", com.elvovel.voidspace.shared.aspects.FluidStorageAspect.class, com.elvovel.voidspace.shared.aspects.FluidStorageAspect.EVENTTYPE_ExecuteFluidTransfer, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ReleaseContents", "", com.elvovel.voidspace.shared.aspects.FluidStorageAspect.class, com.elvovel.voidspace.shared.aspects.FluidStorageAspect.EVENTTYPE_ReleaseContents, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_FluidType", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ForcedType", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CurrentVolume", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxVolume", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_DisplayType", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Release", "", com.elvovel.voidspace.shared.aspects.FluidStorageAspect.ACTION_Release));
            actions.add(new ActionMetaData("ACTION_Fill", "", com.elvovel.voidspace.shared.aspects.FluidStorageAspect.ACTION_Fill));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.FluidStorageAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.FluidStorageAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.FluidStorageSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.FluidStorageSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.FluidTankInventoryStorageAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.FluidTankInventoryStorageAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StartCollecting", "", com.elvovel.voidspace.shared.aspects.GasCollectionAspect.class, com.elvovel.voidspace.shared.aspects.GasCollectionAspect.EVENTTYPE_StartCollecting, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StopCollecting", "", com.elvovel.voidspace.shared.aspects.GasCollectionAspect.class, com.elvovel.voidspace.shared.aspects.GasCollectionAspect.EVENTTYPE_StopCollecting, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StartedCollecting", "", com.elvovel.voidspace.shared.aspects.GasCollectionAspect.class, com.elvovel.voidspace.shared.aspects.GasCollectionAspect.EVENTTYPE_StartedCollecting, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StoppedCollecting", "", com.elvovel.voidspace.shared.aspects.GasCollectionAspect.class, com.elvovel.voidspace.shared.aspects.GasCollectionAspect.EVENTTYPE_StoppedCollecting, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CollectionPower", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CollectibleFraction", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CollectionCoefficient", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MinimumCollectionSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaximumCollectionSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IsCollecting", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.FluidTankInventoryStorageAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_ToggleCollection", "", com.elvovel.voidspace.shared.aspects.GasCollectionAspect.ACTION_ToggleCollection));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.GasCollectionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.GasCollectionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StoredHeat", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ThermalCapacity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.HeatCapacitorAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.HeatCapacitorAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.HeatHubAspect.HeatLevel");
                events.add(new EventTypeMetaData("EVENTTYPE_UpdateHeatState", "", com.elvovel.voidspace.shared.aspects.HeatHubAspect.class, com.elvovel.voidspace.shared.aspects.HeatHubAspect.EVENTTYPE_UpdateHeatState, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LastUpdateDelta", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastUpdateTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LastUpdateBalance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_AvailableThermalStorage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.HeatHubAspect.HeatLevel>("FIELD_HeatState", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.HeatHubAspect.HeatLevel.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.HeatHubAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.HeatHubAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ThermalDelta", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.HeatNodeAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.HeatNodeAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaximumThroughput", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Capacity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CurrentLoad", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect.StorageMode>("FIELD_StorageMode", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect.StorageMode.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ChargeInitially", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EnergyState>("FIELD_EnergyState", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EnergyState.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.InfoOverlayAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.InfoOverlayAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DesiredEnergy", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EnergyState>("FIELD_EnergyState", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EnergyState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Capacity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_PreservedCharge", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DesiredEnergyPercentage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.IntegratedEnergyStorageAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.IntegratedEnergyStorageAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputOpenInventoryDialog", "", com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.class, com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.EVENTTYPE_InputOpenInventoryDialog, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.util.List");
                events.add(new EventTypeMetaData("EVENTTYPE_JettisonEquipmentSlot", "", com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.class, com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.EVENTTYPE_JettisonEquipmentSlot, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_OnContentsChanged", "", com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.class, com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.EVENTTYPE_OnContentsChanged, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SlotConfiguration>("FIELD_DefaultSlotConfiguration", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SlotConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.SlotConfiguration>("FIELD_SlotConfiguration", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.SlotConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Capacity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_Count", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ChanceToBeJettisoned", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.InventoryStorageAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.InventoryStorageAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DamagePerSecond", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Length", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Cannon", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Cannon", "", editorConfig, SingleDirectLink.class, "com.elvovel.voidspace.shared.aspects.LaserCannonAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.CollisionVectorAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.LaserBeamAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.LaserBeamAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LoadToFire", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_EnergyConsumptionRate", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_CooldownPeriod", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_LaserBeamDirect", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_PositionIsSetToMarker", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundFireWeapon", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_LaserBeam", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_LaserBeamDirect", "", editorConfig, SingleDirectLink.class, "com.elvovel.voidspace.shared.aspects.LaserBeamAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_LaserBeam", "", editorConfig, SingleChildLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.IndependentEnergyStorageAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.LaserCannonAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.LaserCannonAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastLaunchTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_LaunchSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ActivationSeconds", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ShotLifeSeconds", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ProjectileColorOverride", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_LauncherRepeatDelay", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundFireWeapon", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.InventoryStorageAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.LauncherAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.LauncherAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ToggleLight", "", com.elvovel.voidspace.shared.aspects.LightSourceAspect.class, com.elvovel.voidspace.shared.aspects.LightSourceAspect.EVENTTYPE_ToggleLight, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.LightConfiguration>("FIELD_LightConfigurations", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.LightConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IsEnabled", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ConnectedInSlotToggle", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DistanceFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DegreesFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_ToggleLight", "", com.elvovel.voidspace.shared.aspects.LightSourceAspect.ACTION_ToggleLight));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.LightSourceAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.LightSourceAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.map.MapObjectType>("FIELD_ObjectType", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.map.MapObjectType.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.MappableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.MappableAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MaximumAmount", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_CurrentAmount", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_DestroyOnEmpty", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.String, java.lang.Integer>("FIELD_TypeShares", "", editorConfig, MapField.class, java.lang.String.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.MineableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.MineableAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.MineableBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.MineableBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Analyze", "", com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.class, com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.EVENTTYPE_Analyze, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_StartMining", "", com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.class, com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.EVENTTYPE_StartMining, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StopMining", "", com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.class, com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.EVENTTYPE_StopMining, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_MiningTarget", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MiningPower", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MineableFraction", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_CurrentMiningAmount", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_MinedItems", "", Cache.class, "java.util.Map"));
            caches.add(new MetaClassCache("CACHE_Analyzing", "", Cache.class, "java.lang.Boolean"));
            caches.add(new MetaClassCache("CACHE_AnalysisTarget", "", Cache.class, "com.elvovel.networking.framework.types.UPObjectReference"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.MiningEquipmentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Hub", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Hub", "", editorConfig, SingleDirectLink.class, "com.elvovel.voidspace.shared.aspects.NetworkHubBasAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.NetworkAdapterBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.NetworkAdapterBaseAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Adapters", "", editorConfig, MultiLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_SlaveHubs", "", editorConfig, MultiLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_MasterHub", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_MasterHubIsParent", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Adapters", "", editorConfig, MultiDirectLink.class, "com.elvovel.voidspace.shared.aspects.NetworkAdapterBaseAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_SlaveHubs", "", editorConfig, MultiDirectLink.class, "com.elvovel.voidspace.shared.aspects.NetworkHubBasAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_MasterHub", "", editorConfig, SingleDirectLink.class, "com.elvovel.voidspace.shared.aspects.NetworkHubBasAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.NetworkHubBasAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.NetworkHubBasAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputDestroy", "", com.elvovel.voidspace.shared.aspects.ObjectControllerAspect.class, com.elvovel.voidspace.shared.aspects.ObjectControllerAspect.EVENTTYPE_InputDestroy, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ObjectControllerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ObjectControllerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StartCollecting", "", com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.class, com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.EVENTTYPE_StartCollecting, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StopCollecting", "", com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.class, com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.EVENTTYPE_StopCollecting, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ToggleCollecting", "", com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.class, com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.EVENTTYPE_ToggleCollecting, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_RangeCoefficient", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxSpeedCoefficient", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxVolume", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundOpenScoop", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundCloseScoop", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundPickUp", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxRange", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IsCollecting", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_ToggleItemScoop", "", com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.ACTION_ToggleItemScoop));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ObjectScoopAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ObjectScoopAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.PermissionKey");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRemoveKey", "", com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.class, com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.EVENTTYPE_InputRemoveKey, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputClearKeys", "", com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.class, com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.EVENTTYPE_InputClearKeys, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.String, java.lang.String>("FIELD_PassCode", "", editorConfig, MapField.class, java.lang.String.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ValidPassCodeRegex", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ValidPassCodeDescription", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_EnterPassCode", "", com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.ACTION_EnterPassCode));
            actions.add(new ActionMetaData("ACTION_ShowPassCode", "", com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.ACTION_ShowPassCode));
            actions.add(new ActionMetaData("ACTION_ChangePassCode", "", com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.ACTION_ChangePassCode));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.PassCodeLockAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.PassCodeLockAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ToggleLock", "", com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.class, com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.EVENTTYPE_ToggleLock, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ToggleInventoryAccess", "", com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.class, com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.EVENTTYPE_ToggleInventoryAccess, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_EnterCabin", "", com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.class, com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.EVENTTYPE_EnterCabin, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_RemoveBodyFromCabin", "", com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.class, com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.EVENTTYPE_RemoveBodyFromCabin, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IsLocked", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_PassengerSlots", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_HasInventoryAccess", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_ToggleCabinLock", "", com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.ACTION_ToggleCabinLock));
            actions.add(new ActionMetaData("ACTION_ToggleCabinInventoryAccess", "", com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.ACTION_ToggleCabinInventoryAccess));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.PassengerCabinAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.PassengerCabinAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.PassengerCabinSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Obstacle", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DistanceThreshold", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_RotationThreshold", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.common.shared.math.UPVector>("FIELD_InitialLocation", "", editorConfig, SimpleField.class, com.elvovel.common.shared.math.UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IsInRoot", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_InitialRotation", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.PermanencyAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.PermanencyAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_KeyId", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_PermissionKey", "", Cache.class, "com.elvovel.networking.framework.PermissionKey"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.PhysicalKeyAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.PhysicalKeyAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.PermissionKey");
                events.add(new EventTypeMetaData("EVENTTYPE_InputReplaceKey", "", com.elvovel.voidspace.shared.aspects.PhysicalKeyLockAspect.class, com.elvovel.voidspace.shared.aspects.PhysicalKeyLockAspect.EVENTTYPE_InputReplaceKey, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_ReKey", "", com.elvovel.voidspace.shared.aspects.PhysicalKeyLockAspect.ACTION_ReKey));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.PhysicalKeyLockAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.PhysicalKeyLockAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference>("FIELD_ShotSprite", "", editorConfig, SimpleField.class, com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ShotSpriteWidthScale", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ShotSpriteOpacity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ShotSpriteBlendingMode", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Distance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ShotDuration", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Damage", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_FadeOutDelay", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_FadeOutDuration", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Firing", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.common.shared.math.UPVector>("FIELD_ShotStartVector", "", editorConfig, SimpleField.class, com.elvovel.common.shared.math.UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.common.shared.math.UPVector>("FIELD_ShotEndVector", "", editorConfig, SimpleField.class, com.elvovel.common.shared.math.UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundFireWeapon", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_FiringEndsAtTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_PositionIsSetToMarker", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_UseEnergy", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_UseAmmo", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.RayTraceWeaponAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.RayTraceWeaponAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_RecyclingSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.RecyclerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.RecyclerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_AmountToDischarge", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ReleasingGasAgentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ReleasingGasAgentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.util.Map");
                events.add(new EventTypeMetaData("EVENTTYPE_AnalysisResult", "", com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect.class, com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect.EVENTTYPE_AnalysisResult, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_AnalyzeInput", "", com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect.class, com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect.EVENTTYPE_AnalyzeInput, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MaximumAmount", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_TimeToAnalyze", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ScavengeSpeedMultiplier", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_DestroyOnEmpty", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Resources", "", editorConfig, MultiLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Resources", "", editorConfig, MultiChildLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_OnlyUniques", "", SingleTickCache.class, "java.lang.Boolean"));
            caches.add(new MetaClassCache("CACHE_HasUniques", "", Cache.class, "java.lang.Boolean"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference>("FIELD_SpriteName", "", editorConfig, SimpleField.class, com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SchematicAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SchematicAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<com.elvovel.networking.framework.PermissionKey, com.elvovel.networking.framework.PermissionSet>("FIELD_Permissions", "", editorConfig, MapField.class, com.elvovel.networking.framework.PermissionKey.class, com.elvovel.networking.framework.PermissionSet.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Compromised", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SecuritySystemAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.SecuritySystemAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.LockMode>("FIELD_LockMode", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.LockMode.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SecuritySystemSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SecuritySystemSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_SelectionSet", "", com.elvovel.voidspace.shared.aspects.SelectableAspect.class, com.elvovel.voidspace.shared.aspects.SelectableAspect.EVENTTYPE_SelectionSet, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_RebuildMenu", "", com.elvovel.voidspace.shared.aspects.SelectableAspect.class, com.elvovel.voidspace.shared.aspects.SelectableAspect.EVENTTYPE_RebuildMenu, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.client.actionbar.ActionList");
                events.add(new EventTypeMetaData("EVENTTYPE_ComposeActionList", "", com.elvovel.voidspace.shared.aspects.SelectableAspect.class, com.elvovel.voidspace.shared.aspects.SelectableAspect.EVENTTYPE_ComposeActionList, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ToggleSelect", "", com.elvovel.voidspace.shared.aspects.SelectableAspect.class, com.elvovel.voidspace.shared.aspects.SelectableAspect.EVENTTYPE_ToggleSelect, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_LastMenuUpdateCount", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SelectableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SelectableAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_Subtype", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ShipAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ShipAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference>("FIELD_SpriteType", "", editorConfig, SimpleField.class, com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ParticleEmitter", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.EngineAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ShipThrusterAnimationAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ShipThrusterAnimationAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.VetoCollectingVerifier");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_VerifyStackable", "", com.elvovel.voidspace.shared.aspects.SimpleStackableAspect.class, com.elvovel.voidspace.shared.aspects.SimpleStackableAspect.EVENTTYPE_VerifyStackable, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_DisableStackEffect", "", SingleTickCache.class, "java.lang.Boolean"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SimpleStackableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SimpleStackableAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_MarkDirty", "", com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect.class, com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect.EVENTTYPE_MarkDirty, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect.SnapshotStatus>("FIELD_SnapshotStatus", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect.SnapshotStatus.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SnapshotMarkerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_Collision1", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_Collision2", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_Collision3", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_Collision4", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_Collision5", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("SOUND_Collision6", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StepDistance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MinThreshold", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SoundCollisionEffectAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SoundCollisionEffectAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputConnectCharacter", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.EVENTTYPE_InputConnectCharacter, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Leave", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.EVENTTYPE_Leave, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_LeaveForTransfer", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.EVENTTYPE_LeaveForTransfer, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_LeaveForBodyRemoval", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.EVENTTYPE_LeaveForBodyRemoval, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_SuitLeft", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.EVENTTYPE_SuitLeft, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Left", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.EVENTTYPE_Left, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Character", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_BaseHealthRecoveryRate", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Character", "", editorConfig, SingleChildLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.DamageableAspect");
            requirements.add("com.elvovel.networking.framework.aspects.ControllableAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Leave", "", com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.ACTION_Leave));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SpaceSuitAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SpaceSuitAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_NumSpawnSlots", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SpawnLocationAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SpawnLocationAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRotate", "", com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.class, com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.EVENTTYPE_InputRotate, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputScale", "", com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.class, com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.EVENTTYPE_InputScale, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputZ", "", com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.class, com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.EVENTTYPE_InputZ, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                events.add(new EventTypeMetaData("EVENTTYPE_InputTransparency", "", com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.class, com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.EVENTTYPE_InputTransparency, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SpriteControllerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SpriteControllerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.StorageSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.StorageSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_OpenStoreDialog", "", com.elvovel.voidspace.shared.aspects.StoreAspect.class, com.elvovel.voidspace.shared.aspects.StoreAspect.EVENTTYPE_OpenStoreDialog, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_OpenStoreManagerDialog", "", com.elvovel.voidspace.shared.aspects.StoreAspect.class, com.elvovel.voidspace.shared.aspects.StoreAspect.EVENTTYPE_OpenStoreManagerDialog, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                parameters.add("com.elvovel.database.framework.shared.store.StoreOrderData");
                parameters.add("java.lang.Integer");
                events.add(new EventTypeMetaData("EVENTTYPE_ExecuteTransaction", "", com.elvovel.voidspace.shared.aspects.StoreAspect.class, com.elvovel.voidspace.shared.aspects.StoreAspect.EVENTTYPE_ExecuteTransaction, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.services.FluidService.TankTransferData");
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                parameters.add("com.elvovel.database.framework.shared.store.StoreOrderData");
                events.add(new EventTypeMetaData("EVENTTYPE_ExecuteFluidTransaction", "", com.elvovel.voidspace.shared.aspects.StoreAspect.class, com.elvovel.voidspace.shared.aspects.StoreAspect.EVENTTYPE_ExecuteFluidTransaction, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.StoreAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.StoreAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_AutoConnect", "", com.elvovel.voidspace.shared.aspects.StructureAspect.class, com.elvovel.voidspace.shared.aspects.StructureAspect.EVENTTYPE_AutoConnect, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_Connect", "", com.elvovel.voidspace.shared.aspects.StructureAspect.class, com.elvovel.voidspace.shared.aspects.StructureAspect.EVENTTYPE_Connect, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_ConnectNearestTo", "", com.elvovel.voidspace.shared.aspects.StructureAspect.class, com.elvovel.voidspace.shared.aspects.StructureAspect.EVENTTYPE_ConnectNearestTo, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_DisconnectNearestTo", "", com.elvovel.voidspace.shared.aspects.StructureAspect.class, com.elvovel.voidspace.shared.aspects.StructureAspect.EVENTTYPE_DisconnectNearestTo, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_RequiresSnap", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Snap", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_AutoAssembleOnCreation", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.StructureAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.StructureAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.SuitConnectionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.SuitConnectionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.String");
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_InputUpdateData", "", com.elvovel.voidspace.shared.aspects.TerritoryMarkerAspect.class, com.elvovel.voidspace.shared.aspects.TerritoryMarkerAspect.EVENTTYPE_InputUpdateData, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_Name", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_Color", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_Radius", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TerritoryMarkerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TerritoryMarkerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_Activated", "", com.elvovel.voidspace.shared.aspects.TimedActivationAspect.class, com.elvovel.voidspace.shared.aspects.TimedActivationAspect.EVENTTYPE_Activated, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.VotingManager");
                events.add(new EventTypeMetaData("EVENTTYPE_TryActivate", "", com.elvovel.voidspace.shared.aspects.TimedActivationAspect.class, com.elvovel.voidspace.shared.aspects.TimedActivationAspect.EVENTTYPE_TryActivate, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_IsActive", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_ActivationTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TimedActivationAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TimedActivationAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundProjectileLive", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_DestructionTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_DoExplosion", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TimedDestructionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TimedDestructionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_EaseOfUse", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ToolHammerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ToolHammerAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_Efficiency", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.ToolMetalCuttingAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.ToolMetalCuttingAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputOpenTradeDialog", "", com.elvovel.voidspace.shared.aspects.TradeAspect.class, com.elvovel.voidspace.shared.aspects.TradeAspect.EVENTTYPE_InputOpenTradeDialog, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputAcceptVersion", "", com.elvovel.voidspace.shared.aspects.TradeAspect.class, com.elvovel.voidspace.shared.aspects.TradeAspect.EVENTTYPE_InputAcceptVersion, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputUpdateContents", "", com.elvovel.voidspace.shared.aspects.TradeAspect.class, com.elvovel.voidspace.shared.aspects.TradeAspect.EVENTTYPE_InputUpdateContents, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_OnContentsChanged", "", com.elvovel.voidspace.shared.aspects.TradeAspect.class, com.elvovel.voidspace.shared.aspects.TradeAspect.EVENTTYPE_OnContentsChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputCancelTrade", "", com.elvovel.voidspace.shared.aspects.TradeAspect.class, com.elvovel.voidspace.shared.aspects.TradeAspect.EVENTTYPE_InputCancelTrade, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputExecuteTrade", "", com.elvovel.voidspace.shared.aspects.TradeAspect.class, com.elvovel.voidspace.shared.aspects.TradeAspect.EVENTTYPE_InputExecuteTrade, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_CurrentVersion", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_CurrentAcceptedVersion", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_CurrentState", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_Count", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_TradePartner", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_TradePartner", "", editorConfig, SingleDirectLink.class, "com.elvovel.voidspace.shared.aspects.TradeAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TradeAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TradeAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_TradeId", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ObjectUid", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.TradeTokenAspect.TradeTokenType>("FIELD_Type", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.TradeTokenAspect.TradeTokenType.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TradeTokenAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TradeTokenAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_Subtype", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TurretAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TurretAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.WorldObjectRequestList");
                events.add(new EventTypeMetaData("EVENTTYPE_TutorialObjectRequest", "", com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.EVENTTYPE_TutorialObjectRequest, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InventoryChanged", "", com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.EVENTTYPE_InventoryChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.String");
                parameters.add("com.elvovel.html5engine.client.framework.H5ESprite");
                events.add(new EventTypeMetaData("EVENTTYPE_RegisterWorldObject", "", com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.EVENTTYPE_RegisterWorldObject, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ComponentConsumedInventoryList", "", com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.EVENTTYPE_ComponentConsumedInventoryList, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.WorldObjectByDistanceRequestMap");
                events.add(new EventTypeMetaData("EVENTTYPE_UpdateNearbyObjectRequests", "", com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.EVENTTYPE_UpdateNearbyObjectRequests, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.String");
                events.add(new EventTypeMetaData("EVENTTYPE_CheckControlledObject", "", com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.EVENTTYPE_CheckControlledObject, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<java.lang.String>("FIELD_TutorialObjectRequests", "", editorConfig, ListField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.WorldObjectByDistanceRequestMap>("FIELD_NearbyObjectRequests", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.WorldObjectByDistanceRequestMap.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_ChangedInventoryObjectRef", "", editorConfig, ListField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_ControlledObjectRef", "", editorConfig, SimpleField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<java.lang.String>("FIELD_NearbyObjects", "", editorConfig, ListField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.String, java.lang.Integer>("FIELD_NearbyObjectDistances", "", editorConfig, MapField.class, java.lang.String.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_ControlledObjectCheck", "", editorConfig, SimpleField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_ClearInventoryList", "", Cache.class, "java.lang.Boolean"));
            caches.add(new MetaClassCache("CACHE_NearbyListRequestFresh", "", SingleTickCache.class, "java.lang.Boolean"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.networking.framework.aspects.CharacterAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.TutorialAwareAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_NumSlots", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SlotConfiguration>("FIELD_DefaultSlotConfiguration", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SlotConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.SlotConfiguration>("FIELD_SlotConfiguration", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.SlotConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MinSizeClass", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_MaxSizeClass", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.VoidspaceSlotAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.VoidspaceSlotAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_Targets", "", editorConfig, ListField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.WatcherAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.WatcherAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_FireStarted", "", com.elvovel.voidspace.shared.aspects.WeaponAspect.class, com.elvovel.voidspace.shared.aspects.WeaponAspect.EVENTTYPE_FireStarted, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_FireStopped", "", com.elvovel.voidspace.shared.aspects.WeaponAspect.class, com.elvovel.voidspace.shared.aspects.WeaponAspect.EVENTTYPE_FireStopped, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_Fire", "", com.elvovel.voidspace.shared.aspects.WeaponAspect.class, com.elvovel.voidspace.shared.aspects.WeaponAspect.EVENTTYPE_Fire, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_HalfFacingAngle", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_Marker", "", Cache.class, "com.elvovel.html5engine.shared.abstractFramework.MarkerVector"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.WeaponAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.voidspace.shared.aspects.WeaponAspect is abstract!");
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Boolean");
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputFireWeapon", "", com.elvovel.voidspace.shared.aspects.WeaponSlotAspect.class, com.elvovel.voidspace.shared.aspects.WeaponSlotAspect.EVENTTYPE_InputFireWeapon, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputFireOnce", "", com.elvovel.voidspace.shared.aspects.WeaponSlotAspect.class, com.elvovel.voidspace.shared.aspects.WeaponSlotAspect.EVENTTYPE_InputFireOnce, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_FireWeaponInSlot", "", com.elvovel.voidspace.shared.aspects.WeaponSlotAspect.ACTION_FireWeaponInSlot));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.WeaponSlotAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.WeaponSlotAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_FixJoint", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect.JointType>("FIELD_JointType", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect.JointType.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.WeldAttachmentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_StartExecution", "", com.elvovel.voidspace.shared.aspects.WormholeAspect.class, com.elvovel.voidspace.shared.aspects.WormholeAspect.EVENTTYPE_StartExecution, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_Execute", "", com.elvovel.voidspace.shared.aspects.WormholeAspect.class, com.elvovel.voidspace.shared.aspects.WormholeAspect.EVENTTYPE_Execute, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.String>("FIELD_AnimatedSpriteType", "", editorConfig, SimpleField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<com.elvovel.networking.framework.types.UPObjectReference>("FIELD_ObjectToSpawn", "", editorConfig, ListField.class, com.elvovel.networking.framework.types.UPObjectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_StartDelayTicks", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_OpenTimeTicks", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_StaticTimeTicks", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_CloseTimeTicks", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StartVelocity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StartVelocityDirectionVariance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StartVelocityStrengthVariance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StartAngularVelocity", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_StartAngularVelocityVariance", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_AnimationSpeed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_StartTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_AnimationActive", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_HasJettisonedContents", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxScaleFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_DefaultScaleFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MinScaleFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundWormholeOpen", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.SoundConfiguration>("FIELD_SoundWormholeClose", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.SoundConfiguration.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.WormholeAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.WormholeAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.WreckedWeaponAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.WreckedWeaponAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects._TemplateAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects._TemplateAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputEnable", "", com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect.class, com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect.EVENTTYPE_InputEnable, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_InputDisable", "", com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect.class, com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect.EVENTTYPE_InputDisable, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_DefaultToOn", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_UserActivated", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_Continuous", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ActiveFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_CurrentInvention", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Boolean>("FIELD_ActiveBeforeInvention", "", editorConfig, SimpleField.class, java.lang.Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Long>("FIELD_LastActiveTick", "", editorConfig, SimpleField.class, java.lang.Long.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<java.lang.String>("FIELD_LastFatalErrors", "", editorConfig, ListField.class, java.lang.String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassListField<java.lang.String>("FIELD_LastTempErrors", "", editorConfig, ListField.class, java.lang.String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_CurrentInvention", "", editorConfig, SingleDirectLink.class, "com.elvovel.voidspace.shared.aspects.ActiveInventionAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            actions.add(new ActionMetaData("ACTION_Toggle", "", com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect.ACTION_Toggle));
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_OxygenGenerated", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_OxygenConsumed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MinOxygenConcentration", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_MaxOxygenConcentration", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.DisplayTimeUnit>("FIELD_DisplayTimeUnit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.DisplayTimeUnit.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentAtmosphereAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentAtmosphereAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.aspects.EnergyState>("FIELD_EnergyState", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.aspects.EnergyState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_EnergyGenerated", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_EnergyConsumed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentEnergyAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentEnergyAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigFluidConsumption>("FIELD_Configs", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigFluidConsumption.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.DisplayTimeUnit>("FIELD_DisplayTimeUnit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.DisplayTimeUnit.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            caches.add(new MetaClassCache("CACHE_ConsumptionRates", "", Cache.class, "java.util.Map"));

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentFluidConsumptionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentFluidConsumptionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigFluidGeneration>("FIELD_Configs", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigFluidGeneration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_GenerationRateFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.DisplayTimeUnit>("FIELD_DisplayTimeUnit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.DisplayTimeUnit.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentFluidGenerationAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentFluidGenerationAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_SlotsClass1", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_SlotsClass2", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Integer>("FIELD_SlotsClass3", "", editorConfig, SimpleField.class, java.lang.Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentGridAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentGridAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigItemConsumption>("FIELD_Configs", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigItemConsumption.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_ConsumptionRateFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, java.lang.Float>("FIELD_CurrentConsumption", "", editorConfig, MapField.class, java.lang.Integer.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.DisplayTimeUnit>("FIELD_DisplayTimeUnit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.DisplayTimeUnit.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentItemConsumptionAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentItemConsumptionAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigItemGeneration>("FIELD_Configs", "", editorConfig, MapField.class, java.lang.Integer.class, com.elvovel.voidspace.shared.aspects.equipment.EquipmentConfigItemGeneration.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_GenerationRateFactor", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassMapField<java.lang.Integer, java.lang.Float>("FIELD_CurrentGeneration", "", editorConfig, MapField.class, java.lang.Integer.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<com.elvovel.voidspace.shared.DisplayTimeUnit>("FIELD_DisplayTimeUnit", "", editorConfig, SimpleField.class, com.elvovel.voidspace.shared.DisplayTimeUnit.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentItemGenerationAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentItemGenerationAspect(simulator);
                }
            });
        }
        {
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_HeatGenerated", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<java.lang.Float>("FIELD_HeatAbsorbed", "", editorConfig, SimpleField.class, java.lang.Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            requirements.add("com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect");
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(com.elvovel.voidspace.shared.aspects.equipment.EquipmentThermalAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new com.elvovel.voidspace.shared.aspects.equipment.EquipmentThermalAspect(simulator);
                }
            });
        }

        return aspectMetaList;
    }
}

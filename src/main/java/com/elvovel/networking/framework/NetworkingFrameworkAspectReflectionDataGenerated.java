/*
 * Builds, on each call, a fresh list of AspectMetaClass descriptors, one per aspect type, each
 * giving that aspect's events, data fields, links, caches, required aspects and a factory for new
 * instances. Every descriptor is assembled inside its own brace block: local lists are filled
 * first and then passed to the AspectMetaClass constructor, so no descriptor shares a list or map
 * with another, and no call shares one with a later call. Most type references inside the
 * descriptors are fully qualified class-name strings, and several of them name aspects that appear
 * later in the returned list, so a consumer has to hold the whole list before resolving them.
 * Every entry given true as the fifth constructor argument has a newInstance that throws
 * UnsupportedOperationException, and every entry given false builds its aspect from the supplied
 * Simulator.
 */
package com.elvovel.networking.framework;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.ActiveInventionBaseAspect;
import com.elvovel.networking.framework.aspects.AttachmentBaseAspect;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.CollisionRectangleAspect;
import com.elvovel.networking.framework.aspects.CollisionSpriteAspect;
import com.elvovel.networking.framework.aspects.CollisionVectorAspect;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.aspects.NullAspect;
import com.elvovel.networking.framework.aspects.SectorGridAwareBaseAspect;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteConfiguration;
import com.elvovel.networking.framework.aspects.SpriteEffect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.aspects.TransportBaseAspect;
import com.elvovel.networking.framework.aspects._TemplateAspect;
import com.elvovel.networking.framework.aspects._TestAspect;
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
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.ErrorState;
import com.elvovel.networking.framework.types.FluidStorageBaseAspect;
import com.elvovel.networking.framework.types.ListCache;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapChildLink;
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
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.vsdata.shared.SlotLockState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements NetworkingFrameworkAspectReflectionData with one method and declares no fields, so an
 * instance carries no state and each call to getAspectMetaClasses starts from nothing.
 */
public class NetworkingFrameworkAspectReflectionDataGenerated implements NetworkingFrameworkAspectReflectionData {
    /**
     * Returns 26 descriptors in a fixed order. The aspects-package classes come first, sorted by
     * simple name from ActiveInventionBaseAspect to _TestAspect (the underscore sorts after
     * capital letters), followed by the four types-package classes FluidStorageBaseAspect,
     * UPAspect, UPCoreAspect and UPPhysicalCoreAspect. Every call allocates a new ArrayList and
     * new maps, lists and anonymous factories, so a caller that changes the returned list does not
     * affect later calls.
     */
    @Override
    public List<AspectMetaClass> getAspectMetaClasses()
    {
        // Holds descriptors in insertion order, so positions are stable: index 0 is
        // ActiveInventionBaseAspect, index 2 is CharacterAspect, index 10 is ControllerAspect and
        // index 25 is UPPhysicalCoreAspect.
        List<AspectMetaClass> aspectMetaList = new ArrayList<>();

        {
            // The braces around each aspect's block scope events, fields, links and the other
            // locals to that aspect, which lets every later block reuse the same names. This block
            // leaves events empty, so ActiveInventionBaseAspect declares no event types of its
            // own.
            List<EventTypeMetaData> events = new ArrayList<>();

            // For every link there is a MetaClassLinkField here and a MetaClassLink with the
            // identical name in the links list below. Both names are plain strings the compiler
            // does not compare, so renaming one of them means renaming its twin by hand.
            List<MetaClassField> fields = new ArrayList<>();
            {
                // Each field receives its own LinkedHashMap, so a later put into one field's
                // editor settings cannot leak into another field's settings; this one stays empty.
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // SingleLinkReferenceField goes with a single-valued link, here the
                // SingleDirectLink declared below under the same name.
                fields.add(new MetaClassLinkField("LINK_MainBuilder", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // MultiLinkReferenceField is the field kind this method uses whenever the matching
                // link is MultiDirectLink or MultiChildLink; single-valued links get
                // SingleLinkReferenceField instead.
                fields.add(new MetaClassLinkField("LINK_Helpers", "", editorConfig, MultiLinkReferenceField.class));
            }

            // Each link gives a name, a description, editor settings, a link class, the target
            // aspect as a fully qualified name string and a final class argument. That final
            // argument is null for every link in this method except the two MapChildLink entries,
            // which pass Integer.class.
            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Targets CharacterAspect at index 2, whose LINK_ActiveInvention in turn targets
                // ActiveInventionBaseAspect, so these two descriptors name each other and neither
                // target can be resolved from the list until both entries exist.
                links.add(new MetaClassLink("LINK_MainBuilder", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.aspects.CharacterAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Same target as LINK_MainBuilder but multi-valued. The target is a string, so
                // moving or renaming CharacterAspect would not be caught by the compiler here.
                links.add(new MetaClassLink("LINK_Helpers", "", editorConfig, MultiDirectLink.class, "com.elvovel.networking.framework.aspects.CharacterAspect", null));
            }

            // No caches for this aspect; an empty list is passed rather than null, as with every
            // empty list in this method.
            List<MetaClassCache> caches = new ArrayList<>();

            // Aspect-level editor settings. Every aspect in this method passes an empty map here;
            // the only editor settings with entries are four per-field maps.
            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            // Requirements hold fully qualified aspect names. Only three entries fill theirs:
            // CharacterAspect, CollisionSpriteAspect and SpriteAspect.
            List<String> requirements = new ArrayList<>();
            // Actions and codes stay empty for all 26 aspects in this method.
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // The constructor takes the aspect class, codes, description, aspect editor settings,
            // the boolean flag, fields, links, caches, events, requirements and actions, in that
            // order. Codes (second) and requirements (tenth) are both List<String>, so exchanging
            // them would still compile; keep the same positions as the other blocks.
            aspectMetaList.add(new AspectMetaClass(ActiveInventionBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    // Calling newInstance on this entry always fails with
                    // UnsupportedOperationException naming the class, so code that creates aspects
                    // from descriptors has to skip entries whose flag is true.
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.ActiveInventionBaseAspect is abstract!");
                }
            });
        }
        {
            // AttachmentBaseAspect has two events, five fields, two links and two caches. Each
            // event records its parameter types as class-name strings in argument order.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                // The two parameter strings are identical, so only their positions, 0 and 1, tell
                // them apart in the descriptor.
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.DirectLinkReference");
                parameters.add("com.elvovel.networking.framework.types.DirectLinkReference");
                // The name string repeats the identifier of the constant passed next. The constant
                // is checked by the compiler, but the string is not, so renaming
                // EVENTTYPE_AttachedObjectDestroyed in AttachmentBaseAspect also requires editing
                // this literal.
                events.add(new EventTypeMetaData("EVENTTYPE_AttachedObjectDestroyed", "", AttachmentBaseAspect.class, AttachmentBaseAspect.EVENTTYPE_AttachedObjectDestroyed, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.DirectLinkReference");
                parameters.add("com.elvovel.networking.framework.types.DirectLinkReference");
                events.add(new EventTypeMetaData("EVENTTYPE_AttachedSuccessfully", "", AttachmentBaseAspect.class, AttachmentBaseAspect.EVENTTYPE_AttachedSuccessfully, parameters));
            }

            // Three plain values come first, followed by two link fields whose names match the two
            // links below.
            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // In every MetaClassSimpleField in this method, the type parameter and the
                // trailing class literal agree, as UPVector with UPVector.class does here, so the
                // value type is known both at compile time and at run time.
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_AttachmentLocationSideA", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_AttachmentLocationSideB", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Rotation offsets use Float, the same type this method gives every rotation,
                // radius, scale, mass and drag field.
                fields.add(new MetaClassSimpleField<Float>("FIELD_AttachmentRotationOffset", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // LINK_SideA and LINK_SideB both use SingleLinkReferenceField, because each pairs
                // with a SingleDirectLink.
                fields.add(new MetaClassLinkField("LINK_SideA", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_SideB", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Both sides target UPPhysicalCoreAspect, the last entry, whose LINK_Attachments
                // targets AttachmentBaseAspect, so this pair of descriptors also names each other.
                links.add(new MetaClassLink("LINK_SideA", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_SideB", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", null));
            }

            // A cache is described by its name, description, cache class and value type string;
            // unlike fields and links, it takes no editor settings map.
            List<MetaClassCache> caches = new ArrayList<>();
            {
                // SingleTickCache is used for these two Boolean caches and for three caches of
                // UPPhysicalCoreAspect. Every other cache uses Cache, except one ListCache in
                // SlotAspect.
                caches.add(new MetaClassCache("CACHE_BodyAUpdated", "", SingleTickCache.class, "java.lang.Boolean"));
            }
            {
                caches.add(new MetaClassCache("CACHE_BodyBUpdated", "", SingleTickCache.class, "java.lang.Boolean"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag true, together with the throwing newInstance below.
            aspectMetaList.add(new AspectMetaClass(AttachmentBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.AttachmentBaseAspect is abstract!");
                }
            });
        }
        {
            // CharacterAspect has three events, six fields (one of them a link field), one link,
            // one cache and one requirement.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Boolean");
                // Takes a single Boolean, and it is the only event in this method whose parameter
                // list is just a Boolean.
                events.add(new EventTypeMetaData("EVENTTYPE_SetCombatMode", "", CharacterAspect.class, CharacterAspect.EVENTTYPE_SetCombatMode, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                // An event without arguments still receives an empty parameter list rather than
                // null; EVENTTYPE_CharacterDied below follows the same pattern.
                events.add(new EventTypeMetaData("EVENTTYPE_Suicide", "", CharacterAspect.class, CharacterAspect.EVENTTYPE_Suicide, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_CharacterDied", "", CharacterAspect.class, CharacterAspect.EVENTTYPE_CharacterDied, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Descriptions are free text. UPCoreAspect also has a FIELD_Name, but the two sit
                // in separate descriptors' field lists, so they do not collide.
                fields.add(new MetaClassSimpleField<String>("FIELD_Name", "The player's name", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_IsConscious", "This field describes whether the player is conscious", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // One of four fields in this method that have editor settings; each of the four
                // sets showInEditor to "false" and leaves the type and default blank.
                // LinkedHashMap keeps those keys in the order they are put.
                editorConfig.put("showInEditor", "false");
                editorConfig.put("editorFieldType", "");
                editorConfig.put("editorFieldDefault", "");
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_InCombatMode", "", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_Dead", "This field describes whether the player is dead", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // DestructionCause is also the second parameter of UPCoreAspect's
                // EVENTTYPE_OnBeforeDestruction.
                fields.add(new MetaClassSimpleField<DestructionCause>("FIELD_CauseOfDeath", "", editorConfig, SimpleField.class, DestructionCause.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Single-valued, so it gets SingleLinkReferenceField to match the SingleDirectLink
                // below.
                fields.add(new MetaClassLinkField("LINK_ActiveInvention", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The target ActiveInventionBaseAspect has a throwing newInstance, so a link
                // target in this table does not have to be an instantiable entry.
                links.add(new MetaClassLink("LINK_ActiveInvention", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.aspects.ActiveInventionBaseAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // The cached value type is only a class-name string, so it is not checked against
                // the imports here; PermissionKeySet is named by string but never imported.
                caches.add(new MetaClassCache("CACHE_PermissionKeySet", "", Cache.class, "com.elvovel.networking.framework.PermissionKeySet"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            // All three requirement lists in this method name an entry that appears later:
            // ControllerAspect (index 10) for CharacterAspect (index 2), SpriteAspect (16) for
            // CollisionSpriteAspect (7) and UPPhysicalCoreAspect (25) for SpriteAspect (16). Any
            // requirement check therefore has to run after the whole list is built, not while
            // walking it.
            List<String> requirements = new ArrayList<>();
            {
                requirements.add("com.elvovel.networking.framework.aspects.ControllerAspect");
            }
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag false with a working factory; this is the first instantiable entry in the list.
            aspectMetaList.add(new AspectMetaClass(CharacterAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    // The simulator passed to newInstance goes straight to the constructor; the
                    // factory does no other setup.
                    return new CharacterAspect(simulator);
                }
            });
        }
        {
            // CollisionBaseAspect has four events, four fields, no links and one cache. Its
            // concrete shapes follow as separate entries with their own fields.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                // The element type of the libGDX Array is not recorded. Generic arguments are
                // dropped from every parameter and cache type string in this method, as with the
                // raw java.util.List and java.util.Map strings later on.
                parameters.add("com.badlogic.gdx.utils.Array");
                events.add(new EventTypeMetaData("EVENTTYPE_Collision", "", CollisionBaseAspect.class, CollisionBaseAspect.EVENTTYPE_Collision, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                // The start and end sensor events share the same single CollisionData parameter,
                // so only the event type distinguishes them.
                parameters.add("com.elvovel.networking.framework.types.CollisionData");
                events.add(new EventTypeMetaData("EVENTTYPE_SensorContactStart", "", CollisionBaseAspect.class, CollisionBaseAspect.EVENTTYPE_SensorContactStart, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.CollisionData");
                events.add(new EventTypeMetaData("EVENTTYPE_SensorContactEnd", "", CollisionBaseAspect.class, CollisionBaseAspect.EVENTTYPE_SensorContactEnd, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                // Nested types are written in dotted form, outer class then inner name, as are
                // CharacterAspect.CharacterState and SectorGrid.SectorCoordinate elsewhere in this
                // method.
                parameters.add("com.elvovel.networking.framework.aspects.CollisionBaseAspect.CollisionTypeCollector");
                events.add(new EventTypeMetaData("EVENTTYPE_CollectCollisionTypes", "", CollisionBaseAspect.class, CollisionBaseAspect.EVENTTYPE_CollectCollisionTypes, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_ColliderTypeName", "The collider-type name of this object", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The description states a range and a default. This descriptor only carries that
                // text; nothing here applies the default or checks the range.
                fields.add(new MetaClassSimpleField<Float>("FIELD_Restitution", "Determines the 'bounciness' of the object. Valid values are between 0 (no bounce) and 1 (full reflection). Defaults to 1", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_Friction", "Determines the friction of the object. Defaults to 0", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_Sensor", "Marks the object as a sensor. This turns off the collision-response. Useful for incorporeal things like gas clouds or lasers. Defaults to false.", editorConfig, SimpleField.class, Boolean.class));
            }

            // No links. CollisionBaseAspect and all five shape entries that follow describe plain
            // values only.
            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // ColliderType is named under the framework package, outside both imported aspect
                // packages, so it exists here only as a string.
                caches.add(new MetaClassCache("CACHE_ColliderType", "", Cache.class, "com.elvovel.networking.framework.ColliderType"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag true. Each shape entry after it (circle, marker, rectangle, sprite, vector) has
            // flag false and a factory.
            aspectMetaList.add(new AspectMetaClass(CollisionBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.CollisionBaseAspect is abstract!");
                }
            });
        }
        {
            // CollisionCircleAspect has one field and empty lists for everything else.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // A single Float radius is the circle's whole configuration.
                fields.add(new MetaClassSimpleField<Float>("FIELD_Radius", "", editorConfig, SimpleField.class, Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(CollisionCircleAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new CollisionCircleAspect(simulator);
                }
            });
        }
        {
            // CollisionMarkerAspect has one field and five caches, the most caches of any aspect
            // apart from UPPhysicalCoreAspect, which also has five.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // This is the only field of CollisionMarkerAspect; everything else it describes is
                // in the caches below.
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_UseParentSprite", "", editorConfig, SimpleField.class, Boolean.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // CACHE_SpriteType is declared again in SpriteAspect with the same type string,
                // each in its own descriptor.
                caches.add(new MetaClassCache("CACHE_SpriteType", "", Cache.class, "com.elvovel.html5engine.shared.abstractFramework.SpriteType"));
            }
            {
                // Raw java.util.List type string: the element type is not recorded.
                caches.add(new MetaClassCache("CACHE_CollisionMarkerList", "", Cache.class, "java.util.List"));
            }
            {
                // Raw java.util.Map type string: neither key nor value type is recorded.
                caches.add(new MetaClassCache("CACHE_PolyMarkerList", "", Cache.class, "java.util.Map"));
            }
            {
                caches.add(new MetaClassCache("CACHE_SpriteScale", "", Cache.class, "java.lang.Float"));
            }
            {
                caches.add(new MetaClassCache("CACHE_MaxCollisionRadius", "", Cache.class, "java.lang.Float"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(CollisionMarkerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new CollisionMarkerAspect(simulator);
                }
            });
        }
        {
            // CollisionRectangleAspect has two Float fields and empty lists for everything else.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Width and height are separate Float fields rather than one UPVector.
                fields.add(new MetaClassSimpleField<Float>("FIELD_Width", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_Height", "", editorConfig, SimpleField.class, Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(CollisionRectangleAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new CollisionRectangleAspect(simulator);
                }
            });
        }
        {
            // CollisionSpriteAspect has one event, one field, one cache and one requirement, and
            // it is the only collision shape with a requirement.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Float");
                // This event's name uses the EVENT_ prefix instead of EVENTTYPE_. The string still
                // matches the constant's identifier exactly, which every event in this method
                // does.
                events.add(new EventTypeMetaData("EVENT_ServerBodyInput", "", CollisionSpriteAspect.class, CollisionSpriteAspect.EVENT_ServerBodyInput, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The scale is a Float field, and the derived radius is kept separately in the
                // Float CACHE_Radius below.
                fields.add(new MetaClassSimpleField<Float>("FIELD_ColliderScale", "Determines how large the collider will be relative to the sizer of the sprite. 0.5 will make it half the size of the largest dimension (height or width). Defaults to 0.8.", editorConfig, SimpleField.class, Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            {
                caches.add(new MetaClassCache("CACHE_Radius", "", Cache.class, "java.lang.Float"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            {
                // SpriteAspect in turn requires UPPhysicalCoreAspect, so the requirement lists
                // chain three entries: index 7 to 16 to 25.
                requirements.add("com.elvovel.networking.framework.aspects.SpriteAspect");
            }
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // One of three entries with a non-empty aspect description; the other two are
            // NullAspect and UPPhysicalCoreAspect.
            aspectMetaList.add(new AspectMetaClass(CollisionSpriteAspect.class, codes, "A collision aspect that creates a circle around the sprite being used.", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new CollisionSpriteAspect(simulator);
                }
            });
        }
        {
            // CollisionVectorAspect has three fields and empty lists for everything else.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // FIELD_Rotation below has the same name as the field in UPPhysicalCoreAspect, but
                // it belongs to a separate field list.
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_StartPoint", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_Rotation", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_Length", "", editorConfig, SimpleField.class, Float.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(CollisionVectorAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new CollisionVectorAspect(simulator);
                }
            });
        }
        {
            // ControllableAspect has two events, one link field and one link.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                // The added and removed events take the same single UPAspectReference, so only the
                // event type separates addition from removal.
                events.add(new EventTypeMetaData("EVENTTYPE_ControllerAdded", "", ControllableAspect.class, ControllableAspect.EVENTTYPE_ControllerAdded, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_ControllerRemoved", "", ControllableAspect.class, ControllableAspect.EVENTTYPE_ControllerRemoved, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Controller", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // ControllableAspect links to ControllerAspect, and ControllerAspect in the next
                // entry links back to ControllableAspect, so the two descriptors name each other.
                links.add(new MetaClassLink("LINK_Controller", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.aspects.ControllerAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(ControllableAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new ControllableAspect(simulator);
                }
            });
        }
        {
            // ControllerAspect has three events, one link field and one link.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputUpdateControllable", "", ControllerAspect.class, ControllerAspect.EVENTTYPE_InputUpdateControllable, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                // The parameter is a nested type of CharacterAspect even though this event belongs
                // to ControllerAspect; because it is only a string, nothing is imported for it.
                parameters.add("com.elvovel.networking.framework.aspects.CharacterAspect.CharacterState");
                events.add(new EventTypeMetaData("EVENTTYPE_ControllerStateChanged", "", ControllerAspect.class, ControllerAspect.EVENTTYPE_ControllerStateChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_ControllableChanged", "", ControllerAspect.class, ControllerAspect.EVENTTYPE_ControllableChanged, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Controllable", "", editorConfig, SingleLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Closes the loop with ControllableAspect at index 9.
                links.add(new MetaClassLink("LINK_Controllable", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.aspects.ControllableAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(ControllerAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new ControllerAspect(simulator);
                }
            });
        }
        {
            // LockableAspect has only one event, with no fields, links or caches.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.KeyCollector");
                // KeyCollector is named under the framework package only as a string.
                events.add(new EventTypeMetaData("EVENTTYPE_CollectKeys", "", LockableAspect.class, LockableAspect.EVENTTYPE_CollectKeys, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag true although the entry carries nothing but one event.
            aspectMetaList.add(new AspectMetaClass(LockableAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.LockableAspect is abstract!");
                }
            });
        }
        {
            // NullAspect has every list empty but is still instantiable.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Every list is empty, so this entry shows the least a descriptor needs: the class, a
            // description, the flag and a factory.
            aspectMetaList.add(new AspectMetaClass(NullAspect.class, codes, "This aspect is used to catch any issues arising from aspects that no longer exist in the code. Do not use directly.", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new NullAspect(simulator);
                }
            });
        }
        {
            // SectorGridAwareBaseAspect has every list empty.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // One of three entries, together with TransportBaseAspect and FluidStorageBaseAspect,
            // whose lists are all empty and whose newInstance throws, so each adds only its class
            // to the list.
            aspectMetaList.add(new AspectMetaClass(SectorGridAwareBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.SectorGridAwareBaseAspect is abstract!");
                }
            });
        }
        {
            // SelectableBaseAspect has two events and nothing else.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.SelectionMenuBuilder");
                // Both menu events take the same SelectionMenuBuilder parameter, named by string
                // from the framework package.
                events.add(new EventTypeMetaData("EVENTTYPE_BuildMenuSelected", "", SelectableBaseAspect.class, SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.SelectionMenuBuilder");
                events.add(new EventTypeMetaData("EVENTTYPE_BuildMenuControlled", "", SelectableBaseAspect.class, SelectableBaseAspect.EVENTTYPE_BuildMenuControlled, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag false and a factory that builds it; every other class here whose name ends in
            // BaseAspect gets true.
            aspectMetaList.add(new AspectMetaClass(SelectableBaseAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new SelectableBaseAspect(simulator);
                }
            });
        }
        {
            // SlotAspect has seven events, two fields, one link and two caches.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.ChildLinkReference");
                // The three ChildLinkReference events, the local one included, have identical
                // one-parameter lists.
                events.add(new EventTypeMetaData("EVENTTYPE_ConnectedInSlot", "", SlotAspect.class, SlotAspect.EVENTTYPE_ConnectedInSlot, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.ChildLinkReference");
                events.add(new EventTypeMetaData("EVENTTYPE_DisconnectedFromSlot", "", SlotAspect.class, SlotAspect.EVENTTYPE_DisconnectedFromSlot, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.ChildLinkReference");
                events.add(new EventTypeMetaData("EVENTTYPE_LocalConnectedInSlot", "", SlotAspect.class, SlotAspect.EVENTTYPE_LocalConnectedInSlot, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                // The order is UPAspectReference, Integer, UPObjectReference. All four
                // three-parameter slot events use this order, so the Integer is always at index 1.
                events.add(new EventTypeMetaData("EVENTTYPE_SlotWasConnected", "", SlotAspect.class, SlotAspect.EVENTTYPE_SlotWasConnected, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_SlotWasDisconnected", "", SlotAspect.class, SlotAspect.EVENTTYPE_SlotWasDisconnected, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputConnectToSlot", "", SlotAspect.class, SlotAspect.EVENTTYPE_InputConnectToSlot, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputDisconnectFromSlot", "", SlotAspect.class, SlotAspect.EVENTTYPE_InputDisconnectFromSlot, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // SlotLockState is imported from the vsdata shared package, and it is the only
                // field type taken from there.
                fields.add(new MetaClassSimpleField<SlotLockState>("FIELD_LockState", "", editorConfig, SimpleField.class, SlotLockState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // MapLinkReferenceField appears only for map-shaped links, here and in
                // StorageBaseAspect.
                fields.add(new MetaClassLinkField("LINK_Items", "", editorConfig, MapLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // MapChildLink with Integer.class as the final argument, which is one of only two
                // places where that argument is not null.
                links.add(new MetaClassLink("LINK_Items", "", editorConfig, MapChildLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", Integer.class));
            }

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // The only ListCache in this method, with element type UPAspectReference.
                // CACHE_ItemRefsMap beside it is a plain Cache with a raw Map type.
                caches.add(new MetaClassCache("CACHE_ItemRefs", "", ListCache.class, "com.elvovel.networking.framework.types.UPAspectReference"));
            }
            {
                caches.add(new MetaClassCache("CACHE_ItemRefsMap", "", Cache.class, "java.util.Map"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag true, so SlotAspect's factory throws even though it describes seven events.
            aspectMetaList.add(new AspectMetaClass(SlotAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.SlotAspect is abstract!");
                }
            });
        }
        {
            // SpriteAspect has four events, sixteen fields, two caches and one requirement; only
            // UPPhysicalCoreAspect has more fields.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                // Click and top-level change events take no parameters; only the double-click
                // event carries one, a UPObjectReference.
                events.add(new EventTypeMetaData("EVENTTYPE_SpriteClicked", "", SpriteAspect.class, SpriteAspect.EVENTTYPE_SpriteClicked, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_TopLevelSpriteChanged", "", SpriteAspect.class, SpriteAspect.EVENTTYPE_TopLevelSpriteChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_SpriteDoubleClicked", "", SpriteAspect.class, SpriteAspect.EVENTTYPE_SpriteDoubleClicked, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_TopLevelSpriteChangedOnClient", "", SpriteAspect.class, SpriteAspect.EVENTTYPE_TopLevelSpriteChangedOnClient, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Hidden from the editor, as are FIELD_InCombatMode, FIELD_SpritePositionOffset
                // below and FIELD_ParentList in UPPhysicalCoreAspect; these four are the only
                // fields with editor settings.
                editorConfig.put("showInEditor", "false");
                editorConfig.put("editorFieldType", "");
                editorConfig.put("editorFieldDefault", "");
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_Visible", "", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // A Boolean rather than a boolean, so null remains a distinct third value, which
                // the description's null case depends on.
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_SpawnVisible", "This determines if the object should spawn visibly. Null means it will be visible if it is a top-level object. Default is null", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // SpriteTypeReference is also the value type of UPCoreAspect's FIELD_Icon. The
                // resolved SpriteType appears in this method only as a cache type string.
                fields.add(new MetaClassSimpleField<SpriteTypeReference>("FIELD_SpriteType", "This is the key that is used to find the sprite. The convention we have been using more recently is the file path starting with 'images/'. For example: 'images/icons/engine1.png'.", editorConfig, SimpleField.class, SpriteTypeReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<SpriteTypeReference>("FIELD_SpriteTypeHD", "This is a higher definition version of the FIELD_SpriteType. It will only be used when it is available (it is optional) and only when it is visible on the screen while the camera is zoomed in passed 100%. On some device types this setting will be ignored entirely in order to save memory and bandwidth.", editorConfig, SimpleField.class, SpriteTypeReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_SpriteLevel", "The level that the sprite will be shown within the layer.", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                editorConfig.put("showInEditor", "false");
                editorConfig.put("editorFieldType", "");
                editorConfig.put("editorFieldDefault", "");
                // Hidden, with blank editor type and default, like the other three fields that
                // have settings.
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_SpritePositionOffset", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_SpriteRotationOffset", "Forces the sprites to be always additionally rotated by this amount. This is used to permanently change the rotation of a sprite for this particular object. This is a visual change only.", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_AutoSpriteScale", "If this field is set, the sprite scale of the object when it is floating in space will be based on the volume of the object. If the object is a box, then setting this field to 1 should be the most appropriate. If the object is rectangular, you might want to consider setting it to a value greater than 1 in order to make it appear larger. If a sprite is twice as long as it is wide, you should set this field to 2 instead. If it's 3x wider than it is tall, set this field to 3..etc.", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_SpriteScale", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_SpriteTransparency", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_Z", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_SpriteEventTransparent", "", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // SpriteEffect and SpriteConfiguration are aspects-package types used as field
                // values, so they are imported as classes rather than named by string.
                fields.add(new MetaClassSimpleField<SpriteEffect>("FIELD_SpriteEffect", "", editorConfig, SimpleField.class, SpriteEffect.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_BlendingMode", "Sets the blending mode of the sprite. You almost always want this to be left as default (blank) or LIGHTER for additive blending.", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_Tint", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // MetaClassMapField takes the key class before the value class, in the same order
                // as its type parameters: Integer then SpriteConfiguration.
                fields.add(new MetaClassMapField<Integer, SpriteConfiguration>("FIELD_AdditionalSprites", "", editorConfig, MapField.class, Integer.class, SpriteConfiguration.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // The two SpriteType caches pair one-to-one with the two SpriteTypeReference
                // fields above, FIELD_SpriteType and FIELD_SpriteTypeHD.
                caches.add(new MetaClassCache("CACHE_SpriteType", "", Cache.class, "com.elvovel.html5engine.shared.abstractFramework.SpriteType"));
            }
            {
                caches.add(new MetaClassCache("CACHE_SpriteTypeHD", "", Cache.class, "com.elvovel.html5engine.shared.abstractFramework.SpriteType"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            {
                // Requires the last entry, index 25, so every requirement in this method ends at
                // UPPhysicalCoreAspect or ControllerAspect.
                requirements.add("com.elvovel.networking.framework.types.UPPhysicalCoreAspect");
            }
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag false, so SpriteAspect can be built even though it requires another aspect.
            aspectMetaList.add(new AspectMetaClass(SpriteAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new SpriteAspect(simulator);
                }
            });
        }
        {
            // StackableBaseAspect has one event and one field.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_DroppedInSpace", "", StackableBaseAspect.class, StackableBaseAspect.EVENTTYPE_DroppedInSpace, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // An Integer count is the only field, with no link or cache.
                fields.add(new MetaClassSimpleField<Integer>("FIELD_Quantity", "", editorConfig, SimpleField.class, Integer.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(StackableBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.StackableBaseAspect is abstract!");
                }
            });
        }
        {
            // StorageBaseAspect has eight events, the most of any entry together with
            // UPPhysicalCoreAspect, plus one link field, one link and two caches.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Integer");
                parameters.add("java.lang.Integer");
                // Split and merge both take two Integers; only position tells the two Integer
                // parameters apart.
                events.add(new EventTypeMetaData("EVENTTYPE_InputSplitStack", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputSplitStack, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Integer");
                parameters.add("java.lang.Integer");
                events.add(new EventTypeMetaData("EVENTTYPE_InputMergeStacks", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputMergeStacks, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("java.lang.Integer");
                // Integer, UPObjectReference, Integer: here the Integers are at indexes 0 and 2,
                // unlike the slot events, where the single Integer is at index 1.
                events.add(new EventTypeMetaData("EVENTTYPE_InputTransferItem", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputTransferItem, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputAddItem", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputAddItem, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Integer");
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputTransferItemToSlot", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputTransferItemToSlot, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_InputRemoveItem", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputRemoveItem, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.lang.Integer");
                parameters.add("java.lang.Integer");
                events.add(new EventTypeMetaData("EVENTTYPE_InputMoveItem", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputMoveItem, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPAspectReference");
                // The only storage event that takes a UPAspectReference instead of an object
                // reference or Integers.
                events.add(new EventTypeMetaData("EVENTTYPE_InputMoveAllItems", "", StorageBaseAspect.class, StorageBaseAspect.EVENTTYPE_InputMoveAllItems, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Same name, field kind and link shape as SlotAspect's LINK_Items, but defined in
                // a separate descriptor.
                fields.add(new MetaClassLinkField("LINK_Items", "", editorConfig, MapLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_Items", "", editorConfig, MapChildLink.class, "com.elvovel.networking.framework.types.UPPhysicalCoreAspect", Integer.class));
            }

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // Raw List and Map caches of the plain Cache class, whereas SlotAspect uses
                // ListCache for its list cache.
                caches.add(new MetaClassCache("CACHE_ItemList", "", Cache.class, "java.util.List"));
            }
            {
                caches.add(new MetaClassCache("CACHE_ItemMap", "", Cache.class, "java.util.Map"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(StorageBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.StorageBaseAspect is abstract!");
                }
            });
        }
        {
            // TransportBaseAspect has every list empty and a throwing factory.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(TransportBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.aspects.TransportBaseAspect is abstract!");
                }
            });
        }
        {
            // _TemplateAspect has every list empty, yet all four links of _TestAspect target it by
            // name.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            aspectMetaList.add(new AspectMetaClass(_TemplateAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    // The diamond is needed because _TemplateAspect is generic; the compiler
                    // infers its type argument from the UPAspect return type.
                    return new _TemplateAspect<>(simulator);
                }
            });
        }
        {
            // _TestAspect has ten fields and four links and uses every field descriptor kind:
            // simple values, a list, a map and link fields.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The four simple fields cover String, Integer, Float and Boolean.
                fields.add(new MetaClassSimpleField<String>("FIELD_SimpleString", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Integer>("FIELD_SimpleInteger", "", editorConfig, SimpleField.class, Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The value type is Float.class; the field name is a plain string and is not
                // checked against that type.
                fields.add(new MetaClassSimpleField<Float>("FIELD_SimpleDouble", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_SimpleBoolean", "", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // MetaClassListField takes a single element class, paired with ListField.class;
                // FIELD_ParentList in UPPhysicalCoreAspect is the only other list field.
                fields.add(new MetaClassListField<String>("FIELD_ListString", "", editorConfig, ListField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // A String to String map, the same shape as UPCoreAspect's FIELD_FieldRarities.
                fields.add(new MetaClassMapField<String, String>("FIELD_MapString", "", editorConfig, MapField.class, String.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_SingleDirect", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_MultiDirect", "", editorConfig, MultiLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_SingleChild", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_MultiChild", "", editorConfig, MultiLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The four links use every link class in this method except ParentLink and
                // MapChildLink, and all of them target _TemplateAspect.
                links.add(new MetaClassLink("LINK_SingleDirect", "", editorConfig, SingleDirectLink.class, "com.elvovel.networking.framework.aspects._TemplateAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_MultiDirect", "", editorConfig, MultiDirectLink.class, "com.elvovel.networking.framework.aspects._TemplateAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // SingleChildLink pairs with a SingleLinkReferenceField just as SingleDirectLink
                // does; the field kind follows whether the link is single or multiple, not whether
                // it is direct or child.
                links.add(new MetaClassLink("LINK_SingleChild", "", editorConfig, SingleChildLink.class, "com.elvovel.networking.framework.aspects._TemplateAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                links.add(new MetaClassLink("LINK_MultiChild", "", editorConfig, MultiChildLink.class, "com.elvovel.networking.framework.aspects._TemplateAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag false with a working factory, so the test entry can be instantiated like any
            // concrete aspect.
            aspectMetaList.add(new AspectMetaClass(_TestAspect.class, codes, "", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new _TestAspect(simulator);
                }
            });
        }
        {
            // FluidStorageBaseAspect has every list empty.
            List<EventTypeMetaData> events = new ArrayList<>();

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // This class is imported from the types package, not the aspects package, so it is
            // ordered with the types-package entries at the end.
            aspectMetaList.add(new AspectMetaClass(FluidStorageBaseAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    // The message text is a literal, so moving the class would not update the
                    // package name shown in it.
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.types.FluidStorageBaseAspect is abstract!");
                }
            });
        }
        {
            // UPAspect has five events with no parameters, for periods of 1, 5, 10, 25 and 50
            // ticks, and it is its own declaring class.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SystemEvery1Ticks", "", UPAspect.class, UPAspect.EVENTTYPE_SystemEvery1Ticks, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SystemEvery5Ticks", "", UPAspect.class, UPAspect.EVENTTYPE_SystemEvery5Ticks, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SystemEvery10Ticks", "", UPAspect.class, UPAspect.EVENTTYPE_SystemEvery10Ticks, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SystemEvery25Ticks", "", UPAspect.class, UPAspect.EVENTTYPE_SystemEvery25Ticks, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SystemEvery50Ticks", "", UPAspect.class, UPAspect.EVENTTYPE_SystemEvery50Ticks, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag true; the descriptor for UPAspect lists nothing but these tick events.
            aspectMetaList.add(new AspectMetaClass(UPAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.types.UPAspect is abstract!");
                }
            });
        }
        {
            // UPCoreAspect has two events and ten fields, with no links or caches.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                parameters.add("com.elvovel.networking.framework.types.DestructionCause");
                // Two parameters in order: first the object reference, then the DestructionCause.
                events.add(new EventTypeMetaData("EVENTTYPE_OnBeforeDestruction", "", UPCoreAspect.class, UPCoreAspect.EVENTTYPE_OnBeforeDestruction, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.InspectionInfoCollector");
                // InspectionInfoCollector is named under the framework package only as a string.
                events.add(new EventTypeMetaData("EVENTTYPE_CollectInfoMap", "", UPCoreAspect.class, UPCoreAspect.EVENTTYPE_CollectInfoMap, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // FIELD_Class is stored as a String, like the other text fields of UPCoreAspect.
                fields.add(new MetaClassSimpleField<String>("FIELD_Class", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_Name", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_Description", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_Nickname", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_Rarity", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<SpriteTypeReference>("FIELD_Icon", "", editorConfig, SimpleField.class, SpriteTypeReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // ErrorState is used only here. The description links a non-null value to the
                // object no longer being simulated; this table records that text but does not act
                // on it.
                fields.add(new MetaClassSimpleField<ErrorState>("FIELD_ErrorState", "If this field has a non-null value, the object gets marked with the error state and is not simulated anymore", editorConfig, SimpleField.class, ErrorState.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_ErrorMessage", "This is the message accompanying the error-state object", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_CustomizationData", "", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The only map field outside _TestAspect and SpriteAspect.
                fields.add(new MetaClassMapField<String, String>("FIELD_FieldRarities", "", editorConfig, MapField.class, String.class, String.class));
            }

            List<MetaClassLink> links = new ArrayList<>();

            List<MetaClassCache> caches = new ArrayList<>();

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // Flag true, so UPCoreAspect's factory throws although ten fields are described.
            aspectMetaList.add(new AspectMetaClass(UPCoreAspect.class, codes, "", aspectEditorConfig, true, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    throw new UnsupportedOperationException("Class com.elvovel.networking.framework.types.UPCoreAspect is abstract!");
                }
            });
        }
        {
            // UPPhysicalCoreAspect has eight events, nineteen fields (two of them link fields),
            // two links and five caches, the largest entry in the list.
            List<EventTypeMetaData> events = new ArrayList<>();
            {
                List<String> parameters = new ArrayList<>();
                // Six of the eight events take no parameters; only ParentsChanged and
                // AddedToParent carry one.
                events.add(new EventTypeMetaData("EVENTTYPE_SectorGridChanged", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_SectorGridChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_LocationChanged", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_LocationChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("java.util.List");
                // Raw java.util.List, so the event does not record the element type, while
                // FIELD_ParentList below declares UPAspectReference elements.
                events.add(new EventTypeMetaData("EVENTTYPE_ParentsChanged", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_ParentsChanged, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                parameters.add("com.elvovel.networking.framework.types.UPObjectReference");
                events.add(new EventTypeMetaData("EVENTTYPE_AddedToParent", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_AddedToParent, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_RemovedFromParent", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_RemovedFromParent, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_UpdateTotalMass", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_OnBeforeParentChangeAttachmentDisconnect", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_OnBeforeParentChangeAttachmentDisconnect, parameters));
            }
            {
                List<String> parameters = new ArrayList<>();
                events.add(new EventTypeMetaData("EVENTTYPE_SectorGridCellChanged", "", UPPhysicalCoreAspect.class, UPPhysicalCoreAspect.EVENTTYPE_SectorGridCellChanged, parameters));
            }

            List<MetaClassField> fields = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Location, velocity, last velocity and centre of mass use UPVector; rotation,
                // masses, drags and inertia use Float.
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_Location", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_Rotation", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_Velocity", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_LastVelocity", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_TotalMass", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_SelfMass", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_AngularVelocity", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // FIELD_Drag and FIELD_RotationDrag each have a Float Cache of the same stem
                // below, CACHE_DragTickFactor and CACHE_RotationDragTickFactor.
                fields.add(new MetaClassSimpleField<Float>("FIELD_Drag", "The drag-factor of the object. Describes how much the object slows down within a second. So a factor of 0.3 means the object will have lost a third of its speed after a second", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_RotationDrag", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // The <BR> markers in the description are ordinary characters in the Java string.
                fields.add(new MetaClassSimpleField<Float>("FIELD_Volume", "The space, in cubic centimeters, that the item occupies. This value should represent the minimum space that an item would take up if you were packing it for travel. So a wool shirt should be counted as if it were folded up. Note that for stackable items, this is the space PER UNIT, not the space of the entire stack.<BR><BR>Common References:<BR>10 = Wedding Band<BR>100 = Deck of Cards<BR>130 = Tennis Ball<BR>400 = Average Adult Fist<BR>2500 = Average Adult Forearm<BR>4000 = Average Adult Head<BR>5500 = Average Adult Arm<BR>10000 = Average Adult Leg<BR>75000 = Average Human Adult", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Integer>("FIELD_SectorGridSize", "", editorConfig, SimpleField.class, Integer.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                editorConfig.put("showInEditor", "false");
                editorConfig.put("editorFieldType", "");
                editorConfig.put("editorFieldDefault", "");
                // The only list field with editor settings; its element type is given as a class
                // literal, UPAspectReference.class.
                fields.add(new MetaClassListField<UPAspectReference>("FIELD_ParentList", "", editorConfig, ListField.class, UPAspectReference.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_IsBullet", "Marks this object as a bullet. This activates additional collision-checks to prevent 'tunneling'. Default is false", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Boolean>("FIELD_HasFixedRotation", "Marks this object as having a fixed rotation. This is useful for things like energy-bullets that are not supposed to rotate. Default is false", editorConfig, SimpleField.class, Boolean.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<String>("FIELD_SizeClass", "This is used to define generally how large this object is to simplify the process of putting things together that are meant for the same 'size class'. For example, size class 1 engines can only fit in size class 1 engine slots.", editorConfig, SimpleField.class, String.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<UPVector>("FIELD_CenterOfMass", "", editorConfig, SimpleField.class, UPVector.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassSimpleField<Float>("FIELD_FixtureInertia", "", editorConfig, SimpleField.class, Float.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Parent", "", editorConfig, SingleLinkReferenceField.class));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                fields.add(new MetaClassLinkField("LINK_Attachments", "", editorConfig, MultiLinkReferenceField.class));
            }

            List<MetaClassLink> links = new ArrayList<>();
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // ParentLink appears only here, and its target string names UPAspect rather than a
                // specific aspect.
                links.add(new MetaClassLink("LINK_Parent", "", editorConfig, ParentLink.class, "com.elvovel.networking.framework.types.UPAspect", null));
            }
            {
                Map<String, String> editorConfig = new LinkedHashMap<>();
                // Targets AttachmentBaseAspect, whose LINK_SideA and LINK_SideB target this class.
                links.add(new MetaClassLink("LINK_Attachments", "", editorConfig, MultiDirectLink.class, "com.elvovel.networking.framework.aspects.AttachmentBaseAspect", null));
            }

            List<MetaClassCache> caches = new ArrayList<>();
            {
                // Three SingleTickCache entries here: last movement, last rotation change and the
                // sector coordinate.
                caches.add(new MetaClassCache("CACHE_LastMovement", "", SingleTickCache.class, "com.elvovel.common.shared.math.UPVector"));
            }
            {
                caches.add(new MetaClassCache("CACHE_LastRotationChange", "", SingleTickCache.class, "java.lang.Float"));
            }
            {
                // Plain Cache for the two drag tick factors, in contrast to the per-tick caches
                // around them.
                caches.add(new MetaClassCache("CACHE_DragTickFactor", "", Cache.class, "java.lang.Float"));
            }
            {
                caches.add(new MetaClassCache("CACHE_RotationDragTickFactor", "", Cache.class, "java.lang.Float"));
            }
            {
                // The cache name is used exactly as written, without the CACHE_ prefix of the
                // others, so a lookup must use "coordinate".
                caches.add(new MetaClassCache("coordinate", "", SingleTickCache.class, "com.elvovel.networking.framework.types.SectorGrid.SectorCoordinate"));
            }

            Map<String, String> aspectEditorConfig = new LinkedHashMap<>();

            List<String> requirements = new ArrayList<>();
            List<ActionMetaData> actions = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            // The last entry and the target of several links and requirements; flag false and a
            // factory that builds it.
            aspectMetaList.add(new AspectMetaClass(UPPhysicalCoreAspect.class, codes, "Physical core aspect", aspectEditorConfig, false, fields, links, caches, events, requirements, actions) {
                @Override
                public UPAspect newInstance(Simulator simulator) {
                    return new UPPhysicalCoreAspect(simulator);
                }
            });
        }

        // Nothing is stored in a field, so the next call rebuilds every descriptor and anonymous
        // factory.
        return aspectMetaList;
    }
}

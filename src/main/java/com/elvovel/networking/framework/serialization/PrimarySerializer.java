/*
 * Converts networking-framework values (object and aspect references, sector coordinates, event
 * types, link and handler references, running events, input bindings, permission key sets and
 * several name-keyed registry entries) to and from JSON-compatible values. initialize registers
 * one shared instance with SerializerFactory for every class in supportedTypes, so the factory can
 * route those types here. serialize takes the first instanceof branch that matches and emits
 * either a plain string or a JSONArray or JSONObject whose nested values go back through
 * SerializerFactory. deserialize chooses a branch by the requested class and reverses each layout,
 * resolving names through AspectReflectionManager, ActionRegistry, Translators and
 * DestructionCauseRegistry. The private helpers let deserialize accept either already-parsed JSON
 * or the same JSON as a string.
 */
package com.elvovel.networking.framework.serialization;

import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.networking.framework.inputs.binding.Binding;
import com.elvovel.networking.framework.inputs.binding.GamepadBinding;
import com.elvovel.networking.framework.inputs.binding.KeyboardBinding;
import com.elvovel.networking.framework.inputs.translation.Translator;
import com.elvovel.networking.framework.inputs.translation.Translators;
import com.elvovel.networking.framework.reflection.ActionRegistry;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.relativeReferences.RelativeReferenceUrl;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DelayedInternalEventType;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DestructionCauseRegistry;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.EventHandlerReference;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.InternalEventType;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.InternalEventType2Args;
import com.elvovel.networking.framework.types.InternalEventType3Args;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.NetworkEventType3Args;
import com.elvovel.networking.framework.types.ParentLinkReference;
import com.elvovel.networking.framework.types.ReadonlyEventType;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType2Args;
import com.elvovel.networking.framework.types.ReadonlyEventType3Args;
import com.elvovel.networking.framework.types.RunningEvent;
import com.elvovel.networking.framework.types.RunningEventType;
import com.elvovel.networking.framework.types.RunningEventType0Args;
import com.elvovel.networking.framework.types.RunningEventType1Args;
import com.elvovel.networking.framework.types.RunningEventType2Args;
import com.elvovel.networking.framework.types.RunningEventType3Args;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.ServerEventType;
import com.elvovel.networking.framework.types.ServerEventType0Args;
import com.elvovel.networking.framework.types.ServerEventType1Args;
import com.elvovel.networking.framework.types.ServerEventType2Args;
import com.elvovel.networking.framework.types.ServerEventType3Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.HashSet;
import java.util.Set;

/**
 * This class registers and provides serialization for the networking framework types
 * listed in {@link #supportedTypes}.
 *
 */
public class PrimarySerializer implements Serializer {

    /**
     * Each entry is mapped to this serializer by initialize. Because serialize matches with
     * instanceof, the numbered event-type variants all reach the single EventType branch and write
     * the same full-name form.
     */
    static final Class<?>[] supportedTypes = {
            UPObjectReference.class,
            UPAspectReference.class,
            SectorGrid.SectorCoordinate.class,
            DelayedInternalEventType.class,
            SystemEventType.class,
            EventType.class,
            NetworkEventType.class,
            NetworkEventType0Args.class,
            NetworkEventType1Args.class,
            NetworkEventType2Args.class,
            NetworkEventType3Args.class,
            RunningEventType.class,
            RunningEventType0Args.class,
            RunningEventType1Args.class,
            RunningEventType2Args.class,
            RunningEventType3Args.class,
            ReadonlyEventType.class,
            ReadonlyEventType0Args.class,
            ReadonlyEventType1Args.class,
            ReadonlyEventType2Args.class,
            ReadonlyEventType3Args.class,
            InternalEventType.class,
            InternalEventType0Args.class,
            InternalEventType1Args.class,
            InternalEventType2Args.class,
            InternalEventType3Args.class,
            ServerEventType.class,
            ServerEventType0Args.class,
            ServerEventType1Args.class,
            ServerEventType2Args.class,
            ServerEventType3Args.class,
            EventHandlerReference.class,
            ParentLinkReference.class,
            ChildLinkReference.class,
            DirectLinkReference.class,
            RunningEvent.class,
            RelativeReferenceUrl.class,
            FieldMatcher.class,
            SpriteTypeReference.class,
            Class.class,
            Action.class,
            Translator.class,
            DestructionCause.class,
            Binding.class,
            KeyboardBinding.class,
            GamepadBinding.class,
            ActionBarBinding.class,
            PermissionKeySet.class,
    };

    /** Registers a serializer instance for every supported type. */
    public static void initialize() {
        // The class has no instance fields, so one instance can serve every registered type.
        final PrimarySerializer primarySerializer = new PrimarySerializer();
        for (final Class<?> cl : supportedTypes) {
            // Until this loop has run, this class registers no serializer with the factory for
            // these types.
            SerializerFactory.registerSerializer(cl, primarySerializer);
        }
    }

    @Override
    public Object serialize(final Object element) {
        // An object reference is written as its uid string alone; deserialize rebuilds it by
        // passing that string to the UPObjectReference constructor.
        if (element instanceof UPObjectReference) {
            return ((UPObjectReference) element).getUid();
        } else if (element instanceof UPAspectReference) {
            // Written as [uid, aspect class]; deserialize casts position 1 to a String and
            // resolves it through AspectReflectionManager, so the class must serialize to a name
            // that manager knows.
            final JSONArray arr = new JSONArray();
            arr.add(((UPAspectReference<?>) element).getObjectReference().getUid());
            arr.add(SerializerFactory.serialize(((UPAspectReference<?>) element).getAspectClass()));
            return arr;
        } else if (element instanceof SectorGrid.SectorCoordinate) {
            final SectorGrid.SectorCoordinate coord = (SectorGrid.SectorCoordinate) element;
            final JSONArray coordArr = new JSONArray();
            // Each coordinate is serialized through the factory, so (3, -2) becomes [3, -2];
            // deserialize reads both back as Integer.
            coordArr.add(SerializerFactory.serialize(coord.x));
            coordArr.add(SerializerFactory.serialize(coord.y));
            return coordArr;
        } else if (element instanceof LinkReference) {
            // Any LinkReference is written as four positions: aspect reference, index, key class
            // and key.
            final LinkReference ref = (LinkReference) element;
            final JSONArray arr = new JSONArray();
            arr.add(SerializerFactory.serialize(ref.aspectReference));
            // The index comes from TypeAccessHelper.getIndex rather than a field on the reference;
            // deserialize reads it back from position 1 as an Integer.
            arr.add(TypeAccessHelper.getIndex(ref));
            final Object key = ref.getKey();
            // Without a key both trailing positions are null, giving [ref, index, null, null];
            // deserialize then gets a null class and skips reading the key.
            arr.add(key != null ? SerializerFactory.serialize(key.getClass()) : null);
            arr.add(key != null ? SerializerFactory.serialize(key) : null);
            return arr;
        } else if (element instanceof EventType) {
            final EventType type = (EventType) element;
            // Only the full name is stored. deserialize looks it up by that name, so the concrete
            // event-type object comes from the registry, not from the JSON.
            return type.getFullName();
        } else if (element instanceof RunningEvent) {
            final RunningEvent event = (RunningEvent) element;
            // Written as [source, target, permission key set, event type, arguments]; deserialize
            // accepts this five-position form and also a four-position form without the permission
            // set.
            final JSONArray arr = new JSONArray();
            arr.add(SerializerFactory.serialize(event.source));
            arr.add(SerializerFactory.serialize(event.target));
            arr.add(SerializerFactory.serialize(event.permissionKeySet));
            arr.add(SerializerFactory.serialize(event.eventType));
            final JSONArray args = new JSONArray();
            // Each argument is serialized on its own and its type is not recorded; on reading, the
            // types come from the event type's argClasses.
            for (final Object arg : event.arguments) {
                args.add(SerializerFactory.serialize(arg));
            }
            arr.add(args);
            return arr;
        } else if (element instanceof RelativeReferenceUrl) {
            final RelativeReferenceUrl ref = (RelativeReferenceUrl) element;
            return ref.getUrl();
        } else if (element instanceof EventHandlerReference) {
            final EventHandlerReference ref = (EventHandlerReference) element;
            final JSONArray  arr = new JSONArray();
            // Written as [aspect reference, index]; the same two positions are read back by the
            // EventHandlerReference branch of deserialize.
            arr.add(SerializerFactory.serialize(ref.aspectReference));
            arr.add(SerializerFactory.serialize(ref.index));
            return arr;
        } else if (element instanceof Class) {
            // A class is stored under the factory's simple name; deserialize first asks the
            // factory for a matching class and falls back to aspect names.
            return SerializerFactory.getSimpleName((Class<?>) element);
        } else if (element instanceof FieldMatcher) {
            // FieldMatcher produces its own form; deserialize tells a plain string apart from an
            // array by a leading "[".
            return ((FieldMatcher) element).serialize();
        } else if (element instanceof SpriteTypeReference) {
            return ((SpriteTypeReference) element).key;
        } else if (element instanceof Action) {
            return ((Action) element).getFullName();
        } else if (element instanceof Translator) {
            return ((Translator) element).getName();
        } else if (element instanceof DestructionCause) {
            return ((DestructionCause) element).getKey();
        } else if (element instanceof Binding) {
            // Written as [simple name of the concrete class, binding data]; deserialize compares
            // the name with the SIMPLE_NAME constants of the keyboard, gamepad and action-bar
            // bindings.
            final String simpleName = SerializerFactory.getSimpleName(element.getClass());
            final JSONArray json = new JSONArray();
            json.add(simpleName);
            json.add(((Binding) element).serialize());
            return json;
        } else if (element instanceof PermissionKeySet) {
            // Written as a JSON object. "characterRef" is present only when the set has one, while
            // "keys" is always written, possibly as an empty array.
            final JSONObject json = new JSONObject();
            final PermissionKeySet permissionKeySet = (PermissionKeySet) element;
            final UPAspectReference<CharacterAspect> characterRef = permissionKeySet.getCharacterRef();
            if (characterRef != null) {
                // Only the uid is stored; the aspect class is not, and deserialize rebuilds the
                // reference with CharacterAspect.
                json.put("characterRef", characterRef.getUid());
            }

            final JSONArray keysJson = new JSONArray();
            for (final PermissionKey permissionKey : permissionKeySet.getPermissionKeys()) {
                keysJson.add(SerializerFactory.serialize(permissionKey));
            }
            json.put("keys", keysJson);
            return json;
        } else {
            // Reached by any type without a branch above. A null element also reaches this branch,
            // where getClass throws a NullPointerException rather than a SerializationException.
            throw new SerializationException("Unhandled data type "+element.getClass().getCanonicalName());
        }
    }

    @Override
    public <T> T deserialize(final Object element, final Class<T> clazz) {
        // The class check runs first, so a null class fails even for null data; with a valid
        // class, null data yields null for every type.
        if (clazz == null) throw new SerializationException("Class cannot be null");
        if (element == null) return null;

        // Branches compare the requested class exactly, except event types, which match any
        // subclass of EventType.
        if (clazz == UPObjectReference.class) {
            return (T) new UPObjectReference(((String) element));
        } else if (clazz == UPAspectReference.class) {
            final JSONArray arr = getJSONArray(element);
            final String uid = ((String) arr.get(0));
            final Object aspectName = arr.get(1);
            final Class aspectClass = AspectReflectionManager.INSTANCE.getAspectClass(((String) aspectName));
            return (T) new UPAspectReference<>(uid, aspectClass);
        } else if (clazz == Class.class) {
            // The factory's own class lookup wins; only when it returns null is the name treated
            // as an aspect class name.
            Class<?> resolvedClass = SerializerFactory.getCompatibleClassForName((String) element);
            if (resolvedClass == null) {
                resolvedClass = AspectReflectionManager.INSTANCE.getAspectClass((String) element);
            }
            return (T) resolvedClass;
        } else if (clazz == SectorGrid.SectorCoordinate.class) {
            final JSONArray arr = getJSONArray(element);
            final Integer x = SerializerFactory.deserialize(arr.get(0), Integer.class);
            final Integer y = SerializerFactory.deserialize(arr.get(1), Integer.class);
            return (T) SectorGrid.createCoordinateForSector(x, y);
        } else if (UPUtils.isSubclassOf(clazz, EventType.class)) {
            final String name = String.valueOf(element);
            return (T) AspectReflectionManager.INSTANCE.getEventTypeByFullName(name);
        } else if (clazz == ChildLinkReference.class) {
            final JSONArray arr = getJSONArray(element);
            final UPAspectReference<?> aspectReference = SerializerFactory.deserialize(arr.get(0), UPAspectReference.class);
            // The Integer is unboxed into an int index.
            final int index = SerializerFactory.deserialize(arr.get(1), Integer.class);
            final Class<?> keyClass = SerializerFactory.deserialize(arr.get(2), Class.class);
            Object key = null;
            // Position 3 is read only when a key class was recorded at position 2, matching the
            // null pair serialize writes for a missing key.
            if (keyClass != null) {
                key = SerializerFactory.deserialize(arr.get(3), keyClass);
            }
            return (T) new ChildLinkReference<>(aspectReference, index, key);
        } else if (clazz == ParentLinkReference.class) {
            final JSONArray arr = getJSONArray(element);
            // Only positions 0 and 1 are read; any key positions present are ignored.
            final UPAspectReference<?> aspectReference = SerializerFactory.deserialize(arr.get(0), UPAspectReference.class);
            final int index = SerializerFactory.deserialize(arr.get(1), Integer.class);
            return (T) new ParentLinkReference<>(aspectReference,index);
        } else if (clazz == DirectLinkReference.class) {
            final JSONArray arr = getJSONArray(element);
            final UPAspectReference<?> aspectReference = SerializerFactory.deserialize(arr.get(0), UPAspectReference.class);
            final int index = SerializerFactory.deserialize(arr.get(1), Integer.class);
            final Class<?> keyClass = SerializerFactory.deserialize(arr.get(2), Class.class);
            Object key = null;
            if (keyClass != null) {
                key = SerializerFactory.deserialize(arr.get(3), keyClass);
            }
            return (T) new DirectLinkReference<>(aspectReference,index,key);
        } else if (clazz == RunningEvent.class) {
            final JSONArray arr = getJSONArray(element);
            final UPObjectReference source = SerializerFactory.deserialize(arr.get(0), UPObjectReference.class);
            final UPObjectReference target = SerializerFactory.deserialize(arr.get(1), UPObjectReference.class);
            // The array length selects the layout: four positions carry no permission set and get
            // PermissionKeySet.EMPTY, five carry one at position 2; any other length throws.
            if (arr.size() == 4) {
                final NetworkEventType eventType = SerializerFactory.deserialize(arr.get(2), NetworkEventType.class);
                final SerializedDataList serializedArgs = SerializerFactory.deserialize(arr.get(3), SerializedDataList.class);
                // Arguments are read as a SerializedDataList first, then converted with the event
                // type's argClasses, so the event type must be resolved before the arguments.
                final Object[] args = serializedArgs.deserializeData(eventType.argClasses);
                return (T) new RunningEvent(source, target, PermissionKeySet.EMPTY, eventType, args);
            } else if (arr.size() == 5) {
                final PermissionKeySet permissionKeySet = SerializerFactory.deserialize(arr.get(2), PermissionKeySet.class);
                final NetworkEventType eventType = SerializerFactory.deserialize(arr.get(3), NetworkEventType.class);
                final SerializedDataList serializedArgs = SerializerFactory.deserialize(arr.get(4), SerializedDataList.class);
                final Object[] args = serializedArgs.deserializeData(eventType.argClasses);
                return (T) new RunningEvent(source, target, permissionKeySet, eventType, args);
            } else {
                throw new SerializationException("Unexpected number of arguments ("+arr.size()+") in RunningEvent data " + arr);
            }
        } else if (clazz == RelativeReferenceUrl.class) {
            return (T) new RelativeReferenceUrl((String) element);
        } else if (clazz == FieldMatcher.class) {
            // A string not starting with "[" goes to the string constructor; "[...]" strings and
            // JSON arrays are parsed and passed as an array.
            if (element instanceof String && !((String) element).startsWith("[")) {
                return ((T) new FieldMatcher((String) element));
            } else {
                return (T) new FieldMatcher(getJSONArray(element));
            }
        } else if (clazz == EventHandlerReference.class) {
            final JSONArray arr = getJSONArray(element);
            final UPAspectReference<?> aspectReference = SerializerFactory.deserialize(arr.get(0), UPAspectReference.class);
            final Integer index = SerializerFactory.deserialize(arr.get(1), Integer.class);
            return (T) new EventHandlerReference<>(aspectReference, index);
        } else if (clazz == SpriteTypeReference.class) {
            final String spriteKey = (String) element;
            return (T) new SpriteTypeReference(spriteKey);
        }else if (clazz == Action.class) {
            final String fullName = (String) element;
            return (T) ActionRegistry.INSTANCE.getActionByFullName(fullName);
        } else if (clazz == Translator.class) {
            final String name = (String) element;
            return (T) Translators.INSTANCE.byName(name);
        } else if (clazz == DestructionCause.class) {
            final String causeKey = (String) element;
            return (T) DestructionCauseRegistry.INSTANCE.getCause(causeKey);
        } else if (clazz == Binding.class) {
            final JSONArray json = getJSONArray(element);
            final String simpleName = (String) json.get(0);
            final SerializedDataList dataList = SerializerFactory.deserialize(json.get(1), SerializedDataList.class);
            // The binding data is read as a SerializedDataList before the name is checked, then
            // handed to the static deserialize of the class whose SIMPLE_NAME matches.
            if (KeyboardBinding.SIMPLE_NAME.equals(simpleName)) {
                return (T) KeyboardBinding.deserialize(dataList);
            } else if (GamepadBinding.SIMPLE_NAME.equals(simpleName)) {
                return (T) GamepadBinding.deserialize(dataList);
            } else if (ActionBarBinding.SIMPLE_NAME.equals(simpleName)) {
                return (T) ActionBarBinding.deserialize(dataList);
            } else {
                throw new SerializationException("Unrecognized simpleName for binding deserialization: "+simpleName);
            }
        } else if (clazz == PermissionKeySet.class) {
            JSONArray keysJson = null;
            String charObjectUid = null;
            // Accepts a parsed JSON value or its string form; a string that is not valid JSON
            // throws from parseIfString.
            final Object jsonObj = parseIfString(element);
            if (jsonObj instanceof JSONObject) {
                final JSONObject json = (JSONObject) jsonObj;
                keysJson = (JSONArray) json.get("keys");
                charObjectUid = (String) json.get("characterRef");
            } else if (jsonObj instanceof JSONArray) { // plain array of keys, without a character reference
                keysJson = (JSONArray) jsonObj;
            } else {
                throw new SerializationException("Unable to parse " + jsonObj + " as " + clazz);
            }
            // A missing or empty key list returns the shared EMPTY set, so a characterRef that
            // comes with no keys is not kept.
            if (keysJson == null || keysJson.isEmpty()) {
                return (T) PermissionKeySet.EMPTY;
            }
            // Keys are collected in a HashSet, so keys that deserialize as equal are kept once.
            final Set<PermissionKey> keys = new HashSet<>();
            for (final Object o : keysJson) {
                keys.add(SerializerFactory.deserialize(o, PermissionKey.class));
            }
            UPAspectReference<CharacterAspect> charObjectRef;
            // The reference is rebuilt with CharacterAspect as its aspect class, since serialize
            // stores only the uid.
            if (charObjectUid != null) {
                charObjectRef = new UPAspectReference<>(charObjectUid, CharacterAspect.class);
            } else {
                charObjectRef = null;
            }
            return (T) PermissionKeySet.create(keys, charObjectRef);
        }
        else {
            // Reached for any requested class without an exact branch above, other than EventType
            // subclasses.
            throw new SerializationException("Unrecognized class for deserialization: "+clazz.getName());
        }
    }

    /**
     * Strings are parsed with the JSONParserFactory parser and a ParseException is wrapped in a
     * SerializationException; any other value, including an already-parsed JSON value, is returned
     * unchanged.
     */
    private Object parseIfString(final Object element) {
        if (element instanceof String) { // handle the case when we received stringified JSON
            try {
                return JSONParserFactory.getParser().parse((String) element);
            } catch (final ParseException e) {
                throw new SerializationException("Error parsing " + element, e);
            }
        } else {
            return element;
        }
    }

    /**
     * A JSONArray is returned as is and a string is parsed and cast to JSONArray; any other value
     * yields null.
     */
    private JSONArray getJSONArray(final Object element) {
        if (element instanceof JSONArray) {
            return (JSONArray) element;
        } else if (element instanceof String) {
            return (JSONArray) parseIfString(element);
        } else {
            return null;
        }
    }

}

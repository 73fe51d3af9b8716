/*
 * Builds a CreateObjectPacket for a new object. The constructor records the uid, creator, tick and
 * local flag, and creates one ConstructedPacketAspect per aspect in the construct. It then checks
 * every aspect's declared requirements against the canonical class names present, including
 * superclasses and the physical core aspect. Callers set field defaults through getAspect.
 * finishConstruction then stamps a shared order string and serializes each aspect's explicitly set
 * field values into the packet.
 */
package com.elvovel.networking.framework.constructors;

import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.AspectCreationException;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConstructedCreateObjectPacket extends ConstructedObject<CreateObjectPacket> {

    /**
     * Static counter shared by every instance. It is pre-incremented in finishConstruction, so the
     * first finished packet gets 1.
     */
    private static int orderIndex = 0;

    /**
     * Insertion-ordered, so the serialized aspect data follows the construct's aspect order. A
     * repeated aspect class replaces the earlier entry.
     */
    private final Map<Class<? extends UPAspect>, ConstructedPacketAspect> aspects = new LinkedHashMap<>();
    private final CreateObjectPacket packet = new CreateObjectPacket();

    public ConstructedCreateObjectPacket(String uid, ObjectConstruct construct, String creatorUid, int tick) {
        packet.setReference(new UPObjectReference(uid));
        packet.setCreatorUid(creatorUid);
        packet.setTick(tick);
        packet.setLocal(true);

        // Canonical names of each listed aspect class and its aspect superclasses. Requirement
        // names are matched against these strings.
        Set<String> foundAspects = new HashSet<>();
        for (AspectConstruct<?> aspectConstruct : construct.getAspects()) {
            Class<? extends UPAspect> aspectClass = (Class<? extends UPAspect>) aspectConstruct.getAspectClass();
            AspectMetaClass<?> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectClass);
            addClassNames(foundAspects, metaClass);

            aspects.put(aspectClass, new ConstructedPacketAspect<>(this, aspectClass));
        }

        // The physical core aspect and its superclasses always count as present, even when the
        // construct does not list it, so requirements on it are met.
        addClassNames(foundAspects, AspectReflectionManager.INSTANCE.getMetaClass(UPPhysicalCoreAspect.class));

        // Runs only after all names are collected, so an aspect may require one that is listed
        // after it.
        checkAspectRequirements(uid, construct, foundAspects);
    }

    private void checkAspectRequirements(String uid, ObjectConstruct construct, Set<String> foundAspects) {
        for (AspectConstruct<?> aspectConstruct : construct.getAspects()) {
            Class<? extends UPAspect> aspectClass = (Class<? extends UPAspect>) aspectConstruct.getAspectClass();
            AspectMetaClass<?> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectClass);
            List<String> requirements = metaClass.getAspectRequirementNames();
            for (String requirement : requirements) {
                // The first unmet requirement throws. The message names the required and requiring
                // aspects, the uid, the construct uid and every aspect class in the map.
                if (!foundAspects.contains(requirement)) {
                    com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder("\nCurrent Aspects: [");
                    for (Class<? extends UPAspect> aspectForName : this.aspects.keySet()) {
                        builder.append(aspectForName.getSimpleName()).append(", ");
                    }
                    AspectMetaClass<?> requirementMetaClass = AspectReflectionManager.INSTANCE.getMetaClass(requirement);
                    throw new AspectCreationException("The requirement of aspect " + requirementMetaClass.aspectClass.getCanonicalName()
                            + " by aspect " + metaClass.aspectClass.getCanonicalName() + " was not met for uid " + uid + builder.toString() + "] on construct " + construct.getUid());
                }
            }
        }
    }

    /**
     * Recurses up the superclass chain until the meta class is null, adding each canonical name. A
     * null meta class from an unregistered aspect adds nothing.
     */
    private void addClassNames(Set<String> set, AspectMetaClass<?> metaClass) {
        if (metaClass == null) {
            return;
        }
        set.add(metaClass.aspectClass.getCanonicalName());

        addClassNames(set, metaClass.getSuperClass());
    }

    @Override
    public <A extends UPAspect> ConstructedAspect<A> getAspect(Class<A> aspectClass) {
        // Exact-class lookup. It returns null for classes not in the construct, including the
        // physical core aspect, which only contributes names.
        return aspects.get(aspectClass);
    }

    @Override
    public CreateObjectPacket finishConstruction(Constructor.ConstructConfig config) {
        // Add order string
        packet.setOrderString(padStart("" + ++orderIndex, 10, '0'));

        // Each value maps field index to value, and holds only the fields that were explicitly
        // set.
        Map<Class<? extends UPAspect>, SerializedDataMap> map = new LinkedHashMap<>();
        for (ConstructedPacketAspect<?> aspect : this.aspects.values()) {
            SerializedDataMap fieldValues = SerializerFactory.createSerializedDataMap(aspect.getFieldValueMap());
            map.put(aspect.getReference().getAspectClass(), fieldValues);
        }
        packet.setAspectData(SerializerFactory.createSerializedDataMap(map));
        return packet;
    }

    /**
     * Left-pads with padChar up to minLength, and returns strings already that long unchanged. For
     * example, padStart("7", 3, '0') gives "007".
     */
    public static String padStart(String string, int minLength, char padChar) {
        if (string.length() >= minLength) {
            return string;
        }
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(minLength);
        for (int i = string.length(); i < minLength; i++) {
            sb.append(padChar);
        }
        sb.append(string);
        return sb.toString();
    }

    @Override
    public UPObjectReference getReference() {
        return packet.getReference();
    }
}

/*
 * Checks, for every aspect class listed by VoidspaceAspectReflectionDataGenerated, that the
 * metadata the reflection manager holds agrees with what a newly built instance of that aspect
 * registers. Each concrete aspect is built against a TestSimulator, and its registered Field and
 * Link lists are read through TypeAccessHelper. The test compares their counts and then, position
 * by position, each registered object with the Java member that the metadata names, reached
 * through reflection. Abstract entries are skipped, and the run must build more than 100 aspects.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.html5engine.client.framework.H5EResourceManager;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassLink;
import com.elvovel.networking.framework.reflection.MetaClassLinkField;
import com.elvovel.networking.framework.reflection.MetaClassSimpleField;
import com.elvovel.networking.framework.types.Field;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.testing.TestSimulator;
import com.elvovel.voidspace.shared.aspects.StructureAspect;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The generated metadata must name each aspect's fields and links at the index the aspect registers
 * them under when it is built, or field data is read and sent under the wrong names.
 */
public class VoidspaceAspectReflectionDataTest {

    @BeforeClass
    public static void initialize() {
        // Runs once for the whole class, before the test builds any aspect instance.
        SimpleInstantiationHelper.initialize();
    }

    @Test
    public void metaDataMatchesWhatEachAspectRegisters() throws Exception {
        // The TestSimulator only hosts the built aspects: no scene is started and the resource
        // manager loads no library.
        TestSimulator simulator = new TestSimulator(new H5EResourceManager(null), new VoidspaceClassInitializer(false));
        List<AspectMetaClass> generated = new VoidspaceAspectReflectionDataGenerated().getAspectMetaClasses();
        int built = 0;
        for (AspectMetaClass<?> entry : generated) {
            // The generated entry is used only for its class; the metadata compared is the one the
            // manager holds, and a null there fails with the class's full name.
            AspectMetaClass<?> meta = AspectReflectionManager.INSTANCE.getMetaClass(entry.aspectClass);
            assertNotNull(entry.aspectClass.getName(), meta);
            if (meta.isAbstract())
                continue;
            UPAspect<?> aspect = meta.newInstance(simulator);
            List<Field> fields = TypeAccessHelper.getFields(aspect);
            List<Link> links = TypeAccessHelper.getLinks(aspect);
            String where = entry.aspectClass.getSimpleName();
            assertEquals(where + " fields", meta.getFields().size(), fields.size());
            assertEquals(where + " links", meta.getLinks().size(), links.size());
            // Metadata field i is matched with registered field i. A link field takes the other
            // branch: its member must be the Link found at the position of the metadata link of
            // the same name in the links list.
            for (int i = 0; i < fields.size(); i++) {
                MetaClassField<?, ?> metaField = meta.getFields().get(i);
                // A metadata name with no matching Java member ends the test with
                // NoSuchFieldException rather than an assertion failure.
                Object member = memberValue(aspect, metaField.name);
                if (metaField instanceof MetaClassLinkField) {
                    MetaClassLink<?> metaLink = meta.getLinkByName(metaField.name);
                    assertSame(where + "." + metaField.name, links.get(meta.getLinks().indexOf(metaLink)), member);
                } else {
                    assertSame(where + "." + metaField.name, fields.get(i), member);
                    // Simple fields also need the registered field's class to equal the metadata's
                    // element class.
                    if (metaField instanceof MetaClassSimpleField)
                        assertEquals(where + "." + metaField.name, ((MetaClassSimpleField<?>) metaField).elementClass, fields.get(i).getFieldClass());
                }
            }
            built++;
        }
        // Guards against the loop passing with nothing checked, as it would if the generated list
        // were empty or nearly every entry were abstract.
        assertTrue(built > 100);
        // Internal delayed events are registered too, so they carry a name and an index
        assertTrue(meta(StructureAspect.class).getEventTypeByName("EVENTTYPE_AutoConnect").eventType.getIndex() >= 0);
    }

    private static AspectMetaClass<?> meta(Class<? extends UPAspect> aspectClass) {
        return AspectReflectionManager.INSTANCE.getMetaClass(aspectClass);
    }

    /**
     * Walks from the runtime class up through its superclasses, because getDeclaredField sees only
     * the fields one class declares itself, and an aspect's members may be inherited.
     */
    private static Object memberValue(Object aspect, String name) throws Exception {
        for (Class<?> c = aspect.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // Opens private members so their values can be read.
                f.setAccessible(true);
                return f.get(aspect);
            } catch (NoSuchFieldException ignored) {
                // declared further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}

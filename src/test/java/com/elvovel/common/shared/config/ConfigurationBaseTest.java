/*
 * Checks that typed config properties read from and write to the base class's string data map. A
 * missing int stays null, and an unparsable float keeps its default. setValue stores the value's
 * text form. The copy constructor takes its values from a defaults instance, and resetAll brings
 * back the defaults.
 */
package com.elvovel.common.shared.config;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ConfigurationBaseTest {

    static class TestConfig extends SharedConfigurationBase {
        /**
         * The arguments are a key, a null default and false. Width therefore reads null until a
         * value is loaded.
         */
        final ConfigProperty<Integer> width = intProperty("width", null, false);
        final ConfigProperty<Float> factor = floatProperty("factor", 1f);

        TestConfig() {
        }

        TestConfig(TestConfig defaults) {
            super(defaults);
        }
    }

    @Test
    public void propertiesReadAndWriteThroughTheStore() {
        TestConfig config = new TestConfig();
        assertNull(config.width.getValue());
        assertEquals(1f, config.factor.getValue(), 0f);

        config.writeProperty("width", 3500);
        // "bad" cannot be parsed as a float, so after loading, factor still reads its default of
        // 1.
        config.writeProperty("factor", "bad");
        // The written values are asserted only after this reload, which moves the store's contents
        // into the properties.
        config.loadConfiguration();
        assertEquals(Integer.valueOf(3500), config.width.getValue());
        assertEquals(1f, config.factor.getValue(), 0f);

        config.factor.setValue(2.5f);
        // The store keeps text: 2.5f is held as "2.5".
        assertEquals("2.5", config.dataMap.get("factor"));
        TestConfig derived = new TestConfig(config);
        assertEquals(2.5f, derived.factor.getValue(), 0f);

        // After the reset, width is back to its null default even though 3500 was loaded.
        config.resetAll();
        assertNull(config.width.getValue());
    }
}

/*
 * Checks that I18n resolves keys against the class that owns them, looked up through an anonymous
 * object in a static field or through this. It checks that arguments are formatted into messages,
 * that a message without arguments keeps its placeholders, and that an unknown key throws
 * MissingResourceException.
 */
package com.dormelio.util.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormelio.util.I18n;
import com.dormelio.util.PropertiesEnum;

import java.util.MissingResourceException;

import org.junit.Test;

public class I18nTest {
    /**
     * In a static initializer there is no this, so an anonymous subclass gives create an object
     * whose class is nested in I18nTest.
     */
    private static final I18n STATIC = I18n.create(new Object() {});

    @Test
    public void anonymousObjectMeansItsEnclosingClassAndValuesFormat() {
        // The unformatted legacy message begins with the owning class name and a colon, which
        // shows the key was tied to I18nTest.
        assertTrue(STATIC.getMessageLegacy("I18nTest.plain").getUnformattedString()
                .startsWith(I18nTest.class.getName() + ":"));
        assertEquals("Hello World, 3 items", STATIC.getString("I18nTest.greeting", "World", 3));
        // With no arguments, the "{0}" placeholder is left as it is.
        assertEquals("{0} plain", STATIC.getString("I18nTest.plain"));
        // An enum constant works as a key through its propName, here the same "I18nTest.greeting"
        // used above.
        assertEquals("Hello You, 1 items", I18n.create(this).getString(Key.GREETING, "You", 1));
    }

    @Test(expected = MissingResourceException.class)
    public void missingKeyFails() {
        STATIC.getString("I18nTest.none");
    }

    enum Key implements PropertiesEnum {
        GREETING("I18nTest.greeting");

        private final String name;

        Key(String name) {
            this.name = name;
        }

        public String propName() {
            return name;
        }
    }
}

/*
 * Checks that typed settings go through setSetting and save into a properties file and come back
 * the same from a fresh Preferences instance that loads that file. It also checks that per-key
 * listeners hear only real changes of their own key, and that the static value converters fall
 * back to the default for values they cannot convert.
 */
package com.dormelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PreferencesTest {
    @Test
    public void settingsSurviveSaveAndLoad() throws Exception {
        // The "sub" folder does not exist yet inside the new temp directory, so save has to work
        // with a parent folder that is not there.
        File file = new File(Files.createTempDirectory("prefs").toFile(), "sub/Test.properties");
        Preferences prefs = new Preferences();
        prefs.setComments("Test Preferences");
        prefs.setFile(file);
        // One name holds a space and the other holds File.pathSeparator, so the stored file list
        // has to keep each name whole instead of splitting it at the separator.
        File[] files = { new File("/tmp/a b.elpx"), new File("/tmp/odd" + File.pathSeparator + "name.wbd") };
        prefs.setSetting("s", "text");
        prefs.setSetting("b", true);
        prefs.setSetting("i", 42);
        prefs.setSetting("c", new Color(10, 20, 30));
        prefs.setSetting("r", new Rectangle(1, 2, 300, 400));
        prefs.setSetting("f", files);
        // Setting and then clearing a key before save means the loaded file must not hold it at
        // all: getSetting gives null, and the default form gives "dflt".
        prefs.setSetting("gone", "x");
        prefs.clearSetting("gone");
        prefs.save();

        // A new instance starts with nothing in it, so every value checked below has gone through
        // save and load.
        Preferences loaded = new Preferences();
        loaded.setFile(file);
        loaded.load();
        assertEquals("text", loaded.getSetting("s"));
        assertEquals(true, loaded.getBooleanSetting("b", false));
        assertEquals(42, loaded.getIntegerSetting("i", 0));
        assertEquals(new Color(10, 20, 30), loaded.getColorSetting("c", null));
        assertEquals(new Rectangle(1, 2, 300, 400), loaded.getRectangleSetting("r", null));
        assertArrayEquals(files, loaded.getFileListSetting("f", null));
        assertNull(loaded.getSetting("gone"));
        assertEquals("dflt", loaded.getSetting("gone", "dflt"));
    }

    @Test
    public void listenersHearChangesOfTheirSetting() {
        Preferences prefs = new Preferences();
        final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        prefs.addSettingChangeListener("x.color", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                events.add(e);
            }
        });
        prefs.setSetting("x.color", Color.RED);
        // Setting the same colour again fires nothing, and "other" has no listener. The two events
        // are the first set and the clear, and the clear's new value is null.
        prefs.setSetting("x.color", Color.RED);
        prefs.setSetting("other", 5);
        prefs.clearSetting("x.color");

        assertEquals(2, events.size());
        assertEquals(Color.RED, Preferences.colorValue(events.get(0).getNewValue(), null));
        assertNull(Preferences.colorValue(events.get(1).getNewValue(), null));
        // "junk" does not parse as an integer, so integerValue returns the default 7.
        assertEquals(7, Preferences.integerValue("junk", 7));
        assertFalse(prefs.getBooleanSetting("missing", false));
    }
}

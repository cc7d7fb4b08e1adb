/*
 * Builds a jar inside a temporary folder from the compiled bytes of two classes. It then checks
 * that an InstanceFactory given that folder as a class path, and Comparator as the wanted
 * interface, finds only the class that implements it.
 */
package com.dormelio.utility;

import static org.junit.Assert.assertEquals;

import com.dormelio.util.StringComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class InstanceFactoryTest {
    @Test
    public void findsClassesInArchivesOfAClassPathFolder() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "plugin.jar")));
        // Only StringComparator of these two is expected to be a Comparator. InstanceFactoryTest
        // is packed along with it to show that classes without the interface are left out.
        for (Class c : new Class[] { StringComparator.class, InstanceFactoryTest.class }) {
            String name = c.getName().replace('.', '/') + ".class";
            zip.putNextEntry(new ZipEntry(name));
            // Each class's bytes are read back from the running class path under their entry name,
            // so the jar holds the same compiled classes.
            InputStream in = c.getClassLoader().getResourceAsStream(name);
            zip.write(in.readAllBytes());
            in.close();
        }
        zip.close();

        InstanceFactory factory = new InstanceFactory();
        factory.addInterface(Comparator.class);
        factory.addClassPath(dir.getPath());
        // The result must be exactly StringComparator, and it must appear once.
        assertEquals(Arrays.asList(StringComparator.class), Arrays.asList(factory.getClasses()));
    }
}

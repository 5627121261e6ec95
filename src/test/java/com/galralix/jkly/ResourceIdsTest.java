/*
 * Scans the Java sources under src/main/java and checks that each R.type.name reference resolves,
 * through Robolectric's Resources, to a resource of that same type and name. Only files whose
 * class the test class loader can load are checked; inBuild applies that filter and read supplies
 * each file's text. Mismatches are collected across all files instead of failing on the first, so
 * one run reports every id that points at another resource.
 */
package com.galralix.jkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The committed R.java keeps its ids; res/values/public.xml pins them. Every R id that a class in
 * the build uses must name its own resource, not one that a library took the free slot of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    /**
     * The lookbehind rejects a word character or a dot before R, so android.R.id.content and
     * qualified forms such as x.R.id.y never match; group 1 is the resource type and group 2 the
     * field name.
     */
    private static final Pattern USE = Pattern.compile(
            "(?<![\\w.])R\\.(anim|array|attr|color|dimen|drawable|id|integer|layout|raw|string|style|xml)\\.(\\w+)");

    @Test
    public void usedIdsNameTheirOwnResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Path root = Paths.get("src/main/java");
        List<String> wrong = new ArrayList<>();
        int checked = 0;
        try (Stream<Path> files = Files.walk(root)) {
            // The stream is turned into an Iterable so the loop body can throw checked exceptions
            // such as IOException and ClassNotFoundException, which a forEach lambda could not.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                if (!inBuild(root.relativize(f).toString())) {
                    continue;
                }
                Matcher m = USE.matcher(read(f));
                while (m.find()) {
                    String type = m.group(1), name = m.group(2);
                    // A name with no field in the generated R$type class throws
                    // NoSuchFieldException, which fails the whole test instead of adding to the
                    // list.
                    int id = Class.forName("com.galralix.jkly.R$" + type).getField(name).getInt(null);
                    // R field names turn dots in entry names into underscores, so a style entry
                    // Theme.App is compared as Theme_App, the form the source uses.
                    String found = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
                    checked++;
                    if (!found.equals(type + "/" + name)) {
                        wrong.add(f.getFileName() + ": R." + type + "." + name + " is " + found);
                    }
                }
            }
        }
        // Without this check, a tree with no matching use would pass, because the list of
        // mismatches would still be empty.
        assertTrue("no R use found", checked > 0);
        // Comparing with an empty list puts every mismatch into the failure message.
        assertEquals(new ArrayList<String>(), wrong);
    }

    private static boolean inBuild(String path) {
        // A relative path com/galralix/jkly/KYMH.java becomes the class name
        // com.galralix.jkly.KYMH.
        String cls = path.substring(0, path.length() - ".java".length()).replace('/', '.');
        try {
            // Passing false loads the class without running its static initializers.
            Class.forName(cls, false, ResourceIdsTest.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }
}

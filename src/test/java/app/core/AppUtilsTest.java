/*
 * Exercises AppUtils helpers against a Robolectric application context. It covers text collapsing
 * and URL encoding on null or empty input, the two sampling bounds, the installed-app check,
 * writing a file and reading it back, and JSON-to-map conversion.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void textAndSamplingHelpers() {
        assertEquals("", AppUtils.collapseSpaces(null));
        assertEquals("", AppUtils.collapseSpaces(""));
        assertTrue(AppUtils.shouldSample(100));
        assertFalse(AppUtils.shouldSample(0));
        assertEquals("", AppUtils.urlEncode(""));
        assertFalse(AppUtils.isAppInstalled(ctx, "no.such.package"));
    }

    @Test
    public void writtenFileReadsBackAndMissingFileIsNull() {
        assertTrue(AppUtils.writeFile(ctx, "settings.json", "{\"a\":1}", true));
        assertEquals("{\"a\":1}", AppUtils.readFile(ctx, "settings.json", true));
        // A second write replaces the content rather than appending to it, so the read gives x and
        // not the JSON followed by x.
        assertTrue(AppUtils.writeFile(ctx, "settings.json", "x", true));
        assertEquals("x", AppUtils.readFile(ctx, "settings.json", true));
        assertNull(AppUtils.readFile(ctx, "missing.json", true));
        // A missing file and a null context both give null rather than throwing.
        assertNull(AppUtils.readFile(null, "settings.json", true));
    }

    @Test
    public void jsonToMapGivesStringsOrNullForBadJson() {
        Map<String, String> map = AppUtils.jsonToMap("{\"level\":3,\"name\":\"a\"}");
        // Numbers come back as their text, so 3 becomes "3".
        assertEquals("3", map.get("level"));
        assertEquals("a", map.get("name"));
        assertNull(AppUtils.jsonToMap("{not json"));
        // A top-level array is not an object, so it gives null just as broken JSON does.
        assertNull(AppUtils.jsonToMap("[1,2]"));
    }
}

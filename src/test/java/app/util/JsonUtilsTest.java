/*
 * Covers JsonUtils' typed getters on a single JSONObject. Each getter gives the stored value when
 * the key holds that type. It gives the caller's default when the key is missing or holds another
 * type.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void gettersGiveTheValueOrTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"i\":4,\"l\":5000000000,\"d\":1.5,\"b\":true,\"s\":\"x\",\"a\":[1],\"o\":{\"k\":1}}");
        assertEquals(4, JsonUtils.getInt(json, "i", -1));
        // 5000000000 is past the int range, so it has to be read as a long.
        assertEquals(5000000000L, JsonUtils.getLong(json, "l", -1));
        assertEquals(1.5, JsonUtils.getDouble(json, "d", -1), 0);
        assertTrue(JsonUtils.getBoolean(json, "b", false));
        assertEquals("x", JsonUtils.getString(json, "s", "def"));
        assertEquals(1, JsonUtils.getJSONArray(json, "a", null).length());
        assertEquals(1, JsonUtils.getJSONObject(json, "o", null).getInt("k"));

        JSONArray defArray = new JSONArray();
        JSONObject defObject = new JSONObject();
        assertEquals(-1, JsonUtils.getInt(json, "missing", -1));
        // There is no coercion across types. The string x gives the int default here, and the
        // number 4 below gives the boolean default true.
        assertEquals(-1, JsonUtils.getInt(json, "s", -1));
        assertEquals(-1L, JsonUtils.getLong(json, "o", -1L));
        assertEquals(-1, JsonUtils.getDouble(json, "a", -1), 0);
        assertTrue(JsonUtils.getBoolean(json, "i", true));
        // The very default object is returned, not a copy.
        assertSame(defArray, JsonUtils.getJSONArray(json, "s", defArray));
        assertSame(defObject, JsonUtils.getJSONObject(json, "a", defObject));
    }
}

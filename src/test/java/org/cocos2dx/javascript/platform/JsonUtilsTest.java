/*
 * Pins JsonUtils' fallbacks and merging: bad, null, empty or array JSON gives "" or an empty map.
 * Merged fields follow the existing ones, and numbers come back as text in string maps.
 */
package org.cocos2dx.javascript.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void badOrEmptyJsonGivesEmptyAnswers() {
        assertEquals("", JsonUtils.getJsonString("not json", "callFuncId"));
        assertEquals("", JsonUtils.getJsonString(null, "callFuncId"));
        assertTrue(JsonUtils.JsonConvertToMapObj("").isEmpty());
        // A JSON array is not an object, so it also yields an empty map.
        assertTrue(JsonUtils.JsonConvertToHashMapStr("[1]").isEmpty());
        assertEquals("", JsonUtils.JsonAddJson("{\"code\":\"0\"}", "{broken"));
    }

    @Test
    public void addJsonMergesFieldsAndMapsTakeStrings() {
        assertEquals("{\"code\":\"0\",\"user_id\":5}", JsonUtils.JsonAddJson("{\"code\":\"0\"}", "{\"user_id\":5}"));
        assertEquals("5", JsonUtils.JsonConvertToMapStr("{\"user_id\":5}").get("user_id"));
    }
}

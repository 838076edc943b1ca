/*
 * Checks JsonHandler with CallInfo. The server's snake_case keys, such as country_code and
 * function_bit, map to the model's fields. toJson writes function_bit back and leaves out
 * bubbleGameEnable, and a round trip keeps the country code. Text that isn't JSON gives null
 * rather than an exception.
 */
package me.torrenor.mobilecg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.model.CallInfo;

@RunWith(RobolectricTestRunner.class)
public class JsonHandlerTest {

    @Test
    public void callInfoTravelsUnderTheServersKeysAndBadTextGivesNull() {
        JsonHandler json = JsonHandler.getInstance();
        CallInfo peer = json.fromJson("{\"id\":\"bob\",\"nickname\":\"Bob\",\"country_code\":\"0086\","
                + "\"function_bit\":2,\"version\":\"2.0.0\"}", CallInfo.class);
        assertEquals("bob", peer.getId());
        assertEquals("0086", peer.getCountrycode());
        // function_bit is read as a long, hence 2L.
        assertEquals(2L, peer.getFunctionBit());

        String sent = json.toJson(peer);
        assertTrue(sent.contains("\"function_bit\":2") && !sent.contains("bubbleGameEnable"));
        assertEquals("0086", json.fromJson(sent, CallInfo.class).getCountrycode());

        // Malformed input comes back as null, so callers must check for null.
        assertNull(json.fromJson("{not json", CallInfo.class));
    }
}

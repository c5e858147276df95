/*
 * Checks that FlyExtensions' add helpers write into a plain HashMap under the keys "data",
 * "message", "http_status_code" and whatever name addParams is given. It also checks that getData
 * and getMessage read the same entries back.
 */
package com.norroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlyExtensionsTest {

    @Test
    public void resultMapsCarryTheKeysTheBridgeReads() {
        HashMap<String, Object> result = new HashMap<>();
        List<String> chats = Collections.singletonList("chat");
        FlyExtensions.addData(result, chats);
        FlyExtensions.addMessage(result, "No internet");
        FlyExtensions.addHttpStatusCode(result, 800);
        // addParams takes the value first and the key second.
        FlyExtensions.addParams(result, 4, "total_pages");

        // assertSame shows the list is stored as the same object, not a copy.
        assertSame(chats, result.get("data"));
        assertEquals("No internet", result.get("message"));
        assertEquals(800, result.get("http_status_code"));
        assertEquals(4, result.get("total_pages"));
        assertSame(chats, FlyExtensions.getData(result));
        assertEquals("No internet", FlyExtensions.getMessage(result));
    }
}

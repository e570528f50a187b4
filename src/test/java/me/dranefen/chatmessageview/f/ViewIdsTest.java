/*
 * Checks the ids a_2.a() returns across calls: the first is positive, each next one is one higher,
 * and the call after 0x00FFFFFF returns 1 again.
 */
package me.dranefen.chatmessageview.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ViewIdsTest {

    @Test
    public void idsAreUniqueAndPositiveAndWrapToOneAfterTheLast() {
        int first = a_2.a();
        int second = a_2.a();
        assertTrue(first > 0);
        assertEquals(first + 1, second);
        int id = second;
        while (id != 0x00FFFFFF) {
            id = a_2.a();
        }
        assertEquals(1, a_2.a());
    }
}

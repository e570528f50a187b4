/*
 * Reads every public field of ResourceIds by reflection and checks that its upper 16 bits equal
 * 0x7F08. It also pins one known id to an exact value.
 */
package app.keyboard.resources;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class ResourceIdsTest {

    @Test
    public void everyIdIsAPositiveValueInTheDrawableBlock() throws IllegalAccessException {
        for (Field field : ResourceIds.class.getFields()) {
            assertEquals(field.getName(), 0x7F08, field.getInt(null) >>> 16);
        }
        assertEquals(0x7F080006, ResourceIds.abc_ab_share_pack_mtrl_alpha);
    }
}

/*
 * Checks ChatDatabase's chat titles and their messages, each test against a fresh application and
 * so a fresh database. A title is inserted first, and the id it returns goes into every
 * ChatMessage for that chat. Reads then go by name or by id. Lookups for a missing chat are
 * checked too: id -1, a null title, a count of 0 and empty lists.
 */
package obdelor.info.hiddenchatfrwp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {
    /**
     * JUnit builds a new test instance per test, so each test opens its own ChatDatabase.
     */
    final ChatDatabase store = new ChatDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void storedChatReadsBackByNameAndId() {
        // The id used from here on is the one insertTitle returns, not the 0 given in the Title.
        int id = store.insertTitle(new Title(0, "Ann", new byte[]{1, 2}, 0, "01 02 2024, 1:00:00 PM"));
        store.insertMessage(new ChatMessage("Ann", "first", "01 02 2024, 1:00:00 PM", id, "", "in", "false"));
        store.insertMessage(new ChatMessage("Ann", "second", "01 02 2024, 1:01:00 PM", id, "", "out", "false"));
        assertEquals("Ann", store.getTitleById(id));
        assertEquals(id, store.getIdByTitle("Ann"));
        assertEquals(-1, store.getIdByTitle("nobody"));
        assertNull(store.getTitleById(id + 100));
        assertArrayEquals(new byte[]{1, 2}, store.getPhotoByTitle("Ann"));
        // Messages come back in insertion order, with ids increasing.
        List<ChatMessage> messages = store.getMessagesByTitle("Ann");
        assertEquals("first", messages.get(0).text);
        assertEquals("out", messages.get(1).direction);
        assertTrue(messages.get(1).id > messages.get(0).id);
        // getLastMessageByTitle gives a list holding only the newest message, and an empty list
        // for an unknown chat.
        assertEquals(1, store.getLastMessageByTitle("Ann").size());
        assertEquals("second", store.getLastMessageByTitle("Ann").get(0).text);
        assertTrue(store.getLastMessageByTitle("nobody").isEmpty());
        assertEquals("Ann", store.getAllTitles().get(0).getTitle());
    }

    @Test
    public void countAndDateUpdatesLeaveTheRestOfTheChat() {
        int id = store.insertTitle(new Title(0, "Ann", new byte[]{7}, 0, "old"));
        store.updateCount(id, 4);
        // This Title has a null photo and a count of 0, yet the stored photo and the count of 4
        // survive, so updateDate changes only the date.
        store.updateDate(new Title(id, "Ann", null, 0, "new"));
        Title stored = store.getAllTitles().get(0);
        assertEquals(4, store.getCountByTitle("Ann"));
        assertEquals(4, stored.count);
        assertEquals("new", stored.date);
        assertArrayEquals(new byte[]{7}, stored.photo);
        assertEquals(0, store.getCountByTitle("nobody"));
    }

    @Test
    public void deletingAChatTakesItsMessagesAndDeletingAMessageOnlyThatOne() {
        int ann = store.insertTitle(new Title(0, "Ann", null, 0, "d"));
        int bo = store.insertTitle(new Title(0, "Bo", null, 0, "d"));
        store.insertMessage(new ChatMessage("Ann", "a", "d", ann, "", "in", "false"));
        store.insertMessage(new ChatMessage("Bo", "b1", "d", bo, "", "in", "false"));
        store.insertMessage(new ChatMessage("Bo", "b2", "d", bo, "", "in", "false"));
        // The chat's title and its messages are removed by separate calls.
        store.deleteTitle(ann);
        store.deleteMessagesByTitleId(ann);
        assertEquals(-1, store.getIdByTitle("Ann"));
        assertTrue(store.getMessagesByTitle("Ann").isEmpty());
        // Deleting Bo's first message by its id leaves only b2.
        store.deleteMessage(store.getMessagesByTitle("Bo").get(0).id);
        assertEquals(1, store.getMessagesByTitle("Bo").size());
        assertEquals("b2", store.getMessagesByTitle("Bo").get(0).text);
    }
}

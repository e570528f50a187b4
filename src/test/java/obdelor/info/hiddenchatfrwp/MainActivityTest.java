/*
 * Robolectric tests of the chat list, its multi-select deletion and the chat detail screen. All
 * run against a ChatDatabase opened on the test application, so rows seeded through
 * ChatHeadServiceTest.storeChat before an activity starts are what it shows. The main looper is
 * idled after building, so work the activity posts has run before the assertions. name() binds one
 * adapter row to read its title.
 */
package obdelor.info.hiddenchatfrwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Opened on the same application the activities use, so seeded rows are visible to them.
     */
    final ChatDatabase store = new ChatDatabase(RuntimeEnvironment.getApplication());

    MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the activity posted to the main looper, so the list holds its loaded rows
        // when the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * A null convertView makes the adapter inflate a fresh row. The position refers to the
     * adapter's current list, which is the filtered one while a search is set.
     */
    static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.Itemname)).getText().toString();
    }

    @Test
    public void listsChatsFiltersByTextAndOpensTheClickedChat() {
        // Ann gets 2 messages and a count of 3, which her row shows as last message m1 and badge
        // 3.
        int ann = ChatHeadServiceTest.storeChat(store, "Ann", 2, 3, null);
        ChatHeadServiceTest.storeChat(store, "Bob", 1, 0, null);
        MainActivity main = start();
        ListView list = main.findViewById(R.id.chats);
        assertEquals(2, list.getAdapter().getCount());
        // Ann was stored first but sits at position 1, with Bob at 0, so the later-stored chat
        // comes first.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.Itemname)).getText().toString());
        assertEquals("m1", ((TextView) row.findViewById(R.id.txtEmojicon)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

        ((EditText) main.findViewById(R.id.search)).setText("AN");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", name(list, 0));
        ((EditText) main.findViewById(R.id.search)).setText("");
        assertEquals(2, list.getAdapter().getCount());

        // Clicking Ann's row must start ChatDetail and write her title and id to the "Preferences"
        // shared preferences, which ChatDetail reads.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetail.class.getName(), started.getComponent().getClassName());
        assertEquals("Ann", main.getSharedPreferences("Preferences", 0).getString("title", ""));
        assertEquals(ann, main.getSharedPreferences("Preferences", 0).getInt("id", -1));
    }

    @Test
    public void selectedChatsAreDeletedWithTheirMessages() {
        ChatHeadServiceTest.storeChat(store, "Ann", 2, 0, null);
        ChatHeadServiceTest.storeChat(store, "Bob", 1, 0, null);
        ChatHeadServiceTest.storeChat(store, "Cy", 1, 0, null);
        MainActivity main = start();
        ListView list = main.findViewById(R.id.chats);
        // Checking 0 and 2, unchecking 0 and checking it again must leave exactly {0, 2}. A size
        // of 2 shows that unchecking removes a position and rechecking does not add it twice.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        list.setItemChecked(0, false);
        list.setItemChecked(0, true);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        assertEquals(2, adapter.getSelectedPositions().size());
        // The listener is driven directly with a minimal ActionMode. Its finish() forwards to
        // onDestroyActionMode, so if the delete handler finishes the mode, the selection-clearing
        // path also runs.
        main.new SelectionListener().onActionItemClicked(new android.view.ActionMode() {
            public void setTitle(CharSequence title) { }
            public void setTitle(int resId) { }
            public void setSubtitle(CharSequence subtitle) { }
            public void setSubtitle(int resId) { }
            public void setCustomView(View view) { }
            public void invalidate() { }
            public void finish() { main.new SelectionListener().onDestroyActionMode(this); }
            public android.view.Menu getMenu() { return null; }
            public CharSequence getTitle() { return null; }
            public CharSequence getSubtitle() { return null; }
            public View getCustomView() { return null; }
            public android.view.MenuInflater getMenuInflater() { return null; }
        }, new org.robolectric.fakes.RoboMenuItem(MainActivity.DELETE));
        // With the later-stored chat first, positions 0 and 2 are Cy and Ann. Deleting them leaves
        // Bob, and both the chat rows and their messages are gone from the store.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob", name(list, 0));
        assertEquals(-1, store.getIdByTitle("Ann"));
        assertTrue(store.getMessagesByTitle("Cy").isEmpty());
        assertEquals(0, adapter.getSelectedPositions().size());
        ((EditText) main.findViewById(R.id.search)).setText("");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void chatDetailShowsTheChatAndLongPressDeletesAMessage() {
        ChatHeadServiceTest.storeChat(store, "Ann", 3, 0, null);
        // ChatDetail takes the chat to show from the "title" preference, so it must be written
        // before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0).edit().putString("title", "Ann").apply();
        ChatDetail detail = Robolectric.buildActivity(ChatDetail.class).setup().get();
        assertEquals("Ann", detail.getTitle().toString());
        RecyclerView list = detail.messageList;
        // Idling lets the RecyclerView lay out its rows, so getChildAt(0) returns the first
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // Only ACTION_DOWN is sent and the looper is then advanced one second, so the touch is
        // held long enough to count as a long press on the first message. That message, m0, is
        // deleted: 3 rows become 2, and the first one left in the store is m1.
        ChatHeadServiceTest.touch(list, android.view.MotionEvent.ACTION_DOWN, first.getX() + 5, first.getY() + 5);
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("m1", store.getMessagesByTitle("Ann").get(0).text);
    }
}

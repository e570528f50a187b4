/*
 * Shows every stored chat in a ListView that a search box filters as the user types. The adapter
 * is rebuilt from ChatDatabase on each resume, so changes made elsewhere appear on return, and the
 * typed filter is applied again. A tap hands the chat's title and id to ChatDetail through the
 * shared preferences. A long press starts a multi-choice action mode whose Delete item removes the
 * picked rows from the adapter.
 */
package obdelor.info.hiddenchatfrwp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The conversation list: every stored chat, a search box, a tap opens the chat and a long press
 * starts selecting chats to delete.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Menu item id of Delete in the selection action mode; onActionItemClicked acts only on this
     * id.
     */
    static final int DELETE = 1;

    ChatDatabase chatStore;
    SharedPreferences preferences;
    ChatAdapter adapter;
    ListView chatList;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        chatStore = new ChatDatabase(this);
        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        chatList = findViewById(R.id.chats);
        search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
        chatList.setOnItemClickListener((parent, view, position, id) -> {
            Title chat = adapter.getItem(position);
            // Both values go into the shared preferences, not the Intent; the chat screen is
            // started with no extras.
            preferences.edit().putString("title", chat.title).apply();
            preferences.edit().putInt("id", chat.id).apply();
            startActivity(new Intent(this, ChatDetail.class));
        });
        // Modal multiple choice: a long press checks a row and opens the action mode, and while it
        // lasts taps check or uncheck rows instead of opening chats.
        chatList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        chatList.setMultiChoiceModeListener(new SelectionListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter = new ChatAdapter(this, R.layout.main_chat_adaptor, chatStore.getAllTitles());
        chatList.setAdapter(adapter);
        // The new adapter starts unfiltered, so any text still in the search box is applied again.
        if (search.length() > 0) {
            adapter.filter(search.getText().toString());
        }
    }

    class SelectionListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The adapter keeps its own set of picked positions, flipped on each change; its size
            // gives the title, for example "3 selected".
            adapter.toggleSelection(position);
            mode.setTitle(adapter.getSelectedPositions().size() + " selected");
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, DELETE, Menu.NONE, "Delete");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False: the menu made in onCreateActionMode is not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != DELETE) {
                return false;
            }
            SparseBooleanArray selected = adapter.getSelectedPositions();
            // From the last row up, so the positions still to remove stay where they are.
            for (int i = selected.size() - 1; i >= 0; i--) {
                adapter.remove(adapter.getItem(selected.keyAt(i)));
            }
            // Finishing the mode calls onDestroyActionMode, which clears the adapter's selection.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
        }
    }
}

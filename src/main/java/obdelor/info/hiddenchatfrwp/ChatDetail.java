package obdelor.info.hiddenchatfrwp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One chat's messages, the chat named by "title" in "Preferences". A long press deletes a message.
 */
public class ChatDetail extends AppCompatActivity {
    ChatDatabase chatStore;
    ChatRecyclerAdapter adapter;
    RecyclerView messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getSharedPreferences("Preferences", MODE_PRIVATE).getString("title", "");
        setTitle(title);
        chatStore = new ChatDatabase(this);
        messageList = new RecyclerView(this);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatRecyclerAdapter(this, chatStore.getMessagesByTitle(title), title);
        messageList.setAdapter(adapter);
        messageList.addOnItemTouchListener(new ItemTouchListener(this, messageList, new ChatRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                chatStore.deleteMessage(adapter.getMessageId(position));
                adapter.removeMessage(position);
            }
        }));
        setContentView(messageList);
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }
}

package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.File;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for displaying individual messages in a chat and their timestamps.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so each new ChatRecyclerAdapter replaces the instance that all of them use.
     */
    public static ChatDatabase chatDatabase;
    Context context;
    String chatTitle;
    /**
     * Set when the unread divider has been bound; setMessages() resets it.
     */
    boolean unreadShown = false;
    int unreadCount;
    private List<ChatMessage> messages;

    /**
     * Constructor for initializing the adapter.
     */
    ChatRecyclerAdapter(Context context, ArrayList<ChatMessage> messages, String chatTitle) {
        this.context = context;
        this.messages = messages;
        this.chatTitle = chatTitle;
        chatDatabase = new ChatDatabase(context);
    }

    /**
     * Reformats a stored date string without the seconds.
     */
    private String formatDate(String originalDate) {

        // For example, "05 03 2021, 3:15:42 PM" becomes "05 03 2021, 3:15 PM". Returns null when
        // parsing fails.
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MM yyyy, h:mm a");

        String formattedDate = null;

        try {
            Date date = originalFormat.parse(originalDate);
            formattedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Returns the number of messages in the conversation
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero messages.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Returns if the message is incoming or outgoing
     */
    @Override
    public int getItemViewType(int position) {
        // Returns 0 only for direction "out"; any other value gives 1. direction must not be null.
        ChatMessage message = messages.get(position);
        return message.direction.equals("out") ? 0 : 1;
    }

    /**
     * Creates the view holder for an outgoing (0) or incoming message.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These layout choices match the values returned by getItemViewType: 0 is outgoing and 1 is
        // incoming.
        if (viewType == 0) {
            return new SentViewHolder(LayoutInflater.from(context).inflate(R.layout.mine_chats, parent, false));
        } else {
            return new ReceivedViewHolder(LayoutInflater.from(context).inflate(R.layout.other_chats, parent, false));
        }
    }

    /**
     * Displays the message and adds relevant details (such as sender name).
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderParent, int position) {
        // Case 0 binds a SentViewHolder and case 1 a ReceivedViewHolder; the casts rely on the
        // value matching the holder created in onCreateViewHolder.
        switch (holderParent.getItemViewType()) {
            case 0:
                SentViewHolder sentHolder = (SentViewHolder) holderParent;
                ChatMessage sentMessage = messages.get(position);

                // Display the sender name from a calculated color
                if (sentMessage.text.contains(":") && sentMessage.isGroup.contains("true")) {
                    c.a.a.b.a_2 generator = c.a.a.b.a_2.b;
                    int color = generator.a(sentMessage.text.substring(0, sentMessage.text.indexOf(":")));
                    sentHolder.title.setText(sentMessage.text.substring(0, sentMessage.text.indexOf(":")));
                    sentHolder.title.setTextColor(color);
                    sentHolder.title.setVisibility(View.VISIBLE);
                }

                // Display a selected image
                if (sentMessage.photoPath.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images") && sentMessage.text.contains("Photo")) {
                    // A photo that is missing or cannot be decoded shows the message text instead.
                    try {
                        sentHolder.image.setVisibility(View.VISIBLE);
                        sentHolder.message.setVisibility(View.GONE);
                        sentHolder.image.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(sentMessage.photoPath), 600, 600, true));
                        sentHolder.image.setOnClickListener(new FileOpenListener(this, sentMessage.photoPath));
                    } catch (Exception e) {
                        sentHolder.image.setVisibility(View.GONE);
                        sentHolder.message.setVisibility(View.VISIBLE);
                        sentHolder.message.setText(sentMessage.text);
                        e.printStackTrace();
                    }

                    // For group conversations, separate sender name from the text
                } else if (sentMessage.text.contains(":") && sentMessage.isGroup.contains("true")) {
                    // Adding 2 skips the colon and the following space, e.g. "Ann: hi" shows "hi".
                    sentHolder.message.setText(sentMessage.text.substring(sentMessage.text.indexOf(":") + 2, sentMessage.text.length()));
                    sentHolder.image.setVisibility(View.GONE);
                    sentHolder.message.setVisibility(View.VISIBLE);
                } else {
                    if (sentHolder.title != null)
                        sentHolder.title.setVisibility(View.GONE);
                    sentHolder.image.setVisibility(View.GONE);
                    sentHolder.message.setVisibility(View.VISIBLE);
                    sentHolder.message.setText(sentMessage.text);
                }

                // Display the date of the message
                String formattedMyDate = formatDate(sentMessage.date);
                // The part before the comma is compared with today's "dd MM yyyy". On a match,
                // "Today, " is joined to the text after the comma. Any exception here falls back
                // to showing formattedMyDate as is.
                try {
                    String currentdate = new SimpleDateFormat("dd MM yyyy").format(Calendar.getInstance().getTime());
                    String date = formattedMyDate.substring(0, formattedMyDate.indexOf(","));
                    String time = formattedMyDate.substring(formattedMyDate.indexOf(",") + 1, formattedMyDate.length());
                    if (date.equals(currentdate)) {
                        sentHolder.time.setText("Today, " + time);
                    } else {
                        sentHolder.time.setText(formattedMyDate);
                    }
                } catch (Exception e) {
                    sentHolder.time.setText(formattedMyDate);
                    e.printStackTrace();
                }
                break;

            case 1:
                final ReceivedViewHolder receivedHolder = (ReceivedViewHolder) holderParent;
                ChatMessage receivedMessage = messages.get(position);

                // Display the sender name from a calculated color
                if (receivedMessage.text.contains(":") && receivedMessage.isGroup.contains("true")) {
                    c.a.a.b.a_2 generator = c.a.a.b.a_2.b;
                    int color = generator.a(receivedMessage.text.substring(0, receivedMessage.text.indexOf(":")));
                    receivedHolder.title.setText(receivedMessage.text.substring(0, receivedMessage.text.indexOf(":")));
                    receivedHolder.title.setTextColor(color);
                    receivedHolder.title.setVisibility(View.VISIBLE);
                }

                // Display the selected image in the conversation
                if (receivedMessage.photoPath.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images") && receivedMessage.text.contains("Photo")) {
                    try {
                        // Incoming photos whose path contains "Images/Sent" are not shown as
                        // images. Decode and scale errors are caught here and show the text.
                        if (!receivedMessage.photoPath.contains("Images/Sent")) {
                            receivedHolder.image.setVisibility(View.VISIBLE);
                            receivedHolder.message.setVisibility(View.GONE);
                            receivedHolder.image.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(receivedMessage.photoPath), 600, 600, true));
                            receivedHolder.image.setOnClickListener(new FileOpenListener(this, receivedMessage.photoPath));
                        }
                    } catch (Exception e) {
                        receivedHolder.image.setVisibility(View.GONE);
                        receivedHolder.message.setVisibility(View.VISIBLE);
                        receivedHolder.message.setText(receivedMessage.text);
                        e.printStackTrace();
                    }
                    // For group conversations, separate sender name from the text
                } else if (receivedMessage.text.contains(":") && receivedMessage.isGroup.contains("true")) {
                    receivedHolder.message.setText(receivedMessage.text.substring(receivedMessage.text.indexOf(":") + 2, receivedMessage.text.length()));
                    receivedHolder.image.setVisibility(View.GONE);
                    receivedHolder.message.setVisibility(View.VISIBLE);
                } else {
                    receivedHolder.title.setVisibility(View.GONE);
                    receivedHolder.image.setVisibility(View.GONE);
                    receivedHolder.message.setVisibility(View.VISIBLE);
                    receivedHolder.message.setText(receivedMessage.text);
                }

                // Display a line that separates unread messages from read messages
                if (chatTitle != null) {
                    // The unread count is read from the database again on every incoming bind when
                    // chatTitle is set.
                    unreadCount = chatDatabase.getCountByTitle(chatTitle);
                }
                // Hidden first so that a recycled holder does not keep a divider from an earlier
                // bind.
                receivedHolder.unreadText.setVisibility(View.GONE);
                receivedHolder.unreadLine.setVisibility(View.GONE);
                // The divider sits where messages.size() - unreadCount equals the holder's
                // position. For example, with 10 messages and 3 unread, it shows at position 7.
                if (unreadCount > 0 && this.messages.size() - unreadCount == receivedHolder.getAdapterPosition()) {
                    receivedHolder.unreadText.setVisibility(View.VISIBLE);
                    receivedHolder.unreadLine.setVisibility(View.VISIBLE);
                    receivedHolder.unreadText.setText(unreadCount + " UNREAD MESSAGES");
                    unreadShown = true;
                }
                // Display the date of the message
                String formattedDate = formatDate(receivedMessage.date);
                try {
                    String currentdate = new SimpleDateFormat("dd MM yyyy").format(Calendar.getInstance().getTime());
                    String date = formattedDate.substring(0, formattedDate.indexOf(","));
                    String time = formattedDate.substring(formattedDate.indexOf(",") + 1, formattedDate.length());
                    if (date.equals(currentdate)) {
                        receivedHolder.time.setText("Today, " + time);
                    } else {
                        receivedHolder.time.setText(formattedDate);
                    }
                } catch (Exception e) {
                    receivedHolder.time.setText(formattedDate);
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns the message text based on its position in the conversation.
     */
    public String getMessageText(int position) {
        return messages.get(position).text;
    }

    /**
     * Returns the message ID based on its position in the conversation.
     */
    int getMessageId(int position) {
        // Returns -1 when there is no list.
        return messages == null ? -1 : messages.get(position).id;
    }

    /**
     * Sets a list of messages for an existing conversation.
     */
    void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
        // The list is replaced as a whole, so every row is bound again, the unread divider's too,
        // and the divider's flag is cleared.
        notifyDataSetChanged();
        unreadShown = false;
    }

    /**
     * Deletes a message based on its position in the conversation.
     */
    void removeMessage(int position) {
        // The item is removed from the list before the notifications, so both calls see the new
        // size.
        messages.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, messages.size());
    }

    /**
     * Adds a new message to the conversation.
     */
    public void addMessage(ChatMessage message) {
        this.messages.add(message);
        notifyItemInserted(this.messages.size() - 1);
    }

    // Interface to handle click events on messages
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Outgoing message view details
     */
    private class SentViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView title;
        TextView message;
        ImageView image;

        SentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            message = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
            image = itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * Incoming message view details
     */
    private class ReceivedViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        EmojiconTextView unreadText;
        EmojiconTextView title;
        EmojiconTextView message;
        ImageView image;
        LinearLayout unreadLine;

        ReceivedViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            message = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
            image = itemView.findViewById(R.id.iv_image);
            unreadText = itemView.findViewById(R.id.textViewunread);
            unreadLine = itemView.findViewById(R.id.unreadLine);
            // Makes links in incoming message text clickable.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens the image file of a message in an external viewer when clicked.
     */
    private class FileOpenListener implements View.OnClickListener {

        private final String filePath;
        final ChatRecyclerAdapter adapter;

        FileOpenListener(ChatRecyclerAdapter adapter, String filePath) {
            this.adapter = adapter;
            this.filePath = filePath;
        }

        @Override
        public void onClick(View view) {
            Uri uri = Uri.fromFile(new File(filePath));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adapter.context.startActivity(intent);
        }
    }
}

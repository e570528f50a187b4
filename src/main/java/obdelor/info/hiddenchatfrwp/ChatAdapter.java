package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter class for managing and displaying a list of message conversations (titles and their latest message previews).
 */
class ChatAdapter extends ArrayAdapter<Title> implements Filterable {

    /**
     * Static, so each new ChatAdapter replaces the database instance that every other ChatAdapter
     * uses.
     */
    private static ChatDatabase chatDatabase;
    private Context context;
    private ArrayList<Title> conversations;
    private ArrayList<Title> filtered;
    private ArrayList<Title> original;
    private ArrayList<ChatMessage> items = new ArrayList<ChatMessage>();

    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    /**
     * Constructor for initializing the adapter.
     */
    ChatAdapter(Context context, int textViewResourceId, ArrayList<Title> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.conversations = objects;
        // filtered and conversations are the same list object passed in, so filter() changes what
        // getCount() and getView() show. original is a separate copy taken at construction.
        this.filtered = objects;
        original = new ArrayList<>();
        original.addAll(filtered);
        chatDatabase = new ChatDatabase(context);
    }

    /**
     * Formats a stored date string as a time of day (e.g. 3:15 PM).
     */
    private String formatTime(String lastmessagedate) {

        // Input must match "dd MM yyyy, h:mm:ss a". For example, "05 03 2021, 3:15:42 PM" becomes
        // "3:15 PM". Both formats use the default locale, so the AM/PM marker must match it.
        // Returns null when parsing fails.
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a");
        SimpleDateFormat targetFormat = new SimpleDateFormat("h:mm a");

        String formattedDate = null;

        try {
            Date date = originalFormat.parse(lastmessagedate);
            formattedDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Retrieves conversation details at a given position.
     */
    public Title getConversation(int position) {
        return conversations.get(position);
    }

    /**
     * Clears all selected items
     */
    public void clearSelection() {
        // A new array is created rather than the old one cleared, so a reference obtained earlier
        // from getSelectedPositions() keeps the old selections.
        selectedPositions = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Marks or unmarks an item as selected.
     */
    public void setSelected(int position, boolean value) {
        // Only true entries are stored, and deselecting deletes the key, so the array's size
        // equals the number of selected rows.
        if (value)
            selectedPositions.put(position, value);
        else
            selectedPositions.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Filters the conversation list based on the search text.
     */
    public void filter(String searchText) {
        // Both the search text and each title are lower-cased with the default locale, so matching
        // ignores case. Empty text restores the whole original list.
        searchText = searchText.toLowerCase(Locale.getDefault());
        filtered.clear();

        if (searchText.length() == 0) {
            filtered.addAll(original);
        } else {
            for (Title object : original) {
                if (searchText.length() != 0) {
                    if (object.getTitle().toLowerCase(Locale.getDefault()).contains(searchText))
                        filtered.add(object);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Deletes a conversation from the list and the database.
     */
    public void removeConversation(Title conversation) {
        // Removes the row from the displayed list and the unfiltered copy, then deletes the title
        // record and all messages with that title id.
        conversations.remove(conversation);
        original.remove(conversation);
        chatDatabase.deleteTitle(conversation.id);
        chatDatabase.deleteMessagesByTitleId(conversation.id);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedPositions() {
        return selectedPositions;
    }

    public void toggleSelection(int pos) {
        setSelected(pos, !selectedPositions.get(pos));
    }

    @Override
    public void remove(Title object) {
        removeConversation(object);
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Title getItem(int position) {
        return getConversation(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are removed or filtered.
        return position;
    }

    /**
     * Binds all of the data to each view in the conversation list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.main_chat_adaptor, parent, false);

            holder.name = convertView.findViewById(R.id.Itemname);
            holder.message = convertView.findViewById(R.id.txtEmojicon);
            holder.time = convertView.findViewById(R.id.textView1);
            holder.count = convertView.findViewById(R.id.textView2);
            holder.icon = convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind queries the database for this title's last message; a failing query leaves
        // items empty and the preview text and time are cleared.
        Title t = conversations.get(position);
            items = new ArrayList<>();

            // Query the database for the last message of the conversation
            try {
                items = chatDatabase.getLastMessageByTitle(t.title);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Display the date/time and text of the last message
            if (items.size() > 0) {
                holder.time.setText(formatTime(items.get(0).date));
                String lastmessagetext = items.get(0).text;
                // Previews of up to 27 characters are shown whole unless they contain a line
                // break. With a break and no colon, text is cut at the first break, e.g.
                // "Hi\nthere" shows "Hi...". With a colon, the part before the colon is joined to
                // the part after the first "\n", e.g. "Bob:\nhey" shows "Bob: hey".
                if (lastmessagetext.length() <= 27) {
                    String line = System.getProperty("line.separator");
                    if (!lastmessagetext.contains(line)) {
                        holder.message.setText("" + lastmessagetext);
                    } else if (!lastmessagetext.contains(":")) {
                        holder.message.setText(lastmessagetext.substring(0, lastmessagetext.indexOf(line)) + "...");
                    } else {
                        line = "\n";
                        holder.message.setText(lastmessagetext.substring(0, lastmessagetext.indexOf(":")) + ": " + lastmessagetext.substring(lastmessagetext.indexOf(line) + 1, lastmessagetext.length()));
                    }
                } else {
                    // Longer texts containing the media path show "Image". Others are cut to 27
                    // characters plus "...", or at the first line break if one falls within those
                    // 27.
                    if (lastmessagetext.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images")) {
                        holder.message.setText("Image");
                    } else {
                        holder.message.setText(lastmessagetext.substring(0, 27) + "...");
                        String line = System.getProperty("line.separator");
                        if (lastmessagetext.substring(0, 27).contains(line))
                            holder.message.setText(lastmessagetext.substring(0, lastmessagetext.indexOf(line)) + "...");
                    }
                }
            } else {
                holder.time.setText("");
                holder.message.setText("");
            }

            // Display the number of unread messages (or grey out the time if none)
            if (t.count > 0) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(t.count));
                holder.time.setTextColor(Color.parseColor("#FFFBA522"));
                holder.count.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.count.setVisibility(View.INVISIBLE);
                holder.time.setTextColor(Color.parseColor("#888888"));
            }

            // Display the conversation name
            if (t.title.length() <= 27) {
                String line = System.getProperty("line.separator");
                if (!t.title.contains(line)) {
                    holder.name.setText(t.title);
                } else
                    holder.name.setText(t.title.substring(0, t.title.indexOf(line)) + "...");
            } else {
                String line = System.getProperty("line.separator");
                if (!t.title.contains(line)) {
                    holder.name.setText(t.title.substring(0, 20) + "...");
                } else
                    holder.name.setText(t.title.substring(0, t.title.indexOf(line)) + "...");
            }

            // Display the stored photo, or a letter-based round icon if no image is present
            if (t.photo != null) {
                // The stored photo bytes are decoded again on every bind.
                holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(t.photo, 0, t.photo.length));
            } else {
                if (t.title != null) {
                    c.a.a.b.a_2 generator = c.a.a.b.a_2.b;
                    // Only titles of at least two characters get a letter icon; the letter is the
                    // first character after trimming.
                    if (t.title.length() >= 2) {
                        String firstLetter = t.title.trim().substring(0, 1);
                        Drawable drawable = c.a.a.a_2.a().a(firstLetter, generator.a(firstLetter));
                        holder.icon.setImageDrawable(drawable);
                    }
                }
            }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Binds the relevant views/details to their holder classes for future retrieval.
     */
    private static class ViewHolder {
        EmojiconTextView name;
        EmojiconTextView message;
        TextView time;
        TextView count;
        ImageView icon;

    }
}

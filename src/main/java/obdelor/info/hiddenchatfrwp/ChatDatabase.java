package obdelor.info.hiddenchatfrwp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The chat store: one row a chat in "titles" and one row a message in "messages", joined by the
 * message's title id.
 */
public class ChatDatabase extends SQLiteOpenHelper {

    private static final String MESSAGE_COLUMNS = "id, title, text, date, title_id, photo_path, direction, is_group";

    public ChatDatabase(Context context) {
        super(context, "chats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE titles (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE, photo BLOB, count INTEGER DEFAULT 0, date TEXT)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT, title_id INTEGER, photo_path TEXT, direction TEXT, is_group TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new chat and returns its id.
     */
    public int insertTitle(Title title) {
        ContentValues values = new ContentValues();
        values.put("title", title.title);
        values.put("photo", title.photo);
        values.put("count", title.count);
        values.put("date", title.date);
        return (int) getWritableDatabase().insert("titles", null, values);
    }

    /**
     * Every stored chat, the most recently stored first.
     */
    public ArrayList<Title> getAllTitles() {
        ArrayList<Title> titles = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, title, photo, count, date FROM titles ORDER BY id DESC", null)) {
            while (c.moveToNext()) {
                titles.add(new Title(c.getInt(0), c.getString(1), c.getBlob(2), c.getInt(3), c.getString(4)));
            }
        }
        return titles;
    }

    public String getTitleById(int id) {
        return queryString("SELECT title FROM titles WHERE id = ?", String.valueOf(id));
    }

    /**
     * Returns -1 when no chat has this name.
     */
    public int getIdByTitle(String title) {
        String id = queryString("SELECT id FROM titles WHERE title = ?", title);
        return id == null ? -1 : Integer.parseInt(id);
    }

    public byte[] getPhotoByTitle(String title) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT photo FROM titles WHERE title = ?", new String[]{title})) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    public int getCountByTitle(String title) {
        String count = queryString("SELECT count FROM titles WHERE title = ?", title);
        return count == null ? 0 : Integer.parseInt(count);
    }

    public void updateCount(int id, int count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        getWritableDatabase().update("titles", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Stamps the chat's last date; the other fields of the title are left as stored.
     */
    public void updateDate(Title title) {
        ContentValues values = new ContentValues();
        values.put("date", title.date);
        getWritableDatabase().update("titles", values, "id = ?", new String[]{String.valueOf(title.id)});
    }

    public void insertMessage(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("title", message.title);
        values.put("text", message.text);
        values.put("date", message.date);
        values.put("title_id", message.threadId);
        values.put("photo_path", message.photoPath);
        values.put("direction", message.direction);
        values.put("is_group", message.isGroup);
        getWritableDatabase().insert("messages", null, values);
    }

    /**
     * The chat's messages, oldest first.
     */
    public ArrayList<ChatMessage> getMessagesByTitle(String title) {
        return queryMessages("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE title = ? ORDER BY id", title);
    }

    /**
     * A list holding the chat's newest message, or an empty one.
     */
    public ArrayList<ChatMessage> getLastMessageByTitle(String title) {
        return queryMessages("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE title = ? ORDER BY id DESC LIMIT 1", title);
    }

    public void deleteTitle(int id) {
        getWritableDatabase().delete("titles", "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteMessagesByTitleId(int id) {
        getWritableDatabase().delete("messages", "title_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteMessage(int id) {
        getWritableDatabase().delete("messages", "id = ?", new String[]{String.valueOf(id)});
    }

    private String queryString(String sql, String arg) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private ArrayList<ChatMessage> queryMessages(String sql, String arg) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            while (c.moveToNext()) {
                messages.add(new ChatMessage(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getInt(4), c.getString(5), c.getString(6), c.getString(7)));
            }
        }
        return messages;
    }
}

/*
 * Plain record of one stored chat as the conversation list shows it; its fields are public and set
 * by the constructor, and getTitle returns the name.
 */
package obdelor.info.hiddenchatfrwp;

/**
 * A stored chat: its name, photo, unread count and the date of its last message.
 */
public class Title {
    public int id;
    public String title;
    public byte[] photo;
    public int count;
    public String date;

    public Title(int id, String title, byte[] photo, int count, String date) {
        this.id = id;
        this.title = title;
        this.photo = photo;
        this.count = count;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }
}

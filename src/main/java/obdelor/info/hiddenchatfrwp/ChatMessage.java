/*
 * Holds one stored message as public mutable fields. ChatRecyclerAdapter reads direction "out" as
 * outgoing and any other value as incoming, and checks isGroup for "true".
 */
package obdelor.info.hiddenchatfrwp;

public class ChatMessage {
    public Integer id;
    public String title;
    public String text;
    public String date;
    public Integer threadId;
    public String photoPath;
    public String direction;
    public String isGroup;

    public ChatMessage(Integer id, String title, String text, String date, Integer threadId, String photoPath, String direction, String isGroup) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.date = date;
        this.threadId = threadId;
        this.photoPath = photoPath;
        this.direction = direction;
        this.isGroup = isGroup;
    }

    /**
     * Leaves id null. ChatRecyclerAdapter.getMessageId unboxes id to an int, so it needs an id set
     * by the other constructor.
     */
    public ChatMessage(String title, String text, String date, Integer threadId, String photoPath, String direction, String isGroup) {
        this.title = title;
        this.text = text;
        this.date = date;
        this.threadId = threadId;
        this.photoPath = photoPath;
        this.direction = direction;
        this.isGroup = isGroup;
    }


    @Override
    public String toString() {
        // Prints threadId under the label "ID Title" and leaves direction out.
        return "  ID: " + id +
                "    Title: " + title +
                "    text: " + text +
                "    date: " + date +
                "  ID Title:  " + threadId +
                "    photo: " + photoPath+
                "isGroup:" + isGroup;
    }
}

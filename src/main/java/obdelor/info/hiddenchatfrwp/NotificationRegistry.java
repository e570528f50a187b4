/*
 * One process-wide map from chat name to the latest NotificationInfo. Putting under a name already
 * kept replaces the older entry, and NotificationReplier reads it back.
 */
package obdelor.info.hiddenchatfrwp;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the newest reply action of each chat, by the chat's name.
 */
public class NotificationRegistry {
    private static final NotificationRegistry instance = new NotificationRegistry();
    private final Map<String, NotificationInfo> notifications = new HashMap<>();

    public static NotificationRegistry getInstance() {
        return instance;
    }

    /**
     * Synchronized with getNotification, so puts and gets from different threads share one view of
     * the HashMap.
     */
    public synchronized void putNotification(String title, NotificationInfo info) {
        notifications.put(title, info);
    }

    /**
     * Null when no reply action is kept for this chat.
     */
    public synchronized NotificationInfo getNotification(String title) {
        return notifications.get(title);
    }
}

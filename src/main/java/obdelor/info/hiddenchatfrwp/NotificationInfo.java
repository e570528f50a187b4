/*
 * Holds, unchanged, the two things NotificationReplier needs to answer a chat: the PendingIntent
 * of a notification's reply action, and the RemoteInputs whose result keys the reply text is
 * stored under.
 */
package obdelor.info.hiddenchatfrwp;

import android.app.PendingIntent;
import android.app.RemoteInput;

/**
 * What sending a reply needs from a messenger notification: its reply action's PendingIntent and
 * the RemoteInputs that carry the text.
 */
public class NotificationInfo {
    final PendingIntent pendingIntent;
    final RemoteInput[] remoteInputs;

    NotificationInfo(PendingIntent pendingIntent, RemoteInput[] remoteInputs) {
        this.pendingIntent = pendingIntent;
        this.remoteInputs = remoteInputs;
    }
}

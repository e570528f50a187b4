/*
 * Sends text as a reply through a messenger notification's reply action. It looks the chat's
 * NotificationInfo up in NotificationRegistry, packs the text as RemoteInput results into a blank
 * Intent and fires the kept PendingIntent with it.
 */
package obdelor.info.hiddenchatfrwp;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers a chat through the reply action kept for it in NotificationRegistry.
 */
public class NotificationReplier {
    private final Context context;

    public NotificationReplier(Context context) {
        this.context = context;
    }

    /**
     * Fills every kept RemoteInput with the text and sends the action. False when nothing is kept
     * for the chat or the action can no longer be sent.
     */
    public boolean sendReply(String title, String text) {
        NotificationInfo info = NotificationRegistry.getInstance().getNotification(title);
        if (info == null) {
            return false;
        }
        Bundle results = new Bundle();
        for (RemoteInput input : info.remoteInputs) {
            // The same text goes under every input's result key, so the receiving app finds it
            // whichever key it reads.
            results.putCharSequence(input.getResultKey(), text);
        }
        Intent intent = new Intent();
        RemoteInput.addResultsToIntent(info.remoteInputs, intent, results);
        try {
            // The Intent fills in the PendingIntent's own intent, adding the RemoteInput results
            // for the receiving app; 0 is the result code.
            info.pendingIntent.send(context, 0, intent);
            return true;
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            return false;
        }
    }
}

package obdelor.info.hiddenchatfrwp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Stores each chat message that the messenger posts as a notification, keeps the chat's reply
 * action and opens the chat's bubble.
 */
public class ChatNotificationListener extends NotificationListenerService {
    static final String MESSENGER = "com.whatsapp";
    static final String IMAGES = "storage/emulated/0/WhatsApp/Media/WhatsApp Images";

    private ChatDatabase store;
    private ChatHeadService chatHeads;
    private final List<String> pendingTitles = new ArrayList<>();
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            chatHeads = ((ChatHeadService.LocalBinder) binder).getService();
            binding = false;
            for (String title : pendingTitles) {
                chatHeads.openChat(title);
            }
            pendingTitles.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatHeads = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        store = new ChatDatabase(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (!MESSENGER.equals(sbn.getPackageName()) || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return;
        }
        Bundle extras = notification.extras;
        boolean group = extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION);
        CharSequence chat = group ? extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE) : null;
        if (chat == null) {
            chat = extras.getCharSequence(Notification.EXTRA_TITLE);
        }
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        Parcelable[] messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        CharSequence sender = null;
        if (messages != null && messages.length > 0) {
            Bundle newest = (Bundle) messages[messages.length - 1];
            text = newest.getCharSequence("text");
            sender = newest.getCharSequence("sender");
        }
        if (chat == null || text == null) {
            return;
        }
        String title = chat.toString();
        String body = group && sender != null ? sender + ": " + text : text.toString();
        store(title, body, group, largeIcon(notification));
        keepReplyAction(title, notification);
        openChat(title);
    }

    @SuppressLint("SimpleDateFormat")
    private void store(String title, String text, boolean group, byte[] photo) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        int id = store.getIdByTitle(title);
        if (id == -1) {
            id = store.insertTitle(new Title(0, title, photo, 0, date));
        }
        String photoPath = text.contains("Photo") ? newestImage() : "";
        store.insertMessage(new ChatMessage(title, text, date, id, photoPath, "in", group ? "true" : "false"));
        if (getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("setCount", true)) {
            store.updateCount(id, store.getCountByTitle(title) + 1);
        }
        store.updateDate(new Title(id, title, photo, 0, date));
    }

    private static String newestImage() {
        File[] images = new File(IMAGES).listFiles(File::isFile);
        File newest = null;
        for (File image : images == null ? new File[0] : images) {
            if (newest == null || image.lastModified() > newest.lastModified()) {
                newest = image;
            }
        }
        return newest == null ? "" : newest.getAbsolutePath();
    }

    private byte[] largeIcon(Notification notification) {
        Icon icon = notification.getLargeIcon();
        Drawable drawable = icon == null ? null : icon.loadDrawable(this);
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void keepReplyAction(String title, Notification notification) {
        if (notification.actions == null) {
            return;
        }
        for (Notification.Action action : notification.actions) {
            if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                NotificationRegistry.getInstance().putNotification(title, new NotificationInfo(action.actionIntent, action.getRemoteInputs()));
                return;
            }
        }
    }

    private void openChat(String title) {
        if (chatHeads != null) {
            chatHeads.openChat(title);
            return;
        }
        pendingTitles.add(title);
        if (!binding) {
            binding = bindService(new Intent(this, ChatHeadService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }
}

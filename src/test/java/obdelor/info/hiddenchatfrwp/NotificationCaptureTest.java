/*
 * Robolectric tests of message capture. Each test posts a StatusBarNotification to
 * ChatNotificationListener, then checks what reached ChatDatabase, NotificationRegistry and the
 * ChatHeadService bubble overlay, including replies sent from a bubble's panel. setUp wires this
 * test's ChatHeadService instance in as the bound service. post() idles the main looper after each
 * notification, and panel() opens a chat's bubble and taps it to reach its reply panel. Only
 * com.whatsapp notifications are stored, group summaries are skipped, and sending needs a kept
 * action with a remote input.
 */
package obdelor.info.hiddenchatfrwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationCaptureTest {
    Application app;
    ChatDatabase store;
    ChatHeadService chatHeads;
    ChatNotificationListener listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new ChatDatabase(app);
        chatHeads = Robolectric.setupService(ChatHeadService.class);
        // Maps ChatHeadService's component to this test's own service binder, so code that binds
        // the service talks to chatHeads, whose state the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatHeadService.class), chatHeads.onBind(new Intent()));
        listener = Robolectric.setupService(ChatNotificationListener.class);
    }

    void post(String packageName, Notification notification) {
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        // Runs the main-thread work the listener scheduled before the next post or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification.Builder message(Application app, String title, String text) {
        // The content title is the key the store and registry use for the chat, as the lookups by
        // "Ann" show.
        return new Notification.Builder(app, "chats").setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(text);
    }

    @Test
    public void messengerNotificationIsStoredKeptAndOpensItsBubble() {
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The intent is mutable so the remote-input reply text can be filled into it when the
        // action is sent.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("text").build()).build();
        post("com.whatsapp", message(app, "Ann", "hello").setLargeIcon(photo).addAction(action).build());
        post("com.whatsapp", message(app, "Ann", "again").build());
        // The other package is ignored, and the group summary adds nothing, which is why Ann's
        // count stays at the two real messages.
        post("com.other", message(app, "Bo", "ignored").build());
        post("com.whatsapp", message(app, "Ann", "summary").setGroupSummary(true).setGroup("g").build());

        List<ChatMessage> messages = store.getMessagesByTitle("Ann");
        assertEquals(2, messages.size());
        assertEquals("hello", messages.get(0).text);
        assertEquals("in", messages.get(0).direction);
        assertEquals(2, store.getCountByTitle("Ann"));
        assertNotNull(store.getPhotoByTitle("Ann"));
        assertEquals(-1, store.getIdByTitle("Bo"));
        // The notification is kept in the registry under its title for later replies, and the chat
        // head service is running in the foreground.
        assertNotNull(NotificationRegistry.getInstance().getNotification("Ann"));
        assertNotNull(shadowOf(chatHeads).getLastForegroundNotification());

        // With "setCount" false in the shared "Preferences" file, a further message leaves the
        // count at 2.
        chatHeads.getSharedPreferences("Preferences", 0).edit().putBoolean("setCount", false).apply();
        post("com.whatsapp", message(app, "Ann", "while open").build());
        assertEquals(2, store.getCountByTitle("Ann"));
    }

    @Test
    public void photoMessageKeepsTheNewestImage() throws java.io.IOException {
        // Two images are made in the listener's IMAGES folder with different modification times.
        // The photo message must link the later-modified one: 2,000,000 ms beats 1,000,000 ms.
        java.io.File images = new java.io.File(ChatNotificationListener.IMAGES);
        images.mkdirs();
        java.io.File old = new java.io.File(images, "old.jpg"), newest = new java.io.File(images, "new.jpg");
        old.createNewFile();
        newest.createNewFile();
        old.setLastModified(1_000_000L);
        newest.setLastModified(2_000_000L);
        try {
            post("com.whatsapp", message(app, "Ann", "\uD83D\uDCF7 Photo").build());
            assertEquals(newest.getAbsolutePath(), store.getMessagesByTitle("Ann").get(0).photoPath);
        } finally {
            old.delete();
            newest.delete();
        }
    }

    @Test
    public void groupMessageIsPrefixedWithItsSender() {
        // For a group conversation, the message is stored under the conversation title "Team",
        // with the sender's name in front of the text and isGroup set to the string "true".
        Notification.MessagingStyle style = new Notification.MessagingStyle(new android.app.Person.Builder().setName("me").build())
                .setConversationTitle("Team").setGroupConversation(true)
                .addMessage("see you", 1, new android.app.Person.Builder().setName("Ann").build());
        post("com.whatsapp", message(app, "Team: Ann", "see you").setStyle(style).build());
        ChatMessage stored = store.getMessagesByTitle("Team").get(0);
        assertEquals("Ann: see you", stored.text);
        assertEquals("true", stored.isGroup);
    }

    /**
     * openChat adds a bubble for the title, and the tap expands it. The panel is then found by
     * root_view2 in the bubble's parent, the overlay container.
     */
    View panel(String title) {
        chatHeads.openChat(title);
        shadowOf(Looper.getMainLooper()).idle();
        ChatHeadServiceTest.tap(findBubble());
        return ((android.view.ViewGroup) findBubble().getParent()).findViewById(R.id.root_view2);
    }

    /** The newest bubble: the last child of the overlay window. */
    View findBubble() {
        // Keeps the last view added to the window manager as the overlay, then takes its last
        // child as the newest bubble.
        android.view.ViewGroup container = null;
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                chatHeads.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            container = (android.view.ViewGroup) view;
        }
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void sendPassesTheTextToTheKeptReplyActionAndStoresIt() {
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("text").build()).build();
        post("com.whatsapp", message(app, "Ann", "hello").addAction(action).build());
        View panel = panel("Ann");
        EditText input = panel.findViewById(R.id.et_message);
        input.setText("hi back");
        panel.findViewById(R.id.btn_send).performClick();

        // The reply goes out as a broadcast of the kept PendingIntent, and its remote-input
        // results carry the text under the key "text".
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("hi back", RemoteInput.getResultsFromIntent(sent).getCharSequence("text").toString());
        // The sent text is stored as an "out" message, the chat's count is reset to 0, and the
        // input is cleared.
        ChatMessage last = store.getLastMessageByTitle("Ann").get(0);
        assertEquals("hi back", last.text);
        assertEquals("out", last.direction);
        assertEquals(0, store.getCountByTitle("Ann"));
        assertEquals("", input.getText().toString());

        // A second click with the input now empty must store nothing.
        int before = store.getMessagesByTitle("Ann").size();
        panel.findViewById(R.id.btn_send).performClick();
        assertEquals(before, store.getMessagesByTitle("Ann").size());
    }

    @Test
    public void sendWithoutAReplyActionSaysUnableToSend() {
        post("com.whatsapp", message(app, "Cy", "no action").build());
        View panel = panel("Cy");
        ((EditText) panel.findViewById(R.id.et_message)).setText("hi");
        panel.findViewById(R.id.btn_send).performClick();
        // Cy has no reply action, so sending shows the toast, and Cy keeps only the one incoming
        // message.
        assertEquals("Unable To Send, Try Again Later", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.getMessagesByTitle("Cy").size());
        // sendReply returns false for an unknown title and leaves no registry entry behind.
        assertFalse(new NotificationReplier(app).sendReply("nobody", "hi"));
        assertNull(NotificationRegistry.getInstance().getNotification("nobody"));
    }
}

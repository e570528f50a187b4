/*
 * Drives ChatHeadService under Robolectric with native graphics, so bubble drawables can be
 * rendered and read pixel by pixel. Each test seeds a ChatDatabase and calls openChat. It then
 * finds the BubbleContainer among the windows the service added, works on its BubbleHead children,
 * and uses the chat panel the container hosts. Touches are dispatched straight to views, and the
 * main looper is idled after each step whose effect is posted. AsyncTask work runs inline, so
 * database loads complete before the asserts.
 */
package obdelor.info.hiddenchatfrwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleHead;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.window.BubbleContainer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatHeadServiceTest {
    /**
     * A "dd MM yyyy, h:mm:ss a" timestamp fixed when the class loads, shared by every stored title
     * and message.
     */
    static final String NOW = new SimpleDateFormat("dd MM yyyy, h:mm:ss a").format(new Date());

    Application app;
    ChatDatabase store;
    ChatHeadService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = new ChatDatabase(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The service is created after the executor override, so any task it starts on creation
        // also runs inline.
        service = Robolectric.setupService(ChatHeadService.class);
    }

    /**
     * Stores a chat with the given unread count and photo, then adds messages m0, m1 and so on.
     * Even indexes are "in" and odd ones "out". Returns the chat id.
     */
    static int storeChat(ChatDatabase store, String name, int messages, int unread, byte[] photo) {
        int id = store.insertTitle(new Title(0, name, photo, unread, NOW));
        for (int i = 0; i < messages; i++) {
            store.insertMessage(new ChatMessage(name, "m" + i, NOW, id, "", i % 2 == 0 ? "in" : "out", "false"));
        }
        return id;
    }

    BubbleContainer container() {
        // The shadow window manager tracks the views the service added as windows. Returns the
        // first BubbleContainer found, or null once the overlay has been removed.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof BubbleContainer) {
                return (BubbleContainer) view;
            }
        }
        return null;
    }

    /**
     * BubbleHead children in child order, skipping the container's other children; the list is
     * empty when no container is attached.
     */
    List<BubbleHead<?>> bubbles() {
        List<BubbleHead<?>> heads = new ArrayList<>();
        BubbleContainer container = container();
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof BubbleHead) {
                heads.add((BubbleHead<?>) container.getChildAt(i));
            }
        }
        return heads;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        // A down and an up at (1, 1), inside the view. The idle then runs the click that the view
        // posts after the up.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    View openPanel(String title) {
        service.openChat(title);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest bubble is taken to be the last one. Tapping it expands its panel, which is
        // the first child of the container's first child.
        tap(bubbles().get(bubbles().size() - 1));
        return ((ViewGroup) container().getChildAt(0)).getChildAt(0);
    }

    static int count(View panel) {
        return ((RecyclerView) panel.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * Draws the drawable at 100 by 100 and reads the pixel at the given fractions, so (0.5, 0.35)
     * reads pixel (50, 35).
     */
    static int pixel(Drawable drawable, float fx, float fy) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(Math.round(fx * 100), Math.round(fy * 100));
    }

    @Test
    public void openChatShowsOneBubbleDrawnFromPhotoAndUnreadCount() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        storeChat(store, "Ann", 3, 2, png.toByteArray());
        service.openChat("Ann");
        service.openChat("Ann");
        // Opening the same chat twice must not add a second bubble.
        assertEquals(1, bubbles().size());
        Drawable drawable = bubbles().get(0).getDrawable();
        // The upper centre shows the blue photo.
        assertEquals(Color.BLUE, pixel(drawable, 0.5f, 0.35f));
        // The badge sits at 135 degrees on the ring: lower left.
        assertEquals(Color.RED, pixel(drawable, 0.5f - 0.33f, 0.5f + 0.23f));
        // The service runs in the foreground under notification 111.
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());

        int bo = storeChat(store, "Bo", 1, 0, null);
        service.openChat("Bo");
        Drawable letter = bubbles().get(1).getDrawable();
        // Bo has no photo. The expected colour at pixel (30, 30) is whatever c.a.a.b.a_2.b.a
        // returns for Bo's id as a string.
        assertEquals(c.a.a.b.a_2.b.a(String.valueOf(bo)), pixel(letter, 0.3f, 0.3f));

        // A chat deleted while its panel is open keeps its colour when the bubble is redrawn.
        tap(bubbles().get(1));
        // Deleted between the two taps, so the second tap finds no stored title for Bo.
        store.deleteTitle(bo);
        tap(bubbles().get(1));
        assertEquals(c.a.a.b.a_2.b.a(String.valueOf(bo)), pixel(bubbles().get(1).getDrawable(), 0.3f, 0.3f));
    }

    @Test
    public void tapOpensPanelWithLastThirtyWidenedToUnreadAndCollapseClearsCount() {
        // Ann has 45 unread of 100, more than 30, so her panel shows all 45. Bo's 10 unread is
        // under 30, so his shows 30.
        storeChat(store, "Ann", 100, 45, null);
        storeChat(store, "Bo", 100, 10, null);
        View panel = openPanel("Ann");
        assertEquals("Ann", ((TextView) panel.findViewById(R.id.centerTitle)).getText().toString());
        assertEquals(45, count(panel));
        // While a panel is open, SavedCL holds attached = 1.
        assertEquals(1, service.getSharedPreferences("SavedCL", 0).getInt("attached", 0));

        // Tapping Ann's expanded bubble collapses the panel, zeroes her stored unread count, and
        // empties and hides the host.
        tap(bubbles().get(0));
        assertEquals(0, store.getCountByTitle("Ann"));
        ViewGroup host = (ViewGroup) container().getChildAt(0);
        assertEquals(0, host.getChildCount());
        assertEquals(View.GONE, host.getVisibility());

        assertEquals(30, count(openPanel("Bo")));
    }

    @Test
    public void pullToRefreshShowsThirtyOlderAndNewMessageReloadsOpenChat() throws Exception {
        storeChat(store, "Ann", 100, 0, null);
        View panel = openPanel("Ann");
        // 100 stored and none unread, so the panel starts with 30.
        assertEquals(30, count(panel));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = panel.findViewById(R.id.recyclerView);
        // The list is scrolled to its last row, position 29.
        assertEquals(29, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        SwipeRefreshLayout refresh = panel.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, instead of simulating a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // One refresh adds 30 older messages: 30 + 30 = 60.
        assertEquals(60, count(panel));

        store.insertMessage(new ChatMessage("Ann", "new", NOW, store.getIdByTitle("Ann"), "", "in", "false"));
        // openChat for a chat whose panel is open reloads it. It keeps the 60 already shown and
        // adds the new one, giving 61.
        service.openChat("Ann");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(61, count(panel));
    }

    @Test
    public void replacedMessagesAreAllShownAndAMissingPhotoShowsItsText() {
        // The adapter is tested on its own in a plain activity, with null as its third argument.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<ChatMessage> messages = new ArrayList<>(List.of(new ChatMessage("Ann", "a", NOW, 1, "", "in", "false")));
        ChatRecyclerAdapter adapter = new ChatRecyclerAdapter(activity, messages, null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // No file exists at this path, so the photo row must show its text instead.
        String gone = "storage/emulated/0/WhatsApp/Media/WhatsApp Images/gone.jpg";
        // Replacing the one-item list with three items must lay out all three rows.
        adapter.setMessages(new ArrayList<>(List.of(new ChatMessage("Ann", "x", NOW, 1, "", "in", "false"),
                new ChatMessage("Ann", "y", NOW, 1, "", "in", "false"),
                new ChatMessage("Ann", "Photo", NOW, 1, gone, "out", "false"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        TextView photo = list.getChildAt(2).findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals("Photo", photo.getText().toString());
    }

    @Test
    public void longPressCopiesTheTextAfterTheSenderName() {
        int id = store.insertTitle(new Title(0, "Team", null, 0, NOW));
        // With "true" as the last argument, the row is expected to split the text at the colon:
        // "Ann" as the title and "see you" as the message.
        store.insertMessage(new ChatMessage("Team", "Ann: see you", NOW, id, "", "in", "true"));
        View panel = openPanel("Team");
        RecyclerView list = panel.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertNotNull(row);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("see you", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        // A down with no up, held 100 ms past the long-press timeout, fires the long press.
        touch(list, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5);
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is everything after the colon, leading space included, unlike the row's trimmed
        // text.
        assertEquals(" see you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void droppingTheLastBubbleOnCloseRemovesItAndEndsTheNotification() {
        storeChat(store, "Ann", 1, 0, null);
        service.openChat("Ann");
        BubbleHead<?> head = bubbles().get(0);
        View close = container().getChildAt(2);
        // The container's third child is the close target. Its centre is its position plus half
        // its layout width and height.
        float x = close.getX() + close.getLayoutParams().width / 2f, y = close.getY() + close.getLayoutParams().height / 2f;
        touch(head, MotionEvent.ACTION_DOWN, 0, 200);
        touch(head, MotionEvent.ACTION_MOVE, x - 25, y - 25);
        // The vertical position is already saved during the drag, and it is beyond 200.
        assertTrue(service.getSharedPreferences("Preferences", 0).getInt("vertical", -1) > 200);
        touch(head, MotionEvent.ACTION_UP, x - 25, y - 25);
        // Dropping the only bubble on the close target removes the whole container window.
        assertNull(container());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 111 is cancelled as well.
        assertNull(shadowOf(notifications).getNotification(111));

        // Opening a chat after the close brings the overlay back with one bubble.
        service.openChat("Ann");
        assertEquals(1, bubbles().size());
    }

    @Test
    public void panelButtonsOpenChatDetailAndAudio() {
        storeChat(store, "Ann", 2, 0, null);
        int id = store.getIdByTitle("Ann");
        // go_to_app starts ChatDetail, saves the chat id under "id" and hides the panel host.
        openPanel("Ann").findViewById(R.id.go_to_app).performClick();
        assertEquals(ChatDetail.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, service.getSharedPreferences("Preferences", 0).getInt("id", -1));
        assertEquals(View.GONE, container().getChildAt(0).getVisibility());

        // The panel is opened again, since go_to_app hid it, before go_to_audio is clicked.
        openPanel("Ann").findViewById(R.id.go_to_audio).performClick();
        assertEquals(AudioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

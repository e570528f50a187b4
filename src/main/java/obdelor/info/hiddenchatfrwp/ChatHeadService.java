/*
 * Shows floating chat heads over other apps, one per chat id, and opens a message panel when a
 * head is expanded. openChat resolves the chat id and calls setupBubbles, which builds the bubble
 * manager once and puts the service in the foreground; it then either adds a head or refreshes the
 * existing one. BubbleViewFactory supplies each head's icon from createBubbleDrawable and inflates
 * and caches the panel. The panel loads the chat's messages from ChatDatabase into static lists
 * and shows only a trailing window starting at visibleStart; pull-to-refresh widens that window by
 * 30. The static fields are shared with the static LoadChatTask, and the "title", "attached" and
 * "setCount" preferences record which chat panel is open.
 */
package obdelor.info.hiddenchatfrwp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleArrangement;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleHead;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleListener;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleViewAdapter;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.StackedArrangement;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.window.BubbleContainer;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.window.BubbleManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ChatHeadService extends Service  {

    /**
     * Returned from onBind so that a bound client can reach this service instance through
     * getService.
     */
    private final IBinder binder = new LocalBinder(this);
    View chatHeadView;
    EmojiconEditText messageInput;
    @SuppressLint("StaticFieldLeak")
    static RecyclerView messageList;
    ImageView sendButton,goToAudioButton, emojiButton, goToAppButton;
    /**
     * allMessages holds the whole chat and visibleMessages holds the tail from visibleStart that
     * the adapter shows. They are static so the static LoadChatTask can reach them.
     */
    static ArrayList<ChatMessage> allMessages, visibleMessages;
    /**
     * Index into allMessages of the first shown message. LoadChatRunnable treats 0 as unset and
     * recomputes it.
     */
    static int visibleStart;
    NoPredictiveAnimationLayoutManager layoutManager;
    ChatMessage lastMessage;
    @SuppressLint("StaticFieldLeak")
    static ChatRecyclerAdapter messageAdapter;
    TextView titleView;
    String timestamp, chatName;
    Title updatedTitle;
    @SuppressLint("StaticFieldLeak")
    private static BubbleManager<String> bubbleManager;
    static ChatDatabase chatStore;
    static SharedPreferences preferences;
    SharedPreferences savedChatPrefs;
    boolean needsBubbleSetup;
    private NotificationRegistry repository;
    int unreadCount;
    d.a.a.a.a_2 emojiPopup;
    ViewGroup rootView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Inflated panels keyed by chat id string, so reattaching a head reuses its panel instead of
     * inflating a new one.
     */
    private Map<String, View> viewCache = new HashMap<>();
    byte[] avatar = null;
    SharedPreferences defaultPrefs;
    SimpleDateFormat dateFormat;

    /**
     * Written by MessageScrollListener. LoadChatTask reads it to decide whether a reload should
     * keep the list pinned to the last message.
     */
    static boolean atBottom;


    static int chatId;


    /**
     * Each construction resets the static allMessages list, which is shared across instances.
     */
    public ChatHeadService() {
        allMessages = new ArrayList<>();
    }


    /**
     * Created in onCreate, so runOnMainThread fails with a null handler if it is called before the
     * service is created.
     */
    static Handler mainHandler;


    /**
     * Always posts rather than running inline, so the runnable runs later even when the caller is
     * already on the main thread.
     */
    static void runOnMainThread(Runnable runnable) {
        postToMainHandler(runnable);
    }

    @SuppressLint("SimpleDateFormat")
    private void sendMessage(String message, String id) {
        chatName = chatStore.getTitleById(Integer.valueOf(id));
        dateFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a");
        dateFormat.setTimeZone(TimeZone.getDefault());
        timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        lastMessage = new ChatMessage(chatName, message, timestamp, chatStore.getIdByTitle(chatName), "", "out", "");
        chatStore.insertMessage(lastMessage);
        // Passes the unreadCount loaded when the panel was built, together with the new timestamp.
        updatedTitle = new Title(chatStore.getIdByTitle(chatName), chatName, avatar, unreadCount, timestamp);
        chatStore.updateDate(updatedTitle);
        messageAdapter.addMessage(lastMessage);
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }


    private static void postToMainHandler(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Builds a head's icon in layers. If the title has a stored photo, the decoded bitmap is used.
     * Otherwise, for a title of two or more characters, the trimmed first character is used with a
     * colour computed from the id. A count layer is added when unread is nonzero. Finally a border
     * is applied, with its colour from "colorType" (default white) and its width from
     * "bubbles_width_border" (default 3).
     */
    private Drawable createBubbleDrawable(String id) {
        byte[] customAvatar;
        String chatTitle = chatStore.getTitleById(Integer.valueOf(id));
        int letterColor = c.a.a.b.a_2.b.a(id);
        int unRead;
        c.c.a.b_2 compoundDrawable = new c.c.a.b_2();
        // A failed photo lookup falls back to no photo, and a failed count lookup falls back to
        // zero, so the icon is still built.
        try {
            customAvatar = chatTitle != null ? chatStore.getPhotoByTitle(chatTitle) : null;
        } catch (Exception e) {
            customAvatar = null;
            e.printStackTrace();
        }
        try {
            unRead = chatTitle != null ? chatStore.getCountByTitle(chatTitle) : 0;
        } catch (Exception e) {
            unRead = 0;e.printStackTrace();
        }
        if (chatTitle != null) {
            if (customAvatar != null) {
                c.c.a.a_2 fromAvatar = new c.c.a.a_2();
                fromAvatar.a = BitmapFactory.decodeByteArray(customAvatar, 0, customAvatar.length);
                compoundDrawable.a(new Object[]{fromAvatar});
            }
            else if (chatTitle.length() >= 2) {
                String letter = chatTitle.trim().substring(0, 1);
                c.c.a.h source = new c.c.a.h();
                source.a(letter);
                source.a(letterColor);
                compoundDrawable.a(new Object[]{source});
            }
            // The count is drawn from its decimal string, so 7 unread messages gives "7"; zero
            // adds nothing.
            if (unRead != 0) {
                c.c.a.i.b_2 badge = new c.c.a.i.a_2();
                badge.a(String.valueOf(unRead));
                badge.a(135);
                badge.a(Color.WHITE, Color.RED);
                compoundDrawable.a(badge);
            }
        } else if (customAvatar != null) {
            c.c.a.a_2 photo = new c.c.a.a_2();
            photo.a = BitmapFactory.decodeByteArray(customAvatar, 0, customAvatar.length);
            compoundDrawable.a(new Object[]{photo});
        } else {
            // No title is left to take a letter from, so the chat's colour shows alone.
            String letter = "";
            c.c.a.h source = new c.c.a.h();
            source.a(letter);
            source.a(letterColor);
            compoundDrawable.a(new Object[]{source});
        }
        // Color.parseColor throws IllegalArgumentException when the stored colour string is
        // malformed, and nothing here catches it.
        compoundDrawable.a(Color.parseColor(defaultPrefs.getString("colorType", "#ffffff")), defaultPrefs.getInt("bubbles_width_border", 3));
        return compoundDrawable;
    }

    @SuppressLint("StaticFieldLeak")
    class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * visibleStart as it was before widening, used to keep the previous top message in view.
         */
        int savedOffset;


        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void[] voids) {
            return postLoadRunnable(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            updateAfterLoad(aVoid);
        }

        protected void updateAfterLoad(Void aVoid) {

            try {
                // Worked example with 100 messages and visibleStart at 70: the start becomes 40
                // and 60 messages are shown. The position is 60 - (100 - 70 + 1) = 29, which is
                // allMessages[69], the newest of the loaded older messages, just above the old
                // top.
                messageList.scrollToPosition(visibleMessages.size() - (allMessages.size() - savedOffset + 1));
                refreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        protected Void postLoadRunnable(Void... voids) {
            runOnMainThread(new ScrollRunnable(this));
            return null;
        }
        class ScrollRunnable implements Runnable {
            final LoadMessagesTask owner;

            ScrollRunnable(LoadMessagesTask owner) {
                this.owner = owner;
            }

            @Override
            public void run() {

                owner.savedOffset = visibleStart;
                visibleStart -= 30;

                // The start is clamped at 0; a start of 10 becomes 0 and the whole chat is shown.
                if (visibleStart < 0) {
                    visibleStart = 0;
                }
                try {
                    // If subList throws IllegalArgumentException, visibleMessages keeps its
                    // previous list and a new adapter is still built from it.
                    visibleMessages = new ArrayList<>(allMessages.subList(visibleStart, allMessages.size()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // A new adapter is built with the chatName field rather than updating the existing
                // one.
                messageAdapter = new ChatRecyclerAdapter(ChatHeadService.this, visibleMessages, chatName);
                messageList.setAdapter(messageAdapter);
            }
        }


    }
    /**
     * A LinearLayoutManager that reports no support for predictive item animations.
     */
    private static class NoPredictiveAnimationLayoutManager extends LinearLayoutManager {

        NoPredictiveAnimationLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }

    /**
     * Reloads the chat named by the "title" preference into the static lists, then onPostExecute
     * swaps them into the adapter. It uses the same posting pattern as LoadMessagesTask. Being
     * static, it touches only static fields.
     */
    private static class LoadChatTask extends AsyncTask<String, Void, ChatMessage> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ChatMessage doInBackground(String[] strings) {

            return queueLoad(strings);
        }

        @Override
        protected void onPostExecute(ChatMessage chatMessage) {
            applyResult(chatMessage);
        }

        protected void applyResult(ChatMessage chatMessage) {
            super.onPostExecute(chatMessage);
            // Clearing the pool keeps holders bound to the old list from being reused after
            // setMessages.
            messageList.getRecycledViewPool().clear();
            // The view jumps to the newest message only if the user was already at the bottom;
            // otherwise the scroll position is left alone.
            if (atBottom) {
                messageAdapter.setMessages(visibleMessages);
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                return;
            }
            messageAdapter.setMessages(visibleMessages);
        }


        protected ChatMessage queueLoad(String... strings) {
            runOnMainThread(new LoadChatRunnable());


            return null;
        }
        class LoadChatRunnable implements Runnable {

            @Override
            public void run() {
                try {
                    allMessages = new ArrayList<>();
                    allMessages = chatStore.getMessagesByTitle(preferences.getString("title", "1.0"));
                    if (allMessages.size() > 30) {
                        // A nonzero start set by an earlier refresh is kept. From 0 with 50
                        // messages, the start becomes 20 and the last 30 messages are shown.
                        if (visibleStart == 0)
                            visibleStart = allMessages.size() - 30;
                        visibleMessages = new ArrayList<>(allMessages.subList(visibleStart, allMessages.size()));
                    }
                    else {
                        // With 30 messages or fewer, visibleMessages is the same list object as
                        // allMessages.
                        visibleMessages = allMessages;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setupBubbles() {
        try {
            if (needsBubbleSetup) {
                bubbleManager = new BubbleManager<>(this, new BubbleContainer(this));
                int verticalBubble = preferences.getInt("vertical", 200);
                if (defaultPrefs.getBoolean("key_bubble_position", false))
                    bubbleManager.setChatBubble(new ChatBubble(this, 0, verticalBubble));
                else
                    bubbleManager.setChatBubble(new ChatBubble(this, 0, 200));
                bubbleManager.setViewAdapter(new BubbleViewFactory());
                bubbleManager.setListener(new BubbleStateListener());
                bubbleManager.setArrangement(StackedArrangement.class, null);
                needsBubbleSetup = false;
                startForegroundNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startForegroundNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "invisible_chat");
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this,0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle("You have new messages");
        notificationBuilder.setContentText("Read it Silently");
        Notification notification = notificationBuilder.build();
        // Id 111 is the one onBubbleDetached cancels once no heads remain.
        startForeground(111, notification);
    }

    /**
     * Remembers the chat id, makes sure the manager exists and then adds a head for the chat or
     * refreshes its icon. If no panel was ever created, "attached" is set to 2. Messages are
     * reloaded only when this chat's panel is the open one ("title" matches and "attached" is 1).
     */
    public void openChat(String title) {
        chatId = chatStore.getIdByTitle(title);
        setupBubbles();
        if (bubbleManager.findBubble(String.valueOf(chatId)) == null)
            bubbleManager.addBubble(String.valueOf(chatId), false, true);
        else {
            if (messageList == null)
                savedChatPrefs.edit().putInt("attached", 2).apply();
            if (preferences.getString("title", "1.0").equals(title) && savedChatPrefs.getInt("attached", 2) == 1)
                new LoadChatTask().execute();
            bubbleManager.refreshBubble(String.valueOf(chatId));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    class LocalBinder extends Binder {
        private final ChatHeadService service;

        LocalBinder(ChatHeadService service) {
            this.service = service;
        }

        ChatHeadService getService() {
            return service;
        }
    }

    /**
     * Initialises the static store, preference and handler fields that the static helpers use, and
     * marks the bubbles as not yet built.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        chatStore = new ChatDatabase(this);
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        savedChatPrefs = getSharedPreferences("SavedCL", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        repository = NotificationRegistry.getInstance();
        needsBubbleSetup = true;
        mainHandler = new Handler();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Saves the head's vertical position after each move so setupBubbles can restore it when
     * "key_bubble_position" is on.
     */
    class BubbleStateListener implements BubbleListener {

        @Override
        public void onBubbleMoved(BubbleHead bubble) {
            if (bubble.getVerticalSpring() != null)
                preferences.edit().putInt("vertical", (int) bubble.getVerticalSpring().getCurrentValue()).apply();
        }

        @Override
        public void onBubbleIgnored(Object key) {
        }
        @Override
        public void onBubbleSwapped(BubbleArrangement oldArrangement, BubbleArrangement newArrangement) {
        }

        @Override
        public void onBubbleReleased(BubbleHead bubble) {
        }

        /**
         * When the last head goes away, the next openChat rebuilds the manager.
         * stopForeground(false) leaves the notification posted, so it is cancelled by its id
         * separately.
         */
        @Override
        public void onBubbleDetached(Object key, boolean moveHappened) {
            if (bubbleManager.getBubbles().isEmpty()) {
                needsBubbleSetup = true;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                stopForeground(false);
                if (notificationManager != null) {
                    notificationManager.cancel(111);
                }
            }
        }
    }




    /**
     * Routes the manager's callbacks: attach goes to createBubbleView, detach goes to
     * removeBubble, remove goes to dismissBubble, and drawable requests go to
     * createBubbleDrawable.
     */
    class BubbleViewFactory implements BubbleViewAdapter {

        @Override
        public Drawable getBubbleDrawable(Object key) {
            return getDrawable((String) key);
        }

        @Override
        public View attachBubbleView(Object key, BubbleHead parent, ViewGroup root) {
            return getOrCreateView((String) key, parent, root);
        }

        @Override
        public void detachBubbleView(Object key, BubbleHead parent, ViewGroup root) {
            hideBubble((String) key, parent, root);
        }

        @Override
        public void removeBubbleView(Object key, BubbleHead parent, ViewGroup root) {
            deleteBubble((String) key, parent, root);
        }

        /**
         * Drops the cached panel and marks no chat as attached, like removeBubble but without
         * resetting the unread count or refreshing the icon.
         */
        public void dismissBubble(String id, BubbleHead<? extends Serializable> parent, ViewGroup root) {
            View view = viewCache.get(id);
            if (view != null) {
                viewCache.remove(id);
                root.removeView(view);
            }
            savedChatPrefs.edit().putInt("attached", 2).apply();
            preferences.edit().putBoolean("setCount", true).apply();
        }

        /**
         * First records this chat as open in the preferences ("title", "attached" set to 1,
         * "setCount" false). When the chat has no cached panel, it inflates one, wires its
         * controls, loads the messages and unread count, and picks the window to show.
         */
        public View createBubbleView(final String id, BubbleHead parent, ViewGroup root) {
            repository = NotificationRegistry.getInstance();
            chatName = chatStore.getTitleById(Integer.valueOf(id));
            preferences.edit().putBoolean("setCount", false).apply();
            preferences.edit().putString("title", chatName).apply();
            savedChatPrefs.edit().putInt("attached", 1).apply();
            View cachedView = viewCache.get(id);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (cachedView == null) {
                if (inflater != null)
                    chatHeadView = inflater.inflate(R.layout.chat_head_layout, root, false);
                messageInput = chatHeadView.findViewById(R.id.et_message);
                messageList = chatHeadView.findViewById(R.id.recyclerView);
                sendButton = chatHeadView.findViewById(R.id.btn_send);
                goToAppButton = chatHeadView.findViewById(R.id.go_to_app);
                goToAudioButton = chatHeadView.findViewById(R.id.go_to_audio);
                refreshLayout = chatHeadView.findViewById(R.id.swipeRefreshLayout);
                emojiButton = chatHeadView.findViewById(R.id.emoji_btn);
                rootView  = chatHeadView.findViewById(R.id.root_view2);
                titleView = chatHeadView.findViewById(R.id.centerTitle);
                titleView.setText(chatName);
                refreshLayout.setOnRefreshListener(new RefreshListener());
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String finalMessage = messageInput.getText().toString();
                        if (!TextUtils.isEmpty(finalMessage)) {
                            // A reply needs a stored notification for the current title and a
                            // successful sendReply; otherwise a toast is shown. On success the
                            // unread count is set to 0, the head's icon is refreshed and the
                            // message is stored locally. The input is cleared in both cases.
                            NotificationInfo actionClicked = repository.getNotification(preferences.getString("title", ""));
                            NotificationReplier controller = new NotificationReplier(ChatHeadService.this);
                            if (actionClicked == null || !controller.sendReply(preferences.getString("title", ""), finalMessage))
                                Toast.makeText(getBaseContext(), "Unable To Send, Try Again Later", Toast.LENGTH_SHORT).show();
                            else {
                                chatStore.updateCount(Integer.valueOf(id), 0);
                                bubbleManager.refreshBubble(id);
                                sendMessage(finalMessage, id);
                            }
                            messageInput.setText("");
                        }
                    }
                });

                goToAudioButton.setOnClickListener(new AudioButtonListener());

                goToAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the title and id for ChatDetail to read, then collapses the heads
                        // so the activity is visible.
                        preferences.edit().putString("title", chatName).apply();
                        preferences.edit().putInt("id", Integer.valueOf(id)).apply();
                        Intent intent = new Intent(getBaseContext(), ChatDetail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        bubbleManager.collapse(true);
                    }
                });

                try {
                    unreadCount = chatStore.getCountByTitle(chatName);
                    allMessages = chatStore.getMessagesByTitle(chatName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layoutManager = new NoPredictiveAnimationLayoutManager(ChatHeadService.this);
                messageList.setLayoutManager(layoutManager);
                messageList.setHasFixedSize(true);
                try {

                    // With 100 messages and 40 unread, the start is 60 and the view scrolls to 40
                    // - 40 = 0, the first unread message. With 10 unread, the start is 70 and the
                    // view scrolls to 30 - 10 = 20.
                    if (allMessages.size() > 30) {
                        if (unreadCount > 30)
                            visibleStart = allMessages.size() - unreadCount;
                        else
                            visibleStart = allMessages.size() - 30;
                        visibleMessages = new ArrayList<>(allMessages.subList(visibleStart, allMessages.size()));
                        messageAdapter = new ChatRecyclerAdapter(ChatHeadService.this, visibleMessages, chatName);
                        messageList.setAdapter(messageAdapter);
                        messageList.addOnItemTouchListener(new ItemTouchListener(getBaseContext(), messageList, new MessageClickListener()));
                        messageList.addOnScrollListener(new MessageScrollListener());
                        if (unreadCount == 0)
                            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                        else
                            messageList.scrollToPosition(messageAdapter.getItemCount() - unreadCount);
                        // The panel is cached only when this block finishes without an exception.
                        cachedView = chatHeadView;
                        viewCache.put(id, chatHeadView);

                    } else {
                        // With 30 messages or fewer, all are shown. With 20 messages and 5 unread,
                        // the view scrolls to 15.
                        visibleMessages = allMessages;
                        messageAdapter = new ChatRecyclerAdapter(ChatHeadService.this, visibleMessages, chatName);
                        messageList.setAdapter(messageAdapter);
                        messageList.addOnItemTouchListener(new ItemTouchListener(getBaseContext(), messageList, new MessageClickListener()));
                        messageList.addOnScrollListener(new MessageScrollListener());
                        if (unreadCount != 0)
                            messageList.scrollToPosition(messageAdapter.getItemCount() - unreadCount);
                        else
                            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                        cachedView = chatHeadView;
                        viewCache.put(id, chatHeadView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // A new d.a.a.a.a_2 is constructed on every attach from the most recently inflated
            // panel's views, and then a() is called on it.
            emojiPopup = new d.a.a.a.a_2(ChatHeadService.this, rootView, messageInput, emojiButton);
            emojiPopup.a();
            root.addView(cachedView);
            // The panel stays in viewCache until removeBubble or dismissBubble takes it out of
            // root, so each attach inflates a fresh panel.
            return cachedView;
        }

        public View getOrCreateView(String id, BubbleHead parent, ViewGroup root) {
                return createBubbleView(id, parent, root);

        }

        public void hideBubble(String id, BubbleHead parent, ViewGroup root) {
            removeBubble(id, parent, root);
        }

        public void deleteBubble(String id,BubbleHead bubble, ViewGroup root) {
            dismissBubble(id,bubble,root);
        }

        /**
         * Runs when a panel is collapsed. It detaches the panel, sets the chat's unread count to
         * 0, refreshes the icon while an arrangement exists, and marks no chat as attached.
         */
        public void removeBubble(String id,BubbleHead<? extends Serializable> parent, ViewGroup root) {
            View view = viewCache.remove(id);
            if (view != null)
                root.removeView(view);
            chatStore.updateCount(Integer.valueOf(id), 0);
            if (bubbleManager.getArrangement() != null)
                bubbleManager.refreshBubble(id);
            savedChatPrefs.edit().putInt("attached", 2).apply();
            preferences.edit().putBoolean("setCount", true).apply();
        }

        public Drawable getDrawable(String id) {
            return loadDrawable(id);
        }

        public Drawable loadDrawable(String id) {
           //call the method to return drawable fetched from createbubbledrawable
            return createBubbleDrawable(id);
        }
        class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

            @Override
            public void onRefresh() {
                new LoadMessagesTask().execute();
            }
        }

        /**
         * atBottom is true when the last item is laid out. For example, with 40 items, 8 children
         * and the first visible item at 32, 8 + 32 >= 40 gives true.
         */
        class MessageScrollListener extends RecyclerView.OnScrollListener {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                atBottom = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount();
            }
        }
        class MessageClickListener implements ChatRecyclerAdapter.OnItemClickListener {

            @Override
            public void onItemClick(View view, int position) {}

            /**
             * Copies the text after the first ": ". Because the index is +1, the copied text keeps
             * the leading space, so "Sender: hi" copies " hi". Text with no ": " is copied whole.
             */
            @Override
            public void onItemLongClick(View view, int position) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", messageAdapter.getMessageText(position).substring((messageAdapter.getMessageText(position).indexOf(": ") + 1), messageAdapter.getMessageText(position).length()));
                if (clipboard != null)
                    clipboard.setPrimaryClip(clip);
                Toast.makeText(ChatHeadService.this, "Copied", Toast.LENGTH_SHORT).show();
            }


        }
        /**
         * Opens AudioActivity as a new task and collapses the heads.
         */
        class AudioButtonListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AudioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                bubbleManager.collapse(true);
            }
        }

    }
}

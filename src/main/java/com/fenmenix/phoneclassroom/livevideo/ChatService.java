/*
 * Relays live-chat events from the application's player to the rest of this app as package-scoped
 * broadcasts. The service registers itself as the player's chat listener when created and detaches
 * when destroyed, so events arrive only while it is alive. Private and public messages become
 * broadcasts carrying sender, text, rich text and chat id. The two mute callbacks share two flags
 * and always broadcast their combined state, while publish changes are forwarded unchanged.
 * Receivers subscribe to the action constants through registerChatReceiver and read the extras
 * with the key constants.
 */
package com.fenmenix.phoneclassroom.livevideo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.gensee.player.OnChatListener;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.utils.L;

/**
 * @description: 自定义服务，用于处理聊天信息的显示
 */
public class ChatService extends Service implements OnChatListener {
    /**
     * Broadcast actions, one per kind of event; receivers' IntentFilters must match these strings
     * exactly.
     */
    public static final String CHAT_MUTE_ACTION = "com.fenmenix.phoneclassroom.livevideo.chat.mute";
    public static final String CHAT_PRIVATE_ACTION = "com.fenmenix.phoneclassroom.livevideo.chat.private";
    public static final String CHAT_PUBLIC_ACTION = "com.fenmenix.phoneclassroom.livevideo.chat.public";
    public static final String CHAT_PUBLISH_ACTION = "com.fenmenix.phoneclassroom.livevideo.chat.publish";

    /**
     * Extra keys. The sender id is put as a long and the chat id as an int, so receivers must read
     * them with getLongExtra and getIntExtra or they get their defaults.
     */
    public static final String CHAT_SENDER_ID = "senderId";
    public static final String CHAT_SENDER_NAME = "senderName";
    public static final String CHAT_SENDER_CHAT_ID = "senderChatId";
    public static final String CHAT_SENDER_TEXT = "text";
    public static final String CHAT_SENDER_RICH = "rich";
    public static final String CHAT_MUTE = "chatMute";
    public static final String CHAT_PUBLISH = "chat_publish";

    /**
     * Personal and room mute are kept apart so that neither callback overwrites the other's state;
     * both start false.
     */
    private boolean mChatMute;
    private boolean mChatRoomMute;

    /**
     * Registers a receiver of these chat actions. Only this service sends them, so on Android 13
     * and later the receiver is not exported and other apps may not reach it.
     */
    public static void registerChatReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        // Registering here and clearing in onDestroy keeps the player from calling into a
        // destroyed service.
        super.onCreate();
        ((VkApplication) getApplication()).getPlayer().setOnChatListener(this);
    }

    @Override
    public void onDestroy() {
        ((VkApplication) getApplication()).getPlayer().setOnChatListener(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The returned Binder exposes no methods, so bound clients receive chat data only through
        // the broadcasts.
        return new Binder();
    }

    @Override
    public void onReconnection() {
    }

    @Override
    public void onChatWithPerson(long userId, String toWhos, String text,
                                 String richText, int chatId) {
        L.d("service中私有消息" + text + richText);
        Intent intent = new Intent();
        intent.setAction(CHAT_PRIVATE_ACTION);
        // Limiting the intent to this package keeps chat text from reaching other apps.
        intent.setPackage(getPackageName());
        intent.putExtra(CHAT_SENDER_ID, userId);
        intent.putExtra(CHAT_SENDER_NAME, toWhos);
        intent.putExtra(CHAT_SENDER_TEXT, text);
        intent.putExtra(CHAT_SENDER_RICH, richText);
        intent.putExtra(CHAT_SENDER_CHAT_ID, chatId);
        sendBroadcast(intent);
    }

    @Override
    public void onChatWithPublic(long userId, String toWhos, String text,
                                 String richText, int chatId) {
        L.d("service中公有消息" + text + richText);
        Intent intent = new Intent();
        intent.setAction(CHAT_PUBLIC_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(CHAT_SENDER_ID, userId);
        intent.putExtra(CHAT_SENDER_NAME, toWhos);
        intent.putExtra(CHAT_SENDER_TEXT, text);
        intent.putExtra(CHAT_SENDER_RICH, richText);
        intent.putExtra(CHAT_SENDER_CHAT_ID, chatId);
        sendBroadcast(intent);
    }

    @Override
    public void onMute(boolean mute) {
        // The broadcast value is the OR of both flags, so after onRoomMute(true) and then
        // onMute(false), receivers still get true.
        mChatMute = mute;
        Intent intent = new Intent();
        intent.setAction(CHAT_MUTE_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(CHAT_MUTE, mChatMute || mChatRoomMute);
        sendBroadcast(intent);
    }

    @Override
    public void onRoomMute(boolean mute) {
        mChatRoomMute = mute;
        Intent intent = new Intent();
        intent.setAction(CHAT_MUTE_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(CHAT_MUTE, mChatMute || mChatRoomMute);
        sendBroadcast(intent);
    }

    @Override
    public void onPublish(boolean publish) {
        Intent intent = new Intent();
        intent.setAction(CHAT_PUBLISH_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(CHAT_PUBLISH, publish);
        sendBroadcast(intent);
    }
}

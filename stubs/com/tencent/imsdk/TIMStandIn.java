/*
 * Stand-in for the Tencent IM chat service (IM SDK / TUIKit), which is not served here. It keeps
 * the logged-in user's conversations in memory on this device: sent texts are kept under their
 * peer, and a message that arrives (receiveMessage) goes to the listener first, then is kept
 * unless the listener consumed it.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TIMStandIn {
    public interface MessageListener {
        /** @return true when the message was consumed (e.g. a system message) and is not kept. */
        boolean onNewMessage(String peer, String text);
    }

    private static TIMStandIn sInstance;
    private final LinkedHashMap<String, List<String>> mConversations = new LinkedHashMap<>();
    private MessageListener mListener;
    private String mUser;

    public static TIMStandIn getInstance() {
        if (sInstance == null) sInstance = new TIMStandIn();
        return sInstance;
    }

    public void setMessageListener(MessageListener listener) {
        mListener = listener;
    }

    public synchronized void login(String user) {
        if (!user.equals(mUser)) mConversations.clear();
        mUser = user;
    }

    public synchronized void logout() {
        mUser = null;
        mConversations.clear();
    }

    public synchronized String getLoginUser() {
        return mUser;
    }

    public synchronized List<String> getConversations() {
        return new ArrayList<>(mConversations.keySet());
    }

    public synchronized List<String> getMessages(String peer) {
        List<String> list = mConversations.get(peer);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public synchronized void sendMessage(String peer, String text) {
        keep(peer, text);
    }

    /** A message from peer reaches this device, as the service would push it. */
    public void receiveMessage(String peer, String text) {
        MessageListener l = mListener;
        if (l == null || !l.onNewMessage(peer, text)) {
            synchronized (this) {
                keep(peer, text);
            }
        }
    }

    private void keep(String peer, String text) {
        mConversations.computeIfAbsent(peer, k -> new ArrayList<>()).add(text);
    }
}

package com.my.m.im;

import android.content.Context;
import android.content.Intent;

import com.lf.app.App;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.tencent.imsdk.TIMStandIn;

import org.json.JSONObject;

import java.util.List;

/**
 * The IM chat of the logged-in user (through the IM service stand-in). An incoming JSON message
 * with a "do_what" name is a system message: it goes to the MyMsgHandler, not to a conversation.
 */
public class ImManager {
    private static ImManager mInstance;
    private Class mConversationActivity, mChatActivity;
    private final IMKit mKit = new IMKit();

    public static ImManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImManager();
        }
        return mInstance;
    }

    public void init(Context context, final MyMsgHandler handler) {
        TIMStandIn.getInstance().setMessageListener(new TIMStandIn.MessageListener() {
            @Override
            public boolean onNewMessage(String peer, String text) {
                try {
                    JSONObject o = new JSONObject(text);
                    if (!o.has("do_what")) return false;
                    MsgBean m = new MsgBean();
                    m.do_what = o.getString("do_what");
                    m.data = o.optString("data");
                    handler.onMsg(m);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /** The screens the IM kit opens: the conversation list and one chat (extra "peer"). */
    public void bindIActivity(Class conversation, Class chat) {
        mConversationActivity = conversation;
        mChatActivity = chat;
    }

    /** Logs the current user in to the IM service; nothing when nobody is logged in. */
    public void login() {
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            TIMStandIn.getInstance().login(user.getUser_id());
        }
    }

    public void logout() {
        TIMStandIn.getInstance().logout();
    }

    public IMKit getIMKit() {
        return mKit;
    }

    /** Peers with a conversation. */
    public List<String> getConversations() {
        return TIMStandIn.getInstance().getConversations();
    }

    /** The texts of the conversation with peer, oldest first. */
    public List<String> getMessages(String peer) {
        return TIMStandIn.getInstance().getMessages(peer);
    }

    public void sendText(String peer, String text) {
        TIMStandIn.getInstance().sendMessage(peer, text);
    }

    public class IMKit {
        public Intent getConversationActivityIntent() {
            return new Intent(App.mContext, mConversationActivity);
        }

        public Intent getChatActivityIntent(String peer) {
            return new Intent(App.mContext, mChatActivity).putExtra("peer", peer);
        }
    }
}

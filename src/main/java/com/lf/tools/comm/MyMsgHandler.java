package com.lf.tools.comm;

import com.lf.app.App;
import com.my.photo.order.OrderUpdateHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dispatches system messages to the listener registered under their do_what name. A message no
 * listener takes is held until one registers for it, or until cleanMsg.
 */
public class MyMsgHandler {

    public interface MsgListener {
        /** @return true when the message was handled */
        boolean onMsg(MsgBean message);
    }

    private static MyMsgHandler mInstance;
    private final HashMap<String, MsgListener> mListeners = new HashMap<>();
    private final ArrayList<MsgBean> mPending = new ArrayList<>();

    public static MyMsgHandler getInstance() {
        if (mInstance == null) {
            mInstance = new MyMsgHandler();
            mInstance.register(OrderUpdateHandler.DO_WHAT, new OrderUpdateHandler(App.mContext));
        }
        return mInstance;
    }

    public void register(String doWhat, MsgListener listener) {
        mListeners.put(doWhat, listener);
        for (MsgBean m : new ArrayList<>(mPending)) {
            if (doWhat.equals(m.do_what) && listener.onMsg(m)) mPending.remove(m);
        }
    }

    /** @return true when a listener handled it; otherwise it is held. */
    public boolean onMsg(MsgBean message) {
        MsgListener l = mListeners.get(message.do_what);
        if (l != null && l.onMsg(message)) return true;
        mPending.add(message);
        return false;
    }

    /** Drops the messages held. */
    public void cleanMsg() {
        mPending.clear();
    }
}

/*
 * Registers as a MyMsgHandler listener and keeps the given context, but onMsg returns true for
 * every message without reading it.
 */
package com.my.photo.order;

import android.content.Context;

import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;

public class OrderUpdateHandler implements MyMsgHandler.MsgListener{

    public final static String DO_WHAT = "UpdateOrderStatus";

    private Context mContext;

    public OrderUpdateHandler(Context context){
        this.mContext = context;
    }

    @Override
    public boolean onMsg(MsgBean message){
        return true;
    }

}

/*
 * Lists the IM conversations, one string per peer, in a ListView that is added in code to the
 * title layout's content area. The adapter is cleared and refilled from ImManager on every
 * onResume, so returning to this screen picks up conversations started meanwhile. A tap hands the
 * peer to the IM kit's chat screen.
 */
package com.my.ui.txim;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;

/**
 * The IM conversations (one row a peer); a tap opens the chat with that peer.
 */
public class IMConversationActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_title);
        setTitle(R.string.ui_im_title);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        ((ViewGroup) findViewById(R.id.content)).addView(list, -1, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.clear();
        mAdapter.addAll(ImManager.getInstance().getConversations());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's string is the peer id from which the IM kit builds the chat intent.
        startActivity(ImManager.getInstance().getIMKit().getChatActivityIntent(mAdapter.getItem(position)));
    }
}

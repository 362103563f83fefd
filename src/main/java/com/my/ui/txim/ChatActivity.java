/*
 * Shows the texts exchanged with one peer and sends new ones. The peer's id arrives as the "peer"
 * extra and also becomes the title. refresh clears the adapter and fills it with ImManager's
 * messages for mPeer. It runs on every onResume and again after each send, so a sent text is
 * followed by a reload.
 */
package com.my.ui.txim;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;

/**
 * The chat with one peer (extra "peer"): its texts, oldest first, and a box to send one.
 */
public class ChatActivity extends BaseTitleActivity {
    private String mPeer;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_chat);
        mPeer = getIntent().getStringExtra("peer");
        setTitle(mPeer);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.ui_chat_list)).setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        mAdapter.clear();
        mAdapter.addAll(ImManager.getInstance().getMessages(mPeer));
    }

    public void onSend(View v) {
        EditText edit = findViewById(R.id.ui_chat_edit);
        String text = edit.getText().toString();
        // Empty input sends nothing and leaves the box as it is.
        if (TextUtils.isEmpty(text)) return;
        ImManager.getInstance().sendText(mPeer, text);
        edit.setText("");
        refresh();
    }
}

/*
 * Drives the IM screens and system-message dispatch through the app under Robolectric. The first
 * test opens the conversations screen from the Article page's toolbar menu item, has TIMStandIn
 * deliver a message from one sender, opens that conversation from the list and checks that the
 * chat shows both the received text and a text sent from the chat's edit box. The second test logs
 * IM in as the app user, then checks that MyMsgHandler passes messages to listeners by their
 * do_what name, holds messages nobody has taken until a listener registers, and drops the held
 * ones on logout.
 */
package com.my.ui.txim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.photo.order.OrderUpdateHandler;
import com.my.ui.MainActivity;
import com.my.ui.TabFragment;
import com.tencent.imsdk.TIMStandIn;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IM: the Article page's message icon, conversations, a chat, system messages by name, logout. */
public class MessagesTest extends AppTest {

    @Test
    public void messageIconOpensConversationsWhoseChatShowsATextSent() {
        // Accepting first keeps MainActivity from starting the agreement screen instead of its
        // pages.
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The main screen's pages are the TabFragment in android.R.id.content; index 1 is the
        // Article page.
        TabFragment pages = (TabFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        pages.getViewPager().setCurrentItem(1);
        // Idling lets the Article page build its view, so its toolbar can be found.
        idle();
        Toolbar toolbar = pages.getFragment(1).getView().findViewById(R.id.toolbar);
        // Fires the R.id.base menu item as a tap would, which should start the conversations
        // screen.
        toolbar.getMenu().performIdentifierAction(R.id.base, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IMConversationActivity.class.getName(), next.getComponent().getClassName());

        // The message comes in before the conversations screen is built, so its list already holds
        // this sender.
        TIMStandIn.getInstance().receiveMessage("客服", "您好，请问有什么可以帮您？");
        IMConversationActivity conversations = Robolectric.buildActivity(IMConversationActivity.class, next).setup().visible().get();
        ViewGroup content = conversations.findViewById(R.id.content);
        // The list is taken as the last child of the content view.
        ListView rows = (ListView) content.getChildAt(content.getChildCount() - 1);
        // The test expects the rows in the same order as ImManager's conversations and looks the
        // row up by that index.
        int i = ImManager.getInstance().getConversations().indexOf("客服");
        assertTrue(texts(rows.getChildAt(i)).contains("客服"));
        rows.performItemClick(rows.getChildAt(i), i, i);
        next = shadowOf(conversations).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());

        // The chat is built from the Intent the row tap started, so it opens on that sender's
        // conversation.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().visible().get();
        assertTrue(texts(chat.getWindow().getDecorView()).contains("您好，请问有什么可以帮您？"));
        ((EditText) chat.findViewById(R.id.ui_chat_edit)).setText("想冲印一寸照");
        chat.findViewById(R.id.ui_chat_send).performClick();
        // Idling lets the sent text reach the chat view before its texts are read.
        idle();
        assertTrue(texts(chat.getWindow().getDecorView()).contains("想冲印一寸照"));
    }

    /**
     * Builds a MsgBean by hand so MyMsgHandler.onMsg can be called without going through IM.
     */
    private static MsgBean msg(String doWhat, String data) {
        MsgBean m = new MsgBean();
        m.do_what = doWhat;
        m.data = data;
        return m;
    }

    @Test
    public void systemMessagesReachTheirListenerByNameAndLogoutLogsImOut() {
        agree();
        login();
        ImManager.getInstance().login();
        // IM logs in under the app user's id.
        assertEquals(UserManager.getInstance().getUser().getUser_id(), TIMStandIn.getInstance().getLoginUser());

        List<String> got = new ArrayList<>();
        MyMsgHandler.getInstance().register("Hello", m -> got.add(m.data));
        // Messages from admin carry a MsgBean as JSON; only "Hello" has a listener, so "Other" is
        // held.
        TIMStandIn.getInstance().receiveMessage("admin", "{\"do_what\":\"Hello\",\"data\":\"1\"}");
        TIMStandIn.getInstance().receiveMessage("admin", "{\"do_what\":\"Other\",\"data\":\"2\"}");
        assertEquals(Arrays.asList("1"), got);
        // System messages do not show up as a conversation.
        assertFalse(ImManager.getInstance().getConversations().contains("admin"));
        // OrderUpdateHandler takes its name; a message nobody takes is held until its listener comes.
        assertTrue(MyMsgHandler.getInstance().onMsg(msg(OrderUpdateHandler.DO_WHAT, "{}")));
        // Registering "Later" delivers nothing, as no message of that name was held.
        MyMsgHandler.getInstance().register("Later", m -> got.add(m.data));
        assertEquals(Arrays.asList("1"), got);
        // Registering "Other" hands it the message held since it came in.
        MyMsgHandler.getInstance().register("Other", m -> got.add(m.data));
        assertEquals(Arrays.asList("1", "2"), got);

        // Logout logs IM out and drops the held messages.
        MyMsgHandler.getInstance().onMsg(msg("Gone", "3"));
        UserManager.getInstance().logout();
        // Idling lets the work that logout posts run before IM is checked.
        idle();
        assertNull(TIMStandIn.getInstance().getLoginUser());
        MyMsgHandler.getInstance().register("Gone", m -> got.add(m.data));
        // "Gone" gets nothing because logout dropped the message held for it.
        assertEquals(Arrays.asList("1", "2"), got);
    }
}

package com.my.ui.m;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.ui.MainActivity;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The friends part of the Me page: invite code, friend count and the friends' income. */
public class UserFriendTest extends AppTest {

    @Test
    public void mePageShowsTheInviteCodeAndUpdatesFriendsAndTheirIncome() throws Exception {
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        View me = main.findViewById(R.id.me_friend_container);
        assertTrue(texts(me).contains("邀请好友") && texts(me).contains("0"));
        TextView code = me.findViewById(R.id.user_friend_text_code);
        assertFalse(code.isShown());
        // On login a new user has no code: the detail answers none, the code loader makes one and shows its row.
        login();
        waitFor(() -> code.isShown() && code.length() > 0);

        // Two friends bind to the code; the next login reloads the detail.
        for (int i = 0; i < 2; i++) bind(code.getText().toString(), "friend" + i);
        UserManager.getInstance().loginByToken("test-token");
        waitFor(() -> texts(me).contains("2"));
        List<String> shown = texts(me);
        assertTrue(shown.contains(code.getText().toString()) && shown.contains("2.0"));
    }

    /** The user of the token binds to the invite code at the backend (its owner gets 100 cents). */
    private static void bind(String code, String token) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:18080/user?method=login&token=" + token).openConnection();
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/friend?method=bind&code=" + code).openConnection();
        c.setRequestProperty("Cookie", cookie);
        c.getInputStream().close();
    }
}

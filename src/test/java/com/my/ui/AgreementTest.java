package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lf.controler.tools.Config;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.app.R;
import com.tencent.imsdk.TIMStandIn;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The agreement: refusing closes and starts nothing; agreeing runs the app's start-up. */
public class AgreementTest extends AppTest {

    @Test
    public void refusingClosesTheAppAndStartsNothing() {
        AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        a.findViewById(R.id.ui_agreement_refuse).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertTrue(AgreementActivity.needShow(app));
        // The empty default makes a missing key and a blank value look the same, so either one
        // counts as nothing having started.
        assertEquals("", Config.getConfig().getString("e_get_right", ""));
    }

    @Test
    public void agreeingRunsTheStartUp() {
        agree();
        waitFor(() -> "pay".equals(Config.getConfig().getString("e_get_right", "")));
        // the IM service now hands system messages to the app's message handler
        boolean[] got = {false};
        MyMsgHandler.getInstance().register("t7", (MsgBean m) -> got[0] = true);
        TIMStandIn.getInstance().receiveMessage("system", "{\"do_what\":\"t7\"}");
        idle();
        assertTrue(got[0]);
    }
}

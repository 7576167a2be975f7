/*
 * Checks that ReportRule sends every tracker url and fills in each macro. replaceClickId first
 * puts the click id into the urls. The builder then supplies the play position, the down and up
 * points of a tap and the send time. Its listener is told of each url in the form it was given.
 */
package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;
import standin.StandInAdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRuleTest {

    @Test
    public void sendsEachTrackerWithItsMacrosReplaced() throws Exception {
        StandInAdServer.register();
        String track = "http://" + StandInAdServer.HOST + "/track/";
        ArrayList<String> urls = Utils.replaceClickId(new ArrayList<>(Arrays.asList(
                track + "vc?p={_PLAYMSEC_}&dw=__DWXY__&up=__UPXY__&ms=__TMS__&s=__TMMS__&ck=__CLICK_ID__",
                track + "pnt?x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_DOWN_Y&ux=IT_CLK_PNT_UP_X&uy=IT_CLK_PNT_UP_Y&alone=__UPXY__")), "ck42");
        List<String> told = new CopyOnWriteArrayList<>();
        long before = System.currentTimeMillis();

        // ClickXY gives down (12.5, 30) and up (0, 31); the up x of 0 is sent as -999.0, as the
        // checks below show.
        new ReportRule.Builder().arrayList(urls).sendTypeId(527).currentPosition(15)
                .ClickXY(12.5f, 30f, 0f, 31f).setRequestListener(told::add).build().sendReportTrack();
        await(() -> told.size() == urls.size());

        assertTrue(told.containsAll(urls));
        // currentPosition 15 fills {_PLAYMSEC_}, so the request begins vc?p=15.
        HttpUrl vc = HttpUrl.get(StandInServer.hits("/track/vc?p=15").get(0));
        assertEquals("12.5x30.0", vc.queryParameter("dw"));
        assertEquals("-999.0x31.0", vc.queryParameter("up"));
        assertEquals("ck42", vc.queryParameter("ck"));
        long ms = Long.parseLong(vc.queryParameter("ms"));
        assertTrue(ms >= before && ms <= System.currentTimeMillis());
        // __TMS__ carries the send time in milliseconds and __TMMS__ the same time in seconds, so
        // 12345 ms gives 12.
        assertEquals(ms / 1000, Long.parseLong(vc.queryParameter("s")));
        HttpUrl pnt = HttpUrl.get(StandInServer.hits("/track/pnt?").get(0));
        // The IT_CLK_PNT macros take each coordinate on its own, while __UPXY__ in the second url
        // is sent unchanged.
        assertEquals("12.5|30.0|-999.0|31.0|__UPXY__", pnt.queryParameter("x") + "|" + pnt.queryParameter("y")
                + "|" + pnt.queryParameter("ux") + "|" + pnt.queryParameter("uy") + "|" + pnt.queryParameter("alone"));
    }
}

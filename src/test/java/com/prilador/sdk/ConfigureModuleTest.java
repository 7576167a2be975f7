package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInAdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigureModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
    }

    @Test
    public void fetchesTheConfigOnceADaySavesItAndReadsItBack() throws Exception {
        StandInAdServer.switchOff("cfgapp", Collections.singleton("banner"));
        AppInfo.initAppInfo(context);
        File saved = new File(context.getFilesDir(), "Uniplay/config.cfg");

        ConfigureModule.initConfigModule(context, "cfgapp");
        // Before the fetch lands, the defaults apply: a banner interval of 20 with the switch on.
        assertEquals(20, ConfigureModule.getConfigureData("banner", "intervaltime"));
        assertEquals(true, ConfigureModule.getConfigureData("banner", "adswitch"));

        // The checks after this rely on the fetched config being in use by the time the file has
        // been written.
        await(saved::isFile);
        assertEquals(StandInAdServer.INTERVAL, ConfigureModule.getConfigureData("banner", "intervaltime"));
        assertEquals(false, ConfigureModule.getConfigureData("banner", "adswitch"));
        assertEquals(true, ConfigureModule.getConfigureData("splash", "adswitch"));
        assertEquals("wzhl", ConfigureModule.getConfigureData("", "c"));

        // With the in-memory config cleared, the read still gives false, so it comes from the
        // saved file and not from the defaults.
        ConfigureModule.configJson = null;
        assertEquals(false, ConfigureModule.getConfigureData("banner", "adswitch"));
        ConfigureModule.initConfigModule(context, "cfgapp");
        // The pause gives a second config request time to reach the server before the count checks
        // that none was sent.
        Thread.sleep(200);
        assertEquals(1, StandInServer.hits("/phone/config.php?c=wzhl&appid=cfgapp&pkg=").size());
        assertEquals(StandInAdServer.INTERVAL, ConfigureModule.getConfigureData("banner", "intervaltime"));
        assertTrue(saved.isFile());
    }
}

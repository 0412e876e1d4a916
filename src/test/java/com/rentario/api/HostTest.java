/*
 * Checks two things: the example game's lifecycle reaches the analytics layer with the manifest's
 * app name, channel and aid, and WHSdk reports the manifest's app id and key once init has
 * finished.
 */
package com.rentario.api;

import com.rentario.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/*The example host: the analytics calls and the manifest's app id and key*/
public class HostTest extends SdkTestBase {

    @Test
    public void applicationCreateResumeAndPauseReachAnalyticsWithTheManifestValues() {
        startGame();
        // Pausing after startGame adds the onPause line, so one run covers init, resume and pause.
        controller.pause();
        List<String> logs = new ArrayList<>();
        // Only lines logged under the analytics tag are collected, and each expected message must
        // match exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TeaAgent")) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.contains("init appName=example_game, channel=example_channel, aid=164001"));
        assertTrue(logs.toString(), logs.contains("onResume ExampleActivity"));
        assertTrue(logs.toString(), logs.contains("onPause ExampleActivity"));
    }

    @Test
    public void appIdAndKeyAnswerTheManifestAfterInit() {
        startGame();
        assertEquals(10086, WHSdk.getAppId());
        assertEquals("example_app_key_0001", WHSdk.getAppKey());
    }
}

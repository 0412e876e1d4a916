/*
 * Tests of the game session after login. registerInGame enters role 1001 on server 1, which stores
 * a GameRoleInfo in SdkState and schedules a heartbeat alarm; fireHeartbeat fires that alarm by
 * hand through ShadowAlarmManager. calls collects the outcomes of both callback types in order.
 * SdkStateCleaner.clear ends the login state, after which the heartbeat stops and the server
 * refuses level updates.
 */
package com.rentario.moduel.session;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;

import com.rentario.SdkTestBase;
import com.rentario.api.EnterGameCallBack;
import com.rentario.api.UpdateRoleCallBack;
import com.rentario.api.WHSdk;
import com.rentario.core.SdkState;
import com.rentario.moduel.exit.SdkStateCleaner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/*WHSdk.enterGame (role, heartbeat, refused entry) and WHSdk.updateLevel*/
public class SessionTest extends SdkTestBase {

    /**
     * Both callbacks add "success", so only the order tells them apart.
     */
    private final List<String> calls = new ArrayList<>();

    private final EnterGameCallBack enter = new EnterGameCallBack() {
        public void success() { calls.add("success"); }
        public void exit() { calls.add("exit"); }
    };

    private final UpdateRoleCallBack update = new UpdateRoleCallBack() {
        public void success() { calls.add("success"); }
        public void failed(String msg) { calls.add("failed: " + msg); }
    };

    @Test
    public void enterGameKeepsTheRoleAndStartsAHeartbeatWhoseFifthTickRefreshesTheToken() {
        registerInGame();
        GameRoleInfo role = SdkState.getInstance().getGameRoleInfo();
        assertEquals("1", role.serverId);
        assertEquals("1001", role.roleId);
        assertTrue(role.sessionId.matches("[0-9a-f]{32}"));

        String token = SdkState.getInstance().getToken();
        for (int tick = 1; tick <= 4; tick++) {
            fireHeartbeat();
        }
        // One second of idling lets any request from the four ticks finish before the token is
        // compared.
        idleFor(1000);
        assertEquals(token, SdkState.getInstance().getToken());
        fireHeartbeat();
        waitFor(() -> !token.equals(SdkState.getInstance().getToken()));
        // A level update with the refreshed token still succeeds.
        WHSdk.updateLevel("一区", 2, update);
        waitFor(() -> calls.contains("success"));

        SdkStateCleaner.clear();
        // Once the state is cleared, firing the alarm schedules no further one.
        fireHeartbeat();
        assertNull("the heartbeat goes on after the login ended", alarms().peekNextScheduledAlarm());
    }

    @Test
    public void aNewRoleEntersWhenNoRoleInfoIsStoredAnyMore() {
        registerInGame();
        WHSdk.enterGame(game, "1002", "法师", "1", "一区", 1, enter);
        // The stored role is cleared right after the call, before waitFor lets the request finish;
        // afterwards role 1002 is stored and the callback succeeds.
        SdkState.getInstance().setGameRoleInfo(null);
        waitFor(() -> !calls.isEmpty());
        assertEquals(List.of("success"), calls);
        assertEquals("1002", SdkState.getInstance().getGameRoleInfo().roleId);
    }

    @Test
    public void aRefusedEnterGameOffersRetryAndExit() {
        startGame();
        Dialog login = ShadowDialog.getLatestDialog();
        // Before any login, entering is refused with an alert dialog.
        WHSdk.enterGame(game, "1001", "勇士", "1", "一区", 1, enter);
        waitFor(() -> ShadowDialog.getLatestDialog() != login);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("请先登录", text(refused, "ch_dialog_alert_content"));

        // OK retries: the dialog closes, and a new refusal dialog appears once the retry is
        // refused too.
        tap(refused, "ch_dialog_alert_ok");
        assertFalse(refused.isShowing());
        waitFor(() -> view(ShadowDialog.getLatestDialog(), "ch_dialog_alert_content") != null
                && ShadowDialog.getLatestDialog() != refused);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("请先登录", text(again, "ch_dialog_alert_content"));

        // Cancel opens the exit dialog; the back-to-game option closes it, leaves the refusal
        // showing and calls nothing.
        tap(again, "ch_dialog_alert_cancel");
        Dialog exit = ShadowDialog.getLatestDialog();
        tap(exit, "ch_dialog_logout_down_app");
        assertFalse(exit.isShowing());
        assertTrue("back to game closed the refusal", again.isShowing());
        assertTrue(calls.isEmpty());

        tap(again, "ch_dialog_alert_cancel");
        // Continue-to-exit closes the refusal and calls exit once.
        tap(ShadowDialog.getLatestDialog(), "ch_dialog_logout_continue_exit");
        assertFalse(again.isShowing());
        assertEquals(List.of("exit"), calls);
    }

    @Test
    public void updateLevelSucceedsAfterALoginAndPassesOnTheServersRefusal() {
        registerInGame();
        WHSdk.updateLevel("一区", 20, update);
        waitFor(() -> !calls.isEmpty());
        // After the state is cleared, the server refuses the next update and its message reaches
        // failed.
        SdkStateCleaner.clear();
        WHSdk.updateLevel("一区", 21, update);
        waitFor(() -> calls.size() == 2);
        assertEquals(List.of("success", "failed: 请先登录"), calls);
    }

    private ShadowAlarmManager alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void fireHeartbeat() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm's PendingIntent must carry the heartbeat action, so the next scheduled alarm
        // is the heartbeat and not some other alarm.
        assertEquals("ch_game_heart", shadowOf(alarm.operation).getSavedIntent().getAction());
        alarms().fireAlarm(alarm);
        // Runs the work the alarm posted on the main looper.
        idleFor(0);
    }
}

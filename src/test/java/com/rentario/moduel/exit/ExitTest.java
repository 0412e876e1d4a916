/*
 * Checks the exit dialog, opened either by the login dialog's back key or by the game's back
 * press, and what each choice in it leaves behind: the login state, the floating ball and the
 * game's event log. The last test checks that switchAccount ends the login behind a loading
 * dialog, finishes exactly once, and that the next login offers the saved account.
 */
package com.rentario.moduel.exit;

import android.app.Dialog;
import android.view.KeyEvent;

import com.rentario.SdkTestBase;
import com.rentario.api.WHSdk;
import com.rentario.core.SdkState;
import com.rentario.moduel.floating.FloatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/*The exit dialog (from a login dialog's back key and from WHSdk.handleBackAction) and WHSdk.switchAccount*/
public class ExitTest extends SdkTestBase {

    private static void back(Dialog dialog, int action) {
        // Builds a back key event from only an action and a key code, so tests can send key-down
        // and key-up separately.
        dialog.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    /*The exit dialog now on top, checked by its buttons*/
    private static Dialog exitDialog() {
        Dialog exit = ShadowDialog.getLatestDialog();
        // Identified by its continue-exit button, since ShadowDialog only gives the most recent
        // dialog.
        assertNotNull("no exit dialog", view(exit, "ch_dialog_logout_continue_exit"));
        assertTrue(exit.isShowing());
        return exit;
    }

    @Test
    public void backKeyOnLoginDialogAsksAndContinueExitCallsLoginExit() {
        startGame();
        Dialog login = ShadowDialog.getLatestDialog();
        back(login, KeyEvent.ACTION_UP);
        Dialog exit = exitDialog();
        tap(exit, "ch_dialog_logout_continue_exit");
        assertFalse(exit.isShowing());
        assertFalse(login.isShowing());
        assertTrue(game.events.toString(), game.events.contains("login exit"));
        // Continuing the exit closes both dialogs, reports login exit to the game and finishes the
        // activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void loginBackKeyActsOnKeyUpOnlyAndCancellingTheExitDialogKeepsTheLoginDialog() {
        startGame();
        Dialog login = ShadowDialog.getLatestDialog();
        back(login, KeyEvent.ACTION_DOWN);
        // Key-down alone must open nothing: the latest dialog is still the login one.
        assertSame("key-down opened a dialog", login, ShadowDialog.getLatestDialog());
        back(login, KeyEvent.ACTION_UP);
        Dialog exit = exitDialog();
        // Backing out of the exit dialog closes only that dialog; the login dialog stays and
        // nothing is reported.
        exit.onBackPressed();
        assertFalse(exit.isShowing());
        assertTrue(login.isShowing());
        assertFalse(game.events.toString(), game.events.contains("login exit"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void handleBackActionContinueExitEndsTheLoginAndCallsExit() {
        registerInGame();
        assertTrue(FloatManager.isShowing());
        game.onBackPressed();
        tap(exitDialog(), "ch_dialog_logout_continue_exit");
        // After continue exit from the game, the user id and token are cleared, the floating ball
        // is gone and exit is reported.
        assertNull(SdkState.getInstance().getUserId());
        assertNull(SdkState.getInstance().getToken());
        assertFalse(FloatManager.isShowing());
        assertTrue(game.events.toString(), game.events.contains("exit"));
    }

    @Test
    public void backToGameOrCancelLeavesTheGameLoggedIn() {
        registerInGame();
        String userId = SdkState.getInstance().getUserId();
        game.onBackPressed();
        Dialog exit = exitDialog();
        assertEquals("返回游戏", text(exit, "ch_dialog_logout_down_app"));
        // Both return-to-game and a plain cancel are checked; each leaves the user id, token,
        // floating ball and events unchanged.
        tap(exit, "ch_dialog_logout_down_app");
        assertFalse(exit.isShowing());
        game.onBackPressed();
        exit = exitDialog();
        exit.cancel();
        assertFalse(exit.isShowing());
        assertEquals(userId, SdkState.getInstance().getUserId());
        assertNotNull(SdkState.getInstance().getToken());
        assertTrue(FloatManager.isShowing());
        assertFalse(game.events.toString(), game.events.contains("exit"));
    }

    @Test
    public void switchAccountEndsTheLoginReloadsSavedAccountsAndTheNextLoginShowsThem() {
        String account = registerInGame();
        List<String> finished = new ArrayList<>();
        WHSdk.switchAccount(game, () -> finished.add("finish"));
        // The loading dialog is up and the login state is already cleared before the finish
        // callback runs, so these checks come before the wait.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull("no loading dialog", view(loading, "ch_dialog_loading_pb"));
        assertTrue(loading.isShowing());
        assertNull(SdkState.getInstance().getUserId());
        assertNull(SdkState.getInstance().getToken());
        assertFalse(FloatManager.isShowing());
        waitFor(() -> !finished.isEmpty());
        // Once finished, the loading dialog is gone and the callback has run exactly once.
        assertFalse(loading.isShowing());
        assertEquals(1, finished.size());

        // A null callback is accepted; the login dialog now opens as account login with the
        // registered account filled in.
        WHSdk.login(game, null, false);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("账号登录", text(login, "ch_dialog_login_title"));
        assertEquals(account, text(login, "ch_dialog_login_edit_user"));
    }
}

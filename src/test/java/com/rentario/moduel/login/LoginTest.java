/*
 * Robolectric tests that drive the SDK login dialog through views found by id name, using the tap,
 * type and text helpers from SdkTestBase. The calls list records each LoginCallBack outcome as a
 * string, so results and their order can be checked. startGame leaves the quick-register form from
 * init; reopen ends the game's session with switchAccount, then opens WHSdk.login with this test's
 * callback, with or without auto login. Saved accounts are read and edited through UserDatabase to
 * steer auto login into its refusal paths, and ShadowToast supplies the texts shown for refused
 * forms.
 */
package com.rentario.moduel.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentario.SdkTestBase;
import com.rentario.api.LoginCallBack;
import com.rentario.api.WHSdk;
import com.rentario.core.UserDatabase;
import com.rentario.moduel.floating.FloatManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/*Quick register, account login, auto login and the saved-account drop-down, from WHSdk.login*/
public class LoginTest extends SdkTestBase {

    /**
     * View id names in the login layout; SAVED is what the password field shows for an account
     * whose password is stored, in place of the password itself.
     */
    private static final String USER = "ch_dialog_login_edit_user", PWD = "ch_dialog_login_edit_pwd",
            TITLE = "ch_dialog_login_title", CBX = "ch_dialog_login_cbx", OPERATE = "ch_dialog_login_operate",
            ENTER = "ch_dialog_login_entergame", BACK = "ch_dialog_login_back", SAVED = "###pwd###";

    /**
     * One entry per callback: "exit", "name,userId,token" or "failed " plus the message.
     */
    private final List<String> calls = new ArrayList<>();
    private final LoginCallBack callBack = new LoginCallBack() {
        public void exit() { calls.add("exit"); }
        public void success(String name, String userId, String token) { calls.add(name + "," + userId + "," + token); }
        public void failed(String msg) { calls.add("failed " + msg); }
    };

    @Test
    public void quickRegisterOnAFreshInstallRegistersTheFormAndLogsIn() {
        // Storage is mounted so the check below on the shared-storage file means something.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startGame();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("快速注册", text(login, TITLE));
        String suggested = text(login, USER), pwd = text(login, PWD);
        // The suggestion is "wh" followed by 6 to 8 digits; the password is 8 characters from a–z
        // and 2–9.
        assertTrue(suggested, suggested.matches("wh\\d{6,8}"));
        assertTrue(pwd, pwd.matches("[a-z2-9]{8}"));

        // On quick register the operate button asks for a new suggestion, so the test waits until
        // the user field changes.
        tap(login, OPERATE);
        waitFor(() -> !text(login, USER).equals(suggested));
        String account = text(login, USER), password = text(login, PWD);
        assertTrue(account, account.matches("wh\\d{6,8}"));
        assertNotEquals(pwd, password);

        // Without the agreement tick, enter game is refused with a toast.
        assertEquals("请阅读并同意用户协议", submit(login));
        tap(login, CBX);
        tap(login, ENTER);
        waitFor(() -> game.events.contains("enterGame success"));
        // events.get(1) is the login line that follows "init finished"; the token is 32 hex
        // digits.
        assertTrue(game.events.toString(), game.events.get(1)
                .matches("login success: " + account + ", userId \\d+, token [0-9a-f]{32}"));
        LoginAccount saved = UserDatabase.getUser(context(), account);
        // The database holds the hashed password, the same value md5() gives.
        assertEquals(md5(password), saved.password);
        assertFalse("saved accounts on shared storage",
                new File(Environment.getExternalStorageDirectory(), ".com.whsdk.db/us_db.dat").exists());
        assertTrue(FloatManager.isShowing());
        assertFalse(login.isShowing());
    }

    @Test
    public void quickRegisterRefusesBadNamesAndPasswordsBeforeAskingTheServer() {
        startGame();
        Dialog login = ShadowDialog.getLatestDialog();
        tap(login, CBX);
        // Each row gives a name, a password and the expected toast: lengths 4 and 13 fall outside
        // 5–12, then a name shaped like a mobile number, lengths 5 and 17 fall outside 6–16, and a
        // password containing "!".
        String[][] refused = {
                {"abcd", "abc123", "用户名需要输入5-12位"},
                {"abcdefghijklm", "abc123", "用户名需要输入5-12位"},
                {"13812345678", "abc123", "不能使用手机号进行快速注册"},
                {"abcde", "abc12", "密码需要输入6-16位"},
                {"abcde", "abcdefghijklmnopq", "密码需要输入6-16位"},
                {"abcde", "abc12!", "密码包含非法字符"},
        };
        for (String[] r : refused) {
            type(login, USER, r[0]);
            type(login, PWD, r[1]);
            assertEquals(r[0] + "/" + r[1], r[2], submit(login));
        }
        // No refused form reached the game: its events still hold only init finished.
        assertEquals("[init finished]", game.events.toString());

        // Dropping the first two digits of a 13-digit millisecond time leaves 11, so the name is
        // 12 characters, the top of the range, and differs between runs.
        String name = "u" + String.valueOf(System.currentTimeMillis()).substring(2); // 12 chars
        type(login, USER, name);
        // Underscore and dot are accepted in passwords.
        type(login, PWD, "a_b.c1");
        tap(login, ENTER);
        waitFor(() -> game.events.contains("enterGame success"));
        assertEquals(md5("a_b.c1"), UserDatabase.getUser(context(), name).password);
    }

    @Test
    public void accountLoginRefusesEmptyFieldsAndAWrongPasswordThenLogsIn() {
        startGame();
        Dialog reg = ShadowDialog.getLatestDialog();
        String account = text(reg, USER), password = text(reg, PWD);
        tap(reg, CBX);
        tap(reg, ENTER);
        waitFor(() -> game.events.contains("enterGame success"));

        // Account login opens filled with the registered account and SAVED.
        Dialog login = reopen(false);
        assertEquals("账号登录", text(login, TITLE));
        assertEquals(account, text(login, USER));
        assertEquals(SAVED, text(login, PWD));

        // Back switches between account login and quick register; quick register fetches a new
        // name, and coming back restores the account and SAVED.
        tap(login, BACK);
        assertEquals("快速注册", text(login, TITLE));
        waitFor(() -> text(login, USER).matches("wh\\d+"));
        assertNotEquals(account, text(login, USER));
        tap(login, BACK);
        assertEquals("账号登录", text(login, TITLE));
        assertEquals(account, text(login, USER));
        assertEquals(SAVED, text(login, PWD));

        // An empty password is refused first, then an empty name with a valid password.
        type(login, PWD, "");
        assertEquals("密码不能为空", submit(login));
        type(login, USER, "");
        type(login, PWD, password);
        assertEquals("用户名不能为空", submit(login));
        type(login, USER, account);
        // A wrong password reaches the server: the callback gets failed, a toast repeats the
        // server's message with a prefix, and the dialog stays open.
        type(login, PWD, password + "x");
        tap(login, ENTER);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[failed 账号或密码错误]", calls.toString());
        assertEquals("进入游戏失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        type(login, PWD, password);
        tap(login, ENTER);
        waitFor(() -> calls.size() == 2);
        assertTrue(calls.get(1), calls.get(1).matches(account + "," + userId() + ",[0-9a-f]{32}"));
        assertFalse(login.isShowing());
        assertTrue(FloatManager.isShowing());
    }

    @Test
    public void autoLoginLogsTheLatestAccountInAfterTwoSeconds() {
        String account = registerInGame(), userId = userId();
        Dialog welcome = reopen(true);
        // The welcome dialog names the account; after one second the change button still offers a
        // switch, and at two seconds the login goes ahead without a tap.
        assertEquals("欢迎回来, " + account, text(welcome, "ch_dialog_username"));
        idleFor(1000);
        assertEquals("切换账号", text(welcome, "ch_dialog_change_user"));
        idleFor(1000);
        waitFor(() -> !calls.isEmpty());
        assertTrue(calls.get(0), calls.get(0).matches(account + "," + userId + ",[0-9a-f]{32}"));
        assertFalse(welcome.isShowing());
        assertTrue(FloatManager.isShowing());
    }

    @Test
    public void changeUserInTimeOrAWrongSavedPasswordOpensAccountLogin() {
        String account = registerInGame();
        Dialog welcome = reopen(true);
        idleFor(500); // on screen, its timer running
        // Tapping change within the two seconds closes the welcome dialog and opens account login
        // filled with the account.
        tap(welcome, "ch_dialog_change_user");
        Dialog login = ShadowDialog.getLatestDialog();
        assertFalse(welcome.isShowing());
        assertEquals("账号登录", text(login, TITLE));
        assertEquals(account, text(login, USER));
        // After the rest of the two seconds, the welcome button never switched to its logging-in
        // text and no other dialog appeared, so the timer did not log in.
        idleFor(1500);
        assertNotEquals("登录中...", text(welcome, "ch_dialog_change_user"));
        assertSame(login, ShadowDialog.getLatestDialog());

        LoginAccount saved = UserDatabase.getUser(context(), account);
        // A stored hash of some other password makes the server refuse the auto login.
        saved.password = md5("not the password");
        UserDatabase.updateUser(context(), saved);
        assertRefusedAutoLoginOpensAccountLogin(account, "账号或密码错误");
    }

    @Test
    public void autoLoginWithoutASavedPasswordUsesTheSavedTokenAndKeepsTheNewOne() {
        String account = registerInGame();
        LoginAccount saved = UserDatabase.getUser(context(), account);
        String firstToken = saved.token;
        // With no stored password, auto login uses the stored token; each success stores a new
        // token, so the second round proves the replacement works.
        saved.password = "";
        UserDatabase.updateUser(context(), saved);
        for (int i = 1; i <= 2; i++) {
            reopen(true);
            idleFor(2000);
            int n = i;
            waitFor(() -> calls.size() == n);
            assertTrue(calls.get(i - 1), calls.get(i - 1).startsWith(account + ","));
        }
        saved.token = firstToken; // replaced on the server by the logins above
        UserDatabase.updateUser(context(), saved);
        assertRefusedAutoLoginOpensAccountLogin(account, "自动登录已失效，请重新登录");
    }

    @Test
    public void accountDropDownListsPicksAndDeletesSavedAccounts() {
        String first = registerInGame();
        Dialog login = reopen(false);
        // Back to quick register gives a second account, which is then registered.
        tap(login, BACK);
        waitFor(() -> text(login, USER).matches("wh\\d+"));
        String second = text(login, USER);
        tap(login, CBX);
        tap(login, ENTER);
        waitFor(() -> !calls.isEmpty());

        Dialog dialog = reopen(false);
        // The latest account comes first, in the field and in the list; the dot marks the row
        // matching the account in the user field.
        assertEquals(second, text(dialog, USER));
        ListView list = openDropDown(dialog);
        assertEquals(2, list.getAdapter().getCount());
        View row0 = row(list, 0), row1 = row(list, 1);
        assertEquals(second, rowText(row0));
        assertEquals(first, rowText(row1));
        assertEquals(View.VISIBLE, row0.findViewById(id("ch_list_dot")).getVisibility());
        assertEquals(View.INVISIBLE, row1.findViewById(id("ch_list_dot")).getVisibility());

        // Picking row 1 fills both fields and closes the popup.
        list.performItemClick(row1, 1, 1);
        assertEquals(first, text(dialog, USER));
        assertEquals(SAVED, text(dialog, PWD));
        assertFalse(popup().isShowing());

        list = openDropDown(dialog);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(id("ch_list_dot")).getVisibility());
        // Deleting row 0 removes that account from the database and the list, keeps the other, and
        // leaves the fields on it.
        row(list, 0).findViewById(id("ch_list_delete")).performClick();
        assertNull(UserDatabase.getUser(context(), second));
        assertNotNull(UserDatabase.getUser(context(), first));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(popup().isShowing());
        assertEquals(first, text(dialog, USER));
        assertEquals(SAVED, text(dialog, PWD));

        // Entering with SAVED logs in with the stored password.
        tap(dialog, ENTER);
        waitFor(() -> calls.size() == 2);
        assertTrue(calls.get(1), calls.get(1).startsWith(first + ","));
    }

    private void assertRefusedAutoLoginOpensAccountLogin(String account, String refusal) {
        int before = calls.size();
        Dialog welcome = reopen(true);
        idleFor(2000);
        // The toast joins a fixed prefix with the refusal; calls must not grow, since the refusal
        // opens account login with the account instead of calling failed.
        waitFor(() -> ("进入游戏失败：" + refusal).equals(ShadowToast.getTextOfLatestToast()));
        Dialog login = ShadowDialog.getLatestDialog();
        assertFalse(welcome.isShowing());
        assertEquals("账号登录", text(login, TITLE));
        assertEquals(account, text(login, USER));
        assertEquals(before, calls.size());
    }

    /*Ends the game's login (switchAccount) and opens the SDK login for this test's callback*/
    private Dialog reopen(boolean autoLogin) {
        // A one-element array lets the lambda set the flag that waitFor polls.
        boolean[] done = {false};
        WHSdk.switchAccount(game, () -> done[0] = true);
        waitFor(() -> done[0]);
        WHSdk.login(game, callBack, autoLogin);
        return ShadowDialog.getLatestDialog();
    }

    /*Taps enter game on a form the SDK refuses, and returns its toast*/
    private static String submit(Dialog login) {
        int shown = ShadowToast.shownToastCount();
        tap(login, ENTER);
        // The toast has to appear right after the tap, so this fits only refusals made before any
        // request.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private ListView openDropDown(Dialog login) {
        tap(login, OPERATE);
        assertTrue(popup().isShowing());
        return (ListView) popup().getContentView().findViewById(id("ch_pop_list"));
    }

    private static PopupWindow popup() {
        // The latest PopupWindow the application showed, which here is the account drop-down.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View row(ListView list, int position) {
        // getView with a null convertView builds a fresh row for the position, so rows can be read
        // without the list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(id("ch_list_username"))).getText().toString();
    }

    /*The user id the game received when the account was registered*/
    private String userId() {
        // Example: "login success: wh123456, userId 42, token …" gives "42".
        return game.events.get(1).replaceAll(".*userId (\\d+),.*", "$1");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String md5(String s) {
        // Hashes a password the same way stored passwords are compared here.
        return com.rentario.util.PasswordUtils.encrypt(s);
    }
}

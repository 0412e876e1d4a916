/*
 * Drives the account centre and customer-service dialogs through the floating ball's popup against
 * StubServer. Results are read from toasts, SdkState's cached user info and the dialogs' text
 * views. Every test registers a fresh account first. The tests that check that a change lasts
 * switch account and log in again by typing, so the change must survive a real login, not just sit
 * in the cache.
 */
package com.rentario.moduel.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.rentario.SdkTestBase;
import com.rentario.api.LoginCallBack;
import com.rentario.api.WHSdk;
import com.rentario.core.SdkState;
import com.rentario.moduel.floating.FloatTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/*The account centre and customer service opened from the floating ball's popup*/
public class AccountCentreTest extends SdkTestBase {

    private Dialog open(String popupItem) {
        // openPopup opens the floating ball's popup; the dialog an item opens becomes the latest
        // one that ShadowDialog has seen.
        tap(FloatTest.openPopup(game), popupItem);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openFrom(Dialog parent, String item) {
        tap(parent, item);
        return ShadowDialog.getLatestDialog();
    }

    /*Taps and waits for the next toast, which must say text*/
    private void tapExpecting(Dialog dialog, String button, String text) {
        // The count is taken before the tap, so a toast with the same text as an earlier one still
        // counts as new.
        int shown = ShadowToast.shownToastCount();
        tap(dialog, button);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Set by register from the prefilled password field and reused by loginAgain calls.
     */
    private String password;

    /*Quick register in the first login dialog, keeping the suggested password*/
    private String register() {
        startGame();
        Dialog reg = ShadowDialog.getLatestDialog();
        String account = text(reg, "ch_dialog_login_edit_user");
        password = text(reg, "ch_dialog_login_edit_pwd");
        tap(reg, "ch_dialog_login_cbx");
        tap(reg, "ch_dialog_login_entergame");
        waitFor(() -> game.events.contains("enterGame success"));
        return account;
    }

    /*Switches account and logs in again by typing account and password; gives what the callback received*/
    private List<String> loginAgain(String account, String pwd) {
        // A one-element array, because the lambda can only write into an effectively final
        // variable.
        boolean[] switched = {false};
        WHSdk.switchAccount(game, () -> switched[0] = true);
        waitFor(() -> switched[0]);
        List<String> logins = new ArrayList<>();
        // Each callback method appends one entry, so the list tells which outcome happened and, on
        // success, gives the user name.
        WHSdk.login(game, new LoginCallBack() {
            public void exit() { logins.add("exit"); }
            public void success(String userName, String userId, String token) { logins.add(userName); }
            public void failed(String msg) { logins.add("failed: " + msg); }
        }, false);
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, "ch_dialog_login_edit_user", account);
        type(login, "ch_dialog_login_edit_pwd", pwd);
        tap(login, "ch_dialog_login_entergame");
        // Waits for the first callback of any kind, so a failure comes back as a failed: entry
        // instead of a timeout.
        waitFor(() -> !logins.isEmpty());
        return logins;
    }

    @Test
    public void myInfoChangesNicknameAndGenderButNeedsANickname() {
        String account = register();
        Dialog centre = open("ch_dialog_float_account");
        assertEquals(account, text(centre, "ch_dialog_info_user"));
        Dialog my = openFrom(centre, "ch_dialog_info_my");
        assertEquals(account, text(my, "ch_dialog_my_info_nick"));

        type(my, "ch_dialog_my_info_nick", "");
        tapExpecting(my, "ch_dialog_my_info_commit", "昵称不能为空");
        type(my, "ch_dialog_my_info_nick", "小明");
        // Choosing female must cache gender 2 alongside the new nickname.
        tap(my, "ch_dialog_my_info_female");
        tapExpecting(my, "ch_dialog_my_info_commit", "修改成功");
        assertEquals("小明", SdkState.getInstance().getUserInfo().nick);
        assertEquals(2, SdkState.getInstance().getUserInfo().getGender());

        // Logging in again with the original password must succeed and still show the changed
        // nickname and gender.
        assertEquals(List.of(account), loginAgain(account, password));
        assertEquals("小明", SdkState.getInstance().getUserInfo().nick);
        assertEquals(2, SdkState.getInstance().getUserInfo().getGender());
    }

    @Test
    public void changedPasswordNeedsBothFieldsAndTheRightOldOneAndThenLogsIn() {
        String account = register();
        Dialog pwd = openFrom(open("ch_dialog_float_account"), "ch_dialog_info_pwd");
        type(pwd, "ch_dialog_login_edit_pwd2", "newpass1");
        // The checks run in order: a missing old password, then a missing new one, then a wrong
        // old one; only the right pair succeeds.
        tapExpecting(pwd, "ch_dialog_pwd_ok", "原始密码不能为空");
        type(pwd, "ch_dialog_login_edit_pwd1", password);
        type(pwd, "ch_dialog_login_edit_pwd2", "");
        tapExpecting(pwd, "ch_dialog_pwd_ok", "新密码不能为空");
        type(pwd, "ch_dialog_login_edit_pwd1", "wrong" + password);
        type(pwd, "ch_dialog_login_edit_pwd2", "newpass1");
        tapExpecting(pwd, "ch_dialog_pwd_ok", "修改失败:原密码错误");
        type(pwd, "ch_dialog_login_edit_pwd1", password);
        tapExpecting(pwd, "ch_dialog_pwd_ok", "修改成功");
        // The new password must now work for a typed login, which returns the same account name.
        assertEquals(List.of(account), loginAgain(account, "newpass1"));
    }

    /*Binds phone from the account centre with the code the server sent*/
    private Dialog bind(Dialog centre, String phone) {
        Dialog bound = openFrom(centre, "ch_dialog_info_phone");
        type(bound, "ch_dialog_bound_edit_phone", phone);
        tapExpecting(bound, "ch_dialog_bound_btn_send", "发送成功");
        // lastCode is the code StubServer sent for this number.
        type(bound, "ch_dialog_bound_edit_code", server.lastCode(phone));
        tapExpecting(bound, "ch_dialog_bound_btn_ok", "绑定成功");
        return bound;
    }

    private String phoneState(Dialog back) {
        // Goes back to the account centre and reopens My Info, whose state line shows the bound
        // phone.
        tap(back, "ch_dialog_info_goback");
        Dialog my = openFrom(ShadowDialog.getLatestDialog(), "ch_dialog_info_my");
        return text(my, "ch_dialog_my_info_state");
    }

    @Test
    public void bindPhoneNeedsTheSentCodeAndThenShowsTheMaskedNumber() {
        registerInGame();
        Dialog centre = open("ch_dialog_float_account");
        Dialog bound = openFrom(centre, "ch_dialog_info_phone");
        type(bound, "ch_dialog_bound_edit_phone", "13812345678");
        tapExpecting(bound, "ch_dialog_bound_btn_send", "发送成功");
        String code = server.lastCode("13812345678");
        // The wrong code is chosen so it can never equal the sent one: 111111 if the server sent
        // 000000, otherwise 000000.
        type(bound, "ch_dialog_bound_edit_code", code.equals("000000") ? "111111" : "000000");
        tapExpecting(bound, "ch_dialog_bound_btn_ok", "绑定失败:验证码错误");
        type(bound, "ch_dialog_bound_edit_code", code);
        tapExpecting(bound, "ch_dialog_bound_btn_ok", "绑定成功");
        // The number is masked as its first three digits, four asterisks and its last four:
        // 13812345678 becomes 138****5678.
        assertEquals("已绑定:138****5678", phoneState(bound));
    }

    @Test
    public void changePhoneRebindsWithTheOldAndNewNumbersCodes() {
        registerInGame();
        Dialog centre = open("ch_dialog_float_account");
        // Binds the first number, then returns to the centre, so the phone item now opens the
        // change-phone screen.
        tap(bind(centre, "13700001111"), "ch_dialog_info_goback");
        Dialog change = openFrom(centre, "ch_dialog_info_phone");
        assertEquals("137****1111", text(change, "ch_dialog_bound_change_show_phone"));
        // The old number's code is requested without typing the number, because the screen already
        // holds it.
        tapExpecting(change, "ch_dialog_bound_btn_send_old", "发送成功");
        type(change, "ch_dialog_bound_edit_old_code", server.lastCode("13700001111"));
        type(change, "ch_dialog_bound_edit_new_phone", "15900002222");
        tapExpecting(change, "ch_dialog_bound_btn_send_new", "发送成功");
        type(change, "ch_dialog_bound_edit_new_code", server.lastCode("15900002222"));
        tapExpecting(change, "ch_dialog_bound_btn_ok", "更换成功");
        assertEquals("已绑定:159****2222", phoneState(change));
    }

    @Test
    public void myInfoAndBindKeepTheirResultWhenNoUserInfoIsCached() {
        registerInGame();
        // Clearing the cached user info makes the dialogs run without a cached copy; the nickname
        // result must still be stored.
        SdkState.getInstance().setUserInfo(null);
        Dialog centre = open("ch_dialog_float_account");
        Dialog my = openFrom(centre, "ch_dialog_info_my");
        type(my, "ch_dialog_my_info_nick", "小红");
        tapExpecting(my, "ch_dialog_my_info_commit", "修改成功");
        assertEquals("小红", SdkState.getInstance().getUserInfo().nick);
        tap(my, "ch_dialog_info_goback");
        // Cleared again before binding, so the bind path is also checked without cached user info.
        SdkState.getInstance().setUserInfo(null);
        assertEquals("已绑定:138****5678", phoneState(bind(centre, "13812345678")));
    }

    @Test
    public void serviceShowsTheContactsAndATapCopiesThem() {
        // With activity checking on, starting an activity that nothing can resolve throws, so a
        // tap that tried to open another app would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        registerInGame();
        Dialog kf = open("ch_dialog_float_kf");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each pair holds an item's suffix in the view names and the contact value the item must
        // show and copy.
        String[][] items = {{"qq", "800012345"}, {"qq_club", "123456789"}, {"wx", "wh_service"}};
        for (String[] item : items) {
            assertEquals(item[1], text(kf, "ch_dialog_kf_" + item[0]));
            tap(kf, "ch_dialog_kf_item_" + item[0]);
            // After each tap the clipboard must hold exactly the shown value, replacing what the
            // previous item copied.
            assertEquals(item[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }
}

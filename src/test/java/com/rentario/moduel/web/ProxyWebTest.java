package com.rentario.moduel.web;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentario.SdkTestBase;
import com.rentario.api.WHSdk;
import com.rentario.core.SdkState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/*The agreement and forget-account pages that the login dialog opens in ProxyWebActivity*/
public class ProxyWebTest extends SdkTestBase {

    private ProxyWebActivity web;

    /*Opens the activity the game was asked to start, and checks it shows the Html package's page*/
    private WebView openedPage(String file, String title) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ProxyWebActivity.class.getName(), intent.getComponent().getClassName());
        web = Robolectric.buildActivity(ProxyWebActivity.class, intent).setup().get();
        String path = SdkState.getInstance().getHtmlPath() + file;
        assertTrue(path, new File(path).isFile());
        assertEquals(title, ((TextView) web.findViewById(id("ch_web_title_tv"))).getText().toString());
        WebView webView = web.findViewById(id("ch_web_layout"));
        assertEquals("file://" + path, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /*Taps "forget account/password" and returns the page's "whsdk" JavaScript interface*/
    private ProxyWebActivity.ForgetBridge forgetBridge(Dialog login) {
        tap(login, "ch_dialog_login_forget");
        WebView webView = openedPage("Forget.html", "找回账号/密码");
        return (ProxyWebActivity.ForgetBridge) shadowOf(webView).getJavascriptInterface("whsdk");
    }

    @Test
    public void agreementLinkOpensTheProtocolPage() {
        startGame();
        tap(ShadowDialog.getLatestDialog(), "ch_dialog_login_cbx_item");
        openedPage("Protocol.html", "用户协议");
    }

    @Test
    public void forgetPageHandsItsAccountToTheLoginForm() {
        String account = registerInGame();
        List<String> switched = new ArrayList<>();
        WHSdk.switchAccount(game, () -> switched.add("finish"));
        waitFor(() -> !switched.isEmpty());
        WHSdk.login(game, null, false);
        Dialog login = ShadowDialog.getLatestDialog();

        // an account not saved here: its name, and no password left from the shown account
        forgetBridge(login).onAccount("other_acc1");
        assertEquals("other_acc1", text(login, "ch_dialog_login_edit_user"));
        assertEquals("", text(login, "ch_dialog_login_edit_pwd"));
        assertTrue(web.isFinishing());

        // a saved account: its name and its saved password
        forgetBridge(login).onAccount(account);
        assertEquals(account, text(login, "ch_dialog_login_edit_user"));
        assertEquals("###pwd###", text(login, "ch_dialog_login_edit_pwd"));
        assertTrue(web.isFinishing());
    }
}

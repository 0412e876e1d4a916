/*
 * Robolectric tests of WHSdk.init as run by the example game. startGame leaves the quick-register
 * dialog showing and SdkState filled with the device number, SourceInfo ids and a suggested
 * account, with the Html pages unpacked at getHtmlPath. Two tests then call init again on the same
 * activity to see what it keeps and what it repairs. The last test gives the game assets that hold
 * only the Html package, to check that init finishes without SourceInfo.xml.
 */
package com.rentario.moduel.init;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Looper;

import com.rentario.SdkTestBase;
import com.rentario.api.WHSdk;
import com.rentario.core.SdkState;
import com.rentario.example.ExampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/*WHSdk.init: device number, Html package, SourceInfo.xml, sdk/init and the game's callback*/
public class InitTest extends SdkTestBase {

    @Test
    public void initPreparesTheSdkAndASecondInitKeepsDeviceNumberPagesAndSeesSavedAccounts() throws Exception {
        startGame();
        SdkState state = SdkState.getInstance();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("快速注册", text(login, "ch_dialog_login_title"));
        assertFalse(state.getSuggestedAccount().isEmpty());
        assertEquals(state.getSuggestedAccount(), text(login, "ch_dialog_login_edit_user"));
        // The ids come from the game's SourceInfo.xml; without that asset getSourceInfo is null,
        // as the last test shows.
        assertEquals(2001, state.getSourceInfo().userId);
        assertEquals(3001, state.getSourceInfo().sourceId);
        String deviceNo = state.getDeviceNo();
        assertFalse(deviceNo.isEmpty());
        File pages = new File(state.getHtmlPath());
        assertTrue(new File(pages, "version.txt").isFile());
        assertTrue(new File(pages, "Protocol.html").length() > 0);
        // The package does not hold this file, so it survives the second init only if the pages
        // folder is left as it was.
        File marker = new File(pages, "marker");
        assertTrue(marker.createNewFile());
        String account = text(login, "ch_dialog_login_edit_user");
        // The agreement box must be ticked before enter game registers the form.
        tap(login, "ch_dialog_login_cbx");
        tap(login, "ch_dialog_login_entergame");
        waitFor(() -> game.events.contains("enterGame success"));

        // The reference records the thread that ran the init callback, which must be the main
        // looper's thread.
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        WHSdk.init(game, WHSdk.LANDSCAPE, () -> ranOn.set(Thread.currentThread()));
        waitFor(() -> ranOn.get() != null);
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
        assertEquals(deviceNo, SdkState.getInstance().getDeviceNo());
        assertTrue("the second init copied the pages again", marker.exists());
        // Now that an account is saved, login opens the account-login title with that account
        // first in the user list.
        WHSdk.login(game, null, false);
        assertEquals("账号登录", text(ShadowDialog.getLatestDialog(), "ch_dialog_login_title"));
        assertEquals(account, SdkState.getInstance().getUserList().get(0).account);
    }

    @Test
    public void aDamagedPagesFolderIsUnpackedAgain() throws Exception {
        startGame();
        File pages = new File(SdkState.getInstance().getHtmlPath());
        File protocol = new File(pages, "Protocol.html");
        // Deleting one listed page must make the next init unpack the package again.
        assertTrue(protocol.delete());
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        WHSdk.init(game, WHSdk.LANDSCAPE, () -> done.set(true));
        waitFor(done::get);
        assertTrue("a listed page was missing", protocol.length() > 0);

        File version = new File(pages, "version.txt");
        // Opening and closing a FileOutputStream truncates version.txt to zero bytes, another
        // state that triggers unpacking.
        new FileOutputStream(version).close();
        done.set(false);
        WHSdk.init(game, WHSdk.LANDSCAPE, () -> done.set(true));
        waitFor(done::get);
        assertTrue("version.txt was empty", version.length() > 0);
    }

    @Test
    public void aMissingSourceInfoIsLoggedAndInitStillFinishes() {
        // Robolectric setup runs the activity's lifecycle, which starts init, and the test then
        // waits for the game's "init finished" event.
        game = Robolectric.buildActivity(NoSourceInfoGame.class).setup().get();
        waitFor(() -> game.events.contains("init finished"));
        boolean logged = false;
        // Scans the BaseInitTask log for a message naming the missing asset.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseInitTask")) {
            logged |= item.msg.contains("WHSDK/SourceInfo.xml");
        }
        assertTrue(logged);
        assertNull(SdkState.getInstance().getSourceInfo());
        assertFalse(SdkState.getInstance().getSuggestedAccount().isEmpty());
        assertEquals(SdkState.getInstance().getSuggestedAccount(), text(ShadowDialog.getLatestDialog(), "ch_dialog_login_edit_user"));
    }

    /*The example game whose assets hold the Html package but no SourceInfo.xml*/
    public static class NoSourceInfoGame extends ExampleActivity {
        /**
         * Built on the first getAssets call and reused afterwards.
         */
        private AssetManager assets;

        @SuppressWarnings("deprecation")
        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                try {
                    // super.getAssets() lists the real assets; the first entry under WHSDK/Html is
                    // the package that gets copied.
                    String html = "WHSDK/Html/" + super.getAssets().list("WHSDK/Html")[0];
                    // The temp zip holds that one file under assets/, so an AssetManager given
                    // only this path cannot open WHSDK/SourceInfo.xml.
                    File apk = File.createTempFile("html-only", ".apk");
                    apk.deleteOnExit();
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
                         InputStream in = RuntimeEnvironment.getApplication().getAssets().open(html)) {
                        zip.putNextEntry(new ZipEntry("assets/" + html));
                        in.transferTo(zip);
                    }
                    assets = new AssetManager();
                    assets.addAssetPath(apk.getAbsolutePath());
                } catch (Exception e) {
                    // getAssets cannot throw checked exceptions, so failures become an
                    // AssertionError that fails the test with its cause.
                    throw new AssertionError(e);
                }
            }
            return assets;
        }
    }
}

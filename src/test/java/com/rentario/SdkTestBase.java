/*
 * Gives each Robolectric test a running StubServer on the port from the manifest's WH_ServerUrl.
 * It starts the example game when asked and offers helpers that find SDK views by resource name
 * and tap or type into them. waitFor is how tests wait on asynchronous work: it keeps running the
 * main looper's queued tasks until a condition holds, so replies posted back to the main thread
 * are delivered. After each test the SDK state is cleared and any loading dialog is dismissed.
 * SdkState is a shared instance and LoadingDialog keeps its dialog in a static field, so both
 * would otherwise carry over to the next test.
 */
package com.rentario;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentario.core.SdkState;
import com.rentario.example.ExampleActivity;
import com.rentario.moduel.exit.SdkStateCleaner;
import com.rentario.stub.StubServer;
import com.rentario.ui.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in the example game with the stand-in server on WH_ServerUrl's port, and acts on the SDK's
 * screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StubServer server;
    protected ActivityController<ExampleActivity> controller;
    protected ExampleActivity game;

    /*The stand-in server on the port of the example's WH_ServerUrl*/
    @Before
    public void startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The port comes from the application's meta-data, so the SDK under test reaches this
        // server at the address it was configured with.
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("WH_ServerUrl");
        server = StubServer.start(Uri.parse(url).getPort());
    }

    @After
    public void endLogin() {
        SdkStateCleaner.clear();
        LoadingDialog.dismiss();
    }

    /*Starts the example game; WHSdk.init runs and the game opens the login dialog*/
    protected ExampleActivity startGame() {
        // setup drives the activity through create, start and resume; the test then waits for the
        // game's init finished event.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        game = controller.get();
        waitFor(() -> game.events.contains("init finished"));
        return game;
    }

    /*Quick register of the suggested account in the first login dialog; the game then enters*/
    protected String registerInGame() {
        startGame();
        Dialog login = ShadowDialog.getLatestDialog();
        // The login dialog opens with the suggested account filled in. It is read before the taps
        // so the caller can compare against it later.
        String account = text(login, "ch_dialog_login_edit_user");
        tap(login, "ch_dialog_login_cbx");
        tap(login, "ch_dialog_login_entergame");
        waitFor(() -> game.events.contains("enterGame success"));
        return account;
    }

    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Runs everything due on the main looper, then sleeps 20 ms so background work can
            // progress. The deadline is 30 s, and the failure message lists the game's events.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out; game events: " + (game == null ? "none" : game.events));
    }

    protected void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that become due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static int id(String name) {
        // getIdentifier returns 0 for a name it does not know.
        return SdkState.getInstance().getContext().getResources()
                .getIdentifier(name, "id", SdkState.getInstance().getContext().getPackageName());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String name) {
        return (T) dialog.findViewById(id(name));
    }

    protected static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    protected static void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    protected static void tap(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }
}

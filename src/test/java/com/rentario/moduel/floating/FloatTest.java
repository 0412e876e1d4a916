/*
 * Robolectric tests for the floating ball that the SDK adds to the game activity's WindowManager
 * after login. Each test logs in with registerInGame, finds the ball among the views the shadow
 * window manager records, and sends it touches in raw screen coordinates. The tests then check its
 * layout position, drawable, side, popup layout and the place saved in SdkPreferences.
 * switchAccount ends the login, which removes the ball and saves where it was. Accelerometer
 * events from ShadowSensorManager drive the hide-and-shake-to-summon path.
 */
package com.rentario.moduel.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.rentario.SdkTestBase;
import com.rentario.api.WHSdk;
import com.rentario.core.SdkPreferences;
import com.rentario.moduel.web.ProxyWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/*The floating ball shown after login, and its popup*/
public class FloatTest extends SdkTestBase {

    /**
     * Application context, used for SdkPreferences and for the package name in drawable lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /*The ball among the views added to the game's WindowManager, or null*/
    static FloatingView ball(Activity game) {
        // Shadow.extract gives the shadow window manager, which lists every view added so far; the
        // result is null once the ball has been hidden or removed at logout.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) if (v instanceof FloatingView) return (FloatingView) v;
        return null;
    }

    static WindowManager.LayoutParams place(View ball) {
        // The cast holds because the ball is attached with WindowManager.LayoutParams, whose x and
        // y give its window position in screen pixels.
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    /*A touch at raw screen coordinates; the view gets them relative to its window*/
    static void touch(View ball, int action, float rawX, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // Example: with the ball at (0,400), a raw touch at (10,410) reaches the view at (10,10).
        e.setLocation(rawX - place(ball).x, rawY - place(ball).y);
        ball.dispatchTouchEvent(e);
    }

    /*Taps the ball and gives the popup that opens*/
    public static Dialog openPopup(Activity game) {
        FloatingView ball = ball(game);
        // The point is 10 px inside the ball's top-left corner, so the down lands on the view;
        // down and up at the same point with no move make a tap rather than a drag.
        int x = place(ball).x + 10, y = place(ball).y + 10;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        // Advances the main looper 150 ms so work posted by the tap can run before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return ShadowDialog.getLatestDialog();
    }

    private int image(FloatingView ball) {
        // ShadowDrawable gives the resource id the ball's current drawable came from, so it can be
        // compared with drawable(name).
        return shadowOf(ball.getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        return game.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private int screenWidth() {
        // Width of the game's display in pixels; the ball's x is compared with it to detect the
        // right edge.
        return game.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Test
    public void ballShowsAtTheSavedPlaceThenDimsAndTucksToItsEdge() throws Exception {
        // Saves the ball as not on the left at y 123 before login, so the ball appears at x equal
        // to the screen width at that height.
        SdkPreferences.saveFloatConfig(app, false, 1, 123);
        registerInGame();
        FloatingView ball = ball(game);
        assertEquals(screenWidth(), place(ball).x);
        assertEquals(123, place(ball).y);
        Thread.sleep(2000); // the 3 s idle timer started at login, just before the game entered
        // Runs the looper tasks that are due; only about two of the three idle seconds have
        // passed, so the full logo still shows.
        idleFor(0);
        assertEquals(drawable("ch_dialog_floating_logo"), image(ball));
        // waitFor polls first for the dimmed image, then for the right-edge variant a tucked ball
        // on the right side uses.
        waitFor(() -> image(ball) == drawable("ch_dialog_float_dark"));
        waitFor(() -> image(ball) == drawable("ch_dialog_float_dark_right"));
    }

    @Test
    public void draggedBallFollowsSnapsToTheNearerSideWhereThePopupOpensAndLogoutKeepsIt() {
        registerInGame();
        FloatingView ball = ball(game);
        // A move of (+90,-110) takes the ball to (90,290), so its default place was (0,400).
        touch(ball, MotionEvent.ACTION_DOWN, 10, 410);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(90, place(ball).x);
        assertEquals(290, place(ball).y);
        touch(ball, MotionEvent.ACTION_UP, 100, 300);
        // On a screen 320 wide, x 90 is nearer the left edge, so releasing snaps the ball to x 0.
        idleFor(1000);
        assertEquals(0, place(ball).x);
        assertFalse(ball.isOnRightSide());

        // The drag starts from the ball at (0,290), touching at (10,300), and moves to (250,200);
        // y becomes 190, and x 240 lies past the middle, so the ball snaps right.
        drag(ball, 250, 200);
        assertTrue(ball.isOnRightSide());
        assertTrue(place(ball).x >= screenWidth() - ball.getWidth());
        assertEquals(190, place(ball).y);

        Dialog popup = openPopup(game);
        // A ball on the right opens its popup with right gravity, and the ball's icon is the last
        // item, index 5.
        assertEquals(Gravity.RIGHT, popup.getWindow().getAttributes().gravity);
        assertEquals(5, iconIndex(popup));
        // Logging out closes the popup, removes the ball and keeps its side and place: not left, x
        // above 0, y 190.
        switchAccount();
        assertFalse(popup.isShowing());
        assertNull(ball(game));
        assertFalse(SdkPreferences.isFloatOnLeft(app));
        assertTrue(SdkPreferences.getFloatX(app) > 0);
        assertEquals(190, SdkPreferences.getFloatY(app));
    }

    @Test
    public void hiddenBallTipsOnceAndComesBackAtItsPlaceOnAShakeUntilLogout() {
        // The accelerometer must exist in the shadow SensorManager; shake() sends its events to
        // the listeners registered for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        registerInGame();
        drag(ball(game), 250, 200);

        // The first hide removes the ball and shows the shake tip as a toast.
        tap(openPopup(game), "ch_dialog_float_hide");
        idleFor(400);
        assertNull(ball(game));
        assertEquals("可以通过摇一摇设备'召唤'悬浮窗", ShadowToast.getTextOfLatestToast());
        // A force of 12 along x leaves the ball hidden; 30 brings it back at the right edge and y
        // 190, where it was hidden.
        shake(sensors, accelerometer, 12);
        assertNull(ball(game));
        shake(sensors, accelerometer, 30);
        assertEquals(screenWidth(), place(ball(game)).x);
        assertEquals(190, place(ball(game)).y);

        // A second hide shows no new toast, so the tip appears only once.
        int toasts = ShadowToast.shownToastCount();
        tap(openPopup(game), "ch_dialog_float_hide");
        idleFor(400);
        assertNull(ball(game));
        assertEquals(toasts, ShadowToast.shownToastCount());

        switchAccount();
        // After logout a shake brings no ball back.
        shake(sensors, accelerometer, 30);
        assertNull(ball(game));
    }

    /*Drags the ball from where it is to the raw point and lets it snap*/
    private void drag(FloatingView ball, int toX, int toY) {
        // Uses the same 10 px offset as openPopup; the one second of idling lets the snap settle
        // before the next step reads the place.
        int x = place(ball).x + 10, y = place(ball).y + 10;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
        touch(ball, MotionEvent.ACTION_UP, toX, toY);
        idleFor(1000);
    }

    private void switchAccount() {
        // A one-element array lets the lambda set a flag that waitFor polls.
        boolean[] switched = {false};
        WHSdk.switchAccount(game, () -> switched[0] = true);
        waitFor(() -> switched[0]);
    }

    /*Where the ball's icon sits among the popup's items: first in the left layout, last in the right*/
    private static int iconIndex(Dialog popup) {
        View icon = view(popup, "ch_dialog_float_icon");
        // The icon's position among its parent's children shows which popup layout was inflated.
        return ((ViewGroup) icon.getParent()).indexOfChild(icon);
    }

    private static void shake(ShadowSensorManager sensors, Sensor sensor, float force) {
        // Values are x = force, y = 0 and z = 9.8 for gravity; accuracy 3 is
        // SENSOR_STATUS_ACCURACY_HIGH, and nanoTime keeps each timestamp later than the one
        // before.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{force, 0, 9.8f}).setTimestamp(System.nanoTime()).setAccuracy(3).build());
    }

    @Test
    public void screenWidthChangeReplacesTheBall() {
        SdkPreferences.saveFloatConfig(app, false, 1, 141);
        registerInGame();
        FloatingView old = ball(game);
        // A configuration change that leaves the width alone keeps the same ball object.
        controller.configurationChange();
        assertSame(old, ball(game));

        RuntimeEnvironment.setQualifiers("+land"); // 320x470 turns 470x320; y scales by the old width/height
        controller.configurationChange();
        assertEquals(470, screenWidth());
        assertNull(old.getParent());
        assertEquals(470, place(ball(game)).x);
        // 141 × 320 / 470 = 45120 / 470 = 96, so the new ball sits at y 96 on the right edge, x
        // 470, and the old ball is detached.
        assertEquals(141 * 320 / 470, place(ball(game)).y);
    }

    @Test
    public void webAndGiftOpenTheirPagesInTheWebScreen() throws Exception {
        registerInGame();
        Dialog popup = openPopup(game);
        assertEquals(Gravity.LEFT, popup.getWindow().getAttributes().gravity);
        assertEquals(0, iconIndex(popup));
        // The web item starts ProxyWebActivity with a url extra on the local server's /page/wap.
        tap(popup, "ch_dialog_float_web");
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(ProxyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.port() + "/page/wap", web.getStringExtra("url"));

        // The second popup opens only after 300 ms of looper time and 1.1 s of wall time have
        // passed since the first.
        idleFor(300);
        Thread.sleep(1100);
        popup = openPopup(game);
        tap(popup, "ch_dialog_float_gift");
        // The gift item closes the popup and opens /page/gift the same way.
        assertFalse(popup.isShowing());
        assertEquals("http://127.0.0.1:" + server.port() + "/page/gift",
                shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }
}

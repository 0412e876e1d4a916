package com.rentario.example;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the stand-in server on WH_ServerUrl's port (started
 * beforehand, see README): WHSdk.init, the SDK's login dialog, a quick register, then enterGame. It prints what
 * the dialog shows and what the game's callbacks receive.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Dialog login = waitFor(() -> ShadowDialog.getLatestDialog());
        waitFor(() -> game.events.contains("init finished") ? Boolean.TRUE : null);
        View content = login.getWindow().getDecorView();
        waitFor(() -> text(content, "ch_dialog_login_edit_user").isEmpty() ? null : Boolean.TRUE);
        System.out.println("== The SDK's login dialog shows:");
        print(content);
        ((CheckBox) content.findViewById(id(content, "ch_dialog_login_cbx"))).setChecked(true);
        content.findViewById(id(content, "ch_dialog_login_entergame")).performClick();
        waitFor(() -> game.events.contains("enterGame success") ? Boolean.TRUE : null);
        System.out.println("== The game's callbacks received:");
        for (String event : game.events) {
            System.out.println("  " + event);
        }
    }

    private static int id(View view, String name) {
        return view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
    }

    private static String text(View root, String name) {
        return ((TextView) root.findViewById(id(root, name))).getText().toString();
    }

    /*Prints each shown text of the view tree*/
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String shown = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x]" : "[ ]")
                    : tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
            String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + name + ": " + shown);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /*Runs the main looper until the supplier gives a value, for 20 s at most*/
    private static <T> T waitFor(java.util.function.Supplier<T> supplier) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = supplier.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

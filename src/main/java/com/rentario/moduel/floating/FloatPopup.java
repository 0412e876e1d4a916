/*
 * Menu dialog shown beside the floating ball. The constructor inflates the left or right layout to
 * match the ball's side and wires six buttons to Listener callbacks. show builds an AlertDialog,
 * sets gravity and animation for that side, sets the content after showing, and lines the dialog
 * up vertically with the ball. Every dismissal, whether through dismiss or a touch outside,
 * reports onDismiss. The listener can be set after construction, because each click checks it at
 * click time.
 */
package com.rentario.moduel.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rentario.util.ResourceUtils;

public class FloatPopup {
    private Activity activity;
    private FloatingView floatView;
    private AlertDialog dialog;
    private View contentView;
    private Listener listener;

    /**
     * One callback for each menu button, plus onDismiss for any closing of the dialog.
     */
    public interface Listener {
        public void onDismiss();

        public void onHide();

        public void onGift();

        public void onWeb();

        public void onIcon();

        public void onAccount();

        public void onService();
    }

    public FloatPopup(Activity activity, FloatingView floatView) {
        this.activity = activity;
        this.floatView = floatView;

        // The layout must be inflated before the listeners are bound, because binding looks up
        // views in contentView.
        inflateContent();
        bindClickListeners();
        onInit();
    }

    private void inflateContent() {
        // The side is read once, when the popup is built; show reads it again for gravity and
        // animation.
        if (floatView.isOnRightSide()) {
            contentView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "ch_float_popup_window_right"), null);
        } else {
            contentView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "ch_float_popup_window_left"), null);
        }
    }

    private View findContentView(String name) {
        return contentView.findViewById(ResourceUtils.getIdId(activity, name));
    }

    /**
     * Every named view must exist in both layouts, because setOnClickListener is called without a
     * null check.
     */
    private void bindClickListeners() {
        View gift = findContentView("ch_dialog_float_gift");
        View web = findContentView("ch_dialog_float_web");
        View icon = findContentView("ch_dialog_float_icon");
        View kf = findContentView("ch_dialog_float_kf");
        View hide = findContentView("ch_dialog_float_hide");
        View account = findContentView("ch_dialog_float_account");

        kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setListener does nothing.
                if (listener != null) {
                    listener.onService();
                }
            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHide();
                }
            }
        });

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccount();
                }
            }
        });

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWeb();
                }
            }
        });

        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGift();
                }
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIcon();
                }
            }
        });
    }

    public void show() {
        // Each call builds a new dialog and replaces the previous one.
        dialog = new AlertDialog.Builder(activity, ResourceUtils.getStyleId(activity, "ch_no_bg_style")).create();
        Window window = dialog.getWindow();

        // A touch outside dismisses the dialog, and the dismiss listener below turns that into
        // onDismiss.
        dialog.setCanceledOnTouchOutside(true);

        if (floatView.isOnRightSide()) {
            // Only a horizontal gravity is set, which leaves the window centred vertically;
            // updatePosition relies on this.
            window.setGravity(Gravity.RIGHT);
            window.setWindowAnimations(ResourceUtils.getStyleId(activity, "ch_style_float_popup_rigth_anim"));
        } else {
            window.setGravity(Gravity.LEFT);
            window.setWindowAnimations(ResourceUtils.getStyleId(activity, "ch_style_float_popup_left_anim"));
        }

        // An AlertDialog installs its own layout when first shown, so the custom content is set
        // after show() to avoid being replaced. The kept contentView leaves the previous dialog
        // first.
        dialog.show();
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // Runs after the content is set, once the dialog window exists.
        updatePosition();
    }

    /**
     * Requires show to have run first, because dialog is null until then.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void onInit() {
    }

    /**
     * Turns the ball's top Y into an offset from the screen centre, placing the dialog 10 dp below
     * the centre of the ball. For example, screen height 1920, top 600, ball height 120 and 30 px
     * for 10 dp give 600 - 960 + 60 + 30 = -270, so the dialog sits 270 px above the centre.
     */
    private void updatePosition() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 将悬浮窗的屏幕纵坐标换算为相对屏幕中心的偏移
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        int top = (int) floatView.getFloatY();
        params.y = top - screenHeight / 2 + floatView.getHeight() / 2 + ResourceUtils.dpToPx(activity, 10);
        // Applies the changed y to the dialog's window.
        dialog.onWindowAttributesChanged(params);
    }
}

/*
 * Keeps one floating ball window over the activity, a menu popup beside it, and shake detection
 * that brings the ball back. show creates the static instance, which adds a FloatingView through
 * WindowManager. A click on the ball opens a FloatPopup and lays an icon ImageView over the ball
 * with the same LayoutParams. Most menu actions close the popup and open a screen; the hide action
 * saves the ball's position, removes the ball through reset, and starts a ShakeDetector whose
 * shake calls show again. The static fields outlive each instance, because reset sets instance to
 * null.
 */
package com.rentario.moduel.floating;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentario.core.SdkPreferences;
import com.rentario.core.SdkState;
import com.rentario.moduel.dialog.AccountDialog;
import com.rentario.moduel.dialog.ServiceDialog;
import com.rentario.moduel.web.ProxyWebActivity;
import com.rentario.ui.widget.ToastUtils;
import com.rentario.util.ResourceUtils;
import com.rentario.util.ShakeDetector;

/**
 * 管理Float显示
 */
public class FloatManager {
    /**
     * Non-null from show until reset, so isShowing is false after a hide or after addView fails.
     */
    private static FloatManager instance;
    /**
     * Static so that it outlives the instance that reset clears; the shake that follows then calls
     * show on a new manager.
     */
    private static ShakeDetector shakeDetector;
    /**
     * Recorded when the ball is created; onScreenSizeChanged compares the current width with this
     * value.
     */
    private static int screenWidth;
    private static int screenHeight;

    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FloatingView floatView;
    private ImageView iconView;
    private FloatPopup popup;
    private Handler handler;

    /**
     * Reuses an existing instance, and createFloatView skips work while a ball exists, so repeated
     * calls add only one view.
     */
    public static void show(Activity activity) {
        if (instance == null) {
            instance = new FloatManager(activity);
        }
        instance.createFloatView();
    }

    public static boolean isShowing() {
        return instance != null;
    }

    /**
     * Sets the field to null so that startShakeDetector builds a new detector next time.
     */
    public static void stopShakeDetector() {
        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
    }

    public static void hide(boolean savePosition) {
        // Stopped first so that a shake does not bring back a ball that was hidden on purpose.
        stopShakeDetector();
        if (instance != null) {
            if (instance.popup != null) {
                instance.popup.dismiss();
                instance.popup = null;
            }
            if (instance.windowManager != null) {
                if (instance.iconView != null) {
                    instance.windowManager.removeView(instance.iconView);
                }
            }
            instance.iconView = null;
            if (instance.floatView != null) {
                // 保存配置
                if (savePosition) {
                    FloatingView floatView = instance.floatView;
                    // The saved flag is the negation of isOnRightSide.
                    SdkPreferences.saveFloatConfig(SdkState.getInstance().getContext(), !floatView.isOnRightSide(),
                            (int) floatView.getFloatX(), (int) floatView.getFloatY());
                }
            }
            // reset(false) leaves shake detection off.
            instance.reset(false);
        }
    }

    /**
     * 屏幕宽度变化后换算并保存悬浮窗位置，然后重建悬浮窗
     */
    public static void onScreenSizeChanged(Activity activity) {
        if (instance == null || instance.floatView == null) return;
        FloatingView floatView = instance.floatView;
        int newSize = instance.windowManager.getDefaultDisplay().getWidth();
        // Only the width is compared, so a change to the height alone does nothing.
        if (screenWidth == newSize) return;
        float floatY = floatView.getFloatY();
        // A negative Y is clamped to 0.
        floatY = floatY <= 0 ? 0 : floatY;
        // An X of 0 or less is kept; any positive X is replaced by the old screenHeight.
        float floatX = floatView.getFloatX() <= 0 ? floatView.getFloatX() : screenHeight;
        // Scales Y by the old width/height ratio. For example, Y = 960 on 1080x1920 gives 960 *
        // 1080 / 1920 = 540.
        floatY = floatY * screenWidth / screenHeight;
        SdkPreferences.saveFloatConfig(activity, !floatView.isOnRightSide(),
                (int) floatX, (int) floatY);
        // hide(false) keeps the values just saved from being overwritten with the current ones.
        // show then builds a new manager, whose createFloatView records the new screen size.
        hide(false);
        show(activity);
    }

    private FloatManager(Activity activity) {
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
    }

    private void createFloatView() {
        // Stops shake detection, for example after a shake has just called show.
        stopShakeDetector();
        if (floatView == null) {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();

            // Binds to the calling thread's looper, which runs the delayed popup and icon tasks.
            handler = new Handler();
            floatView = new FloatingView(activity, layoutParams, windowManager);
            floatView.setNoDuplicateClickListener(new IconClickHandler());

            try {
                windowManager.addView(floatView, layoutParams);
            } catch (Exception e) {
                // On failure, the manager is dropped without starting shake detection, so
                // isShowing becomes false.
                reset(false);
            }
        }
    }

    private void startShakeDetector() {
        // The detector is built once with the application context, then started on every call.
        if (shakeDetector == null) {
            ShakeDetector.Listener listener = new ShakeDetector.Listener() {
                @Override
                public void onShake() {
                    FloatManager.show(activity);
                }

                @Override
                public void onUnsupported() {
                    ToastUtils.showToast(activity, "您的设备不支持通过摇一摇开启悬浮窗");
                }
            };
            shakeDetector = new ShakeDetector(activity.getApplicationContext(), listener);
        }
        shakeDetector.start();
    }

    /**
     * Removes the ball and clears the static instance. With restartShakeDetector, shake detection
     * starts so a shake can bring the ball back.
     */
    private void reset(boolean restartShakeDetector) {
        if (floatView != null) {
            // Stops the ball's pending hide and expand timers before its view is removed.
            floatView.cancelHideTimer();
            floatView.cancelExpandTimer();
            if (windowManager != null) {
                try {
                    windowManager.removeView(floatView);
                } catch (Exception e) {
                }
            }
            floatView = null;
        }
        // Clears the static reference. Tasks already posted to the handler still hold this object.
        instance = null;
        if (restartShakeDetector) {
            startShakeDetector();
        }
    }

    private class IconClickHandler extends DebouncedClickListener {
        @Override
        public void onSafeClick(View view) {
            // Waits 100 ms before opening the popup when the ball is expanded, and 20 ms
            // otherwise.
            int delay = floatView.isExpanded() ? 100 : 20;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopup();
                }
            }, delay);
        }

        private void showPopup() {
            // A new popup is made for each click and replaces the popup field.
            popup = new FloatPopup(activity, floatView);
            popup.setListener(new PopupListener());
            popup.show();
            showIcon();
        }

        private void showIcon() {
            // Added with the same LayoutParams object as the ball, so the icon takes the ball's
            // window position.
            iconView = new ImageView(activity);
            iconView.setImageResource(ResourceUtils.getDrawableId(activity, "ch_dialog_floating_logo"));
            DebouncedClickListener iconClick = new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dismissPopup();
                }
            };
            iconView.setOnClickListener(iconClick);

            try {
                // A failed addView is ignored and leaves iconView set; the removeView in
                // removeIcon is guarded.
                windowManager.addView(iconView, layoutParams);
            } catch (Exception e) {
            }
        }
    }

    private class PopupListener implements FloatPopup.Listener {
        @Override
        public void onDismiss() {
            // Runs on every dismissal, including a touch outside the popup. 200 ms later
            // removeIcon restarts the hide timer and drops the icon.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeIcon();
                }
            }, 200);
        }

        @Override
        public void onHide() {
            // The tip shows only once, because the flag is set before the toast.
            if (!SdkPreferences.isTipEnabled(activity)) {
                SdkPreferences.setTipEnabled(activity, true);
                ToastUtils.showToast(activity, "可以通过摇一摇设备'召唤'悬浮窗");
            }
            dismissPopup();
            // 记录位置
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 300 ms after the popup closes, the ball's side and position are saved,
                    // unless hide has already removed the ball. reset(true) then removes the ball
                    // and starts shake detection in either case.
                    if (floatView != null) {
                        SdkPreferences.saveFloatConfig(activity, !floatView.isOnRightSide(),
                                (int) floatView.getFloatX(), (int) floatView.getFloatY());
                    }
                    reset(true);
                }
            }, 300);
        }

        @Override
        public void onGift() {
            dismissPopup();
            ProxyWebActivity.openGift(activity);
        }

        @Override
        public void onWeb() {
            dismissPopup();
            ProxyWebActivity.openWeb(activity);
        }

        @Override
        public void onIcon() {
            // Unlike dismissPopup, this leaves popup set. removeIcon runs now and again later
            // through onDismiss.
            if (popup != null) {
                popup.dismiss();
                removeIcon();
            }
        }

        @Override
        public void onAccount() {
            dismissPopup();
            new AccountDialog(activity).show();
        }

        @Override
        public void onService() {
            dismissPopup();
            new ServiceDialog(activity).show();
        }
    }

    /**
     * Dismissing also fires onDismiss, which schedules a second removeIcon. The repeat only
     * restarts the hide timer, because iconView is already null by then.
     */
    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // Runs 200 ms later, the same delay as in onDismiss.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeIcon();
            }
        }, 200);
    }

    private void removeIcon() {
        // Does nothing once the ball is gone. Each call restarts the ball's hide timer, even when
        // the icon is already removed.
        if (floatView != null) {
            floatView.startHideTimer();
            if (windowManager != null) {
                if (iconView != null) {
                    try {
                        windowManager.removeView(iconView);
                    } catch (Exception e) {
                    }
                }
            }
            iconView = null;
        }
    }
}

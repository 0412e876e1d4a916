/*
 * Shows a draggable floating icon in its own window that follows the finger, slides to the nearer
 * screen side on release and dims after idling. While dragging, touch events write the shared
 * WindowManager.LayoutParams directly; on release, updatePosition starts a chain of handler
 * message 2 steps that slide the window to the edge. Idle dimming is two timers in sequence: the
 * hide timer fires after 3 s and posts message 0 to darken the icon, which then starts the expand
 * timer, whose message 1 after 600 ms swaps in a side-specific edge image. Timer tasks run off the
 * main thread and only post messages, so view and window changes happen on the main looper.
 */
package com.rentario.moduel.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentario.core.SdkPreferences;
import com.rentario.util.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingView extends ImageView {
   private WindowManager.LayoutParams layoutParams;
   private WindowManager windowManager;
   private float touchDownX;
   private float touchDownY;
   private float rawX;
   private float rawY;
   /**
    * Signed x distance of the slide, targetX minus the end x, split into totalSteps equal steps.
    */
   private float moveDistance;
   /**
    * Index of the next slide step; reaching totalSteps + 1 marks the slide as finished.
    */
   private int moveStep;
   private int totalSteps;
   private float targetX;
   private int screenWidth;
   /**
    * Sets the step density of the slide: 12 in portrait, 20 in landscape, and 0 for any other
    * orientation.
    */
   private int snapMargin;
   private Handler handler;
   private boolean dragged;
   private boolean releasedAtEdge;
   private int logoResId;
   private int darkResId;
   private int rightResId;
   private int leftResId;
   private Timer hideTimer;
   private TimerTask hideTask;
   private float floatX;
   private float floatY;
   private boolean onRightSide;
   private boolean snapping;
   private boolean expanded;
   private Timer expandTimer;
   private TimerTask expandTask;
   private boolean touching;
   private boolean expandCancelled;
   /**
    * Set by cancelHideTimer so that a hide task already running skips posting message 0;
    * expandCancelled plays the same part for the expand task.
    */
   private boolean hideSuppressed;
   /**
    * False while a release slide runs, so a tap during the animation does not reach the listener.
    */
   private boolean clickEnabled;
   private DebouncedClickListener clickListener;

   public FloatingView(Context context, WindowManager.LayoutParams params, WindowManager windowManager) {
      super(context);
      this.onRightSide = false;
      this.clickEnabled = true;
      // 0：空闲后变暗；1：收起到屏幕边缘；2：贴边动画的一步
      this.handler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
               FloatingView.this.snapping = false;
               FloatingView.this.setImageResource(FloatingView.this.darkResId);
               FloatingView.this.cancelHideTimer();
               FloatingView.this.startExpandTimer();
               break;
            case 1:
               FloatingView.this.cancelExpandTimer();
               FloatingView.this.expanded = true;
               FloatingView.this.snapping = true;
               FloatingView.this.showEdgeImage();
               break;
            case 2:
               FloatingView.this.snapping = false;
               // The message after the last step finds moveStep at totalSteps + 1, re-enables
               // clicks and, because the check below then fails, ends the chain.
               if(FloatingView.this.moveStep == FloatingView.this.totalSteps + 1) {
                  FloatingView.this.clickEnabled = true;
               }

               // The step count grows with the distance: in portrait, with snapMargin 12, a width
               // of 1080 px and a move of 540 px, this gives 12*2*540/1080 = 12 steps, about 200
               // ms at 16 ms each.
               FloatingView.this.totalSteps = (int)(FloatingView.this.snapMargin * 2
                       * Math.abs(FloatingView.this.moveDistance) / FloatingView.this.screenWidth);
               if(FloatingView.this.moveStep <= FloatingView.this.totalSteps) {
                  // Linear interpolation from targetX: at moveStep = totalSteps the x equals
                  // targetX - moveDistance, which is the end x chosen on release.
                  FloatingView.this.layoutParams.x = (int)(FloatingView.this.targetX
                          - FloatingView.this.moveStep * FloatingView.this.moveDistance
                          / FloatingView.this.totalSteps);
                  FloatingView.this.windowManager.updateViewLayout(FloatingView.this, FloatingView.this.layoutParams);
                  FloatingView.this.moveStep++;
                  // Each step reposts message 2 after 16 ms, roughly one frame.
                  FloatingView.this.handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        FloatingView.this.handler.sendEmptyMessage(2);
                     }
                  }, 16L);
               }
            }

         }
      };
      this.windowManager = windowManager;
      this.logoResId = this.getResId("ch_dialog_floating_logo");
      this.darkResId = this.getResId("ch_dialog_float_dark");
      this.layoutParams = params;
      this.dragged = false;
      switch(context.getResources().getConfiguration().orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
         this.snapMargin = 12;
         break;
      case Configuration.ORIENTATION_LANDSCAPE:
         this.snapMargin = 20;
      }

      this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      // Not focusable and not touch modal, so key events and touches outside the icon reach the
      // window beneath it.
      params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
      params.format = PixelFormat.RGBA_8888;
      params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
              | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      params.gravity = Gravity.TOP | Gravity.LEFT;
      this.floatX = SdkPreferences.getFloatX(this.getContext());
      this.floatY = SdkPreferences.getFloatY(this.getContext());
      int screenWidth = windowManager.getDefaultDisplay().getWidth();
      // Any positive saved x puts the icon at the right edge, while zero or a negative value keeps
      // the saved x.
      if(this.floatX > 0.0F) {
         this.floatX = screenWidth;
      }

      // The stored preference says left, so right is its negation.
      this.onRightSide = !SdkPreferences.isFloatOnLeft(this.getContext());
      params.x = (int)this.floatX;
      params.y = (int)this.floatY;
      params.width = WindowManager.LayoutParams.WRAP_CONTENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      this.setImageResource(this.logoResId);
      // The idle dimming cycle starts as soon as the view is built.
      this.startHideTimer();
   }

   private void showEdgeImage() {
      // Edge drawables are looked up on first use and kept; 0 means not yet resolved.
      if(this.onRightSide) {
         if(this.rightResId == 0) {
            this.rightResId = this.getResId("ch_dialog_float_dark_right");
         }

         this.setImageResource(this.rightResId);
      } else {
         if(this.leftResId == 0) {
            this.leftResId = this.getResId("ch_dialog_float_dark_left");
         }

         this.setImageResource(this.leftResId);
      }

   }

   private int getResId(String name) {
      return ResourceUtils.getDrawableId(this.getContext(), name);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Every event marks a touch in progress, which stops a pending hide task from dimming. Raw
      // coordinates are screen-relative, while the ACTION_DOWN getX/getY give the finger's offset
      // inside the icon.
      this.snapping = false;
      this.touching = true;
      this.releasedAtEdge = false;
      this.targetX = 0.0F;
      this.rawX = event.getRawX();
      this.rawY = event.getRawY();
      this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         this.dragged = false;
         this.touchDownX = event.getX();
         this.touchDownY = event.getY();
         // Pressing stops both timers so the icon stays bright while held.
         this.cancelHideTimer();
         this.cancelExpandTimer();
         break;
      case MotionEvent.ACTION_UP:
         this.touching = false;
         float halfScreen = this.screenWidth / 2;
         if(this.dragged) {
            this.releasedAtEdge = true;
            this.dragged = false;
            // On the left half the slide ends at x = 0. On the right half it ends at the screen
            // width plus the touch offset plus the icon width, so the slide runs past the right
            // edge.
            if(this.rawX <= halfScreen) {
               this.targetX = this.rawX - this.touchDownX;
               this.rawX = 0.0F;
               this.onRightSide = false;
            } else {
               this.targetX = this.rawX - this.touchDownX;
               this.rawX = this.screenWidth + this.touchDownX + this.getWidth();
               this.onRightSide = true;
            }

            // releasedAtEdge is true here, so updatePosition starts the slide instead of moving
            // the window directly.
            this.updatePosition();
            // floatX and floatY record the end position returned by the getters, and a new hide
            // timer restarts the dimming cycle after the drag.
            this.floatX = this.rawX;
            this.floatY = this.rawY - this.touchDownY;
            this.startHideTimer();
         } else {
            // A release without movement counts as a tap: restore the bright icon and call the
            // listener unless a slide is still running.
            this.setImageResource(this.logoResId);
            if(this.clickListener != null && this.clickEnabled) {
               this.clickListener.onClick(this);
            }
         }

         this.touchDownY = 0.0F;
         this.touchDownX = 0.0F;
         break;
      case MotionEvent.ACTION_MOVE:
         int xDist = Math.abs((int)(event.getX() - this.touchDownX));
         int yDist = Math.abs((int)(event.getY() - this.touchDownY));
         // A move of more than 5 px on either axis from the press point makes the gesture a drag;
         // smaller jitter still ends as a tap.
         if(xDist > 5 || yDist > 5) {
            this.dragged = true;
            this.setImageResource(this.logoResId);
            this.updatePosition();
         }
      }

      return true;
   }

   public float getFloatX() {
      return this.floatX;
   }

   public float getFloatY() {
      return this.floatY;
   }

   public boolean isOnRightSide() {
      return this.onRightSide;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   /**
    * The listener is called through onClick, so its one-second debounce applies on top of the
    * clickEnabled check.
    */
   public void setNoDuplicateClickListener(DebouncedClickListener listener) {
      this.clickListener = listener;
   }

   /**
    * In slide mode this only sets y and posts the first step, leaving x to message 2. Otherwise it
    * moves the window so that the touch offset stays under the finger.
    */
   private void updatePosition() {
      if(this.releasedAtEdge) {
         this.clickEnabled = false;
         this.moveDistance = this.targetX - this.rawX;
         this.moveStep = 0;
         this.layoutParams.y = (int)(this.rawY - this.touchDownY);
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               FloatingView.this.handler.sendEmptyMessage(2);
            }
         }, 16L);
      } else {
         this.layoutParams.x = (int)(this.rawX - this.touchDownX);
         this.layoutParams.y = (int)(this.rawY - this.touchDownY);
         this.windowManager.updateViewLayout(this, this.layoutParams);
      }

   }

   /**
    * Schedules a one-shot check 3 s later that posts message 0 unless a touch is in progress or
    * the timer was cancelled.
    */
   public void startHideTimer() {
      this.hideSuppressed = false;
      this.hideTimer = new Timer();
      this.hideTask = new TimerTask() {
         @Override
         public void run() {
            if(!FloatingView.this.touching && !FloatingView.this.hideSuppressed) {
               FloatingView.this.handler.sendEmptyMessage(0);
            }

         }
      };
      this.hideTimer.schedule(this.hideTask, 3000L);
   }

   /**
    * After the first call the fields are null, so repeated calls only set the flag again.
    */
   public void cancelHideTimer() {
      this.hideSuppressed = true;
      if(this.hideTimer != null) {
         this.hideTimer.cancel();
         this.hideTimer = null;
      }

      if(this.hideTask != null) {
         this.hideTask.cancel();
         this.hideTask = null;
      }

   }

   /**
    * Started from message 0; after 600 ms it posts message 1 to show the edge image unless
    * cancelExpandTimer ran first.
    */
   public void startExpandTimer() {
      this.expandCancelled = false;
      this.expandTimer = new Timer();
      this.expandTask = new TimerTask() {
         @Override
         public void run() {
            if(!FloatingView.this.expandCancelled) {
               FloatingView.this.handler.sendEmptyMessage(1);
            }

         }
      };
      this.expandTimer.schedule(this.expandTask, 600L);
   }

   public void cancelExpandTimer() {
      this.expandCancelled = true;
      if(this.expandTimer != null) {
         this.expandTimer.cancel();
         this.expandTimer = null;
      }

      if(this.expandTask != null) {
         this.expandTask.cancel();
         this.expandTask = null;
      }

   }
}

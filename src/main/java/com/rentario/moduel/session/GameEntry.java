/*
 * Runs the enter-game request, with an optional loading dialog, and turns its result into
 * EnterGameCallBack calls. On failure it shows a confirm dialog: the positive button retries with
 * loading shown, and the negative button goes through WHSdk.handleBackAction, reporting exit only
 * when that action calls back. The role-level update result is passed on to UpdateRoleCallBack.
 */
package com.rentario.moduel.session;

import android.app.Activity;
import android.view.View;

import com.rentario.api.EnterGameCallBack;
import com.rentario.api.ExitCallBack;
import com.rentario.api.UpdateRoleCallBack;
import com.rentario.api.WHSdk;
import com.rentario.net.ResponseCallback;
import com.rentario.ui.widget.ConfirmDialog;
import com.rentario.ui.widget.LoadingDialog;

public class GameEntry {
   public static void enterGame(final Activity activity, final EnterGameCallBack callBack, final boolean showLoading) {
      if(showLoading) {
         LoadingDialog.show(activity);
      }

      SessionApi.requestEnterGame(new ResponseCallback<String>() {
         @Override
         public void onSuccess(String result) {
            // When it was shown, the loading dialog is dismissed on both outcomes before any
            // callback runs.
            if(showLoading) {
               LoadingDialog.dismiss();
            }

            if(callBack != null) {
               callBack.success();
            }

         }

         @Override
         public void onFailure(int code, String msg) {
            if(showLoading) {
               LoadingDialog.dismiss();
            }

            // A failure never reaches callBack directly; the user decides through the dialog.
            GameEntry.showEnterError(activity, callBack, code, msg);
         }
      });
   }

   private static void showEnterError(final Activity activity, final EnterGameCallBack callBack, int code, String msg) {
      final ConfirmDialog dialog = new ConfirmDialog(activity);
      dialog.showDialog();
      dialog.setTitleText("");
      dialog.setMessageText("" + msg);
      dialog.setPositiveButton("", new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.closeDialog();
            // A retry always shows loading, even if the first attempt did not, and each failed
            // retry opens a new error dialog.
            GameEntry.enterGame(activity, callBack, true);
         }
      });
      dialog.setNegativeButton("", new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            WHSdk.handleBackAction(activity, new ExitCallBack() {
               @Override
               public void exit() {
                  // The dialog closes and exit is reported only inside the ExitCallBack, so the
                  // dialog stays open until handleBackAction calls exit.
                  dialog.closeDialog();
                  if(callBack != null) {
                     callBack.exit();
                  }

               }
            });
         }
      });
   }

   public static void updateRole(final UpdateRoleCallBack callBack) {
      SessionApi.requestRoleLevel(new ResponseCallback<String>() {
         @Override
         public void onSuccess(String result) {
            if(callBack != null) {
               callBack.success();
            }

         }

         @Override
         public void onFailure(int code, String msg) {
            if(callBack != null) {
               callBack.failed(msg);
            }

         }
      });
   }
}

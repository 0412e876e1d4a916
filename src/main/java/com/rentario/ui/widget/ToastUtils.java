/*
 * Shows a short toast with the given text in the given context.
 */
package com.rentario.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /*短时提示*/
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

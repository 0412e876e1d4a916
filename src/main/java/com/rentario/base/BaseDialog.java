/*
 * Base for SDK dialogs whose layout, style and view ids are resolved by resource name through
 * ResourceUtils. The Dialog is built lazily on the first show, so findViewByName works only from
 * initView onward. Later show calls redisplay the same instance with its view state intact.
 */
package com.rentario.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.rentario.util.ResourceUtils;

/**
 * 按名字加载布局的对话框. 第一次 show 时创建并调用 initView,
 * 之后 hide/show 复用同一个对话框, 子对话框据此返回上一级.
 */
public abstract class BaseDialog {

    protected Activity activity;
    private Dialog dialog;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract String getLayoutName();

    public abstract void initView();

    /**
     * Throws NullPointerException if called before the first show, because dialog is still null
     * then.
     */
    public View findViewByName(String idName) {
        return dialog.findViewById(ResourceUtils.getIdId(activity, idName));
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "ch_base_style"));
            dialog.setContentView(ResourceUtils.getLayoutId(activity, getLayoutName()));
            initView();
        }
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * dismiss does not clear the field, so a later show calls show on this same Dialog rather than
     * building a new one.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Shows a content view in a PopupWindow that fills the width, takes the height of the activity's
 * content frame and is anchored to the bottom of the decor view. The content view must be set with
 * setContentView before the first showPop. That first call builds the PopupWindow and later calls
 * reuse it, refreshing only its height. isShow is set by showPop and cleared by dismiss and by the
 * dismiss listener, which then calls the onMyDismiss hook.
 */
package com.drararia.push.popuwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.drararia.push.R;

import java.lang.reflect.Field;

public abstract class BasePopuWindowView {
    protected Activity activity;
    protected PopupWindow popupWindow;
    protected View contentView;
    private boolean isShow = false;
    private int animoStyle = R.style.popwin_anim_style;

    public BasePopuWindowView(Activity context) {
        this.activity = context;
    }


    public abstract View initView();

    /**
     * 显示popuwindow
     */
    public void showPop() {
        // The content frame's current height sizes the popup, and it is read again on every show
        // so later shows pick up a changed layout.
        FrameLayout sView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (popupWindow == null) {
            int statusBarHeight = 0;
            // A lookup failure here is printed and leaves statusBarHeight at 0.
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The content view and animation style are bound only here, so setContentView and
            // setAnimoStyle take effect only if called before the first show.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, sView.getHeight());
            popupWindow.setOutsideTouchable(true);
            // 设置可允许获取焦点
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(this.animoStyle);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            // The listener also runs when the popup closes from an outside touch or the back key,
            // so isShow stays in step with those closes too.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShow = false;
                    onMyDismiss();
                }
            });
        } else {
            popupWindow.setHeight(sView.getHeight());
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        isShow = true;


    }

    /**
     * Hook for subclasses, empty by default, called after isShow has been cleared.
     */
    public void onMyDismiss() {

    }

    /**
     * Replaces contentView, but a popup that already exists keeps the view it was built with.
     */
    public void setContentView(int res) {
        contentView = View.inflate(activity, res, null);
    }

    public View findViewById(int resId) {
        return contentView.findViewById(resId);
    }

    /**
     * 全屏
     */
    public void full(boolean enable) {
        // Toggles FLAG_FULLSCREEN on the activity's window, not on the popup.
        if (enable) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
        }
    }


    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    public void dismiss() {
        // Does nothing when the popup was never built or is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isShow = false;
        }
    }

    public void setAnimoStyle(int animoStyle) {
        this.animoStyle = animoStyle;
    }

    public boolean isShow() {
        return isShow;
    }
}

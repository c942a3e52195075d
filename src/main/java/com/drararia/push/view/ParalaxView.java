/*
 * A ViewGroup that lays a scroll view over a backdrop and an app bar and moves those two by hand
 * as the scroll position changes. After inflation it finds the three children by id and registers
 * itself as the scroll listener. On each scroll event the backdrop is shifted to sit at half the
 * scroll distance, giving a parallax effect. The app bar slides up out of view once scrolling
 * passes the backdrop height minus the bar height. It slides back down on reverse scrolls, using
 * the bar color and a visible title past the backdrop and staying transparent otherwise.
 */
package com.drararia.push.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.push.R;

/**
 * 主页头部图片视差效果
 */
public class ParalaxView extends ViewGroup implements NestedScrollView.OnScrollChangeListener {
    private NestedScrollView nestedScroll;
    private View appBar, backdrop;
    private TextView barName;

    public ParalaxView(Context context) {
        super(context);
    }

    public ParalaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParalaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every child with the parent's specs before super records this view's own size.
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain these ids, otherwise the later casts and calls fail.
        appBar = findViewById(R.id.appbar);
        backdrop = findViewById(R.id.backdrop_layout);
        barName= (TextView) findViewById(R.id.tv_barname);
        nestedScroll = (NestedScrollView) findViewById(R.id.scroll_view);
        nestedScroll.setOnScrollChangeListener(this);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example: a scrollY of 200 gives a speed of 100. With the backdrop top at -60, deltaY is
        // -(100-60) = -40, so the backdrop moves to a top of -100.
        int speed = (int) (scrollY * 0.5f);
        int deltaY = -(speed - Math.abs(backdrop.getTop()));
        // Example: a 600 px backdrop and a 150 px bar give 450, the scroll at which the bar starts
        // sliding away.
        int backH = backdrop.getHeight() - appBar.getHeight() ;
        if (scrollY - oldScrollY > 0) {
            // While the bar is partly visible and the scroll is past backH, it moves up by the
            // scroll step, e.g. -10 for a scroll from 450 to 460.
            if (Math.abs(appBar.getTop()) < appBar.getHeight() && backH <= scrollY) {
                // up 滑动
                int deltaY2 = oldScrollY - scrollY;
                appBar.offsetTopAndBottom(deltaY2);
            } else if (Math.abs(appBar.getTop()) > appBar.getHeight()) {
                // Snaps an overshooting bar back to exactly -height, e.g. a top of -170 with a
                // height of 150 gives an offset of +20.
                int deltaY2 = appBar.getTop() + appBar.getHeight();
                appBar.offsetTopAndBottom(-deltaY2);
                appBar.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (scrollY - oldScrollY < 0) {
            if (Math.abs(appBar.getTop()) <= appBar.getHeight()) {
                if (appBar.getTop() <= 0) {
                    //向下滑动
                    //防止appbar 向下滑出
                    int temp = Math.abs(oldScrollY - scrollY);
                    int abBarTp = Math.abs(appBar.getTop());
                    // Limits the step so the bar stops at a top of 0, e.g. a top of -30 and a step
                    // of 50 give a move of 30.
                    if (temp - abBarTp > 0) {
                        temp = abBarTp;
                    }
                    // backH plus the bar height equals the backdrop height, so the bar stays
                    // transparent while the backdrop is still in view.
                    if (backH + appBar.getHeight() >= scrollY) {
                        appBar.setBackgroundColor(Color.TRANSPARENT);
                        barName.setVisibility(INVISIBLE);
                    } else {
                        appBar.setBackgroundColor(getResources().getColor(R.color.drararia_barColor));
                        barName.setVisibility(VISIBLE);
                    }
                    appBar.offsetTopAndBottom(temp);
                }
            } else if (Math.abs(appBar.getTop()) > appBar.getHeight()) {
                // down 滑动
                int deltaY2 = appBar.getTop() + appBar.getHeight() + (scrollY - oldScrollY);
                // Pulls an overshooting bar toward -height while also applying the downward step.
                appBar.offsetTopAndBottom(-deltaY2);
            }
        }

        // The backdrop moves on every event, whatever the direction.
        backdrop.offsetTopAndBottom(deltaY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bar and backdrop are placed only when the bounds change, so offsets from scrolling
        // survive other layout passes, while the scroll view fills the whole area on every pass.
        if (changed) {
            appBar.layout(l, t, r, appBar.getMeasuredHeight() + t);
            backdrop.layout(l, t, r, backdrop.getMeasuredHeight() + t);
        }
        nestedScroll.layout(l, t, r, b);
    }
}

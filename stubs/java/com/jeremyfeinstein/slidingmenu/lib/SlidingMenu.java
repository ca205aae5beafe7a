// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: holds an activity's content above a
// menu panel; showMenu() slides the content aside to reveal the panel, showContent() slides it back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    // Modes: the side the menu lies on.
    public static final int LEFT = 0;
    private static final int RIGHT = 1;
    // Touch modes: where a drag may open the menu.
    public static final int TOUCHMODE_MARGIN = 0;
    // attachToActivity styles: what is moved into the SlidingMenu.
    private static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mMenuFrame;
    private final FrameLayout mContentFrame;
    private View mMenu;
    private boolean mMenuShowing;
    private int mMode;
    private int mTouchModeAbove;
    // Width of content left visible beside the open menu.
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = new FrameLayout(context);
        mMenuFrame.setVisibility(INVISIBLE);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame);
        addView(mContentFrame);
    }

    /** 0 puts the menu on the left, 1 on the right. */
    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    /** Stored: the content is not dragged here, the menu opens through showMenu(). */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Stored: the fade only darkens the menu while it slides, and it never stops half-open here. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /** Moves the activity's content (slideStyle 1) or its whole window (0) into this view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mContentFrame.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        mMenuFrame.removeAllViews();
        mMenu = LayoutInflater.from(getContext()).inflate(res, mMenuFrame, false);
        mMenuFrame.addView(mMenu);
    }

    public View getMenu() {
        return mMenu;
    }

    public void showMenu() {
        mMenuShowing = true;
        mMenuFrame.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    public void showContent() {
        mMenuShowing = false;
        mMenuFrame.setVisibility(INVISIBLE);
        requestLayout();
        invalidate();
    }

    private int menuWidth(int width) {
        return Math.max(0, width - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mMenuFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = menuWidth(width);
        int menuLeft = mMode == RIGHT ? width - menuWidth : 0;
        mMenuFrame.layout(menuLeft, 0, menuLeft + menuWidth, height);
        int shift = !mMenuShowing ? 0 : mMode == RIGHT ? -menuWidth : menuWidth;
        mContentFrame.layout(shift, 0, shift + width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow falls from the content's edge onto the open menu.
        if (mMenuShowing && mShadow != null && mShadowWidth > 0) {
            int left = mMode == RIGHT ? mContentFrame.getRight() : mContentFrame.getLeft() - mShadowWidth;
            mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadow.draw(canvas);
        }
    }

    // While the menu shows, the content strip beside it takes no touches itself; a tap on it
    // closes the menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && onContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP && onContent(ev)) {
            showContent();
            return true;
        }
        return mMenuShowing;
    }

    private boolean onContent(MotionEvent ev) {
        return ev.getX() >= mContentFrame.getLeft() && ev.getX() < mContentFrame.getRight();
    }
}

/*
 * A floating action button that can be dragged inside its parent and, when clicked, fans out the
 * buttons registered with addElement. At first layout it adds a transparent overlay the size of
 * the parent and creates one child button per element on that overlay. expendMenu then either
 * animates the children out along an arc while rotating the main button, or draws them back. flag
 * records whether the menu is open, and the end of a drag closes an open menu and rebuilds the
 * children at the new position.
 */
package com.example.is.utils.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.example.is.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A draggable fab with unfolding element
 */
public class MovableUnfoldButton extends FloatingActionButton implements View.OnTouchListener{

    // constants
    private static final int FOLDING = 1;
    private static final int UNFOLDING = 2;
    /**
     * Direction codes for setRotateAnimation: DO_ROTATE turns the button to 135 degrees, and any
     * other value turns it back to 0.
     */
    private static final int RECOVER_ROTATE = -1;
    private static final int DO_ROTATE = 1;
    private static final String TAG ="UnfoldButton";
    /**
     * Pixels the finger may move between down and up for the gesture to still count as a click.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;

    // fields
    int flag = FOLDING;//折叠为1，展开为2
    private boolean mRotatable = true;
    private float mAlpha = 1f;
    /**
     * Distance in pixels from a child's resting place to its unfolded spot, the radius of the arc.
     */
    private int length = 200;
    /**
     * Scale each child animates to while unfolding.
     */
    private float mScale = 0.8f;
    private int mDuration = 400;
    /**
     * Angle of the first child, recomputed by freshElement from the edges the button is near.
     */
    private int startAngle = 0;
    private final int marginDefaultSize = 90;
    private Context mContext;
    /**
     * One map per element: "img" and "color" hold ints that freshElement casts back, and
     * "listener" may be null.
     */
    List<Map<String,Object>> elementList = new ArrayList<>();

    /**
     * Degrees of arc the children are spread over.
     */
    private int totalAngle = 90;

    /**
     * Offset from the raw touch point to the view's position, so the button keeps its grip point
     * while dragged.
     */
    private float dX;
    private float dY;
    /**
     * Raw ACTION_DOWN position, compared with ACTION_UP to tell a click from a drag.
     */
    private float downRawX;
    private float downRawY;

    private FrameLayout mBackground;
    private ViewGroup mRootView;

    public MovableUnfoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // init needs the parent's measured size, so setup waits for the first layout and the
        // listener removes itself after one run. Elements added later appear only when
        // freshElement runs again at the end of a drag.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                init();
                freshElement();
                MovableUnfoldButton.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expendMenu();
            }
        });
        initMovable();
    }


    private void initMovable() {
        this.setOnTouchListener(this);
    }

    private void init() {

        // The parent must be a ViewGroup; the overlay takes its width and height as measured at
        // that first layout.
        mRootView = (ViewGroup) getParent();
        mBackground = new FrameLayout(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                mRootView.getWidth(),mRootView.getHeight());
        mBackground.setLayoutParams(layoutParams);
        mBackground.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The overlay is visible only while the menu is open, so a tap on it closes the menu.
        mBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expendMenu();
            }
        });

        mBackground.setAlpha(0f);
        mBackground.setVisibility(View.INVISIBLE);
        mRootView.addView(mBackground);

    }

    private void freshElement() {
        // Removes the old children so a rebuild after a drag does not duplicate them.
        mBackground.removeAllViews();
        for(Map<String, Object> element : elementList){
            FloatingActionButton elementButton = new FloatingActionButton(mContext);
            elementButton.setImageResource((int)element.get("img"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Every child gets the same margins and startAngle, since these depend only on this
            // button's position and size.
            int x = (int) getX();
            int y = (int) getY();
            int w = this.getWidth();
            int h = this.getHeight();
            // Near the top edge the children are moved down: y = 50, h = 150 and length = 200 give
            // topMargin 50 + 150 + 90 - 200 = 90.
            if(y < h+marginDefaultSize){
                params.topMargin = y + h + marginDefaultSize - length;
            }
            else{
                params.topMargin = y;
            }
            // startAngle picks an arc that opens away from nearby edges. With totalAngle 90, 0
            // sweeps from up toward left, 90 from left toward down, 180 from down toward right,
            // and 270 from right toward up.
            if(x < w + marginDefaultSize){
                params.leftMargin = x + w + marginDefaultSize - length;
                startAngle = (y < h + marginDefaultSize ? 180 : 270);
            }
            else{
                params.leftMargin = x;
                startAngle = (y < h + marginDefaultSize ? 90 : 0);
            }
            elementButton.setLayoutParams(params);
            elementButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The element's own listener runs first, then the menu folds.
                    OnClickListener listener = (OnClickListener) element.get("listener");
                    if(listener != null){
                        listener.onClick(v);
                    }
                    expendMenu();
                }
            });
            elementButton.setVisibility(View.INVISIBLE);
            elementButton.setBackgroundTintList(ColorStateList.valueOf((int)element.get("color")));
            mBackground.addView(elementButton);
        }
    }

    private void changeBackgroudStatus() {
        ObjectAnimator fade;
        // Called before expendMenu flips flag, so FOLDING here means the menu is about to open.
        if (flag == FOLDING) {
            fade = ObjectAnimator.ofFloat(mBackground, "alpha", mAlpha);
            mBackground.setVisibility(View.VISIBLE);
        } else {
            fade = ObjectAnimator.ofFloat(mBackground, "alpha", 0f);
            fade.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked at the end so that reopening during the fade-out keeps the overlay
                    // visible.
                    if (flag == FOLDING) {
                        mBackground.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        fade.setDuration(mDuration);
        fade.start();
    }

    private void expendMenu() {

        int num = mBackground.getChildCount();
        changeBackgroudStatus();
        int bace = 0;
        if (flag == FOLDING) {
            // Integer division puts the first child at startAngle and the last at startAngle +
            // totalAngle. Three children over 90 degrees get step 45 and angles 0, 45 and 90; a
            // single child gets step 0.
            int step = num > 1 ? totalAngle / (num - 1) : 0;
            for (int i = 0; i < num; i++) {
                View subView = mBackground.getChildAt(i);
                subView.setVisibility(View.VISIBLE);
                setTranslation(subView, startAngle + step * (i + bace));
            }
            // 旋转动画
            if (mRotatable) {
                setRotateAnimation(this, DO_ROTATE);
            }
            flag = UNFOLDING;
        } else {
            setBackTranslation();
            flag = FOLDING;
            // 回转动画
            if (mRotatable) {
                setRotateAnimation(this, RECOVER_ROTATE);
            }
        }
    }

    public void addElement(int img, int color, OnClickListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("img", img);
        map.put("listener", listener);
        // The resource is resolved here, so color must be a color resource id rather than a color
        // value.
        map.put("color", getResources().getColor(color));
        elementList.add(map);
    }



    /**
     * @param obj       动画主体
     * @param direction 动画方向
     */
    public void setRotateAnimation(View obj, int direction) {
        ObjectAnimator rotate;
        if (direction == DO_ROTATE) {
            // Animates to an absolute 135 degrees, so repeated opens do not add up.
            rotate = ObjectAnimator.ofFloat(obj, "rotation", 135f);
        } else {
            rotate = ObjectAnimator.ofFloat(obj, "rotation", 0f);
        }
        rotate.setDuration(mDuration);
        rotate.start();
    }


    /**
     * A child moves by -length·sin and -length·cos of the angle. With length 200, angle 0 moves it
     * 200 up, 90 moves it 200 left, 180 moves it down and 270 moves it right.
     */
    public void setTranslation(View obj, int angle) {
        // 角度转弧度
        int x = (int) (length * Math.sin(Math.toRadians(angle)));
        int y = (int) (length * Math.cos(Math.toRadians(angle)));
        Log.d("ICE","angle" + angle + "y:" + y);
        ObjectAnimator trax = ObjectAnimator.ofFloat(obj, "translationX", -x);
        ObjectAnimator tray = ObjectAnimator.ofFloat(obj, "translationY", -y);
        ObjectAnimator fade = ObjectAnimator.ofFloat(obj, "alpha", 1f);
        ObjectAnimator scalex = ObjectAnimator.ofFloat(obj, "scaleX", mScale);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(obj, "scaleY", mScale);
        AnimatorSet animSet = new AnimatorSet();
        // Both play chains share trax, so translation, fade and scale all start together and run
        // for mDuration.
        animSet.play(trax).with(tray).with(fade);
        animSet.play(scalex).with(scaley).with(trax);
        animSet.setDuration(mDuration);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.start();
    }

    private void setBackTranslation() {
        int num = mBackground.getChildCount();
        for (int i = 0; i < num; i++) {
            final View subview = mBackground.getChildAt(i);
            // Each child slides back to its resting place and fades out; it is hidden at the end
            // only if the menu is still folded.
            ObjectAnimator trax = ObjectAnimator.ofFloat(subview, "translationX", 0);
            ObjectAnimator tray = ObjectAnimator.ofFloat(subview, "translationY", 0);
            ObjectAnimator fade = ObjectAnimator.ofFloat(subview, "alpha", 0f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(trax).with(tray).with(fade);
            animSet.setDuration(mDuration);
            animSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animSet.start();
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (flag == FOLDING) {
                        subview.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Returning true for ACTION_DOWN lets this listener receive the move and up events
                // that follow.
                dX = v.getX() - downRawX;
                dY = v.getY() - downRawY;

                return true;

            case MotionEvent.ACTION_MOVE:
                int viewWidth = v.getWidth();
                int viewHeight = v.getHeight();

                View viewParent = (View)v.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // Example: parent width 1080 and view width 150 keep newX between 0 and 930.
                float newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

                // Duration 0 moves the button at once, following the finger.
                v.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;
            case MotionEvent.ACTION_UP:
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // A small movement counts as a click; performClick reaches the click listener,
                // which toggles the menu.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) { // A click
                    return performClick();
                }
                else { // A drag
                    // The children were placed for the old position, so an open menu is folded and
                    // the children are rebuilt at the new one.
                    if (flag == UNFOLDING){
                        expendMenu();
                    }
                    freshElement();
                    return true; // Consumed
                }
            default:
                return super.onTouchEvent(event);
        }
    }

    // setter
    public void setmAlpha(float mAlpha){
        // These setters redraw nothing; the values are read at the next animation or rebuild.
        this.mAlpha = mAlpha;
    }
    public void setLength(int length){
        this.length = length;
    }
    public void setmScale(float mScale){
        this.mScale = mScale;
    }
    public void setmDuration(int mDuration){
        this.mDuration = mDuration;
    }
    public void setmRotatable(boolean rotatable){
        this.mRotatable = rotatable;
    }
    public void setAngle(int angle){ this.totalAngle = angle; }
}

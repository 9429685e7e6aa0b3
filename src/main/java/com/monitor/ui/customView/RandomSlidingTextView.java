/*
 * Text view that keeps gliding to random spots inside its parent. After construction it posts a
 * task that measures how far it may move. Each animation then picks a random target, eases toward
 * it over DURATION, waits DELAY after it ends and starts the next run. The bounds are measured
 * only once, in that first posted task, so later size changes of the view or parent are not picked
 * up.
 */
package com.monitor.ui.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Random;

public class RandomSlidingTextView extends AppCompatTextView {

    private static final long DURATION = 2000; // 动画持续时间，单位毫秒
    private static final long DELAY = 500; // 动画结束后停留时间，单位毫秒
    private Random mRandom;
    /**
     * Largest left and top position the view can take while staying in the parent, computed as
     * parent size minus own size.
     */
    private int mMaxX;
    private int mMaxY;
    private ValueAnimator mAnimator;

    public RandomSlidingTextView(Context context) {
        super(context);
        mRandom = new Random();
        init();
    }

    public RandomSlidingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRandom = new Random();
        init();
    }

    private void init() {
        // 在视图完成初始化后，开始动画
        post(new Runnable() {
            @Override
            public void run() {
                // 初始化最大位置
                mMaxX = ((ViewGroup) getParent()).getWidth() - getWidth();
                mMaxY = ((ViewGroup) getParent()).getHeight() - getHeight();

                // 启动滑动动画
                startSlidingAnimation();
            }
        });
    }

    private void startSlidingAnimation() {
        // 随机生成x和y坐标值
        if (mMaxX <= 0 || mMaxY <= 0) return;
        final int nextX = mRandom.nextInt(mMaxX);
        final int nextY = mRandom.nextInt(mMaxY);

        // 更新动画属性
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Each frame moves the given fraction of the remaining distance from the current
                // position, so a fraction of 1 lands exactly on the target; e.g. from 0 toward
                // 100, fraction 0.5 gives 50 and a following 0.6 gives 50 + 50 × 0.6 = 80.
                setX(getX() + (nextX - getX()) * value);
                setY(getY() + (nextY - getY()) * value);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后，停留一段时间
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 重新开始滑动动画
                        startSlidingAnimation();
                    }
                }, DELAY);
            }
        });

        // 启动动画
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 停止并释放动画
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}

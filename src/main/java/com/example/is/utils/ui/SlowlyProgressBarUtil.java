/*
 * Shows page-load progress by animating a view's layout width toward phoneWidth times the progress
 * percent, instead of using the ProgressBar's own progress value. Each setProgress call cancels
 * the running ValueAnimator and starts a new one from currentWidth, which setWidth updates on
 * every animated frame. Reaching 100 hides the view and resets the width to zero. After destroy
 * the view reference is null, so setProgress returns at once.
 */
package com.example.is.utils.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：按网页进度把进度条的宽度慢慢拉长到 屏幕宽度 x 进度%，到 100 时走完后隐藏。
 * 每次新的加载应 destroy 后重新创建。
 */
public class SlowlyProgressBarUtil {

    /** 进度条走完整个屏幕宽度所用的时间（毫秒） */
    private static final long FULL_WIDTH_DURATION = 1500;

    private View progressView;
    private final int phoneWidth;
    private ValueAnimator animator;
    /**
     * The last width passed to setWidth. It is the start point of the next animation and the floor
     * that stops the bar from shrinking.
     */
    private int currentWidth;

    /**
     * @param progressView 进度条控件
     * @param phoneWidth   屏幕宽度（px），进度 100 时的宽度
     */
    public SlowlyProgressBarUtil(View progressView, int phoneWidth) {
        this.progressView = progressView;
        this.phoneWidth = phoneWidth;
        if (progressView instanceof ProgressBar) {
            // 进度用控件宽度表示，控件本身显示为满格
            ProgressBar progressBar = (ProgressBar) progressView;
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progressBar.getMax());
        }
        setWidth(0);
    }

    /**
     * 设置进度条高度
     *
     * @param heightDp 高度（dp）
     */
    public SlowlyProgressBarUtil setViewHeight(int heightDp) {
        if (progressView != null) {
            ViewGroup.LayoutParams params = progressView.getLayoutParams();
            if (params != null) {
                // Converts dp to px with rounding; for example, 3 dp at density 2.75 gives 8.25 +
                // 0.5, which truncates to 8 px.
                params.height = (int) (heightDp * progressView.getResources().getDisplayMetrics().density + 0.5f);
                progressView.setLayoutParams(params);
            }
        }
        return this;
    }

    /**
     * 设置网页加载进度
     *
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        if (progressView == null) {
            return;
        }
        final int newProgress = Math.max(0, Math.min(progress, 100));
        if (newProgress < 100) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (animator != null) {
            // Listeners are removed before cancel because cancelling also fires the end callback,
            // which could otherwise call finish and hide the bar in the middle of a load.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        // For example, a width of 1080 at progress 40 gives 432 px.
        int targetWidth = phoneWidth * newProgress / 100;
        // The bar never shrinks. A repeated or lower value has an effect only when it is 100, and
        // then it finishes at once.
        if (targetWidth <= currentWidth) {
            if (newProgress >= 100) {
                finish();
            }
            return;
        }
        animator = ValueAnimator.ofInt(currentWidth, targetWidth);
        // The duration scales with the distance so the speed stays constant. On a 1080 px screen,
        // growing from 432 to 810 takes 1500 * 378 / 1080 = 525 ms. The max calls guard against a
        // zero width and a zero duration.
        animator.setDuration(Math.max(1, FULL_WIDTH_DURATION * (targetWidth - currentWidth) / Math.max(phoneWidth, 1)));
        animator.addUpdateListener(animation -> setWidth((Integer) animation.getAnimatedValue()));
        if (newProgress >= 100) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
        }
        animator.start();
    }

    /**
     * 停止动画并释放控件
     */
    public void destroy() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        progressView = null;
    }

    // 加载完成：隐藏并归零
    private void finish() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        setWidth(0);
    }

    private void setWidth(int width) {
        currentWidth = width;
        if (progressView == null) {
            return;
        }
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        if (params != null) {
            params.width = width;
            progressView.setLayoutParams(params);
        }
    }
}

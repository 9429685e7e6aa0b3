/*
 * Turns an ImageView into a zoomable and pannable photo view: it installs itself as the view's
 * touch listener, passes each event to a pinch-and-drag detector and to the platform gesture
 * detector, and applies the results to mSuppMatrix. Every change to mSuppMatrix is followed by
 * checkMatrixBounds, which pulls the photo back into view and records which horizontal edges it
 * touches; onDrag uses that record to let a parent such as a pager take the gesture. Double-tap
 * zoom and the spring back below 1x run as posted AnimatedZoomRunnable frames, and flings run as
 * FlingRunnable frames driven by an OverScroller. Layout changes and new drawables rebuild
 * mBaseMatrix and clear the user's zoom.
 */
package com.obvalia.fileselectorlibrary.utils.ui.zoonview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import java.lang.ref.WeakReference;

/**
 * 让一个 ImageView 可以双指缩放、拖动、快速滑动和双击缩放，并报告单击和长按。
 * 图片按 scaleType 放进视图（基础矩阵），用户的缩放和位移记在另一个矩阵里，两者相乘交给 ImageView（MATRIX 模式）。
 * 图片未放大到超出视图时，水平拖动交还给父视图（如 ViewPager 翻页）。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * 单击回调
     */
    public interface OnPhotoTapListener {
        /**
         * @param view 被点击的视图
         * @param x    点击位置在图片宽度中的比例，点在图片内为 0~1；点在图片外时在此范围之外；没有图片时为 -1
         * @param y    点击位置在图片高度中的比例，规则同 x
         */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fitted photo, since they are read from mSuppMatrix only;
     * ZOOM_DURATION is in milliseconds.
     */
    static final float DEFAULT_MAX_SCALE = 3.0f;
    static final float DEFAULT_MID_SCALE = 1.75f;
    static final float DEFAULT_MIN_SCALE = 1.0f;
    static final int ZOOM_DURATION = 200;

    /**
     * Which horizontal edges of the photo touch the view's edges: written by checkMatrixBounds and
     * read by onDrag to decide whether the parent may take a horizontal drag.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final float mMinScale = DEFAULT_MIN_SCALE;
    private final float mMidScale = DEFAULT_MID_SCALE;
    private final float mMaxScale = DEFAULT_MAX_SCALE;

    /**
     * The attacher does not keep the view alive; every method fetches it through getImageView and
     * stops if it is gone.
     */
    private final WeakReference<ImageView> mImageView;
    private final android.view.GestureDetector mGestureDetector;
    /**
     * Separate from the platform detector above; setOnGestureListener(this) routes drags, flings
     * and pinches to onDrag, onFling and onScale.
     */
    private final GestureDetector mScaleDragDetector;

    /**
     * The base matrix fits the photo by scale type, mSuppMatrix holds the user's zoom and pan, and
     * mDrawMatrix is base followed by supp, rebuilt in getDrawMatrix. mDisplayRect is reused, so
     * each getDisplayRect call overwrites the rect returned by the one before it.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;

    /**
     * Last view bounds seen by onGlobalLayout, used to place the photo again only when they
     * change.
     */
    private int mIvTop, mIvRight, mIvBottom, mIvLeft;
    private FlingRunnable mCurrentFlingRunnable;
    private int mScrollEdge = EDGE_BOTH;
    /**
     * True while the current touch has neither started nor continued a pinch or drag; onDrag then
     * keeps the parent from intercepting.
     */
    private boolean mBlockParentIntercept = false;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = new WeakReference<>(imageView);
        // Replaces any touch listener already set on the view, so all touches go through onTouch.
        imageView.setOnTouchListener(this);
        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(this);
        }
        // The layout listener is taken off on detach and put back on attach; removing it before
        // adding it keeps it from being registered twice.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver vto = v.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(PhotoViewAttacher.this);
                vto.addOnGlobalLayoutListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(PhotoViewAttacher.this);
            }
        });
        // The detectors are built before update runs, since update can end in matrix work that
        // touch handling later relies on.
        setImageViewScaleTypeMatrix(imageView);

        Context context = imageView.getContext();
        mScaleDragDetector = new ScaleDragGestureDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mGestureDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the down event keeps the rest of the gesture coming even before a photo is loaded.
                return true;
            }

            // Reported from the platform detector even when no drawable is set.
            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(getImageView());
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onPhotoTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onPhotoDoubleTap(e);
            }
        });
        update();
    }

    /**
     * Null once the view has been garbage collected.
     */
    public ImageView getImageView() {
        return mImageView.get();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * 图片放进视图的方式；MATRIX 由本类自己使用，传入时不改变
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    /**
     * 当前缩放倍数，1 为刚放进视图时的大小
     */
    public float getScale() {
        // The length of the matrix's first column, which equals the zoom factor even if the matrix
        // were rotated; with scale 2 the values are 2 and 0, giving 2. The base fit is not
        // counted.
        return (float) Math.sqrt(Math.pow(getValue(mSuppMatrix, Matrix.MSCALE_X), 2)
                + Math.pow(getValue(mSuppMatrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * 缩放到 scale 倍（在 1 到 3 之间），以 (focalX, focalY) 为中心
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        ImageView imageView = getImageView();
        // Scales outside 1..3 are ignored without any change.
        if (imageView == null || scale < mMinScale || scale > mMaxScale) {
            return;
        }
        if (animate) {
            imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces mSuppMatrix, so any pan is dropped and only the zoom around the
            // focus remains before the bounds check.
            mSuppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * 图片在视图中的位置，没有图片时为 null
     */
    public RectF getDisplayRect() {
        // Bounds are corrected first so the returned rect matches what is drawn; the rect is the
        // shared mDisplayRect.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * 图片或视图大小变了之后重新放置图片，并取消用户的缩放
     */
    public void update() {
        // Always rebuilds the base matrix, which ends in resetMatrix, so the user's zoom and pan
        // are lost.
        ImageView imageView = getImageView();
        if (imageView != null) {
            setImageViewScaleTypeMatrix(imageView);
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    private boolean onPhotoTap(MotionEvent e) {
        ImageView imageView = getImageView();
        if (mPhotoTapListener == null || imageView == null) {
            return false;
        }
        RectF displayRect = getDisplayRect();
        if (displayRect != null && displayRect.width() > 0 && displayRect.height() > 0) {
            // Position as a fraction of the shown photo: with left 100 and width 400, a tap at x
            // 300 gives 0.5; a tap at x 50 gives -0.125.
            float xResult = (e.getX() - displayRect.left) / displayRect.width();
            float yResult = (e.getY() - displayRect.top) / displayRect.height();
            mPhotoTapListener.onPhotoTap(imageView, xResult, yResult);
        } else {
            mPhotoTapListener.onPhotoTap(imageView, -1f, -1f);
        }
        return true;
    }

    /**
     * 双击依次放大到中间倍数、最大倍数，再回到原大
     */
    private boolean onPhotoDoubleTap(MotionEvent e) {
        // Cycles 1x to 1.75x to 3x and back to 1x, around the tapped point; a scale of 2.0 goes to
        // 3.0, and 3.0 goes to 1.0.
        if (!hasDrawable(getImageView())) {
            return false;
        }
        float scale = getScale();
        float x = e.getX();
        float y = e.getY();
        if (scale < mMidScale) {
            setScale(mMidScale, x, y, true);
        } else if (scale < mMaxScale) {
            setScale(mMaxScale, x, y, true);
        } else {
            setScale(mMinScale, x, y, true);
        }
        return true;
    }

    /**
     * Pinch and drag handling runs only when the view has a drawable, while the platform detector
     * sees every event, so taps and long presses are reported even with no photo loaded.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = false;
        if (hasDrawable((ImageView) v)) {
            ViewParent parent = v.getParent();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The parent may take the gesture back in onDrag once the photo is at an edge.
                    if (parent != null) {
                        // Stops the parent from taking the gesture at its start.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // A new touch stops a running fling so the photo stays under the finger.
                    cancelFling();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Pinched below the original size: spring back.
                    if (getScale() < mMinScale) {
                        RectF rect = getDisplayRect();
                        if (rect != null) {
                            // Animates back to 1x around the centre of the shown photo; the posted
                            // frames run after this event is finished.
                            v.post(new AnimatedZoomRunnable(getScale(), mMinScale, rect.centerX(), rect.centerY()));
                            handled = true;
                        }
                    }
                    break;
                default:
                    break;
            }

            // onDrag runs inside the detector call below, so it reads mBlockParentIntercept as
            // left by the previous event; the flag is true only when this event neither started
            // nor continued a pinch or drag.
            boolean wasScaling = mScaleDragDetector.isScaling();
            boolean wasDragging = mScaleDragDetector.isDragging();
            handled = mScaleDragDetector.onTouchEvent(ev) || handled;
            boolean didntScale = !wasScaling && !mScaleDragDetector.isScaling();
            boolean didntDrag = !wasDragging && !mScaleDragDetector.isDragging();
            mBlockParentIntercept = didntScale && didntDrag;
        }
        if (mGestureDetector.onTouchEvent(ev)) {
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch the detector may still report movement; onScale handles it instead.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Translate first, then clamp: checkAndDisplayMatrix pulls the photo back and updates
        // mScrollEdge for the check below.
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        ViewParent parent = imageView.getParent();
        if (!mBlockParentIntercept) {
            // The parent may take over when the photo fits horizontally, or sits at its left edge
            // while the finger moves right by at least a pixel, or at its right edge while it
            // moves left; dragging right at the left edge with dx 5 lets a pager turn back a page.
            if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                    || (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        } else if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        // Each fling gets a new runnable; cancelFling later stops only the one stored here.
        mCurrentFlingRunnable = new FlingRunnable(imageView.getContext());
        mCurrentFlingRunnable.fling(getImageViewWidth(imageView), getImageViewHeight(imageView),
                (int) velocityX, (int) velocityY);
        imageView.post(mCurrentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in is allowed only below the maximum and zooming out only above the minimum, but
        // one step can overshoot: at 2.9 a factor of 1.2 gives 3.48. At 3.0 a factor of 1.1 is
        // ignored while 0.9 is applied.
        if ((getScale() < mMaxScale || scaleFactor < 1f) && (getScale() > mMinScale || scaleFactor > 1f)) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    @Override
    public void onGlobalLayout() {
        // Called on every layout pass of the tree; the photo is refitted, and zoom reset, only
        // when the view's own position or size changed.
        ImageView imageView = getImageView();
        if (imageView == null) {
            return;
        }
        final int top = imageView.getTop();
        final int right = imageView.getRight();
        final int bottom = imageView.getBottom();
        final int left = imageView.getLeft();
        // Only a change of the view's own bounds needs the photo placed again.
        if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
            updateBaseMatrix(imageView.getDrawable());
            mIvTop = top;
            mIvRight = right;
            mIvBottom = bottom;
            mIvLeft = left;
        }
    }

    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            mCurrentFlingRunnable.cancelFling();
            mCurrentFlingRunnable = null;
        }
    }

    /**
     * Base first, then supp, so the user's translations are in view pixels. Returns the shared
     * mDrawMatrix.
     */
    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * The matrix reaches the view only when a view and a sized drawable exist.
     */
    private void checkAndDisplayMatrix() {
        if (checkMatrixBounds()) {
            setImageViewMatrix(getDrawMatrix());
        }
    }

    /**
     * 把图片挪回能看到的位置：比视图小的方向按 scaleType 对齐，比视图大的方向不留空边。
     * 同时记下图片贴着哪条边，供 onDrag 决定是否把手势交还父视图。
     */
    private boolean checkMatrixBounds() {
        ImageView imageView = getImageView();
        if (imageView == null) {
            return false;
        }
        // Null when there is no drawable or it has no intrinsic size.
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        final float height = rect.height();
        final float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;

        final int viewHeight = getImageViewHeight(imageView);
        // A photo shorter than the view is aligned by scale type; FIT_CENTER and the rest centre
        // it. View 1000 high, photo 600 with top 50: deltaY is 200 - 50 = 150, moving the top to
        // 200.
        if (height <= viewHeight) {
            switch (mScaleType) {
                case FIT_START:
                    deltaY = -rect.top;
                    break;
                case FIT_END:
                    deltaY = viewHeight - height - rect.top;
                    break;
                default:
                    deltaY = (viewHeight - height) / 2 - rect.top;
                    break;
            }
        } else if (rect.top > 0) {
            // A photo taller than the view must leave no gap: with top 40, it moves up 40; with
            // bottom 900 in a 1000 view, it moves down 100.
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        final int viewWidth = getImageViewWidth(imageView);
        if (width <= viewWidth) {
            switch (mScaleType) {
                case FIT_START:
                    deltaX = -rect.left;
                    break;
                case FIT_END:
                    deltaX = viewWidth - width - rect.left;
                    break;
                default:
                    deltaX = (viewWidth - width) / 2 - rect.left;
                    break;
            }
            // A photo that fits horizontally counts as touching both edges, so any horizontal drag
            // can go to the parent.
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            mScrollEdge = EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            // Neither edge reached: the photo can still pan both ways.
            mScrollEdge = EDGE_NONE;
        }

        // The correction is stored in mSuppMatrix so later frames keep it; showing the result is
        // the caller's job.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix into view coordinates.
     */
    private RectF getDisplayRect(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                matrix.mapRect(mDisplayRect);
                return mDisplayRect;
            }
        }
        return null;
    }

    /**
     * Uses the shared array, so the value must be read before another call overwrites it.
     */
    private float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /**
     * Drops the user's zoom and shows the plain base fit; checkMatrixBounds then refreshes
     * mScrollEdge, and any shift it adds reaches the view on the next display.
     */
    private void resetMatrix() {
        mSuppMatrix.reset();
        setImageViewMatrix(getDrawMatrix());
        checkMatrixBounds();
    }

    private void setImageViewMatrix(Matrix matrix) {
        ImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * 按 scaleType 算出把图片放进视图的基础矩阵
     */
    private void updateBaseMatrix(Drawable d) {
        // Without a drawable nothing changes, not even the previous zoom.
        ImageView imageView = getImageView();
        if (imageView == null || d == null) {
            return;
        }
        final float viewWidth = getImageViewWidth(imageView);
        final float viewHeight = getImageViewHeight(imageView);
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        // The base matrix is cleared before the early return so that an unsized drawable or unlaid
        // view is drawn with no fitting.
        mBaseMatrix.reset();
        // A drawable without its own size (a colour, say) or a view not laid out yet is drawn as is.
        if (drawableWidth <= 0 || drawableHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            resetMatrix();
            return;
        }

        // CENTER keeps the photo's size. CENTER_CROP scales to cover: view 1000x500 and photo
        // 500x500 give max(2, 1) = 2, so 1000x1000 shifted up 250. CENTER_INSIDE never enlarges,
        // taking min(1, smaller scale).
        final float widthScale = viewWidth / drawableWidth;
        final float heightScale = viewHeight / drawableHeight;

        if (mScaleType == ScaleType.CENTER) {
            mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2F, (viewHeight - drawableHeight) / 2F);
        } else if (mScaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
        } else if (mScaleType == ScaleType.CENTER_INSIDE) {
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2F);
        } else {
            RectF tempSrc = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF tempDst = new RectF(0, 0, viewWidth, viewHeight);
            switch (mScaleType) {
                case FIT_START:
                    mBaseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    mBaseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.END);
                    break;
                case FIT_XY:
                    mBaseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.FILL);
                    break;
                default:
                    // FIT_CENTER and any other remaining type fit the whole photo centred.
                    mBaseMatrix.setRectToRect(tempSrc, tempDst, Matrix.ScaleToFit.CENTER);
                    break;
            }
        }
        // Every successful fit also clears the user's zoom and pan.
        resetMatrix();
    }

    private static boolean hasDrawable(ImageView imageView) {
        return imageView != null && imageView.getDrawable() != null;
    }

    /**
     * PhotoView 自己在构造时设为 MATRIX；其它 ImageView 在这里设置
     */
    private static void setImageViewScaleTypeMatrix(ImageView imageView) {
        // A PhotoView is skipped because its setScaleType forwards to this class, which ignores
        // MATRIX, so the call would not reach the view.
        if (!(imageView instanceof PhotoView) && imageView.getScaleType() != ScaleType.MATRIX) {
            imageView.setScaleType(ScaleType.MATRIX);
        }
    }

    /**
     * Content size without padding; all fitting and clamping use this area, not the full view.
     */
    private static int getImageViewWidth(ImageView imageView) {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private static int getImageViewHeight(ImageView imageView) {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * 在 ZOOM_DURATION 内从一个倍数平滑缩放到另一个倍数
     */
    private class AnimatedZoomRunnable implements Runnable {

        /**
         * The focus stays fixed for the whole animation, in view coordinates.
         */
        private final float mFocalX;
        private final float mFocalY;
        private final long mStartTime;
        private final float mZoomStart;
        private final float mZoomEnd;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
            mFocalX = focalX;
            mFocalY = focalY;
            mStartTime = SystemClock.uptimeMillis();
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        /**
         * Each frame computes the absolute scale it should be at and divides by the current one to
         * get a relative step: from 1 to 1.75 at t 0.5 the target is 1.375, and at a current 1.2
         * the step is about 1.146. Frames are reposted until t reaches 1, ending exactly on the
         * target.
         */
        @Override
        public void run() {
            ImageView imageView = getImageView();
            if (imageView == null) {
                return;
            }
            float t = interpolate();
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            float deltaScale = scale / getScale();
            mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                imageView.postOnAnimation(this);
            }
        }

        private float interpolate() {
            // Elapsed time as a fraction of the duration, capped at 1; after 100 ms it is 0.5, and
            // the accelerate-decelerate curve maps 0.5 to 0.5.
            float t = 1f * (SystemClock.uptimeMillis() - mStartTime) / ZOOM_DURATION;
            t = Math.min(1f, t);
            return mInterpolator.getInterpolation(t);
        }
    }

    /**
     * 放大后快速滑动时的惯性滚动
     */
    private class FlingRunnable implements Runnable {

        /**
         * Scroll positions are the offset of the view's top-left corner into the shown photo, in
         * pixels.
         */
        private final OverScroller mScroller;
        private int mCurrentX;
        private int mCurrentY;

        FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        void cancelFling() {
            mScroller.forceFinished(true);
        }

        /**
         * Only uses mScroller when the photo is larger than the view in some direction; otherwise
         * run returns at once because the scroller stays finished.
         */
        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            final RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // With a photo 2000 wide, a view 1000 wide and left at -300, startX is 300 and the
            // range is 0..1000; on an axis that fits, min and max equal start, so there is no
            // movement there.
            final int startX = Math.round(-rect.left);
            final int minX, maxX, minY, maxY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            } else {
                minX = maxX = startX;
            }
            final int startY = Math.round(-rect.top);
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            mCurrentX = startX;
            mCurrentY = startY;
            // Nothing to scroll when the photo fits in both directions.
            if (startX != maxX || startY != maxY) {
                mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        /**
         * Stops once the scroller has finished or been cancelled by cancelFling.
         */
        @Override
        public void run() {
            if (mScroller.isFinished()) {
                return;
            }
            ImageView imageView = getImageView();
            if (imageView != null && mScroller.computeScrollOffset()) {
                final int newX = mScroller.getCurrX();
                final int newY = mScroller.getCurrY();
                // A larger scroll offset means the photo moves left or up, so the matrix moves by
                // old minus new. The bounds check is skipped, since the scroller's range already
                // keeps the photo within its edges.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                setImageViewMatrix(getDrawMatrix());
                mCurrentX = newX;
                mCurrentY = newY;
                imageView.postOnAnimation(this);
            }
        }
    }
}

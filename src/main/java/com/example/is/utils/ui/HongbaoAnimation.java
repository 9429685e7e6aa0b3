/*
 * Rotates a view in 3D around one axis, from a start angle to an end angle, turning about a given
 * pivot point. initialize creates a Camera, and applyTransformation uses it to build each frame's
 * rotation matrix. The Animation framework calls initialize when the animation starts, which is
 * before frames are applied, so the Camera exists when applyTransformation needs it.
 */
package com.example.is.utils.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 拆红包的“开”字翻转动画：绕中心点沿指定轴做 3D 旋转
 */
public class HongbaoAnimation extends Animation {

    /** 绕 X 轴翻转 */
    public static final int ROTATE_X = 0;
    /** 绕 Y 轴翻转（像硬币一样左右翻） */
    public static final int ROTATE_Y = 1;
    /** 绕 Z 轴（平面内）旋转 */
    public static final int ROTATE_Z = 2;

    private final int rotateAxis;
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private Camera camera;

    /**
     * @param rotateAxis  旋转轴：{@link #ROTATE_X}、{@link #ROTATE_Y}、{@link #ROTATE_Z}
     * @param fromDegrees 起始角度
     * @param toDegrees   结束角度
     * @param centerX     旋转中心 X（控件内坐标）
     * @param centerY     旋转中心 Y（控件内坐标）
     * @param depthZ      Z 方向的距离，越大显得越远越小
     */
    public HongbaoAnimation(int rotateAxis, float fromDegrees, float toDegrees,
                            float centerX, float centerY, float depthZ) {
        this.rotateAxis = rotateAxis;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle moves linearly with the interpolated time; for example, going from 0 to 180 at
        // time 0.5 gives 90.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // Moving the camera along Z before rotating sets the depth. The save/restore pair around
        // these steps keeps the translation and rotation from adding up across frames.
        camera.translate(0.0f, 0.0f, depthZ);
        switch (rotateAxis) {
            case ROTATE_X:
                camera.rotateX(degrees);
                break;
            case ROTATE_Z:
                camera.rotateZ(degrees);
                break;
            case ROTATE_Y:
            // Any axis value other than ROTATE_X or ROTATE_Z, including unknown values, rotates
            // around Y.
            default:
                camera.rotateY(degrees);
                break;
        }
        camera.getMatrix(matrix);
        camera.restore();
        // 以 (centerX, centerY) 为中心旋转
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}

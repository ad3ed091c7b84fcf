package com.evnonex.imageremaker;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view it is started on half a turn (0..180 degrees) about its horizontal centre line,
 * in 500 ms. At the end the view shows upside down, as the flipped bitmap then set will.
 * fromView and toView are not used: ImageRemake passes the same view twice.
 */
public class FlipVerticalAnimation extends Animation {
    private final Camera camera = new Camera();
    private final boolean aboutXAxis;
    private float centerX, centerY;

    public FlipVerticalAnimation(View fromView, View toView) {
        this(fromView, toView, true);
    }

    /** aboutXAxis false turns about the vertical axis instead (FlipHorizontalAnimation). */
    protected FlipVerticalAnimation(View fromView, View toView, boolean aboutXAxis) {
        this.aboutXAxis = aboutXAxis;
        setDuration(500);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        if (aboutXAxis)
            camera.rotateX(degrees);
        else
            camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}

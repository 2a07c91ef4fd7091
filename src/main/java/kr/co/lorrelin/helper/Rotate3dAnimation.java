package kr.co.lorrelin.helper;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), seen by a Camera, for the card
 * flip. The card's back is drawn at 0..90 degrees and its front at 90..180.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    /**
     * The card is depthZ away at 90 degrees (edge-on) and at depth 0 flat (0 or 180), so the two
     * halves of a flip meet smoothly. false: it sinks away as it turns; true: it comes toward the
     * viewer instead.
     */
    private final boolean mReverse;
    /**
     * true for the face seen through the 180 degree side: it is drawn half a turn round, so at
     * 180 degrees it reads the right way and not mirrored.
     */
    private final boolean mFarSide;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse, boolean farSide) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        mFarSide = farSide;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
        float depth = mDepthZ * (float) Math.abs(Math.sin(Math.toRadians(degrees)));
        if (mFarSide) {
            degrees -= 180.0f;
        }

        final Matrix matrix = t.getMatrix();

        mCamera.save();
        mCamera.translate(0.0f, 0.0f, mReverse ? -depth : depth);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // 중심점 기준으로 회전
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}

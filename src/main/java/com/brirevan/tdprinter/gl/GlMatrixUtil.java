package com.brirevan.tdprinter.gl;

import android.opengl.Matrix;

/**
 * Matrix state of the GL preview, used on the GL thread only: a projection (frustum), a camera
 * (lookAt) and a current model matrix with a push/pop stack.
 */
public class GlMatrixUtil {
    private static float[] projMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] currMatrix = new float[16];
    private static float[][] stack = new float[10][16];
    private static int stackTop = -1;
    private static float frustumLeft = -1, frustumRight = 1, frustumBottom = -1, frustumTop = 1, frustumNear = 1;

    static {
        Matrix.setIdentityM(projMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(currMatrix, 0);
    }

    /**
     * Sets the projection. Its bounds are kept, so that perspective() can reuse the same angle.
     */
    public static void frustum(float left, float right, float bottom, float top, float near, float far) {
        frustumLeft = left;
        frustumRight = right;
        frustumBottom = bottom;
        frustumTop = top;
        frustumNear = near;
        Matrix.frustumM(projMatrix, 0, left, right, bottom, top, near, far);
    }

    public static void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                              float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * Resets the model matrix to identity and empties the stack.
     */
    public static void loadIdentity() {
        Matrix.setIdentityM(currMatrix, 0);
        stackTop = -1;
    }

    /**
     * Starts a frame: the projection keeps the angle of the last frustum(), zoomed by fov (1.0 =
     * unchanged), with the given near and far planes, and the model matrix starts again from
     * identity, so that the rotations of one frame never add up with those of the next.
     */
    public static void perspective(float fov, float near, float far) {
        float k = near / frustumNear / fov;
        Matrix.frustumM(projMatrix, 0, frustumLeft * k, frustumRight * k, frustumBottom * k, frustumTop * k, near, far);
        loadIdentity();
    }

    public static void pushMatrix() {
        stackTop++;
        System.arraycopy(currMatrix, 0, stack[stackTop], 0, 16);
    }

    public static void popMatrix() {
        System.arraycopy(stack[stackTop], 0, currMatrix, 0, 16);
        stackTop--;
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(currMatrix, 0, x, y, z);
    }

    /**
     * Turns the model matrix by the given angles, in radians, about the X, then the Y, then the Z
     * axis.
     */
    public static void rotate(float angleX, float angleY, float angleZ) {
        Matrix.rotateM(currMatrix, 0, (float) Math.toDegrees(angleX), 1, 0, 0);
        Matrix.rotateM(currMatrix, 0, (float) Math.toDegrees(angleY), 0, 1, 0);
        Matrix.rotateM(currMatrix, 0, (float) Math.toDegrees(angleZ), 0, 0, 1);
    }

    /**
     * projection x camera x model
     */
    public static float[] getFinalMatrix() {
        float[] viewModel = new float[16];
        float[] result = new float[16];
        Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, currMatrix, 0);
        Matrix.multiplyMM(result, 0, projMatrix, 0, viewModel, 0);
        return result;
    }

    public static float[] getModelMatrix() {
        return currMatrix;
    }
}

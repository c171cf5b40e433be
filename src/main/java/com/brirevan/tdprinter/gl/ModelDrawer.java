package com.brirevan.tdprinter.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the loaded STL triangles with OpenGL ES 2.0: one normal per vertex, a fixed light from
 * the viewer's side, turned by the user's drag (rotationX/rotationY, in degrees). Build it on the
 * GL thread.
 */
public class ModelDrawer {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uMMatrix;\n"
            + "attribute vec3 aPosition;\n"
            + "attribute vec3 aNormal;\n"
            + "varying float vLight;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n"
            + "  vec3 normal = (uMMatrix * vec4(aNormal, 0.0)).xyz;\n"
            + "  float diffuse = 0.0;\n"
            + "  if (length(normal) > 0.0) {\n"
            + "    diffuse = max(dot(normalize(normal), normalize(vec3(0.3, 0.5, 1.0))), 0.0);\n"
            + "  }\n"
            + "  vLight = 0.3 + 0.7 * diffuse;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying float vLight;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(vec3(0.85, 0.88, 0.92) * vLight, 1.0);\n"
            + "}\n";

    /** Drag rotation in degrees, written from the UI thread. */
    public float rotationX;
    public float rotationY;

    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    private int vertexCount;
    private int program;
    private int positionHandle;
    private int normalHandle;
    private int mvpMatrixHandle;
    private int modelMatrixHandle;

    /**
     * @param view     the view it draws in (the shaders are built in, so nothing is read from it)
     * @param vertices x, y, z of every triangle vertex, triangles one after the other
     * @param normals  one x, y, z normal for every vertex
     */
    public ModelDrawer(GLSurfaceView view, float[] vertices, float[] normals) {
        vertexCount = vertices.length / 3;
        vertexBuffer = toBuffer(vertices);
        normalBuffer = toBuffer(normals);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        normalHandle = GLES20.glGetAttribLocation(program, "aNormal");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        modelMatrixHandle = GLES20.glGetUniformLocation(program, "uMMatrix");
    }

    private static FloatBuffer toBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("ModelDrawer", GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void draw() {
        if (vertexCount == 0) {
            return;
        }
        GlMatrixUtil.pushMatrix();
        GlMatrixUtil.rotate((float) Math.toRadians(rotationX), (float) Math.toRadians(rotationY), 0);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, GlMatrixUtil.getFinalMatrix(), 0);
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, GlMatrixUtil.getModelMatrix(), 0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, 12, normalBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(normalHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        GlMatrixUtil.popMatrix();
    }
}

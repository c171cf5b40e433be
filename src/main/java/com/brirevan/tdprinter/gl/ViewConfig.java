package com.brirevan.tdprinter.gl;

/**
 * Values of the GL preview shared between the renderer and the drawing code.
 */
public class ViewConfig {
    /** Width divided by height of the GL surface, set when the surface changes size. */
    public static float aspectRatio = 1.0f;
}

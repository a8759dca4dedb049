/*
 * Stand-in for the filter base class of the valtetor GL filter library (its shaders live in native
 * code that is not available). It keeps the state the preview sets on it.
 */
package com.valtetor.filter;

public class BaseFilterTool {
    public int useCount;

    protected String name;
    private boolean applied;
    private boolean flip;
    private int drawCount;

    public BaseFilterTool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the filter up on the renderer, mirrored when flip is set.
     */
    public void ApplyGLSLFilter(boolean flip, boolean keepRotation, boolean keepSize) {
        this.flip = flip;
        applied = true;
        GLSLRender.nativeSetRotationAndFlip(0, flip ? 1 : 0, 0);
    }

    public void OnDrawFrameGLSL() {
        if (applied) {
            drawCount++;
        }
    }

    public void ClearGLSL() {
        applied = false;
        drawCount = 0;
    }

    public boolean isApplied() {
        return applied;
    }
}

// Stand-in for Tencent's street-view ScaleResumeAnimGL (SDK not served): a plain holder of a scale
// there and back, with the durations of both halves in ms.
package com.tencent.tencentmap.streetviewsdk.animation;

public class ScaleResumeAnimGL extends AnimGL {
    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;
    private final long duration;
    private final long resumeDuration;

    public ScaleResumeAnimGL(float fromX, float toX, float fromY, float toY, long duration, long resumeDuration) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.duration = duration;
        this.resumeDuration = resumeDuration;
    }
}

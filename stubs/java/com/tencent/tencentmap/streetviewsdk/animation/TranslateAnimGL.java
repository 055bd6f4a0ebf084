// Stand-in for Tencent's street-view TranslateAnimGL (SDK not served): a plain holder of a move
// from one offset to another over a duration in ms.
package com.tencent.tencentmap.streetviewsdk.animation;

public class TranslateAnimGL extends AnimGL {
    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;
    private final long duration;

    public TranslateAnimGL(float fromX, float toX, float fromY, float toY, long duration) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.duration = duration;
    }
}

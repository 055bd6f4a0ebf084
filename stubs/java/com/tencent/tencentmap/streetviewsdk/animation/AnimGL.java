// Stand-in for Tencent's street-view animation base (SDK not served): a plain holder of an
// animation's timing; the stand-in plays none.
package com.tencent.tencentmap.streetviewsdk.animation;

public abstract class AnimGL {
    AnimGL() {
    }
}

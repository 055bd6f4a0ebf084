// Stand-in for Tencent's street-view AnimGLSet (SDK not served): a plain holder of animations run
// together.
package com.tencent.tencentmap.streetviewsdk.animation;

import java.util.Arrays;
import java.util.List;

public class AnimGLSet extends AnimGL {
    private final List<AnimGL> animations;

    public AnimGLSet(AnimGL... animations) {
        this.animations = Arrays.asList(animations);
    }
}

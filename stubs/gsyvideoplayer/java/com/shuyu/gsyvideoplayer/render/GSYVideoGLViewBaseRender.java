// Stand-in for the video player library's GL render base class (not served by any registry).
// A renderer is not rebuilt here: subclasses only hold what they would draw.
package com.shuyu.gsyvideoplayer.render;

public abstract class GSYVideoGLViewBaseRender {
}

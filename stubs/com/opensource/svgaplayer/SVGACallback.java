// Stand-in for SVGAPlayer's SVGACallback (com.opensource.svgaplayer, not served by the registry), with the
// build-renamed members the app overrides: a() when playing pauses, b() when it has finished, onStep per frame.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void a();

    void b();

    void onStep(int frame, double percentage);
}

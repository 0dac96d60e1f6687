// Stand-in for SVGAPlayer's SVGADrawable under its build-renamed name (com.opensource.svgaplayer, not served by
// the registry); the same drawable as SVGADrawable.
package com.opensource.svgaplayer;

public class d_2 extends SVGADrawable {

    public d_2(SVGAVideoEntity videoItem) {
        super(videoItem);
    }
}

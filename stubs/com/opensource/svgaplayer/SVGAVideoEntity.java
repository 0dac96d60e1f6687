// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer), which the registry does not serve: a
// parsed animation. Nothing creates one here, because this stand-in reads no animation file format.
package com.opensource.svgaplayer;

public final class SVGAVideoEntity {

    SVGAVideoEntity() {
    }
}

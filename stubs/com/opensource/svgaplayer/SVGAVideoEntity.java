// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer), which the registry does not serve: a
// parsed animation. The stand-in parser makes only empty ones (no frames), as it reads no animation file format.
package com.opensource.svgaplayer;

public final class SVGAVideoEntity {

    SVGAVideoEntity() {
    }
}

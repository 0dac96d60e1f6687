// Stand-in for kniost's HtmlConfig (HTML/LaTeX library, not served by the registry), under the build-renamed
// names the app calls: HtmlConfig.a() / new HtmlConfig.a_2() give a builder whose a(ScaleType), a(float scale),
// a(ImgAlignment) / b(ImgAlignment) (images / formulas) and a(int textColor) set the options, a() builds.
package com.kniost.library;

public final class HtmlConfig {

    public enum ScaleType { CUSTOM, DENSITY }

    public enum ImgAlignment { BOTTOM, VERTICAL_CENTER }

    final ScaleType scaleType;
    final float imageScale;
    final ImgAlignment imageAlignment;
    final ImgAlignment formulaAlignment;
    final Integer textColor;

    private HtmlConfig(a_2 builder) {
        scaleType = builder.scaleType;
        imageScale = builder.imageScale;
        imageAlignment = builder.imageAlignment;
        formulaAlignment = builder.formulaAlignment;
        textColor = builder.textColor;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static final class a_2 {
        private ScaleType scaleType = ScaleType.DENSITY;
        private float imageScale = 1f;
        private ImgAlignment imageAlignment = ImgAlignment.BOTTOM;
        private ImgAlignment formulaAlignment = ImgAlignment.BOTTOM;
        private Integer textColor;

        public a_2 a(ScaleType type) {
            scaleType = type;
            return this;
        }

        /** With ScaleType.CUSTOM, the factor applied to an image the image getter left unsized (DENSITY: the screen density). */
        public a_2 a(float scale) {
            imageScale = scale;
            return this;
        }

        public a_2 a(ImgAlignment alignment) {
            imageAlignment = alignment;
            return this;
        }

        /** Alignment of rendered formulas; this stand-in renders none. */
        public a_2 b(ImgAlignment alignment) {
            formulaAlignment = alignment;
            return this;
        }

        public a_2 a(int color) {
            textColor = color;
            return this;
        }

        public HtmlConfig a() {
            return new HtmlConfig(this);
        }
    }
}

/*
 * Turns three stored slider values into one ARGB overlay color. computeFilteredColor maps the
 * color value to an RGB tint through toTemperature and temperatureToColor. It gives that tint an
 * alpha taken from intensity, builds a black layer whose alpha comes from dim, and merges the two
 * in blendColors. The fields are mutable and are read again on every call, so any change shows up
 * the next time the color is computed.
 */
package com.belvatia.activity.eye

import android.graphics.Color
import kotlin.math.ln
import kotlin.math.pow

class ColorProfile constructor(
    var color: Int,
    var intensity: Int,
    var dim: Int
) {

    /**
     * Compute the current color for this ColorProfile based on its parameters.
     */
    fun computeFilteredColor(): Int {
        // color is passed as a progress value, not as Kelvin, because temperatureToColor converts
        // it itself.
        val tempColor = temperatureToColor(color)
        // Intensity and dim are treated as percentages: 100 gives factor 1.0 and alpha 255, while
        // 0 gives alpha 0.
        val intensityFactor = intensity / 100f
        val filteredTemperatureColor = Color.argb(
            toByteValue(intensityFactor),
            Color.red(tempColor),
            Color.green(tempColor),
            Color.blue(tempColor)
        )
        val dimFactor = dim / 100f
        val gray = Color.argb(toByteValue(dimFactor), 0, 0, 0)
        // The black dim layer goes in as the first color, so its alpha weighs more heavily in the
        // blend.
        return blendColors(gray, filteredTemperatureColor)
    }

    /**
     * A basic composition of two colors. Treats differently the alpha values of the colors.
     */
    private fun blendColors(colorA: Int, colorB: Int): Int {
        val af1 = toUnitFloat(Color.alpha(colorA))
        val af2 = toUnitFloat(Color.alpha(colorB))

        val rf1 = toUnitFloat(Color.red(colorA))
        val rf2 = toUnitFloat(Color.red(colorB))

        val gf1 = toUnitFloat(Color.green(colorA))
        val gf2 = toUnitFloat(Color.green(colorB))

        val bf1 = toUnitFloat(Color.blue(colorA))
        val bf2 = toUnitFloat(Color.blue(colorB))

        val alpha = 0.75f
        val contribution = 0.9f
        val alphaFactor2 = af2 * alpha
        // Worked values: dim 0 with intensity 100 gives af1 0 and af2 1, so alphaOut is 0.75
        // (alpha 191) and the tint's RGB passes through unchanged. Dim 100 with intensity 0 gives
        // alphaOut 0.9 (alpha 229) and pure black. With both at 0, alphaOut is 0 and the divisions
        // yield NaN, which toInt turns into 0, so the result is fully transparent.
        val alphaOut = (contribution - alphaFactor2) * af1 + alphaFactor2
        val alphaA1Factor = af1 * alpha
        val a = toByteValue(alphaOut)
        val remaining = 1f - alphaA1Factor
        val r = toByteValue((rf1 * alphaA1Factor + rf2 * alphaFactor2 * remaining) / alphaOut)
        val g = toByteValue((gf1 * alphaA1Factor + gf2 * alphaFactor2 * remaining) / alphaOut)
        val b = toByteValue((bf1 * alphaA1Factor + bf2 * alphaFactor2 * remaining) / alphaOut)
        return Color.argb(a, r, g, b)
    }

    /**
     * Equality and hashCode both use color, intensity and dim, the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ColorProfile
                && color == other.color
                && intensity == other.intensity
                && dim == other.dim
    }

    override fun hashCode(): Int {
        var result = color
        result = 31 * result + intensity
        result = 31 * result + dim
        return result
    }

    override fun toString(): String {
        return "ColorProfile(color=$color, intensity=$intensity, dim=$dim)"
    }

    companion object {

        private fun toUnitFloat(intValue: Int): Float {
            return intValue.toFloat() / 255
        }

        /**
         * Truncates rather than rounds and does not clamp, so only factors from 0 to 1 land in
         * 0..255.
         */
        private fun toByteValue(floatValue: Float): Int {
            return (floatValue * 255).toInt()
        }

        /**
         * Convert an adjusted progress value for the color temperature to the corresponding
         * temperature expressed in Kelvin.
         */
        fun toTemperature(adjustedProgress: Int): Int {
            // Approximate range for color temperature
            val baseTemperature = 500
            val increment = 30

            // Each progress step adds 30 K: progress 0 is 500 K and progress 200 is 6500 K.
            return baseTemperature + adjustedProgress * increment
        }

        /**
         * Compute the RGB value of a color based on its temperature in Kelvin.
         */
        fun temperatureToColor(adjustedProgress: Int): Int {
            // Curve results outside 0..255 are pinned to the nearest bound, and in-range values
            // are truncated.
            fun clampColor(value: Double): Int {
                return when {
                    value < 0 -> 0
                    value > 255 -> 255
                    else -> value.toInt()
                }
            }

            // Put the temperature in the range of the estimation algorithm
            val temperature = toTemperature(adjustedProgress) / 100.0

            // Dividing by 100 gives hundreds of Kelvin, and the curves switch at 66. Example:
            // progress 0 gives 5.0, so red is 255, green computes to about -1 and clamps to 0, and
            // blue is 0 because 5 is below 19, which yields pure red.
            val red = clampColor(
                if (temperature <= 66)
                    255.0
                else
                    329.698727446 * (temperature - 60).pow(-0.1332047592)
            )

            // At progress 200 (65.0) red stays 255, green comes out near 254 and blue near 250.
            val green = clampColor(
                if (temperature <= 66)
                    99.4708025861 * ln(temperature) - 161.1195681661
                else
                    288.1221695283 * (temperature - 60).pow(-0.0755148492)
            )

            val blue = clampColor(
                if (temperature >= 66)
                    255.0
                else if (temperature < 19)
                    0.0
                else
                    138.5177312231 * ln(temperature - 10) - 305.0447927307
            )

            // Alpha is always opaque here, because computeFilteredColor replaces it with the
            // intensity alpha.
            return Color.argb(255, red, green, blue)
        }
    }
}

/*
 * Exposes seven constant string fragments, which KeyProvider joins with its own literals to form
 * keys.
 */
package com.belvatia.activity.utils

object KeyParts {

    val partA: String
        get() = "KEY_PART_A"

    val partB: String
        get() = "KEY_PART_B"
    val partC: String
        get() = "KEY_PART_C"
    val partD: String
        get() = "KEY_PART_D"

    val partE: String
        get() = "KEY_PART_E"
    val partF: String
        get() = "KEY_PART_F"
    val partG: String
        get() = "KEY_PART_G"
}

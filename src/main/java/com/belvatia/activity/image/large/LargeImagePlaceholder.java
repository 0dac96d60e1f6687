/*
 * Declares an empty class with no fields or methods.
 */
package com.belvatia.activity.image.large;

public class LargeImagePlaceholder {
}

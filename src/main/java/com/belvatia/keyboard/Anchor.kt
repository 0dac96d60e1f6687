/*
 * Declares the marker type that identifies the input target a keyboard serves.
 */
package com.belvatia.keyboard

interface Anchor

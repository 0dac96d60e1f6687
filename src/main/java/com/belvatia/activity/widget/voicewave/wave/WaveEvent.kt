/*
 * Empty marker type passed to every WaveCallback method to tag the event.
 */
package com.belvatia.activity.widget.voicewave.wave

interface WaveEvent

package com.belvatia.activity.data.model.course

/**
 * Calligraphy course results; CalligraphyView.showResult takes the per-word scores as a list of
 * Word. No caller reads a member of either class yet.
 */
class CourseCalligraphyBean {

    class Word
}

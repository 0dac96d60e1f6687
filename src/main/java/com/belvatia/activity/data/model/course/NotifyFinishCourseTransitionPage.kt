/*
 * Declares an empty class whose instances carry no fields or state.
 */
package com.belvatia.activity.data.model.course

class NotifyFinishCourseTransitionPage

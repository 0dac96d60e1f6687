/*
 * Presenter contract for the word study tool; it only requires start.
 */
package com.belvatia.activity.ui.word.wordstudytool.base

import com.belvatia.activity.ui.base.Startable

interface WordStudyToolPresenterContract : Startable

/*
 * Lets the panel learn which option label and content text a row reported.
 */
package com.belvatia.activity.widget.exercisechoice

interface ExerciseChoiceListener {

    fun onOptionSelected(option: String, content: String?)
}

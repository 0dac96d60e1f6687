/*
 * Choice presenter: started once, then receives answer checks and explanation-close events from
 * the layouts.
 */
package com.belvatia.activity.ui.word.wordstudytool.choice

import com.belvatia.activity.ui.base.Startable
import com.belvatia.activity.ui.word.wordstudytool.listener.ExplainCloseListener
import com.belvatia.activity.ui.word.wordstudytool.listener.ItemCheckListener

interface WordStudyChoicePresenter : Startable, ExplainCloseListener, ItemCheckListener

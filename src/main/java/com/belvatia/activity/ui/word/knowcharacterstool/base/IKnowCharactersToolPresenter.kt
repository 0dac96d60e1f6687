/*
 * Presenter contract for the character tool that adds nothing beyond Startable.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.base

import com.belvatia.activity.ui.base.Startable

interface IKnowCharactersToolPresenter : Startable

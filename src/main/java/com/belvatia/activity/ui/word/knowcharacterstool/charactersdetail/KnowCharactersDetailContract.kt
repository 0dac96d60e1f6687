/*
 * Marks the character detail presenter as Startable, adding no members of its own.
 */
package com.belvatia.activity.ui.word.knowcharacterstool.charactersdetail

import com.belvatia.activity.ui.base.Startable

interface KnowCharactersDetailContract: Startable {
}

/*
 * Mutable holder for a single button label, btnContent, which starts empty until assigned.
 */
package com.belvatia.activity.data.model.course

class FromSubjectExamToClozeAndReadingInfo{
    var btnContent: String = ""
}

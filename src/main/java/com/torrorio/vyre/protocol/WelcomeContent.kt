/*
 * Plain holder of welcome text: title, intro, titled checklist, dismiss label and reopen hint.
 */
package com.torrorio.vyre.protocol

data class WelcomeContent(
    val title: String,
    val intro: HelpText,
    val checklistTitle: String,
    val checklist: List<ChecklistEntry>,
    val dismiss: String,
    val reopenHint: String,
)

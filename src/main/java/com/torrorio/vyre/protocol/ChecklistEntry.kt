package com.torrorio.vyre.protocol

/** One step of the checklist. [id] is the key [ChecklistState.isDone] switches on. */
data class ChecklistEntry(val id: String, val label: HelpText, val hint: HelpText)

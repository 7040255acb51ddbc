package com.torrorio.vyre.feature.terminal

/** Visual tone for a session's status dot and label. */
enum class SessionTone { Pending, Active, Busy, Exited, Offline }

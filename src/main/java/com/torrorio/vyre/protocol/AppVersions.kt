/*
 * Orders version strings by their numeric dot-separated parts, ignoring a leading v and anything
 * after + or -.
 */
package com.torrorio.vyre.protocol

object AppVersions {
    fun isNewer(candidate: String, installed: String): Boolean = compare(candidate, installed) > 0

    fun compare(a: String, b: String): Int {
        val left = numericParts(a)
        val right = numericParts(b)
        for (index in 0 until maxOf(left.size, right.size)) {
            // Missing parts count as 0, so 1.2 equals 1.2.0.
            val compared = left.getOrElse(index) { 0L }.compareTo(right.getOrElse(index) { 0L })
            if (compared != 0) return compared
        }
        return 0
    }

    private fun numericParts(version: String): List<Long> = version
        .trim()
        .removePrefix("v")
        .substringBefore('+')
        .substringBefore('-')
        .split('.')
        .map { part -> part.takeWhile { it.isDigit() }.toLongOrNull() ?: 0L }
}

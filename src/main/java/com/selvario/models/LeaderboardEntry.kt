package com.selvario.models

import kotlinx.serialization.Serializable

/** One row of a test's leaderboard: the student, their rank, score (percent) and time taken. */
@Serializable
data class LeaderboardEntry(
    val id: String? = null,
    val rank: Int? = null,
    val name: String? = null,
    val icon: String? = null,
    val score: Double? = null,
    /** Seconds the attempt took. */
    val duration: Int? = null,
)

/** One page of a test's leaderboard; [nextCursor] is null on the last page. */
@Serializable
data class LeaderboardResponse(
    val title: String? = null,
    val totalStudents: Int? = null,
    val cached: Boolean? = null,
    val myRank: LeaderboardEntry? = null,
    val entries: List<LeaderboardEntry> = emptyList(),
    val nextCursor: String? = null,
)

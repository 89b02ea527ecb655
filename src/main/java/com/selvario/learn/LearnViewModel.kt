package com.selvario.learn

/**
 * The learn cards' data on the home dashboard (daily question, today's test, practice). The cards
 * (app/learn/ui) and their loading belong to the learn area and are not in this build yet, so a
 * reload has nothing to fetch; the dashboard calls it when it is pulled to refresh.
 */
class LearnViewModel {

    fun reload(force: Boolean) {
    }
}

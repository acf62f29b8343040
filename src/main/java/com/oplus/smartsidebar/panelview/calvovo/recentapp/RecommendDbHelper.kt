/*
 * Maintains the local table of recommended-app rules and uses it to choose which recent apps to
 * promote. updateRecommendedAppDb replaces the whole table with a fetched list, carrying over the
 * count and window start of unchanged rules, and isReachFrequency adds one to a rule's count.
 * matchRecentApp reads the rules for the given apps and drops any whose jump URL does not resolve
 * or whose count has reached its per-window limit. It then tags the matching apps, and
 * checkMatchList reorders or pads the result around zoom-clone capable apps. Every DAO access
 * except clearAllRecommendInfo is wrapped so that exceptions are logged, not thrown.
 */
package com.oplus.smartsidebar.panelview.calvovo.recentapp

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo
import app.util.TimeUtil

object RecommendDbHelper {
    const val TAG = "RecommendDbHelper"
    /**
     * Window lengths in milliseconds: 60,000 for a minute and 3,600,000 for an hour.
     */
    private const val MINUTE_1 = 60 * 1000
    private const val HOURS_1 = 60 * 60 * 1000

    /**
     * Values of effectFrequency.unit; any other value leaves a rule kept and unchecked.
     */
    private const val UNIT_MINUTE = 1
    private const val UNIT_HOUR = 2
    private const val UNIT_DAY = 3

    fun clearAllRecommendInfo() {
        AppDatabase.instance.getRecommendedRuleDao().deleteAll()
    }

    /**
     * Adds one to the stored count of this package's rule without touching the window start; a
     * package with no rule is ignored.
     */
    fun isReachFrequency(packageName: String) {
        DebugLog.d(TAG, "isReachFrequency packageName $packageName")
        try {
            val findByPackage =
                AppDatabase.instance.getRecommendedRuleDao().findByPackage(packageName)
            findByPackage?.let {
                it.count += 1
                AppDatabase.instance.getRecommendedRuleDao().updateRule(it)
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "room exception", e)
        }
    }

    /**
     * Matched apps come back in the order the DAO returns rules, not the order of apps. A failed
     * query leaves the list empty, so checkMatchList falls back to all apps.
     */
    fun matchRecentApp(apps: List<AppLabelData>): List<AppLabelData> {
        val matchList = ArrayList<AppLabelData>()
        val pkgList = fetchPackageNameList(apps)
        try {
            val recommendedRuleInfoList =
                AppDatabase.instance.getRecommendedRuleDao().queryByPackages(pkgList)
            // Removes unusable rules from the queried list in place, and may reset counts in the
            // database, before any app is matched.
            checkRuleAvailable(recommendedRuleInfoList)
            recommendedRuleInfoList?.forEach {
                for (i in apps.indices) {
                    if (it.appPackage == (apps[i].entryBean?.pkg)) {
                        // Tags the entry with type 7 and attaches the rule to the app object
                        // itself, so the change also shows in the caller's list.
                        apps[i].entryBean?.setType(7)
                        apps[i].ruleInfo = it
                        matchList.add(apps[i])
                    }
                }
            }

        } catch (e: Throwable) {
            DebugLog.e(TAG, "room exception", e)
        }
        checkMatchList(matchList, apps)
        DebugLog.d(TAG, "resultList final ${matchList.map { it.text }}")
        return matchList
    }

    private fun checkRuleAvailable(matchList: MutableList<RecommendedRuleInfo>?) {
        if (matchList.isNullOrEmpty()) {
            DebugLog.d(TAG, "checkRuleAvailable match list is empty return")
            return
        }
        // An explicit iterator lets both this loop and checkTimeAndFrequency remove the current
        // rule while iterating.
        val iterator = matchList.iterator()
        while (iterator.hasNext()) {
            val rule = iterator.next()
            if (!checkJumpUrlAvailable(rule)) {
                iterator.remove()
            } else {
                checkTimeAndFrequency(rule, iterator)
            }
        }
    }

    private fun checkJumpUrlAvailable(rule: RecommendedRuleInfo?): Boolean {
        // Builds a VIEW intent for the jump URL, limited to the rule's package; the rule is kept
        // only if at least one activity resolves it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(rule?.jumpUrl)).apply {
            `package` = rule?.appPackage
        }
        val resolveActivities =
            App.sContext.packageManager.queryIntentActivities(intent, 0)
        if (resolveActivities.size <= 0) {
            DebugLog.d(TAG, "checkRules failed for jumpUrl is not available,pkgName = ${rule?.appPackage}")
            return false
        }
        return true
    }

    private fun checkTimeAndFrequency(
        rule: RecommendedRuleInfo?,
        iterator: MutableIterator<RecommendedRuleInfo>
    ) {
        rule ?: return
        val nowTime = System.currentTimeMillis()
        // An updateTime later than now starts a fresh window at now with count 0, and the rule is
        // kept.
        if (nowTime < rule.updateTime) {
            updateCountAndTime(rule, nowTime)
            return
        }
        val unit = rule.effectFrequency.unit
        DebugLog.d(TAG, "checkTimeAndFrequency unit $unit")
        // Example: unit hour, frequency 3, count 3. Thirty minutes after updateTime the count
        // check fails and the rule is removed; sixty-one minutes after, the count resets to 0,
        // updateTime becomes now and the rule is kept.
        val checkSuccess = when (unit) {
            UNIT_MINUTE -> {
                val deltaTime = nowTime - rule.updateTime
                // An expired window is reset and the rule kept without checking the count; the
                // early return also skips the removal below.
                if (deltaTime > MINUTE_1) {
                    updateCountAndTime(rule, nowTime)
                    return
                }
                checkEffectFrequency(rule)
            }
            UNIT_HOUR -> {
                val deltaTime = nowTime - rule.updateTime
                if (deltaTime > HOURS_1) {
                    updateCountAndTime(rule, nowTime)
                    return
                }
                checkEffectFrequency(rule)
            }
            UNIT_DAY -> {
                // Day windows end when TimeUtil.isSameDay reports a different day, not after a
                // fixed length of time.
                if (!TimeUtil.isSameDay(nowTime, rule.updateTime)) {
                    updateCountAndTime(rule, nowTime)
                    return
                }
                checkEffectFrequency(rule)
            }
            else -> return
        }
        if (!checkSuccess) {
            iterator.remove()
        }
    }

    private fun checkEffectFrequency(rule: RecommendedRuleInfo): Boolean {
        val count = rule.count
        val frequency = rule.effectFrequency.frequency
        // A rule stays while its count is below frequency; with frequency 0 it is removed for the
        // whole window.
        val shouldRemove = count >= frequency
        DebugLog.d(
            TAG,
            "count $count, frequency $frequency, appPackage ${rule.appPackage} , shouldRemove = $shouldRemove"
        )
        return !shouldRemove
    }

    private fun updateCountAndTime(rule: RecommendedRuleInfo, nowTime: Long) {
        DebugLog.d(TAG, "updateCountAndTime ,pkgName = ${rule.appPackage}")
        // The reset is saved at once, so the new window start holds even if the rule is later
        // dropped from the in-memory list.
        rule.count = 0
        rule.updateTime = nowTime
        AppDatabase.instance.getRecommendedRuleDao().updateRule(rule)
    }

    private fun fetchPackageNameList(appList: List<AppLabelData>): List<String> {
        val pkgArray = ArrayList<String>()
        appList.forEach {
            // Apps without an entry contribute an empty package name, which keeps this list the
            // same size as the input.
            pkgArray.add(it.entryBean?.pkg ?: "")
        }
        DebugLog.d(TAG, "fetchPackageNameList ${pkgArray.size}")
        return pkgArray
    }

    private fun checkMatchList(matchList: ArrayList<AppLabelData>, appList: List<AppLabelData>) {
        // With no match, every input app is returned.
        if (matchList.size <= 0) {
            matchList.addAll(appList)
            return
        }
        // When one of the first two apps supports zoom clone, rebuild the match list around it
        if (appList.isNotEmpty() && (appList[0].entryBean?.isZoomCloneEnable == true || (appList.size > 1 && appList[1].entryBean?.isZoomCloneEnable == true))) {
            // If the first app is clonable, the result is that app followed by every other match.
            // For example, apps [A,B,C] with A clonable and matches [C,A] give [A,C]; if A was the
            // only match, all apps are returned.
            if (appList[0].entryBean?.isZoomCloneEnable == true) {
                val tempList = ArrayList(matchList)
                val newSceneRuleList = ArrayList<AppLabelData>()
                tempList.forEach {
                    if (it.key != appList[0].key) {
                        newSceneRuleList.add(it)
                    }
                }
                matchList.clear()
                if (newSceneRuleList.isEmpty()) {
                    matchList.addAll(appList)
                } else {
                    matchList.add(appList[0])
                    matchList.addAll(newSceneRuleList)
                }
            } else {
                // If only the second app is clonable, the result is the first match other than it,
                // then that app. For example, matches [C,D] give [C,B], and later matches are
                // dropped.
                val tempList = ArrayList(matchList)
                val newSceneRuleList = ArrayList<AppLabelData>()
                tempList.forEach {
                    if (it.key != appList[1].key) {
                        newSceneRuleList.add(it)
                    }
                }
                matchList.clear()
                if (newSceneRuleList.isEmpty()) {
                    matchList.addAll(appList)
                } else {
                    matchList.add(newSceneRuleList[0])
                    matchList.add(appList[1])
                }
            }
            return
        }
        // A single match is paired with a neighbour: the second app if the match is the first app,
        // otherwise the first app. Because indexOf uses equals, a match not found in appList is
        // also paired with the first app. Two or more matches stay unchanged.
        if (matchList.size == 1) {
            val clonePosition = appList.indexOf(matchList[0])
            if (clonePosition == 0) {
                if (appList.size > 1) {
                    matchList.add(appList[1])
                }
            } else {
                matchList.add(appList[0])
            }
        }

    }

    @SuppressLint("AutoDispose")
    fun updateRecommendedAppDb(recommendedAppList: MutableList<RecommendedRuleInfo>?) {
        try {
            recommendedAppList?.forEachIndexed { _, newRule ->
                val oldRuleInDb =
                    AppDatabase.instance.getRecommendedRuleDao().findByPackage(newRule.appPackage)
                // A rule equal to the stored one keeps its stored count and window start, so
                // fetching the same rule again does not reset its frequency limit; new or changed
                // rules start from the fetched values.
                if (oldRuleInDb != null && oldRuleInDb == newRule) {
                    DebugLog.d(
                        TAG,
                        "updateRecommendedAppDb rule is same , appName = ${newRule.appName}"
                    )
                    newRule.count = oldRuleInDb.count
                    newRule.updateTime = oldRuleInDb.updateTime
                } else if (oldRuleInDb == null) {
                    DebugLog.d(
                        TAG,
                        "updateRecommendedAppDb rule is new , appName = ${newRule.appName}"
                    )
                } else {
                    DebugLog.d(
                        TAG,
                        "updateRecommendedAppDb rule need update , appName = ${newRule.appName}"
                    )
                }
            }
            // The whole table is replaced, so rules missing from the fetched list are deleted.
            AppDatabase.instance.getRecommendedRuleDao().deleteAll()
            AppDatabase.instance.getRecommendedRuleDao().insertAll(recommendedAppList)
        } catch (e: Throwable) {
            DebugLog.e(TAG, "room exception", e)
        }
    }

}

/*
 * Availability is checked in two layers. The extra-only check decides on required packages. The
 * entry check adds business package and version rules, and records in the entry the package it
 * settled on, which getIntent then uses to aim the intent. So an entry must pass the entry check
 * before launching if its intent is to be bound to a package. Auto-launch info is only read from
 * the extra here, and the reminder calls just send broadcasts with the ids they are given. The
 * object itself keeps no state.
 */
package com.oplus.smartsidebar.utils

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.coloros.calvovo.utils.DebugLog
import com.coloros.common.App
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import org.json.JSONObject

/**
 * Online entries (tools and scene functions from the scene rules): whether they can run on this
 * device, the intent that opens them, and their automatic launch, either of the tool itself or of
 * a fluid cloud reminder card that the system shows.
 *
 * An entry's extra (and a scene's extra) is a JSON object. "requirePackages" lists packages that
 * must be installed (an array, or one comma-separated string); "autoLaunchBySetting." or
 * "autoLaunchFluidCloudByIntent" asks for an automatic launch, the second with the value
 * "intentId#policyName" of the reminder card.
 */
object FluidCloudAutoLaunch {
    private const val TAG = "FluidCloudAutoLaunch"
    private const val KEY_REQUIRE_PACKAGES = "requirePackages"
    /**
     * getAutoLaunchInfo checks these in this order, and the first key present in the extra wins.
     * Each key is matched as the exact string, trailing dot included.
     */
    private val AUTO_LAUNCH_KEYS = listOf("autoLaunchBySetting.", "autoLaunchFluidCloudByIntent")

    /** Broadcast that asks the system to show or remove a fluid cloud reminder card. */
    const val ACTION_FLUID_CLOUD_REMIND = "oplus.intent.action.FLUID_CLOUD_REMIND"
    /**
     * Extras of the reminder broadcast. Both calls send the two ids; only a removal sends the
     * remove flags.
     */
    const val EXTRA_INTENT_ID = "intent_id"
    const val EXTRA_POLICY_NAME = "policy_name"
    const val EXTRA_REMOVE = "remove"
    const val EXTRA_REMOVE_IMMEDIATELY = "remove_immediately"

    /**
     * A static field so Java can reach the object.
     */
    @JvmField
    val instance: FluidCloudAutoLaunch = this

    /**
     * Null or blank extras give null without logging. Text that JSONObject rejects is logged and
     * also gives null, so callers cannot tell the two cases apart.
     */
    private fun parse(extra: String?): JSONObject? = try {
        if (extra.isNullOrBlank()) null else JSONObject(extra)
    } catch (e: Exception) {
        DebugLog.e(TAG, "extra is not JSON: $extra")
        null
    }

    /** A scene's or page's extra is available when every package it requires is installed. */
    fun isAvailable(extra: String?): Boolean {
        // No usable JSON means no requirements, so a missing, blank or malformed extra counts as
        // available.
        val json = parse(extra) ?: return true
        // An array is read element by element. Otherwise the key is read as a string; optString
        // gives an empty string when the key is missing, which splits to one blank item that the
        // filter drops. Example: "a, b ,," becomes [a, b].
        val required = json.optJSONArray(KEY_REQUIRE_PACKAGES)?.let { array ->
            (0 until array.length()).map { array.optString(it) }
        } ?: json.optString(KEY_REQUIRE_PACKAGES).split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // all is true on an empty list, so an extra without requirePackages is available.
        return required.all { isInstalled(it) }
    }

    private fun isInstalled(packageName: String): Boolean = try {
        // Flag 0 asks for no extra details; only whether the package exists matters, and
        // NameNotFoundException marks it as missing.
        App.sContext.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Both bounds are inclusive, and a bound that is null or not a whole number is ignored.
     * Example: versionCode 120 with min "100" and max "abc" is in range; with max "110" it is not.
     */
    private fun versionInRange(versionCode: Long, min: String?, max: String?): Boolean {
        val low = min?.toLongOrNull()
        val high = max?.toLongOrNull()
        return (low == null || versionCode >= low) && (high == null || versionCode <= high)
    }

    /**
     * An entry is available when its extra is, and when it names business packages, one of them
     * (comma-separated, first match wins) is installed within the version limits; that package
     * becomes the entry's availableBusinessPkgName. An installed but disabled package is only
     * unavailable for now: [temporaryStatusFail] is called so that the caller checks again later.
     */
    fun isAvailable(entry: OnlineEntryBean?, temporaryStatusFail: (() -> Unit)?): Boolean {
        // A null entry is never available.
        entry ?: return false
        if (!isAvailable(entry.extra)) return false
        // Split like requirePackages: blanks are dropped and order is kept, so the first listed
        // package is tried first.
        val packages = entry.businessPkgName?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        // With no business packages, the extra check alone decides, and availableBusinessPkgName
        // is left as it was.
        if (packages.isNullOrEmpty()) return true
        for (pkg in packages) {
            val info = try {
                App.sContext.packageManager.getPackageInfo(pkg, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that is not installed just moves the loop on to the next one.
                continue
            }
            // longVersionCode is the full 64-bit version code, the same type the limits are parsed
            // to.
            if (!versionInRange(info.longVersionCode, entry.businessPkgVersionLimit, entry.businessPkgVersionLimitMax)) {
                continue
            }
            // A null applicationInfo counts as enabled. The callback can run once for each
            // disabled package in the list.
            if (info.applicationInfo?.enabled == false) {
                DebugLog.d(TAG, "${entry.aliasName} $pkg is disabled for now")
                temporaryStatusFail?.invoke()
                continue
            }
            // The entry is changed in place here and nowhere else in this object; getIntent later
            // reads this field.
            entry.availableBusinessPkgName = pkg
            return true
        }
        // Reached when every listed package was missing, out of range or disabled.
        return false
    }

    /** The intent of the entry's action link, with its extras, aimed at its available package. */
    fun getIntent(entry: OnlineEntryBean?): Intent? {
        val link = entry?.actionLink
        // A null entry, a null link and a blank link all give null.
        if (link.isNullOrBlank()) return null
        val intent = try {
            // Links starting with intent: are parsed as intent URIs, which can carry their own
            // action, package, component and extras. Any other link becomes a VIEW intent on the
            // parsed URI. A parse error is logged and gives null.
            if (link.startsWith("intent:")) Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
            else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        } catch (e: Exception) {
            DebugLog.e(TAG, "bad action link of ${entry.aliasName}", e)
            return null
        }
        // Map extras are added after parsing, so a key that the URI also carries takes the map's
        // value.
        entry.actionExtraMap?.forEach { (key, value) -> intent.putExtra(key, value) }
        val pkg = entry.availableBusinessPkgName?.takeIf { it.isNotBlank() }
        // The available package is applied only when the link named neither a package nor a
        // component, so a link's own target always stands.
        if (intent.`package` == null && intent.component == null && pkg != null) {
            intent.setPackage(pkg)
        }
        // Every intent returned carries NEW_TASK.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Opens the entry; [source] is the page it was offered on, passed on as the referrer. */
    fun launch(entry: OnlineEntryBean?, source: ComponentName?) {
        val intent = getIntent(entry) ?: return
        // The referrer is the component flattened as package/class.
        source?.let { intent.putExtra(Intent.EXTRA_REFERRER_NAME, it.flattenToString()) }
        DebugLog.d(TAG, "launch ${entry?.aliasName} from $source")
        AppPlatformUtils.startActivity(intent)
    }

    /**
     * The same as launch with the given source.
     */
    fun launchTool(entry: OnlineEntryBean, source: ComponentName?) = launch(entry, source)

    /**
     * Launches with no referrer.
     */
    fun launchOnlineEntry(entry: OnlineEntryBean?) = launch(entry, null)

    /** The automatic launch the entry asks for, as (kind, value), or null. */
    fun getAutoLaunchInfo(entry: OnlineEntryBean?): Pair<String, String>? {
        // Only the extra is read; a null entry, or an extra that is not JSON, gives null.
        val json = parse(entry?.extra) ?: return null
        // optString returns a non-string value in its string form. Example:
        // {"autoLaunchFluidCloudByIntent":"i1#p1"} gives (autoLaunchFluidCloudByIntent, i1#p1).
        return AUTO_LAUNCH_KEYS.firstOrNull { json.has(it) }?.let { Pair(it, json.optString(it)) }
    }

    fun launchFluidCloudRemind(intentId: String, policyName: String) {
        // A show request carries only the two ids and no remove extra.
        App.sContext.sendBroadcast(
            Intent(ACTION_FLUID_CLOUD_REMIND)
                .putExtra(EXTRA_INTENT_ID, intentId)
                .putExtra(EXTRA_POLICY_NAME, policyName)
        )
    }

    fun removeFluidCloudRemind(intentId: String, policyName: String, immediately: Boolean) {
        // remove is always true here, and immediately is passed on as given.
        App.sContext.sendBroadcast(
            Intent(ACTION_FLUID_CLOUD_REMIND)
                .putExtra(EXTRA_INTENT_ID, intentId)
                .putExtra(EXTRA_POLICY_NAME, policyName)
                .putExtra(EXTRA_REMOVE, true)
                .putExtra(EXTRA_REMOVE_IMMEDIATELY, immediately)
        )
    }
}

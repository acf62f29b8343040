/*
 * Sets up crash handling when init is called. A callback passed to a.b reports each CrashEntity as
 * a preset app crash event. A b_2 handler is given to the TrackApi instance when its q() is null.
 * A second b_2 handler is passed through f_2.a(...).c.
 */
package crashreport

import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.a
import com.oplus.nearx.track.b_2
import com.oplus.nearx.track.f_2
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackParseUtil
import com.oplus.nearx.track.internal.utils.s_2
import m9.CrashInfo
import org.json.JSONObject
import w8.CrashEntity

object CrashTrackInit {
    fun init() {
        a.b(object : a() {
            override fun a(entity: CrashEntity): Boolean {
                // The crash details are filled into a JSONObject by TrackParseUtil.putCrash and
                // sent for the entity's moduleId, then logged under the TrackCrash tag. The
                // callback returns true for every crash.
                TrackApi.r.i(entity.moduleId)
                    .J("\$preset_event", "\$app_crash", JSONObject().apply {
                        TrackParseUtil.putCrash(entity, this)
                    })
                s_2.e().b("TrackCrash", "recordException----->" + entity.exception)
                return true
            }
        })
        val trackApi = TrackApi.r.j()
        // The safe call also makes the left side true for a null trackApi, so the explicit
        // non-null check skips that case and allows the call to E.
        if (trackApi?.q() == null && trackApi != null) {
            trackApi.E(object : b_2 {
                override fun a(): CrashInfo? {
                    return null
                }

                // Returns true for every thread and throwable, and c reports the app version name.
                override fun b(thread: Thread?, e: Throwable?): Boolean {
                    return true
                }

                override fun c(): String {
                    return "${PhoneMsgUtil.getAppVersionName()}"
                }
            })
        }
        f_2.a(
            GlobalConfigHelper.getContext(),
            30388L
        )
            .c(object : b_2 {
                override fun a(): CrashInfo? {
                    return null
                }

                // Only crashes whose stack trace involves the tracking SDK are taken by this module
                override fun b(t: Thread, e: Throwable): Boolean {
                    return s_2.f(e).contains("com.oplus.nearx.track")
                }

                override fun c(): String {
                    return "3.4.31.2"
                }
            })
    }
}

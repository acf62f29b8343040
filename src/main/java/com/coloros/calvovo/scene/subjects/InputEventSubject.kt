/*
 * Feeds touches from the sidebar edge region into the float bar view. onSubscribe picks one event
 * source. If InputUtils reports area input support, it installs a gesture-region callback and
 * registers the sidebar region; otherwise it registers a binder callback with OPLUSExService. Both
 * sources end in handleInputEvent. That method opens a gesture on an ACTION_DOWN inside the
 * region, but only when the keyguard is unlocked, no sidebar panel window is on top, the
 * notification panel is hidden and no stylus is in the note area. It then forwards each event to
 * the float bar on the main thread until UP or CANCEL.
 */
package com.coloros.calvovo.scene.subjects

import android.app.KeyguardManager
import android.content.Context
import android.graphics.Rect
import android.os.IOplusExInputCallBack
import android.os.IOplusExService
import android.view.InputEvent
import android.view.MotionEvent
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.utils.InputUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.wrapper.os.ServiceManager

class InputEventSubject(context: Context) : CalvoVoSubject(context) {

    /**
     * Set only after the registration block finishes; runCatching swallows a throw, which leaves
     * this false, so a later onSubscribe tries again.
     */
    private var mHasRegister = false
    /**
     * True from an accepted ACTION_DOWN until that gesture's ACTION_UP or ACTION_CANCEL; while it
     * is true, every incoming event is forwarded.
     */
    private var mIsInputValid = false
    private val mKeyguardManager by lazy {
        App.sContext.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
    }
    private val mExManager by lazy {
        // A failed service lookup yields null, and the register and unregister calls on mExManager
        // are then skipped.
        runCatching {
            IOplusExService.Stub.asInterface(ServiceManager.getService("OPLUSExService"))
        }.getOrNull()
    }
    private val mInputReceiver by lazy {
        object : IOplusExInputCallBack.Stub() {
            override fun onInputEvent(event: InputEvent) {
                // Only MotionEvents are handled; key and other input events are dropped.
                when (event) {
                    is MotionEvent -> handleInputEvent(event)
                    else -> {
                    }
                }
            }
        }
    }
    private val gestureRegionEventCallBack: (MotionEvent) -> Unit = { event ->
        handleInputEvent(event)
    }

    override fun notifyChange() = Unit

    override fun onSubscribe() {
        if (mHasRegister) return
        runCatching {
            DebugLog.d(TAG, "registerInputEvent isAreaInputSupported:${InputUtils.isAreaInputSupported}")
            if (InputUtils.isAreaInputSupported) {
                InputUtils.gestureRegionListener = gestureRegionEventCallBack
                InputUtils.registerSidebarRegion()
            } else {
                mExManager?.registerInputEvent(mInputReceiver)
            }
            mHasRegister = true
        }
    }

    override fun onUnsubscribe() {
        if (!mHasRegister) return
        runCatching {
            DebugLog.d(TAG, "unregisterInputEvent")
            if (InputUtils.isAreaInputSupported) {
                InputUtils.gestureRegionListener = null
                InputUtils.unregisterSidebarRegion()
            } else {
                mExManager?.unregisterInputEvent(mInputReceiver)
            }
            mHasRegister = false
        }
    }

    private fun handleInputEvent(event: MotionEvent) {
        val hasDown = event.action == MotionEvent.ACTION_DOWN
        // With region (0,200)-(40,800), a touch at raw (40, 800) counts as inside, because
        // rectContains includes all four edges.
        val inSidebarRegion = InputUtils.sidebarRegion.rectContains(event.rawX.toInt(), event.rawY.toInt())
        val isKeyguardLocked = mKeyguardManager?.let {
            it.isDeviceLocked || it.isKeyguardLocked
        } ?: false

        //熄屏状态和锁屏状态就不要给弹出侧边栏了
        val canInputRegion = hasDown && inSidebarRegion && !isKeyguardLocked
        // The window name is queried only for candidate down events, so for every other event it
        // stays null and neither branch below runs.
        val topWindowName = if (canInputRegion) InputUtils.getSidebarPanelWindowName() else null
        if (canInputRegion && (topWindowName.isNullOrBlank()) &&
                !InputUtils.isNotificationPanelShowing() &&
                !isNoteDragByStylusArea(event)) {
            mIsInputValid = true
            DebugLog.d(TAG, "is Down Event on SidebarArea:rawX:${event.rawX} rawY:${event.rawY} -- ${InputUtils.sidebarRegion}")
        } else if (topWindowName == "SmartSidebarFileBag") {
            DebugLog.d(TAG, "file bag showing,to toDismissExpandingPanel")
            DisplayDataManager.toDismissExpandingPanel(tag = TAG)
        }

        if (mIsInputValid) {
            // Forwarding is posted to the main handler rather than called directly; floatBarView
            // is read when the post runs, and a null view drops the event.
            postToMainHandler {
                DisplayDataManager.floatBarView?.dispatchTouchEvent(event)
            }
            // The UP or CANCEL itself is forwarded before the flag clears, so the view receives
            // the complete gesture.
            if (event.action == MotionEvent.ACTION_UP ||
                    event.action == MotionEvent.ACTION_CANCEL) {
                mIsInputValid = false
            }
        }
    }

    /**
     * Whether a stylus touches the top area of the right half of the screen
     * on a tablet or an unfolded device.
     */
    private fun isNoteDragByStylusArea(event: MotionEvent): Boolean {
        // Example: on a 2000 px wide tablet, a stylus at raw (1200, 100) qualifies because 1200 >
        // 1000 and 100 < 180. The loop checks every pointer, so a single stylus pointer among
        // fingers is enough.
        if (event.rawX > WindowUtil.getScreenWidth() / 2 && event.rawY < NOTE_STYLUS_HEIGHT
                && (ResourceUtil.isTablet() || ResourceUtil.isUnfolded())) {
            for (toolIndex in 0 until event.pointerCount) {
                if (event.getToolType(toolIndex) == MotionEvent.TOOL_TYPE_STYLUS) {
                    DebugLog.d(TAG, "isNoteDragByStylusArea")
                    return true
                }
            }
        }

        return false
    }

    private fun Rect.rectContains(x: Int, y: Int) : Boolean{
        // An empty or inverted rect contains nothing. Unlike Rect.contains, the right and bottom
        // edges are inclusive here.
        return left < right && top < bottom && x >= left && x <= right && y >= top && y <= bottom
    }

    companion object {
        private const val TAG = "InputEventSubject"
        private const val NOTE_STYLUS_HEIGHT = 180f // px
    }
}

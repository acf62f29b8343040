/*
 * Binds to a remote restore service, keeps its binder and connection flags, and forwards restore
 * requests for a package to it. open() binds only when not already bound; otherwise it reports
 * onOpen() straight to the listener. Once the connection comes up, onServiceConnected stores the
 * interface and calls onOpen(). restoreApp has to run after that, because it sends nothing while
 * isConnected is false. A RestoreFinishedClient carries the result back, hands it to the caller's
 * action and then unbinds, which also drops the listener.
 */
package com.oplus.smartsidebar.panelview.filebag.removableapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.coloros.calvovo.utils.DebugLog
import com.oplus.exsystemservice.removableapp.aidl.IRemovableApp
import com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient

/**
 * 关联三方服务的控制类
 */
class RemovableAppController(private val context: Context) {

    /**
     * Set from the binder in onServiceConnected and not cleared on disconnect or unbind, so
     * restoreApp relies on isConnected before using it.
     */
    var remoteService: IRemovableApp? = null

    var isConnected = false

    /**
     * Both flags are set together on connect and cleared together on disconnect or unBindService;
     * open() uses isBound to decide whether to bind again.
     */
    var isBound = false

    var listener: RemovableAppSessionListener? = null

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            DebugLog.d(TAG, "onServiceConnected")
            remoteService = IRemovableApp.Stub.asInterface(service)
            isConnected = true
            isBound = true
            // Reached after bindService once the connection is up, so a listener set before open()
            // gets its onOpen() here.
            listener?.onOpen()
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            DebugLog.d(TAG, "onServiceDisconnected")
            isConnected = false
            isBound = false
            listener?.onClose()
            // The listener is dropped here, so after a disconnect a later open() notifies nobody
            // unless setListenerRaw is called again.
            listener = null
        }
    }

    fun open() {
        DebugLog.d(TAG, "open -> isBind = $isBound")
        // Example: a second open() while bound skips bindService and calls onOpen() immediately on
        // the current listener.
        if (!isBound) {
            bindService()
        } else {
            listener?.onOpen()
        }
    }

    private fun bindService() {
        DebugLog.d(TAG, "bindService")
        val intent = RemovableAppConfig.buildServiceIntent()
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a SecurityException is
            // only logged, and no onOpen() follows.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            DebugLog.e(TAG, "bindService error: ", e)
        }
    }

    fun restoreApp(packageName: String, action: (Boolean) -> Unit) {
        DebugLog.d(TAG, "restoreApp -> isConnected = $isConnected")
        System.out.println("restoreRemovableApp start $isConnected")
        // When not connected, no request is sent and the action is never called.
        if (isConnected) {
            System.out.println("restoreRemovableApp start")
            try {
                val options = Bundle().apply {
                    // The options bundle carries the restored package name under the "installer"
                    // key.
                    putString("installer", packageName)
                }
                // If remoteService is null, no request is sent and no exception is raised.
                remoteService?.restoreRemovableApp(
                    packageName,
                    RestoreFinishedClient(action, this),
                    options
                )
                System.out.println("restoreRemovableApp")
            } catch (e: RemoteException) {
                DebugLog.e(TAG, "restoreApp -> error: ", e)
            }
        }
        System.out.println("restoreRemovableApp end")
    }

    fun setListenerRaw(callback: RemovableAppSessionListener) {
        this.listener = callback
    }

    fun unBindService() {
        DebugLog.d(TAG, "unBindService")
        isConnected = false
        isBound = false
        listener = null
        // Flags and listener are reset before unbinding; a manual unbind does not trigger
        // onServiceDisconnected, so onClose() is not called.
        context.unbindService(serviceConnection)
    }

    /**
     * 恢复安装完成后的远程回调
     */
    class RestoreFinishedClient(
        private val action: (Boolean) -> Unit,
        private val controller: RemovableAppController,
    ) : IRemovableAppClient.Stub() {

        /**
         * Only state 1 counts as success, and every other value is reported as failure. The Intent
         * parameter shares the field's name, so this.action is needed to reach the stored lambda.
         * The lambda runs before unBindService.
         */
        override fun onRestoreFinished(state: Int, packageName: String?, action: Intent?) {
            val success = state == 1
            println("onRestoreFinished success:$success")
            DebugLog.d(TAG, "restoreApp -> $packageName success $success")
            this.action(success)
            controller.unBindService()
        }
    }

    private companion object {
        const val TAG = "RemovableAppController"
    }
}

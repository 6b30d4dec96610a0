/*
 * init creates a single manager whose constructor binds the DownloadService on the application
 * context. Until the connection arrives, download, pause and cancel calls are queued as lambdas
 * and listeners are only stored. On connection the manager registers every stored listener and
 * runs the queued calls in order. After a disconnect, calls queue again until a new connection,
 * which receives the stored listeners once more. cleanUp acts on the item directly and does not
 * wait for the service.
 */
package com.bralevo.middle.downloadmanager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.bralevo.unified.utils.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Binds the DownloadService once for the whole process and hands it the downloads. Requests and
 * listeners given before the service is bound are passed on as soon as it is.
 */
class DownloadManager private constructor(context: Context) {

    private val lock = Any()
    /**
     * Listeners outlive disconnections and are added again to each newly connected service.
     */
    private val listeners = CopyOnWriteArrayList<DownloadService.DownloadServiceListener>()
    /**
     * Read and changed only while holding lock.
     */
    private val pendingRequests = ArrayList<(DownloadService) -> Unit>()
    private var service: DownloadService? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null binder or one of another type leaves service null, so queued requests stay
            // queued.
            val boundService = (binder as? DownloadService.DownloadServiceBinder)?.service
            if (boundService == null) {
                Logger.e(LOG_TAG, "DownloadService bound without its binder")
                return
            }
            val requests: List<(DownloadService) -> Unit>
            // Setting the service and draining the queue in one locked section means a concurrent
            // withService either queues before the drain or finds the service, so no request is
            // lost.
            synchronized(lock) {
                service = boundService
                listeners.forEach { boundService.addListener(it) }
                requests = ArrayList(pendingRequests)
                pendingRequests.clear()
            }
            // Runs on the connection callback's thread, outside the lock, in the order the
            // requests were queued.
            requests.forEach { it(boundService) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            synchronized(lock) {
                // Listeners stay in the list, and requests made from now on wait for the next
                // connection.
                service = null
            }
        }
    }

    init {
        val appContext = context.applicationContext
        // BIND_AUTO_CREATE starts the service if it is not running. The application context keeps
        // the binding from depending on the caller's lifecycle.
        appContext.bindService(Intent(appContext, DownloadService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    fun addListener(listener: DownloadService.DownloadServiceListener) {
        synchronized(lock) {
            // Adding the same listener twice has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
                service?.addListener(listener)
            }
        }
    }

    fun removeListener(listener: DownloadService.DownloadServiceListener) {
        synchronized(lock) {
            listeners.remove(listener)
            // Removing it from the list also keeps it off any service connected later.
            service?.removeListener(listener)
        }
    }

    /**
     * Queues the item, or resumes it when it was paused.
     */
    fun download(downloadItem: DownloadItem) = withService { it.addDownload(downloadItem) }

    fun pauseDownload(downloadItem: DownloadItem) = withService { it.pause(downloadItem) }

    fun cancelDownload(downloadItem: DownloadItem) = withService { it.cancelDownload(downloadItem) }

    /**
     * Puts all files of the item back in its queue and deletes them from the disk.
     */
    fun cleanUp(downloadItem: DownloadItem) {
        // Works on the item itself on the calling thread, so it runs even before the service is
        // bound.
        downloadItem.reset()
        downloadItem.cleanUp()
    }

    /**
     * When bound, the request runs on the caller's thread. Otherwise it runs later on the thread
     * of onServiceConnected.
     */
    private fun withService(request: (DownloadService) -> Unit) {
        val boundService: DownloadService
        synchronized(lock) {
            val current = service
            if (current == null) {
                pendingRequests.add(request)
                // This return leaves withService from inside the inline synchronized block, which
                // releases the lock.
                return
            }
            boundService = current
        }
        request(boundService)
    }

    companion object {
        private const val LOG_TAG = "DownloadManager"

        @Volatile
        private var instance: DownloadManager? = null

        /**
         * Binds the service; later calls keep the first manager.
         */
        fun init(context: Context) {
            // Double-checked locking on the volatile field, so concurrent first calls create one
            // manager and later contexts are ignored.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DownloadManager(context)
                    }
                }
            }
        }

        /**
         * Calling get before init throws instead of returning null.
         */
        fun get(): DownloadManager = instance ?: throw IllegalStateException("DownloadManager.init has not been called")
    }
}

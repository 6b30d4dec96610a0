/*
 * Connects a WebView's camera request to Android runtime permissions. When a page asks for video
 * capture, handleWebviewPermissionRequest grants it at once if the app already holds CAMERA.
 * Otherwise it stores the request and asks the hosting Fragment or Activity for CAMERA. The host
 * must pass its permission result to handlePermissionRequestResult, which grants or denies the
 * stored request and then clears it. After one refusal, a flag makes every later video request be
 * denied without asking again, for as long as this handler lives.
 */
package com.bralevo.unified.commons.webkit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.webkit.PermissionRequest
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.utils.Logger

class WebviewPermissionHandler {
    private val REQUEST_CAMERA_PERMISSION = 1
    private val PERM_CAMERA = arrayOf(Manifest.permission.CAMERA)
    /**
     * Set once the user refuses CAMERA and never reset in this class.
     */
    private var cameraPermissionCancelled = false
    private var mPermissionRequest: PermissionRequest? = null

    fun handleWebviewPermissionRequest(permissionRequest: PermissionRequest?, contextProvider: ContextProvider) {
        if (AndroidUtils.isMarshmallowOrLater() && permissionRequest != null) {
            permissionRequest.resources?.let {
                it.forEach {
                    if (it == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                        // Only RESOURCE_VIDEO_CAPTURE is handled, and other resources in the
                        // request get neither a grant nor a deny here.
                        if (!hasCameraPermissions(contextProvider.getContext()) && !cameraPermissionCancelled) {
                            mPermissionRequest = permissionRequest
                            // The ContextProvider must also be one of these host types; otherwise
                            // only a log line is written and the stored request stays pending.
                            when (contextProvider) {
                                is Fragment -> contextProvider.requestPermissions(getCameraPermission(), REQUEST_CAMERA_PERMISSION)
                                is android.app.Fragment -> contextProvider.requestPermissions(getCameraPermission(), REQUEST_CAMERA_PERMISSION)
                                is Activity -> contextProvider.requestPermissions(getCameraPermission(), REQUEST_CAMERA_PERMISSION)
                                else -> Logger.d(javaClass.name, "ContextProvider is not Fragment or Activity")
                            }
                        } else if (!cameraPermissionCancelled) {
                            permissionRequest.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                        } else {
                            permissionRequest.deny()
                        }
                    }
                }
            }
        }
    }

    fun handlePermissionRequestResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) : Boolean {
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // Returns true for this code even when nothing was stored, so the caller treats
                // the result as consumed.
                if (mPermissionRequest != null && AndroidUtils.isMarshmallowOrLater()) {
                    // An empty result array, which Android delivers when the permission dialog is
                    // interrupted, counts as a denial.
                    if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                        mPermissionRequest?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                    } else {
                        mPermissionRequest?.deny()
                        cameraPermissionCancelled = true
                    }
                    mPermissionRequest = null
                }
                return true
            }
        }
        return false
    }

    private fun getCameraPermission(): Array<String> = PERM_CAMERA

    private fun hasCameraPermissions(context: Context): Boolean {
        getCameraPermission().forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    interface ContextProvider {
        fun getContext(): Context
    }
}

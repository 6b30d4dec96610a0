/*
 * Declares how runtime permissions are checked for an Activity, how they are requested, and how
 * the system's request result is passed back in.
 */
package com.bralevo.middle.permissions;

import android.app.Activity;

import rx.Single;

public interface PermissionManager {

  /**
   * Request code passed to the system permission request, so the host can match the result before
   * forwarding it to onRequestPermissionsResult.
   */
  int PERMISSIONS_REQUEST_CODE = 10;

  void setActivity(Activity activity);

  boolean hasDeniedPermissions();

  boolean werePermissionsRequested();

  boolean isPermissionRequestActive();

  void reset();

  Single<Boolean> requestDeniedPermissions();

  String[] getDeniedPermissionGroupNameList();

  void onRequestPermissionsResult(String[] permissions, int[] grantResults);


}

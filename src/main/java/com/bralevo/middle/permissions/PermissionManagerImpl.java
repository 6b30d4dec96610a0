/*
 * Tracks which of four fixed permissions (coarse and fine location, read and write external
 * storage) are both declared in the app manifest and currently denied, caches that answer until
 * reset, and asks the user for them through the set Activity. The denied list is shared state:
 * checkPermissions fills it, onRequestPermissionsResult removes granted entries, and
 * getDeniedPermissionGroupNameList turns it into user-facing names. requestDeniedPermissions
 * returns a Single that stays pending until the host forwards the system result to
 * onRequestPermissionsResult, which pushes true through the subject only when nothing remains
 * denied. setActivity must be called before requesting.
 */
package com.bralevo.middle.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bralevo.middle.R;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Single;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

public class PermissionManagerImpl implements PermissionManager {

  private final Context context;
  /**
   * Permissions found denied. It is rebuilt only when wereChecked is false and shrinks as grants
   * arrive, so it can go stale until reset is called.
   */
  private final List<String> deniedPermissionList;

  private Activity activity;
  /**
   * Each request outcome is emitted here. A subscriber only sees values emitted after it
   * subscribes, so every returned Single waits for the next outcome.
   */
  private final PublishSubject<Boolean> publishSubject;

  private boolean wereChecked;
  private boolean wereRequested;
  /**
   * True from the moment the request dialog is issued until onRequestPermissionsResult runs.
   */
  private boolean isRequesting;

  private static final String[] PERMISSIONS = {
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  public PermissionManagerImpl(Context context) {
    this.context = context;
    this.deniedPermissionList = new LinkedList<>();
    this.publishSubject = PublishSubject.create();

    this.wereChecked = false;
    this.wereRequested = false;
    this.isRequesting = false;
  }

  @Override
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean werePermissionsRequested() {
    return this.wereRequested;
  }

  @Override
  public boolean isPermissionRequestActive() {
    return this.isRequesting;
  }

  /**
   * isRequesting and the activity are left as they are, so a request already in flight still
   * completes through onRequestPermissionsResult.
   */
  @Override
  public void reset() {
    this.deniedPermissionList.clear();
    this.wereChecked = false;
    this.wereRequested = false;
  }

  @Override
  public boolean hasDeniedPermissions() {
    boolean hasDeniedPermissions = false;

    // Below API 23, permissions are granted at install, so this returns false without checking
    // anything.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      checkPermissions();
      hasDeniedPermissions = !deniedPermissionList.isEmpty();
    }

    return hasDeniedPermissions;
  }

  @Override
  public Single<Boolean> requestDeniedPermissions() {

    // Thrown when this method is called, not when the returned Single is subscribed.
    if (this.activity == null) {
      throw new IllegalStateException(
          "Activity instance is required for requesting permissions, but it was not set");
    }

    // While a request is pending, a second caller shares its outcome instead of opening another
    // dialog. isRequesting is read at call time, not at subscription time.
    return this.isRequesting ?
        createRequestDeniedPermissionsSingle() :
        Single.defer(new Func0<Single<Boolean>>() {
          @Override
          public Single<Boolean> call() {
            checkPermissions();

            String[] deniedPermissions = new String[PermissionManagerImpl.this.deniedPermissionList
                .size()];

            deniedPermissions = PermissionManagerImpl.this.deniedPermissionList
                .toArray(deniedPermissions);

            ActivityCompat
                .requestPermissions(PermissionManagerImpl.this.activity,
                    deniedPermissions,
                    PERMISSIONS_REQUEST_CODE);

            PermissionManagerImpl.this.wereRequested = true;
            PermissionManagerImpl.this.isRequesting = true;

            // The outcome arrives later, through onRequestPermissionsResult emitting on the
            // subject.
            return createRequestDeniedPermissionsSingle();
          }
        });
  }

  @Override
  public String[] getDeniedPermissionGroupNameList() {

    checkPermissions();

    // The LinkedHashSet removes duplicates and keeps first-seen order. For example, a denied list
    // of [COARSE, FINE, WRITE] gives [location name, storage name].
    Set<String> deniedPermissionGroupNameList = new LinkedHashSet<>();

    for (String deniedPermission : this.deniedPermissionList) {
      String permissionGroupName = null;
      switch (deniedPermission) {
        case Manifest.permission.ACCESS_COARSE_LOCATION:
        case Manifest.permission.ACCESS_FINE_LOCATION:
          permissionGroupName = this.context
              .getString(R.string.splash_screen_enable_services_location);
          break;
        case Manifest.permission.READ_EXTERNAL_STORAGE:
        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
          permissionGroupName = this.context
              .getString(R.string.splash_screen_enable_services_storage);
          break;
        default:
          break;
      }

      if (permissionGroupName != null) {
        deniedPermissionGroupNameList.add(permissionGroupName);
      }
    }

    String[] deniedPermissionGroupNames = new String[deniedPermissionGroupNameList.size()];
    return deniedPermissionGroupNameList.toArray(deniedPermissionGroupNames);
  }

  @Override
  public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

    // Empty arrays leave the list unchanged. isRequesting is still cleared, and a value is still
    // emitted.
    if (permissions.length > 0 && grantResults.length > 0) {
      for (int i = 0; i < grantResults.length; i++) {
        // grantResults[i] is the result for permissions[i]. Only granted entries are removed, so
        // refused ones stay in the list.
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          this.deniedPermissionList.remove(permissions[i]);
        }
      }
    }

    this.isRequesting = false;
    // Completes every pending Single, with true only when no denied permission is left.
    this.publishSubject.onNext(this.deniedPermissionList.isEmpty());
  }

  private void checkPermissions() {
    // Queries the system only once until reset, so later grants made outside this class are not
    // seen in the meantime.
    if (!this.wereChecked) {
      this.deniedPermissionList.clear();

      List<String> manifestPermissions = getManifestPermissions();
      for (String permission : PERMISSIONS) {
        // A permission the manifest does not declare is never counted as denied.
        if (manifestPermissions.contains(permission)
            && ContextCompat.checkSelfPermission(this.context, permission)
            == PackageManager.PERMISSION_DENIED) {
          this.deniedPermissionList.add(permission);
        }
      }

      this.wereChecked = true;
    }
  }

  private Single<Boolean> createRequestDeniedPermissionsSingle() {
    return this.publishSubject
        .take(1)
        .toSingle();
  }

  /**
   * If the package lookup fails, the list comes back empty, and checkPermissions then finds
   * nothing denied.
   */
  private List<String> getManifestPermissions() {
    List<String> permissions = new ArrayList<>();
    final PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

      final String[] permissionsList = packageInfo.requestedPermissions;
      if (permissionsList != null) {
        permissions.addAll(Arrays.asList(permissionsList));
      }

    } catch (PackageManager.NameNotFoundException e) {
      Logger.e(e);
    }

    return permissions;
  }
}

/*
 * Base activity that registers itself with the middle layer's permission manager while resumed and
 * clears that registration on pause. The manager therefore holds this activity only between
 * onResume and onPause. Permission results with request code 10 go to the manager, and all other
 * codes go to the normal AppCompat handling. Subclasses cannot override this routing, because the
 * result callback is final.
 */
package com.bralevo.unified.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bralevo.middle.permissions.PermissionManager;
import com.bralevo.unified.LobbyApplication;

public abstract class PermissionCheckActivity extends AppCompatActivity {

    private PermissionManager permissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a LobbyApplication, or this cast throws.
        permissionManager = ((LobbyApplication)getApplication()).getMiddleLayer().getPermissionManager();
    }

    @Override
    protected void onResume() {
        permissionManager.setActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        permissionManager.setActivity(null);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 10) {
            permissionManager.onRequestPermissionsResult(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Builds push services from the SDK entries in the repository's SDK config, matching names without
 * regard to case. It then activates each service and passes login changes and new intents on to
 * all of them. init may run again: the previous services are destroyed and the list is rebuilt,
 * and subscribe's handler reads the current list whenever a user state arrives.
 */
package com.bralevo.middle.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.push.ezpush.EzPushService;
import com.bralevo.middle.push.otherlevels.OtherLevelsService;
import com.bralevo.middle.userservice.UserService;

import java.util.ArrayList;
import java.util.List;

public class PushImpl implements Push {

  private final List<PushService> services = new ArrayList<>();
  private static final String XTREME_PUSH = "Xtremepush";
  private static final String EZ_PUSH_SDK = "EzPush";
  private static final String APP_DYNAMICS = "AppDynamics";
  private static final String OTHER_LEVELS = "OtherLevels";

  private final Lobby lobby;

  public PushImpl(Lobby lobby) {
    this.lobby = lobby;
  }

  @Override
  public void init(Application application, MiddleLayer middleLayer) {
    // Destroying and clearing first keeps a repeated init from leaving old services running or
    // sending events to them twice.
    if (!services.isEmpty()) {
      for (PushService pushService : services) {
        pushService.destroy();
      }
      services.clear();
    }
    List<SdkInfo> sdkInfoList = middleLayer.getRepository().getSdkConfig().getSdks();

    // A name matching several checks would add one service per match. Each entry is tested against
    // every name.
    for (SdkInfo sdkInfo : sdkInfoList) {
      if (EZ_PUSH_SDK.equalsIgnoreCase(sdkInfo.getName())) {
        services.add(new EzPushService(application.getApplicationContext(),
            sdkInfo,
            middleLayer.getNetwork().getNetworkConfiguration(),
            middleLayer.getLanguageManager(),
            middleLayer.getLocationService(),
            middleLayer.getRepository().getUserInfo()));
      }
      if (OTHER_LEVELS.equalsIgnoreCase(sdkInfo.getName())) {
        services.add(new OtherLevelsService(application, sdkInfo, lobby));
      }
      if (XTREME_PUSH.equalsIgnoreCase(sdkInfo.getName())) {

      }

    }

    // Activation happens only after the whole list is built.
    for (PushService pushService : services) {
      pushService.activate();
    }

  }

  @Override
  public void subscribe(UserService userService) {
    // Passes a user state on only when the logged-in flag or the user name changes. For example, a
    // logged-in "bob" sent twice reaches the services once.
    userService.getUserStateObservable()
        .distinctUntilChanged(
            (user1, user2) -> user1.isLoggedIn == user2.isLoggedIn && TextUtils.equals(user1.userName,
                user2.userName))
        .subscribe(user -> {
          // The services list is read at emission time, so services rebuilt by a later init also
          // receive these calls.
          if (user.isLoggedIn) {
            for (PushService pushService : services) {
              pushService.updateUserIdentity(user.userName);
            }
          } else {
            for (PushService pushService : services) {
              pushService.onLogOut();
            }
          }
        });
  }

  @Override
  public void onNewIntent(Intent intent, Context context) {
    for (PushService pushService : services) {
      pushService.onNewIntent(intent, context);
    }
  }

}

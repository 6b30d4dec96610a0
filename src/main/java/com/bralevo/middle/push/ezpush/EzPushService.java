/*
 * Wires the EzPush SDK singleton to this app. activate picks the Play-store or the regular key by
 * a build resource, and initialises the SDK only when the application id, sender id and base url
 * are all non-empty. Every other SDK call is skipped until then. When a user logs in,
 * updateUserIdentity registers the device, uploads player tags, and then sends the location, in
 * that order and off the main thread. Any failure is logged and swallowed. Logout and destroy do
 * nothing.
 */
package com.bralevo.middle.push.ezpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralevo.middle.R;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.location.LocationService;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.network.NetworkConfiguration;
import com.bralevo.middle.push.PushService;
import com.bralevo.middle.push.ezpush.sdk.EzPushSDK;
import com.bralevo.middle.push.ezpush.sdk.gson.messages.UpdateUserTags;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.middle.ums.message.data.PlayerInfo;
import com.bralevo.unified.commons.model.UserInfo;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EzPushService extends PushService {

  public static String EZ_PUSH_TAG = "EzPush";

  private final NetworkConfiguration networkConfiguration;
  private final LanguageManager languageManager;
  private final LocationService locationService;
  private final UserInfo userInfo;
  /**
   * Set only by a successful activate. Missing config therefore leaves the service silent after
   * one error log.
   */
  private boolean isInited = false;

  public EzPushService(Context context, SdkInfo sdkInfo, NetworkConfiguration networkConfiguration,
      LanguageManager languageManager, LocationService locationService, UserInfo userInfo) {
    super(context, sdkInfo);
    this.networkConfiguration = networkConfiguration;
    this.languageManager = languageManager;
    this.locationService = locationService;
    this.userInfo = userInfo;
  }

  @Override
  public void activate() {
    SdkInfo sdkInfoForBuildType = sdkInfo.getSdkInfoForBuildType(context);
    // The build resource picks the Play-store key when set, and the plain key otherwise.
    String applicationId = context.getResources().getBoolean(R.bool.is_google_play_build)
        ? sdkInfoForBuildType.getPlaystoreKey()
        : sdkInfoForBuildType.getKey();
    String senderId = sdkInfoForBuildType.getId();
    String baseUrl = sdkInfoForBuildType.getBaseUrl();

    if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(senderId) && !TextUtils
        .isEmpty(baseUrl)) {
      EzPushSDK.getInstance().init(context, applicationId, senderId, baseUrl);
      isInited = true;
    } else {
      Logger.e(EZ_PUSH_TAG,
          "Some of EzPush necessary params are absent: applicationId - " + applicationId
              + ", senderId - "
              + senderId + "baseUrl - " + baseUrl);
    }
  }

  @Override
  public void destroy() {

  }

  @Override
  public void updateUserIdentity(String userIdentity) {
    Logger.d(EZ_PUSH_TAG, "updateUserIdentity");
    // Does nothing if activate did not initialise the SDK.
    if (isInited) {
      EzPushSDK ezPushSDK = EzPushSDK.getInstance();
      // Steps run in sequence: tags upload only after registration completes, and location only
      // after tags. A failing step skips the rest and is logged, and onErrorComplete means the
      // subscriber never sees the error. The location is fetched lazily and blocks an io thread
      // until it is available.
      ezPushSDK
          .registerDevice(this.context, userIdentity, this.languageManager.getLocalizedLanguage(context).getIsoCode())
          .andThen(ezPushSDK
                  .updateUserTags(getTags(this.userInfo.getPlayerInfoData(), userIdentity)))
          .andThen(
              Single.defer(() -> Single.just(locationService.getLocation().blockingGet()))
          .subscribeOn(Schedulers.io()))
          .flatMapCompletable(location -> ezPushSDK.updateLocation(location.getLongitude(),
              location.getLatitude()))
          .subscribeOn(Schedulers.io())
          .doOnError(throwable -> Logger.e(EZ_PUSH_TAG, "updateUserIdentity failed: " + throwable))
          .onErrorComplete()
          .subscribe();

    }
  }

  @Override
  public void onLogOut() {
  }

  @Override
  public void onNewIntent(Intent intent, Context context) {
    if (isInited) {
      EzPushSDK.getInstance().onNewIntent(intent, context);
    }
  }

  /**
   * Adds a tag for every PlayerInfo value that is non-empty, when player data exists. casino and
   * language are always added, and optimoveid only when the build flag is on.
   */
  private List<UpdateUserTags.Tag> getTags(GetPlayerInfoData getPlayerInfoData, String identity) {
    List<UpdateUserTags.Tag> tags = new ArrayList<>();
    if (getPlayerInfoData != null) {
      for (PlayerInfo playerInfo : PlayerInfo.values()) {
        String infoValue = playerInfo.getValue(getPlayerInfoData);
        if (!TextUtils.isEmpty(infoValue)) {
          tags.add(new UpdateUserTags.Tag(playerInfo.getName(), infoValue));
        }
      }
    }
    tags.add(new UpdateUserTags.Tag("casino", this.networkConfiguration.getCasinoName()));
    tags.add(new UpdateUserTags.Tag("language", this.languageManager.getLocalizedLanguage(context).getIsoCode()));
    //This case for send OptimoveId
    if (this.context.getResources().getBoolean(R.bool.sendoptimoveid)) {
      // Sends the last 8 characters of the identity. For example, "player12345678" gives
      // "12345678", and an identity shorter than 8 characters adds no tag.
      if (!TextUtils.isEmpty(identity) && identity.length() >= 8)
        tags.add(new UpdateUserTags.Tag("optimoveid", identity.substring(identity.length() - 8)));
    }
    return tags;
  }
}

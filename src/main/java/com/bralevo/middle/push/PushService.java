/*
 * Base class for push providers. It holds the context and this provider's SDK config, maps
 * abstract payload key types to the provider's configured key names, and declares the lifecycle
 * that PushImpl drives: activate, identity update, logout, new intent and destroy.
 */
package com.bralevo.middle.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.bralevo.middle.model.sdk.SdkInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public abstract class PushService {

  /**
   * Lint-only check limiting arguments to URL_KEY_TYPE. Source retention means nothing of it
   * exists at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({URL_KEY_TYPE})
  public @interface DataKeyType {

  }

  protected static final String URL_KEY_TYPE = "url";

  protected final Context context;
  protected final SdkInfo sdkInfo;

  protected PushService(Context context, SdkInfo sdkInfo) {
    this.context = context;
    this.sdkInfo = sdkInfo;
  }

  /**
   * Returns null when the config has no key map, or when the map has no entry for the type.
   */
  protected String getDataKey(@NonNull String dataKeyType) {
    Map<String, String> pushDataKeys = this.sdkInfo.getPushDataKeys();

    return pushDataKeys != null ? pushDataKeys.get(dataKeyType) : null;
  }

  public abstract void updateUserIdentity(String userIdentity);

  public abstract void onLogOut();

  public abstract void onNewIntent(Intent intent, Context context);

  public abstract void activate();

  public abstract void destroy();
}

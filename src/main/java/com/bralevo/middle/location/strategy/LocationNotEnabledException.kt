package com.bralevo.middle.location.strategy

import com.google.android.gms.common.api.ApiException

/**
 * Location services are switched off. When the settings check failed, exception holds its status
 * (a ResolvableApiException can open the system dialog that turns location on).
 */
class LocationNotEnabledException(val exception: ApiException? = null) : Exception(exception)

/*
 * Stand-in for com.otherlevels.android.sdk.GeoBroadcastReceiver (OtherLevels push SDK, not served by
 * any registry): keeps the intents it receives, readable back through getReceivedIntents.
 */
package com.otherlevels.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeoBroadcastReceiver extends BroadcastReceiver {

    private static final List<Intent> receivedIntents = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (receivedIntents) {
            receivedIntents.add(intent);
        }
    }

    public static List<Intent> getReceivedIntents() {
        synchronized (receivedIntents) {
            return new ArrayList<>(receivedIntents);
        }
    }
}

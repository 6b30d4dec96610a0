package com.bralevo.unified;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's storage, there before any app starts: Robolectric calls this before it creates the
 * application of each test (registered in META-INF/services), so an app that reads the storage
 * figures when it is created (GameManagementImpl) sees them. 1,000,000 blocks of 4 KB (about
 * 4 GB); free: -Dlauncher.storage.free=<bytes> (default half of it).
 */
public class DeviceStorage implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        long free = Long.getLong("launcher.storage.free", 500_000L * ShadowStatFs.BLOCK_SIZE);
        int freeBlocks = (int) Math.min(1_000_000, free / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats("/", 1_000_000, freeBlocks, freeBlocks);
    }
}

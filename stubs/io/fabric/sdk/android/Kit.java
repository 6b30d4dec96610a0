/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric, not served by any registry): the type of the kits
 * handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for Fabric's Kit, of a crash-report service that no registry here serves: it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}

package org.robolectric.ttpic;

import com.tencent.ttpic.logic.db.ResourceProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stands in for the new process a device starts: Robolectric keeps the app's static fields from
 * one test to the next, so before each test's Application is created the provider authority is
 * set back to the suffix that the provider's onCreate completes once per process.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ResourceProvider.AUTHORITY = ".provider.ResourceProvider";
    }
}

/*
 * Stand-in of the engine app "com.huawei.hiai" for Robolectric runs: not the SDK, and not a real
 * engine. It installs the engine package into Robolectric's package manager and registers the
 * binders that the SDK binds, so that the SDK's own code runs end to end on a machine with no phone.
 */
package com.huawei.hiai.stub;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/**
 * Installs the stand-in engine app.
 */
public final class EngineApp {
    /** The engine app's package. */
    public static final String PACKAGE = "com.huawei.hiai";

    /** The lowest versionCode of an engine that serves the plugin service. */
    public static final int PLUGIN_VERSION_CODE = 1000000000;

    /** A versionCode of the older engine, which serves only the legacy services. */
    public static final int LEGACY_VERSION_CODE = 900000000;

    private EngineApp() {
    }

    /**
     * Adds the engine package with the given versionCode and registers its services.
     *
     * @param versionCode {@link #PLUGIN_VERSION_CODE} or more for the engine with the plugin
     *                    service, less for the older engine
     */
    public static void install(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.versionName = "stand-in " + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);

        ShadowApplication shadow = Shadows.shadowOf(app);
        register(shadow, new Intent("com.huawei.hiai.vision.visionkit.IHwVisionService").setPackage(PACKAGE),
                new StubVisionService());
        register(shadow, new Intent("com.huawei.hiai.nlu.service.INLUService").setPackage(PACKAGE),
                new StubNluService());
        if (versionCode >= PLUGIN_VERSION_CODE) {
            Intent plugin = new Intent().setComponent(
                    new ComponentName(PACKAGE, "com.huawei.hiai.plugin.PluginService"));
            register(shadow, plugin, new StubPluginService());
        } else {
            register(shadow, new Intent("com.huawei.hiai.asr.service.IAsrService").setPackage(PACKAGE),
                    new StubAsrService());
        }
    }

    private static void register(ShadowApplication shadow, Intent intent, IBinder binder) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName(PACKAGE, intent.getAction());
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }
}

/*
 * Stand-in of the engine app's plugin service (IPluginService), for Robolectric runs: it hands out
 * the engine binder of each API id and reports every plugin as installed.
 */
package com.huawei.hiai.stub;

import android.os.IBinder;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;

import java.util.List;

/**
 * The plugin service of the stand-in engine.
 */
public class StubPluginService extends IPluginService.Stub {
    /** The API id of the speech recognition engine. */
    public static final int ASR_API_ID = 65536;

    private final StubAsrService mAsrService = new StubAsrService();

    @Override
    public IBinder getSplitBinder(int apiId) {
        switch (apiId) {
            case ASR_API_ID:
                return mAsrService;
            default:
                return new StubVisionEngine(apiId);
        }
    }

    @Override
    public String getSplitBinderName(int apiId) {
        InProcessEngine.sNextApiId = apiId;
        return InProcessEngine.class.getName();
    }

    @Override
    public String getPluginName(int apiId) {
        return "plugin_" + apiId;
    }

    @Override
    public boolean isOpen(int apiId) {
        return true;
    }

    @Override
    public int checkPluginInstalled(List<PluginRequest> requests) {
        return 0;
    }

    @Override
    public void startInstallPlugin(List<PluginRequest> requests, String callerPackage,
            ILoadPluginCallback callback) {
        Async.run(() -> callback.onResult(0));
    }
}

package com.huawei.hiai.pdk.pluginservice;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;

interface IPluginService {
    IBinder getSplitBinder(int apiId);

    String getSplitBinderName(int apiId);

    String getPluginName(int apiId);

    boolean isOpen(int apiId);

    int checkPluginInstalled(in List<PluginRequest> requests);

    void startInstallPlugin(in List<PluginRequest> requests, String callerPackage, ILoadPluginCallback callback);
}

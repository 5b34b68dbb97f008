package com.huawei.hiai.pdk.pluginservice;

interface ILoadPluginCallback {
    void onResult(int resultCode);
}

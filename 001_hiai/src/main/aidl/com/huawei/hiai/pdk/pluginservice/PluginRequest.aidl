package com.huawei.hiai.pdk.pluginservice;

parcelable PluginRequest;

/*
 * Part of the stand-in engine app for Robolectric runs: delivers its callbacks from another
 * thread, as a real service's arrive on a binder thread.
 */
package com.huawei.hiai.stub;

import android.os.RemoteException;

/**
 * Runs a callback on a new thread.
 */
final class Async {
    interface Call {
        void run() throws RemoteException;
    }

    private Async() {
    }

    static void run(Call call) {
        new Thread(() -> {
            try {
                call.run();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }, "stub-engine").start();
    }
}

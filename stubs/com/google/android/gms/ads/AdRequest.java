// Stand-in for the ad service's request (the real SDK is not served by any registry reached
// here): it only carries the test devices that AdView's placeholder reads.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    final Set<String> testDevices;

    AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new LinkedHashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            // The real builder also accepts keywords, extras and other targeting; this stub keeps
            // only test devices.
            return new AdRequest(testDevices);
        }
    }
}

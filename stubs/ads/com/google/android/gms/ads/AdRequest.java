// Stand-in for the ad service's AdRequest: the ad service is not rebuilt here. The test devices the
// app names are taken and dropped.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the ad service's listener; its callbacks keep the short names the callers use.
package com.google.android.gms.ads;

public class AdListener {
    public void I() {
    }

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }
}

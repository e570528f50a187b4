package obdelor.info.hiddenchatfrwp;

/**
 * Ad unit ids. The ad service here is a stand-in that loads no ad.
 */
public final class AdIds {
    public static final String adMobUnitId1 = "interstitial-intro";

    private AdIds() {
    }
}

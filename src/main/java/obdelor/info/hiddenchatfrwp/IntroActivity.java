/*
 * Sends the user straight to MainActivity when notification listener access is already granted.
 * Otherwise it shows a welcome slide and a permission slide, with no skip button. An interstitial
 * ad is loaded on create and shown when Done is pressed, but only if it is ready. After the
 * listener's a() callback, another ad is requested.
 */
package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class IntroActivity extends AppIntro2 {

    private InterstitialAd interstitialAd;

    /**
     * Does nothing until initAd has created the ad.
     */
    private void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void initAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AdIds.adMobUnitId1);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void I() {
                super.I();
            }

            // Requesting again here lets a later showAd find a fresh ad.
            @Override
            public void a() {
                super.a();
                requestAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }
        });
    }

    /**
     * c() is called only when b() returns true on a created ad.
     */
    private void showAd() {
        if (interstitialAd != null && interstitialAd.b())
            interstitialAd.c();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd(this);
        requestAd();
        NotificationAccess notificationAccessHelper = new NotificationAccess(this);
        // With access already granted, the intro is skipped and this activity finishes at once.
        if (notificationAccessHelper.isNotificationListenerEnabled()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setFadeAnimation();
            setGoBackLock(false);
            showSkipButton(false);
            Fragment welcomeSlide = new WelcomeFragment();
            addSlide(welcomeSlide);
            if (!notificationAccessHelper.isNotificationListenerEnabled()) {
                Fragment permissionSlide = new PermissionFragment();
                addSlide(permissionSlide);
            }
        }
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        // Starts MainActivity, tries to show the ad and then finishes this activity.
        super.onDonePressed(fragment);
        startActivity(new Intent(this, MainActivity.class));
        showAd();
        finish();
    }
}

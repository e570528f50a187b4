/*
 * Robolectric tests of the intro screen. Without notification-listener access it shows two slides:
 * the second slide's button opens the listener settings, and Done starts MainActivity and finishes
 * the intro. With access already granted it goes straight to MainActivity. slideText reads the
 * current slide's text view, and findButton walks the window's view tree to find the pager button
 * by its label, because that button has no ID to look it up by.
 */
package obdelor.info.hiddenchatfrwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void withoutAccessShowsBothSlidesAndDoneOpensMain() {
        // setup() runs create, start and resume, so the first slide is already showing when the
        // text is read.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        assertTrue(slideText(intro).startsWith("Read your chats"));
        // The same Button object is kept and checked again below, since its label turns to Done on
        // the last slide.
        Button next = findButton(intro.getWindow().getDecorView(), "Next");
        next.performClick();
        assertTrue(slideText(intro).startsWith("Allow notification access"));
        intro.findViewById(R.id.slide_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // MainActivity launch.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(intro).getNextStartedActivity().getAction());
        assertEquals("Done", next.getText().toString());
        // On the last slide the click goes to onDonePressed instead of moving on.
        next.performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void withAccessGoesStraightToMain() {
        // The listener component has to be in the secure setting before buildActivity, or the
        // intro sees no access and shows the slides.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "obdelor.info.hiddenchatfrwp/obdelor.info.hiddenchatfrwp.ChatNotificationListener");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    private static String slideText(IntroActivity intro) {
        TextView text = intro.findViewById(R.id.slide_text);
        assertNotNull(text);
        return text.getText().toString();
    }

    /**
     * Depth-first search that returns the first Button whose text matches label exactly and
     * case-sensitively, or null when no view matches.
     */
    static Button findButton(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

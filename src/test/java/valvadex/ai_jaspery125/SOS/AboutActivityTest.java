package valvadex.ai_jaspery125.SOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.nextActivity;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionAndYearAndEachButtonOpensItsPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 3.0.1", activity.versionText.getText().toString());
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR), activity.copyrightText.getText().toString());
        Button[] buttons = {activity.googlePlayButton, activity.websiteButton, activity.contactUsButton,
                activity.emailUsButton, activity.privacyPolicyButton};
        // Expected data strings, matched to the buttons by index; the first is the store page
        // built from the package name.
        String[] pages = {"market://details?id=valvadex.ai_jaspery125.SOS", "https://www.maker-site.example/",
                "https://www.maker-site.example/contact-us", "mailto:contact@maker-site.example",
                "https://www.maker-site.example/privacy-policy"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            // The intent is taken right after its click, so each button is compared with the
            // intent it produced.
            Intent page = nextActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        // The home item finishes the activity rather than opening another screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

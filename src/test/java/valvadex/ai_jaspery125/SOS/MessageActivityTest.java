/*
 * Checks that MessageActivity copies typed text into both previews and saves it under
 * "custom_message" once it stops. It then checks that an SOS run from MainActivity starts an
 * intent whose "sms_body" begins with that saved text.
 */
package valvadex.ai_jaspery125.SOS;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Test
    public void thePreviewFollowsTypingAndTheSavedTextIsWhatSosSends() {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = controller.get();
        // Before any typing, the preview shows the default SMS string resource.
        assertEquals(app().getString(R.string.default_sms_message), activity.previewText.getText().toString());
        activity.messageInput.setText("Come quickly");
        assertEquals("Come quickly", activity.previewText.getText().toString());
        assertEquals("Come quickly", activity.previewText2.getText().toString());
        // The saved-text check comes after pause and stop, so the test expects the text to be
        // written by then and not on each keystroke.
        controller.pause().stop();
        assertEquals("Come quickly", prefs().getString("custom_message", ""));

        // This setup lets performSosActions reach the SMS step: a returning user, location
        // permissions, the SMS checkbox on in the default preferences, and one contact number.
        returningUser();
        grant(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        defaults().edit().putBoolean("check_box_send_sms", true).commit();
        prefs().edit().putString("contactNum_1", "111").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The address and maps URL are set by hand. The assertion pins only the start of the body,
        // the message and then a newline, so whatever follows is left open.
        main.address = "here";
        main.mapsUrl = "https://maps.example/";
        main.performSosActions();
        assertTrue(nextActivity().getStringExtra("sms_body").startsWith("Come quickly\n"));
    }
}

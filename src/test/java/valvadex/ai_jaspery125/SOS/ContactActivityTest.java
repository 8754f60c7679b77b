/*
 * Checks when ContactActivity lets the user leave and what it saves. One test runs the same steps
 * for leaving by the home item and by the back key; the other stops the activity and reads the
 * numbers and chosen slot back from preferences and from a fresh activity.
 */
package valvadex.ai_jaspery125.SOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Leaves by the toolbar's home item or by the back key, so one test body covers both ways out.
     */
    private static void leave(ContactActivity activity, boolean home) {
        if (home) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } else {
            activity.onBackPressed();
        }
    }

    @Test
    public void homeAndBackLeaveOnlyWithANumberInTheChosenSlot() {
        for (boolean home : new boolean[]{true, false}) {
            ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
            leave(activity, home);
            // With no number in any slot, leaving is refused with a request for one.
            assertEquals(app().getString(R.string.provide_contact_num), ShadowToast.getTextOfLatestToast());

            activity.contactEdits[0].setText("111");
            // Radio buttons index slots from 0: index 2 is stored as contactDialTo 2, and the
            // earlier choice, index 0, is unchecked.
            activity.radioButtons[2].performClick();
            assertEquals(2, prefs().getInt("contactDialTo", -1));
            assertFalse(activity.radioButtons[0].isChecked());
            leave(activity, home);
            assertEquals(app().getString(R.string.error_no_contact_num_selected), ShadowToast.getTextOfLatestToast());
            // Slot 0 has a number but the chosen slot 2 is empty, so the screen stays open.
            assertFalse(activity.isFinishing());

            activity.contactEdits[2].setText("333");
            leave(activity, home);
            assertEquals(app().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // Stored keys count slots from 1, so the slot at index 2 is saved under contactNum_3.
            assertEquals("333", prefs().getString("contactNum_3", ""));
            // Both passes share the same preferences, so clearing them lets the second pass start
            // from the same empty state as the first.
            prefs().edit().clear().commit();
        }
    }

    @Test
    public void stoppingSavesAndMovesAnEmptyChoiceToTheFirstFilledSlot() {
        // Slots 4 and 7 get numbers while the empty slot 1 is chosen, before the activity is
        // paused and stopped.
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        controller.get().contactEdits[4].setText("555");
        controller.get().contactEdits[7].setText("888");
        controller.get().radioButtons[1].performClick();
        controller.pause().stop();
        idle(1000);
        assertEquals("555", prefs().getString("contactNum_5", ""));
        // The empty choice moved to 4, the lowest filled index, not to 7.
        assertEquals(4, prefs().getInt("contactDialTo", -1));

        // A fresh activity restores the saved choice and numbers into its radio buttons and
        // fields.
        ContactActivity again = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertTrue(again.radioButtons[4].isChecked());
        assertEquals("888", again.contactEdits[7].getText().toString());
    }
}

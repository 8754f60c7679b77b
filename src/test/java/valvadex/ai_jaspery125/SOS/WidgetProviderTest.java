/*
 * Places a 2x2 widget and a 4x1 widget through Robolectric's AppWidgetManager shadow. Clicking
 * each of their four buttons must start ShortcutsActivity with the matching shortcut_signal. A
 * separate test checks that adding the first widget opens the tips screen three seconds later, and
 * that adding a second widget does not.
 */
package valvadex.ai_jaspery125.SOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    /**
     * Looks up the shadow on each call. Both lookups reach the manager of the one test
     * application.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    @Test
    public void eachWidgetsFourButtonsSendTheirSignalsToTheShortcuts() {
        String[] signals = {"sos", "fire", "police", "ambulance"};
        // One row per widget. The columns follow the order of signals, so buttons[w][b] must send
        // signals[b].
        int[][] buttons = {
                {R.id.widget2x2_sos_button, R.id.widget2x2_fire_button, R.id.widget2x2_police_button, R.id.widget2x2_ambulance_button},
                {R.id.widget4x1_sos_button, R.id.widget4x1_fire_button, R.id.widget4x1_police_button, R.id.widget4x1_ambulance_button}};
        View[] views = {
                widgets().getViewFor(widgets().createWidget(WidgetProvider2x2.class, R.layout.activity_widget_2x2)),
                widgets().getViewFor(widgets().createWidget(WidgetProvider4x1.class, R.layout.activity_widget_4x1))};
        for (int w = 0; w < 2; w++) {
            for (int b = 0; b < 4; b++) {
                views[w].findViewById(buttons[w][b]).performClick();
                // getNextStartedActivity removes the intent it returns, so each check sees only
                // the start caused by this click.
                Intent shortcut = nextActivity();
                assertEquals(ShortcutsActivity.class.getName(), shortcut.getComponent().getClassName());
                assertEquals(signals[b], shortcut.getStringExtra("shortcut_signal"));
            }
        }
    }

    @Test
    public void tipsOpenThreeSecondsAfterTheFirstWidgetOnly() {
        widgets().createWidget(WidgetProvider4x1.class, R.layout.activity_widget_4x1);
        // 2900 ms and then 100 ms more bracket the delay, so the tips start is due between 2.9 and
        // 3 seconds.
        idle(2900);
        assertNull(nextActivity());
        idle(100);
        Intent tips = nextActivity();
        assertEquals(TipsWidgetShortcutActivity.class.getName(), tips.getComponent().getClassName());
        // The start comes from the widget provider rather than from an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((tips.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A widget added after the first, even of another size, must not open the tips again
        // within a full three seconds.
        widgets().createWidget(WidgetProvider2x2.class, R.layout.activity_widget_2x2);
        idle(3000);
        assertNull(nextActivity());
    }
}

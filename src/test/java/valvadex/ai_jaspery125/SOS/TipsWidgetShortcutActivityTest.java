/*
 * Opens the tips screen and checks that its three tabs carry the 2x2 widget, 4x1 widget and
 * shortcut titles in that order. Selecting the third tab must show the shortcut text and make the
 * pager's current item 2. The banner view must be visible after 100 ms, and the toolbar's
 * navigation button must finish the activity.
 */
package valvadex.ai_jaspery125.SOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsWidgetShortcutActivityTest {
    @Test
    public void tabsShowTheTipsPagesAndUpCloses() {
        TipsWidgetShortcutActivity activity = Robolectric.buildActivity(TipsWidgetShortcutActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tips_ws_tabs);
        int[] titles = {R.string.tips_widget_2x2_title, R.string.tips_widget_4x1_title, R.string.tips_shortcut_title};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(app().getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.view_pager);
        tabs.getTabAt(2).select();
        // Runs the work the tab selection posts, so the pager has moved to item 2 before it is
        // read.
        idle(0);
        // Takes the pager's last child as the third page's view.
        TextView page = (TextView) pager.getChildAt(pager.getChildCount() - 1);
        assertEquals(app().getString(R.string.tips_shortcut_text), page.getText().toString());
        assertEquals(2, pager.getCurrentItem());
        idle(100);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.tips_ws_toolbar);
        // The navigation button has no id, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}

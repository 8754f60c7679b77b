/*
 * Supplies the tips screen's pager with one page per entry of two parallel resource arrays. The
 * title array sets the page count and each tab's label, and the text array fills the page built
 * for that position. Each page is a TipFragment that gets only its text's resource id through its
 * arguments and builds a padded TextView from it.
 */
package sos.common.ui.tips.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import valvadex.ai_jaspery125.SOS.R;

/**
 * The pages of the tips screen. Each page's title becomes its tab; the page shows its text on the
 * widgets or the shortcut.
 */
public class TipsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel to TEXTS by index. Only this array's length sets the page count, so TEXTS must have
     * at least as many entries or getItem throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLES = {R.string.tips_widget_2x2_title, R.string.tips_widget_4x1_title,
            R.string.tips_shortcut_title};
    private static final int[] TEXTS = {R.string.tips_widget_2x2_text, R.string.tips_widget_4x1_text,
            R.string.tips_shortcut_text};

    private final Context context;

    public TipsPagerAdapter(Context context, FragmentManager fragmentManager) {
        // With this behaviour only the page on screen reaches RESUMED; the pages beside it stop at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        TipFragment page = new TipFragment();
        Bundle args = new Bundle();
        // The resource id travels in the arguments, not the text itself, so a page the framework
        // recreates through the no-argument constructor still finds its text.
        args.putInt("text", TEXTS[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    /** One tips page: its text. */
    public static class TipFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            // 16 dp converted to pixels: at density 2.0 this is 32 px on each side, and the cast
            // drops any fraction.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            // setText(int) reads the stored value as a string resource id.
            text.setText(requireArguments().getInt("text"));
            return text;
        }
    }
}

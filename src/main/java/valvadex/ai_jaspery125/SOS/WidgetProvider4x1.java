/*
 * Builds each 4x1 home-screen widget with four buttons that launch ShortcutsActivity carrying sos,
 * fire, police or ambulance as shortcut_signal, and shows the tips screen once. onEnabled and
 * onUpdate both load the "pref" file and its editor into the fields before calling
 * showTipsIfFirstTime, which needs them set. The widget_tips_shown_before flag sits in that file
 * under the same key WidgetProvider2x2 uses, so the tips appear only for whichever widget type is
 * added first.
 */
package valvadex.ai_jaspery125.SOS;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class WidgetProvider4x1 extends AppWidgetProvider {
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor editor;

    /**
     * Precondition: prefs and editor must already be assigned, as onEnabled and onUpdate do before
     * calling this.
     */
    public void showTipsIfFirstTime(Context context) {
        //Handling "Tips" when user adds this widget to their home screen for first time
        if (!prefs.getBoolean("widget_tips_shown_before", false)) {
            editor.putBoolean("widget_tips_shown_before", true); // Remember that the tips have been shown
            // Saved when the tips are scheduled, so the onUpdate that follows onEnabled for the
            // first widget schedules them no second time.
            editor.commit();
            //Handler to call TipsWidgetShortcutActivity 3 seconds later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // FLAG_ACTIVITY_NEW_TASK is required because the provider's context is not an
                    // activity; the launch runs 3000 ms after the flag is saved.
                    Intent tipswidget4x1_intent = new Intent(context, TipsWidgetShortcutActivity.class);
                    tipswidget4x1_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(tipswidget4x1_intent);
                }
            }, 3000);
        }

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        //SharedPreferences
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultPrefs.edit();

        // onEnabled runs when the first widget of this provider is placed; the onUpdate that
        // follows finds the flag already set.
        showTipsIfFirstTime(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,  int[] appWidgetIds) {

        //SharedPreferences
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultPrefs.edit();

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews;

            // Each widget id gets its own RemoteViews, but the intents and request codes are the
            // same for all, so every instance's buttons act alike.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.activity_widget_4x1);

            Intent sos_shortcut_intent = new Intent(context, ShortcutsActivity.class);
            sos_shortcut_intent.putExtra("shortcut_signal", "sos");

            Intent fire_shortcut_intent = new Intent(context, ShortcutsActivity.class);
            fire_shortcut_intent.putExtra("shortcut_signal", "fire");

            Intent police_shortcut_intent = new Intent(context, ShortcutsActivity.class);
            police_shortcut_intent.putExtra("shortcut_signal", "police");

            Intent ambulance_shortcut_intent = new Intent(context, ShortcutsActivity.class);
            ambulance_shortcut_intent.putExtra("shortcut_signal", "ambulance");

            // Request codes 1 to 4 keep the PendingIntents apart: the four intents differ only in
            // extras, which intent matching ignores, so with one shared code FLAG_UPDATE_CURRENT
            // would overwrite the extra and every button would send the last signal.
            // WidgetProvider2x2 uses the same codes with identical intents and so gets the same
            // PendingIntents.
            PendingIntent sos_shortcut = PendingIntent.getActivity(context, 1, sos_shortcut_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent fire_shortcut = PendingIntent.getActivity(context, 2, fire_shortcut_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent police_shortcut = PendingIntent.getActivity(context, 3, police_shortcut_intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent ambulance_shortcut = PendingIntent.getActivity(context, 4, ambulance_shortcut_intent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.widget4x1_sos_button, sos_shortcut);
            remoteViews.setOnClickPendingIntent(R.id.widget4x1_fire_button, fire_shortcut);
            remoteViews.setOnClickPendingIntent(R.id.widget4x1_police_button, police_shortcut);
            remoteViews.setOnClickPendingIntent(R.id.widget4x1_ambulance_button, ambulance_shortcut);

            // updateAppWidget replaces this widget's whole view tree with the RemoteViews built
            // above.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        // Runs after every update; once the flag is saved the call only reads it and returns.
        showTipsIfFirstTime(context);

    }

}

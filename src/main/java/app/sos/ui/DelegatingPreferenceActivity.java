package app.sos.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Forwards menu, content-view and lifecycle calls to a delegate.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    public b.b.c.l delegate;

    /**
     * The delegate is created on first use, so every override may call this, even before onCreate.
     */
    public final b.b.c.l getDelegate() {
        if (this.delegate == null) {
            this.delegate = new b.b.c.m(this, null, null, this);
        }
        return this.delegate;
    }

    @Override // android.app.Activity
    public MenuInflater getMenuInflater() {
        return getDelegate().h();
    }

    @Override // android.app.Activity
    public void invalidateOptionsMenu() {
        getDelegate().k();
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().c(view, layoutParams);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        getDelegate().l(configuration);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        // Both delegate calls come before super.onCreate. Moving them after it changes what the
        // delegate has set up when the base class starts.
        getDelegate().j();
        getDelegate().m(bundle);
        super.onCreate(bundle);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onDestroy() {
        // On teardown and later lifecycle steps, the base class runs first and the delegate
        // second.
        super.onDestroy();
        getDelegate().n();
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getDelegate().o(bundle);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onPostResume() {
        super.onPostResume();
        getDelegate().p();
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onStop() {
        super.onStop();
        getDelegate().s();
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void onTitleChanged(CharSequence charSequence, int i) {
        super.onTitleChanged(charSequence, i);
        getDelegate().B(charSequence);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void setContentView(int i) {
        // The content-view setters go only to the delegate and never reach the base
        // implementation.
        getDelegate().v(i);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void setContentView(View view) {
        getDelegate().w(view);
    }

    @Override // android.preference.PreferenceActivity, android.app.Activity
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        getDelegate().x(view, layoutParams);
    }
}

package valvadex.ai_jaspery125.SOS;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.sos.ui.AboutHomeClickListener;
import app.sos.ui.ContactUsClickListener;
import app.sos.ui.EmailClickListener;
import app.sos.ui.GooglePlayClickListener;
import app.sos.ui.PrivacyPolicyClickListener;

import java.util.Calendar;

public class AboutActivity extends AppCompatActivity {
    
    /**
     * Held as fields only so onCreate can attach listeners; nothing else in this class reads them
     * after setup.
     */
    public Button googlePlayButton, websiteButton, contactUsButton, emailUsButton, privacyPolicyButton;
    public TextView copyrightText, versionText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar ab = getSupportActionBar();
        // Skipped when there is no action bar.
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_about);

        googlePlayButton = findViewById(R.id.about_google_play_page_btn);
        websiteButton = findViewById(R.id.about_website_btn);
        contactUsButton = findViewById(R.id.about_contact_us_btn);
        emailUsButton = findViewById(R.id.about_email_us_btn);
        privacyPolicyButton = findViewById(R.id.about_privacy_policy_btn);
        copyrightText = findViewById(R.id.about_copyright);
        versionText = findViewById(R.id.about_version_code);

        googlePlayButton.setOnClickListener(new GooglePlayClickListener(this));
        websiteButton.setOnClickListener(new AboutHomeClickListener(this));
        contactUsButton.setOnClickListener(new ContactUsClickListener(this));
        emailUsButton.setOnClickListener(new EmailClickListener(this));
        privacyPolicyButton.setOnClickListener(new PrivacyPolicyClickListener(this));
        // The version is a literal passed as the format argument of R.string.version_code; it is
        // not read from the package, so it changes only when this string is edited.
        versionText.setText(getString(R.string.version_code, "3.0.1"));
        // The year comes from the device clock every time the screen is created, so the line
        // follows the clock with no code change.
        copyrightText.setText(getString(R.string.copyright, String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as a menu item with the id android.R.id.home.
        int id = item.getItemId();

        //respond to menu item selection
        if(id == android.R.id.home) {
            // Finishing returns to whichever activity lies below this one in the back stack.
            finish();
            return true;
        } else {
            // Any other item is left to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Edits the custom SMS text kept under "custom_message" in the private "pref" preferences, echoing
 * every change of the input into two preview views. Two sample views show the message's
 * placeholder location lines with a maps search link. onStart loads the saved text, which also
 * fills the previews through the watcher, and onStop saves it with commit and confirms with a
 * toast.
 */
package valvadex.ai_jaspery125.SOS;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class MessageActivity extends AppCompatActivity {
	public EditText messageInput;
	public TextView sampleMessage, sampleMessage2, previewText, previewText2;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        
        ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
        setTitle(R.string.message_of_sms);
        
        // The same "pref" file that SettingsActivity reads customMessage from.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        messageInput = findViewById(R.id.message_input);
        previewText = findViewById(R.id.preview_of_message);
        previewText2 = findViewById(R.id.preview_of_message2);
        
        // This first setText runs before the watcher is added, so it does not fill the previews;
        // onStart sets the text again afterwards and does.
        messageInput.setText(prefs.getString("custom_message", getString(R.string.default_sms_message)));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            	
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Both previews get the full current text on each change, including changes made
            	// by setText.
            	previewText.setText(s);
            	previewText2.setText(s);
            }
        });
        
        sampleMessage = findViewById(R.id.sample_message);
        sampleMessage.setText(getString(R.string.my_location) + "XX.XXXXXX XXX.XXXXXX\n" +
        getString(R.string.sample_word_address) + " https://www.google.com/maps/search/?api=1&query=XX.XXXXXX,XXX.XXXXXX");
        
        sampleMessage2 = findViewById(R.id.sample_message2);
        sampleMessage2.setText(getString(R.string.my_location) + getString(R.string.latitude) + "XX.XXXXXX " + getString(R.string.longitude) +
        "XXX.XXXXXX https://www.google.com/maps/search/?api=1&query=XX.XXXXXX,XXX.XXXXXX");
	}
	
	@Override
	public void onStop() {
		// commit writes synchronously, so the text is stored before this screen stops; onStart
		// reloads it, so reopening shows the saved text.
		prefsEditor.putString("custom_message", messageInput.getText().toString());
		prefsEditor.commit();
		Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
		super.onStop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// The up arrow enabled in onCreate closes this screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		messageInput.setText(prefs.getString("custom_message", getString(R.string.default_sms_message)));
		super.onStart();
	}
}

/*
 * Edits up to ten emergency numbers and the index of the one to dial, stored in the private "pref"
 * file. Radio button i, edit text i and key ContactNumbers.contactNumbers[i] belong together; the
 * chosen index lives under "contactDialTo". onCreate finds the views and opens the prefs, onStart
 * fills the views, and onStop plus the leave paths write them back. Leaving by back or up works
 * only when some number is filled in and the selected slot has one.
 */
package valvadex.ai_jaspery125.SOS;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.sos.ui.ContactNumbers;

public class ContactActivity extends AppCompatActivity {

    /**
     * Parallel arrays: index i here matches index i in radioButtons, contactEdits and
     * ContactNumbers.contactNumbers.
     */
    public final int[] radioButtonIds = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5,
                                            R.id.rb6, R.id.rb7, R.id.rb8, R.id.rb9, R.id.rb10};
    public RadioButton[] radioButtons = new RadioButton[10];

    public final int[] contactEditIds = {R.id.in1, R.id.in2, R.id.in3, R.id.in4, R.id.in5,
                                            R.id.in6, R.id.in7, R.id.in8, R.id.in9, R.id.in10};
    public EditText[] contactEdits = new EditText[10];

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.emergency_contacts);

        for(int i = 0; i < 10; i++) {
            radioButtons[i] = findViewById(radioButtonIds[i]);
            contactEdits[i] = findViewById(contactEditIds[i]);
        }

        // The same private "pref" file that Flashlight uses.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        // One editor is kept and reused for every write in this class.
        prefsEditor = prefs.edit();
    }

    public void onRadioButtonClicked(View view) {
        // Stays 0 when the clicked view matches none of the ids, so index 0 is stored in that
        // case.
        int position = 0;
        for(int i = 0; i < 10; i++) {
            if(radioButtonIds[i] == view.getId()) {
                position = i;
                break;
            }
        }

        // commit writes synchronously, so the stored choice is current before checkOnly updates
        // the buttons.
        prefsEditor.putInt("contactDialTo", position);
        prefsEditor.commit();

        checkOnly(position);
    }

    @Override
    public void onStop() {
        // Saves first, so the delayed check below sees the numbers just typed.
        saveContacts();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second later: if the selected slot has no stored number, the selection moves
                // to the lowest filled slot. For example, with index 3 selected and empty, slot 0
                // empty and slot 1 filled, it becomes 1. If all ten are empty the selection stays
                // as it is.
                int currentContact = prefs.getInt("contactDialTo", 0);

                if(prefs.getString(ContactNumbers.contactNumbers[currentContact], "").length() == 0) {
                    for(int i = 0; i < 10; i++) {
                        if(prefs.getString(ContactNumbers.contactNumbers[i], "").length() > 0) {
                            prefsEditor.putInt("contactDialTo", i);
                            prefsEditor.commit();
                            break;
                        }
                    }
                }
            }
        }, 1000);

        super.onStop();
    }

    @Override
    public void onStart() {
        // This class stores only indexes 0 to 9 here, which fits the ten-element arrays; onCreate
        // must already have filled them.
        int currentContact = prefs.getInt("contactDialTo", 0);
        radioButtons[currentContact].setChecked(true);
        checkOnly(currentContact);

        for(int i = 0; i < 10; i++) {
            // A missing key loads as an empty field.
            contactEdits[i].setText(prefs.getString(ContactNumbers.contactNumbers[i], ""));
        }

        super.onStart();
    }

    public void saveContacts() {
        for(int i = 0; i < 10; i++) {
            // Each slot is committed on its own, ten synchronous writes per save.
            prefsEditor.putString(ContactNumbers.contactNumbers[i], contactEdits[i].getText().toString());
            prefsEditor.commit();
        }
    }

    /**
     * Unchecks every button except the given index and does not check that one itself; the click,
     * or onStart, has already checked it.
     */
    public void checkOnly(int radioButtonToCheck) {
        for(int i = 0; i < 10; i++) {
            if(i != radioButtonToCheck) {
                radioButtons[i].setChecked(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Three outcomes: warn and stay when all ten fields are empty, save and close when the
        // selected slot has text, and otherwise warn and stay.
        if(id == android.R.id.home) {
            //respond to menu item selection
            boolean empty = true;
            for(int i = 0; i < 10; i++) {
                if (contactEdits[i].getText().toString().length() > 0) {
                    empty = false;
                    break;
                }
            }

            // The selected slot is judged by its field on screen, not by prefs, so a number typed
            // but not yet saved counts.
            if(empty) {
                Toast.makeText(getApplicationContext(), getString(R.string.provide_contact_num),
                        Toast.LENGTH_SHORT).show();
            } else if(contactEdits[prefs.getInt("contactDialTo", 0)].getText().toString().length() > 0) {
                saveContacts();
                Toast.makeText(getApplicationContext(), getString(R.string.saved),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_contact_num_selected),
                        Toast.LENGTH_SHORT).show();
            }

            // Returns true in every case, so the up press is consumed even when the screen stays
            // open.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the up arrow, applied to the back key.
        boolean empty = true;
        for(int i = 0; i < 10; i++) {
            if (contactEdits[i].getText().toString().length() > 0) {
                empty = false;
                break;
            }
        }

        if(empty) {
            Toast.makeText(getApplicationContext(), getString(R.string.provide_contact_num),
                    Toast.LENGTH_SHORT).show();
        } else if(contactEdits[prefs.getInt("contactDialTo", 0)].getText().toString().length() > 0) {
            saveContacts();
            Toast.makeText(getApplicationContext(), getString(R.string.saved),
                    Toast.LENGTH_SHORT).show();
            // The default back handling, and with it the close, runs only after a save.
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_contact_num_selected),
                    Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Lets the user edit the signature text that is saved in app preferences under the key
 * "signature". onCreate loads the stored text, or a default line when nothing is stored, and wires
 * four buttons to onClick, which changes only the look of the edit field. The done menu action
 * saves the field's text and closes the screen; the back arrow closes it without saving.
 */
package com.mail.sendsafe;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mail.sendsafe.common.AppPreferences;

import java.util.Random;

public class Signatures extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate and read again when the done action saves the text.
     */
    private EditText et_signature;

    @Override
    public void onClick(View view) {
        // Style and color changes touch only the on-screen field; only the text is written to
        // preferences, so a chosen style is not stored.
        switch (view.getId()) {
            case R.id.change_bold:
                EditText et_signature = (EditText) findViewById(R.id.et_signature);
                et_signature.setTypeface(null, Typeface.BOLD);
                break;

            case R.id.change_italic:
                EditText editText = (EditText) findViewById(R.id.et_signature);
                editText.setTypeface(null, Typeface.ITALIC);
                break;

            case R.id.change_normal:
                EditText editText2 = (EditText) findViewById(R.id.et_signature);
                editText2.setTypeface(null, Typeface.NORMAL);
                break;

            case R.id.change_color:
                Random rnd = new Random();
                // Alpha is fixed at 255 so the text stays opaque; each of red, green and blue is
                // drawn uniformly from 0 to 255.
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                EditText editText3 = (EditText) findViewById(R.id.et_signature);
                editText3.setTextColor(color);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signatures);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.addsignature);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_signature = (EditText) findViewById(R.id.et_signature);
        // An empty result means no signature has been saved yet, so the default line is shown in
        // its place.
        String sngitr = AppPreferences.getInstance(this).getFromStore("signature");
        if (sngitr.length() == 0) {
            et_signature.setText("Sent from Sendsafe Android");
        } else {
            et_signature.setText(sngitr);
        }

        findViewById(R.id.change_color).setOnClickListener(this);
        findViewById(R.id.change_bold).setOnClickListener(this);
        findViewById(R.id.change_italic).setOnClickListener(this);
        findViewById(R.id.change_normal).setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reply menu is reused; its reply and attachment items are hidden so only the done
        // item shows.
        getMenuInflater().inflate(R.menu.menu_reply, menu);
        menu.findItem(R.id.action_reply).setVisible(false);
        menu.findItem(R.id.action_attachments).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // The text is saved as typed, so an empty field stores an empty string and the
                // default line comes back on the next visit.
                AppPreferences.getInstance(this).addToStore("signature", et_signature.getText().toString());
                finish();
                break;
            case android.R.id.home:
                finish();
                break;

        }
        // Runs after finish() as well, passing the item to the base class.
        return super.onOptionsItemSelected(item);
    }
}

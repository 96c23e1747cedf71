/*
 * Builds a "smart folder" search rule from a form and posts it to a server. onCreate wires three
 * radio groups whose listeners show or hide the matching input fields, and clear links that
 * uncheck a group and hide its fields. When the done action is chosen, createSmartFolder checks
 * the name, any email and subject inputs and the date range, joins a numeric code for each chosen
 * criterion into a comma list, and sends everything as JSON through HTTPNewPost. onFinish reads
 * the server reply, and the date pickers fill the start and end fields in the same pattern that
 * createSmartFolder later parses.
 */
package com.mail.sendsafe;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SmartFolder extends AppCompatActivity implements View.OnClickListener, IItemHandler {
    /**
     * Each radio button picks one criterion; its checked state decides which code
     * createSmartFolder adds to the search list.
     */
    private RadioButton smt_fr_name_to,  smt_fr_from, smt_fr_name_today, smt_fr_surg, date_range;
    private CheckBox sent_check, trash_check;
    private EditText sf_name, resp_txt, subject, from_txt,start_date,end_date;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * The one-to-seven fields hold the criterion codes that createSmartFolder collects, while
     * subj, recipmail and frommail hold the checked inputs sent as JSON fields.
     */
    private String oneValue,twoValue,sevenValue,threeValue,fourValue,fiveValue,sixValue, subj,  recipmail, frommail,startvaledate,
    enddatetval,selectValues;
    private boolean sub_value = false;
    /**
     * Start and end of the range in epoch seconds; they stay 0 while no date range is chosen, so
     * the start-after-end check then passes.
     */
    private long  st_time,ed_time;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smart_folder_dialog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Create Smart Folder");
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Typeface font = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");


        // The pickers write dates in this pattern and createSmartFolder parses them with the same
        // one, so both must change together.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        subject = ((EditText) findViewById(R.id.smt_fr_subject));
        subject.setTypeface(font);

        sf_name = (EditText) findViewById(R.id.smt_fr_name);
        sf_name.setTypeface(font);

        resp_txt = (EditText) findViewById(R.id.smt_fr_respe);
        resp_txt.setTypeface(font);

        from_txt = (EditText) findViewById(R.id.smt_fr_froms);
        from_txt.setTypeface(font);

        trash_check = (CheckBox) findViewById(R.id.trash_smt);
        trash_check.setTypeface(font);

        sent_check = (CheckBox) findViewById(R.id.sent_smt);
        sent_check.setTypeface(font);

        start_date = ((EditText) findViewById(R.id.start_date));
        start_date.setOnClickListener(this);
        start_date.setTypeface(font);

        end_date = ((EditText) findViewById(R.id.end_date));
        end_date.setOnClickListener(this);
        end_date.setTypeface(font);

        smt_fr_name_to = (RadioButton) findViewById(R.id.smt_fr_name_to);
        smt_fr_name_to.setTypeface(font);

        smt_fr_from = (RadioButton) findViewById(R.id.smt_fr_from);
        smt_fr_from.setTypeface(font);

        smt_fr_surg = (RadioButton) findViewById(R.id.smt_fr_surg);
        smt_fr_surg.setTypeface(font);

        date_range = (RadioButton) findViewById(R.id.date_range);
        date_range.setTypeface(font);

        smt_fr_name_today = (RadioButton) findViewById(R.id.smt_fr_name_today);
        smt_fr_name_today.setTypeface(font);

        // Declared final so the clear-link listeners below can reach them.
        final RadioGroup first_rg = (RadioGroup) findViewById(R.id.firstcase);
        final RadioGroup sndFrm_fg = (RadioGroup) findViewById(R.id.secondfrm);
        final RadioGroup three_rg = (RadioGroup) findViewById(R.id.third_group);

        // Choosing "date range" shows the start and end date row; choosing the other option hides
        // it.
        sndFrm_fg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.smt_fr_name_today:
                        findViewById(R.id.ll_date_rng).setVisibility(View.GONE);
                        break;

                    case R.id.date_range:
                        findViewById(R.id.ll_date_rng).setVisibility(View.VISIBLE);
                        break;
                }
                                                             }
        });

        // Only the subject option has a case; hiding the subject field again is left to the clear
        // link.
        three_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.smt_fr_surg:
                        subject.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // The recipient and sender options are exclusive, so exactly one of the two email fields
        // is shown.
        first_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.smt_fr_name_to:
                        resp_txt.setVisibility(View.VISIBLE);
                        from_txt.setVisibility(View.GONE);
                        break;
                    case R.id.smt_fr_from:
                        resp_txt.setVisibility(View.GONE);
                        from_txt.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        ((TextView) findViewById(R.id.email_clrs)).setTypeface(font);
        // Unchecking the group also hides both email fields, because clearCheck() alone does not
        // do that here.
        findViewById(R.id.email_clrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                first_rg.clearCheck();
                resp_txt.setVisibility(View.GONE);
                from_txt.setVisibility(View.GONE);
            }
        });
        ((TextView) findViewById(R.id.date_clrs)).setTypeface(font);
        findViewById(R.id.date_clrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sndFrm_fg.clearCheck();
                findViewById(R.id.ll_date_rng).setVisibility(View.GONE);

            }
        });
        ((TextView) findViewById(R.id.sub_clrs)).setTypeface(font);
        findViewById(R.id.sub_clrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                three_rg.clearCheck();
                subject.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reply, menu);
        menu.findItem(R.id.action_attachments).setVisible(false);
        menu.findItem(R.id.action_reply).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                createSmartFolder();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates in order (name, recipient email, sender email, subject, dates) and returns on the
     * first failure after a toast and moving focus to the bad field. Any exception, such as a date
     * that will not parse, is caught at the end, so nothing is sent.
     */
    private void createSmartFolder() {
        try {
            oneValue = twoValue = threeValue = fourValue = fiveValue = sixValue = sevenValue = selectValues = recipmail = frommail = subj = null;
            st_time = ed_time = 0;
            String namevalue = sf_name.getText().toString().trim();
            if (namevalue.length() == 0) {

                showToast("Enter Smart Folder Name");
                sf_name.requestFocus();
            } else {

                // Each checked option sets a fixed code string; note the recipient option sets
                // sevenValue to "2" and the sender option sets twoValue to "7".
                if (smt_fr_name_today.isChecked()) {
                    oneValue = "1";
                }
                if(smt_fr_name_to.isChecked()) {
                    sevenValue = "2";
                    resp_txt.setCursorVisible(true);
                    resp_txt.setEnabled(true);

                    recipmail = resp_txt.getText().toString().trim();
                    if (recipmail.length() == 0) {
                        showToast("Enter Email Address");
                        resp_txt.requestFocus();
                        return;
                    } else {
                        if (emailValidation(recipmail) == false) {
                            showToast("Enter Valid Email Address");
                            resp_txt.requestFocus();
                            return;
                        }
                    }
                }
                if (smt_fr_from.isChecked()) {
                    twoValue = "7";
                    from_txt.setCursorVisible(true);
                    from_txt.setEnabled(true);

                    frommail = from_txt.getText().toString().trim();
                    if (frommail.length() == 0) {
                        showToast("Enter Email Address");
                        from_txt.requestFocus();
                        return;
                    } else {
                        if (emailValidation(frommail) == false) {
                            showToast("Enter Valid Email Address");
                            from_txt.requestFocus();
                            return;
                        }
                    }
                }
                if (smt_fr_surg.isChecked()) {
                    threeValue = "3";
                    subj = subject.getText().toString().trim();
                    if (subj.length() == 0) {
                        showToast("Enter Your Subject");
                        subject.requestFocus();
                        return;

                    }
                }
                // Both date fields must be filled before they are parsed; the pickers refuse to
                // open unless this option is checked.
                if (date_range.isChecked()) {
                    fourValue = "4";

                    startvaledate =start_date.getText().toString();
                    if(startvaledate.length()==0) {
                        showToast("Enter Select Start Date");
                        start_date.requestFocus();
                        return;
                    }
                    enddatetval =end_date.getText().toString();
                    if(enddatetval.length()==0) {
                        showToast("Enter Select End Date");
                        end_date.requestFocus();
                        return;
                    }


                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = sdf.parse(startvaledate);
                    st_time = date.getTime();
                    // Dividing by 1000 turns milliseconds into whole epoch seconds, the unit sent
                    // to the server.
                    st_time = st_time / 1000;

                    Date date1 = sdf.parse(enddatetval);
                    ed_time = date1.getTime();
                    ed_time = ed_time / 1000;

                    // the range covers every selected day in whole
                    if(st_time<=ed_time) {
                        // Both dates parse to local midnight; they are widened to the start
                        // day's first second and the end day's last second.
                        st_time = atStartOfDay(date).getTime() / 1000;
                        ed_time = atEndOfDay(date1).getTime() / 1000;

                    }

                }
                // The sent and trash checkboxes need no extra input; each only adds its code.
                if (sent_check.isChecked()) {
                    fiveValue = "5";

                }
                if (trash_check.isChecked()) {
                    sixValue = "6";

                }

                // Codes are appended in a fixed order, each followed by a comma except sevenValue.
                // With "today", subject and sent checked the builder holds "1,3,5,", trimmed below
                // to "1,3,5"; adding the recipient option gives "1,3,5,2".
                StringBuilder builder  = new StringBuilder();
                if(oneValue!=null) {
                    builder.append(oneValue+",");
                }
                if(twoValue!=null) {
                    builder.append(twoValue+",");
                }
                if(threeValue!=null) {
                    builder.append(threeValue+",");
                }
                if(fourValue!=null) {
                    builder.append(fourValue+",");
                }
                if(fiveValue!=null) {
                    builder.append(fiveValue+",");
                }
                if(sixValue!=null) {
                    builder.append(sixValue+",");
                }
                if(sevenValue!=null) {
                    builder.append(sevenValue);
                }
                if (builder.toString().startsWith(",")){
                    selectValues= builder.toString().replaceFirst(",","");
                }
                // Drops the trailing comma by cutting the string at its last comma.
                if (builder.toString().endsWith(",")){
                    int lastCommaIndex= builder.toString().lastIndexOf(",");
                    selectValues=builder.toString().substring(0,lastCommaIndex);
                }
                 // Start after end is rejected here, after every field check has passed, so
                 // nothing is sent.
                 if(st_time > ed_time){
                     showToast("Date Range Selection Worng");
                 }else {
                     // The endpoint is looked up from app settings under the key
                     // "add_smartfolder".
                     String createsmurl = AppSettings.getInstance(this).getPropertyValue("add_smartfolder");
                     JSONObject params = new JSONObject();
                     params.put("foldername", namevalue);
                     /*selectValues stays null when no trailing comma had to be trimmed*/
                     if (selectValues == null) {
                         params.put("searchfields", builder.toString());
                     } else {
                         params.put("searchfields", selectValues);
                     }
                     // Both times go out in epoch seconds; without a date range they are 0.
                     params.put("startdate", st_time);
                     params.put("enddate", ed_time);
                     // Fields for options that were not chosen can still be null here.
                     params.put("toemail", recipmail);
                     params.put("fromemail", frommail);
                     params.put("subject", subj);

                     // The activity is passed as the handler that receives onFinish or onError.
                     HTTPNewPost smartRequest = new HTTPNewPost(this, this);
                     smartRequest.setContentType("application/json");
                     smartRequest.userRequest("Smart Folder Creating...", 1, createsmurl, params.toString(), 1);
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens on today's date; the picked day is written to the start field in dateFormatter's
     * pattern.
     */
    private void startShowDate() {
        final Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(SmartFolder.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based, matching what the picker passes as monthOfYear.
                newDate.set(year, monthOfYear, dayOfMonth);
                start_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Same as startShowDate but fills the end field.
     */
    private void endShowDate() {
        final Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(SmartFolder.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                end_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Both date fields open a picker only while the date range option is checked; otherwise a
        // toast asks for it.
        switch (view.getId()) {
            case R.id.start_date:
                if (date_range.isChecked()){
                    startShowDate();
                }else {
                    showToast("Select Date Range");
                }
                break;
            case R.id.end_date:
                if(date_range.isChecked()){
                    endShowDate();
                }
                else {
                    showToast("Select Date Range");
                }
                break;

        }
    }

    /**
     * Returns the same calendar day at 23:59:59.999 in the device's default time zone.
     */
    public Date atEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        Log.i("Start-Time", calendar.getTime().toString());
        return calendar.getTime();

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the same calendar day at 00:00:00 plus 1 ms in the default time zone; the extra
     * millisecond is lost by the later division by 1000.
     */
    public Date atStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);

        Log.i("End-Time", calendar.getTime().toString());
        return calendar.getTime();

    }

    /**
     * Checks an address with hand rules and no regex: one '@', no spaces, non-empty parts with no
     * dot beside the '@', a dot in the domain, no double dots, a final domain part of 2 to 24
     * characters, and a local part of letters, digits, '.', '-' and '_' only.
     */
    public boolean emailValidation(String email) {
        if ((email == null) || email.length() == 0 || email.indexOf("@") == -1 || email.indexOf(" ") != -1)
            return false;

        int len = email.length();
        int atcount = email.indexOf("@");
        String prefix = email.substring(0, atcount);
        String suffix = email.substring(atcount + 1, len);
        // Checking the characters on each side of '@' works because both parts were just shown to
        // be non-empty.
        if (prefix.length() == 0 || suffix.length() == 0 || email.charAt(atcount - 1) == '.' || email.charAt(atcount + 1) == '.' || suffix.indexOf(".") == -1)
            return false;


        char chpre;
        char chsuf = '\0';

        // chsuf holds the previous character, so two dots in a row are caught; it starts as '\0',
        // which never equals '.'.
        for (int i = 0; i < suffix.length(); i++) {
            chpre = suffix.charAt(i);
            if (chpre == '.' && chpre == chsuf)
                return false; // no consecutive dots
            chsuf = chpre;
        }

        if (suffix.indexOf("@") != -1)
            return false; // more than one '@'

        // find the last dot of the domain
        int dotPosition = 0;
        int nextDotPosition;
        // Steps from dot to dot until indexOf returns -1, leaving the last dot. For the domain
        // "mail.co.uk" the dots are at 4 and 7, so lastToken is "uk", whose length of 2 passes.
        while ((nextDotPosition = suffix.indexOf(".", dotPosition + 1)) != dotPosition && nextDotPosition != -1) {
            dotPosition = nextDotPosition;
        }

        String lastToken = suffix.substring(dotPosition + 1);

        // A one-letter final part such as "c" in "y.c" fails, as does a part of 25 or more
        // characters.
        if (!(lastToken.length() > 1 && lastToken.length() < 25)) {
            return false;
        }

        chsuf = '\0';
        // chsuf is reset so the double-dot check does not carry over from the domain loop.
        for (int i = 0; i < prefix.length(); i++) {
            chpre = prefix.charAt(i);
            if ((chpre < '0' || chpre > '9') && (chpre < 'A' || chpre > 'Z') && (chpre < 'a' || chpre > 'z') && (chpre != '.') && (chpre != '-') && (chpre != '_'))
                return false;
            if (chpre == '.' && chpre == chsuf)
                return false; // no consecutive dots
            chsuf = chpre;
        }

        return true;
    }


    @Override
    public void onFinish(Object output, int requestType) {
        // Only request type 1, the folder creation request, is handled.
        switch (requestType) {
            case 1:
                try {
                    JSONObject json = new JSONObject(output.toString());
                    // Status "0" closes the screen; in every case the server's status description
                    // is shown as a toast.
                    if(json.optString("status").equalsIgnoreCase("0")) {
                        showToast(json.optString("statusdescription"));
                        this.finish();
                    } else {
                        showToast(json.optString("statusdescription"));
                    }

                } catch (Exception ne) {
                    ne.printStackTrace();
                    showToast("Smart Folder creation status unknown");
                }

        }
    }

    /**
     * Request errors are ignored, so the form stays open with no message.
     */
    @Override
    public void onError(String exception, int requestType) {

    }
}

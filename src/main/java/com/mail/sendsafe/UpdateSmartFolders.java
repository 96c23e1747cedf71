/*
 * Edits an existing smart folder: it fetches the folder's saved criteria from the server, fills
 * the form with them, lets the user change the filters, and posts the updated criteria back.
 * onCreate wires the views and reads the "sfid" extra, and getSmatData then sends request id 2,
 * whose reply onFinish uses to fill the form. The Done menu item runs UpdateSmartFolder, which
 * validates the form, builds a comma-separated list of filter codes and sends request id 1.
 * onFinish handles that reply by showing the server's status text and closing the screen on
 * success. The filter-code fields and the date-range fields are class state that UpdateSmartFolder
 * sets and then reads back while it builds the request.
 */
package com.mail.sendsafe;

import android.app.DatePickerDialog;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two date fields and as the IItemHandler for both HTTP
 * requests, and onFinish tells the replies apart by their integer request id (1 for the update, 2
 * for the load).
 */
public class UpdateSmartFolders extends AppCompatActivity implements View.OnClickListener, IItemHandler {

    private TextView end_date, start_date;
    private EditText sf_name, resp_txt, from_txt, subject;
    private CheckBox sent_check, trash_check;
    private RadioButton smt_fr_name_today, smt_fr_name_to, smt_fr_from, smt_fr_surg, date_range;

    /**
     * smt_id is the folder id taken from the launching intent; it is sent with both the load
     * request and the update request. selectValues holds the code list once a trailing comma has
     * been stripped.
     */
    private String selectValues, recipmail, frommail, subj, smt_id;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    /**
     * Each field holds one filter code, and each code is set only by UpdateSmartFolder: one "1"
     * today, seven "2" To address, three "3" subject, four "4" date range, five "5" sent, six "6"
     * trash, two "7" From address. UpdateSmartFolder clears them at the start of each Done tap.
     */
    private String one, two, three, four, five, six, seven;
    private String startvaledate, enddatetval;
    /**
     * Range bounds in seconds since the epoch. They stay 0 when no date range is chosen, and 0 is
     * then what gets sent.
     */
    private long st_time, ed_time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_folder_dialog);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Create Smart Folder");
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        // The same dd-MM-yyyy pattern is written by the pickers, parsed in UpdateSmartFolder and
        // produced by converDate, so all three must stay in step.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        subject = (EditText) findViewById(R.id.smt_fr_subject);
        subject.setTypeface(typeface);
        sf_name = (EditText) findViewById(R.id.smt_fr_name);
        sf_name.setTypeface(typeface);
        resp_txt = (EditText) findViewById(R.id.smt_fr_respe);
        resp_txt.setTypeface(typeface);
        from_txt = (EditText) findViewById(R.id.smt_fr_froms);
        from_txt.setTypeface(typeface);
        trash_check = (CheckBox) findViewById(R.id.trash_smt);
        trash_check.setTypeface(typeface);
        sent_check = (CheckBox) findViewById(R.id.sent_smt);
        sent_check.setTypeface(typeface);
        // The field is held as a TextView but cast to EditText; a click on it opens the date
        // picker through onClick.
        start_date = (EditText) findViewById(R.id.start_date);
        start_date.setOnClickListener(this);
        start_date.setTypeface(typeface);
        end_date = (EditText) findViewById(R.id.end_date);
        end_date.setOnClickListener(this);
        end_date.setTypeface(typeface);

        smt_fr_name_to = (RadioButton) findViewById(R.id.smt_fr_name_to);
        smt_fr_name_to.setTypeface(typeface);
        smt_fr_from = (RadioButton) findViewById(R.id.smt_fr_from);
        smt_fr_from.setTypeface(typeface);
        smt_fr_surg = (RadioButton) findViewById(R.id.smt_fr_surg);
        smt_fr_surg.setTypeface(typeface);
        date_range = (RadioButton) findViewById(R.id.date_range);
        date_range.setTypeface(typeface);
        smt_fr_name_today = (RadioButton) findViewById(R.id.smt_fr_name_today);
        smt_fr_name_today.setTypeface(typeface);

        // firstcase holds the To/From choice, secondfrm holds the today/date-range choice and
        // third_group holds the subject choice. Each group has its own clear link below.
        final RadioGroup firstGroup = (RadioGroup) findViewById(R.id.firstcase);
        final RadioGroup secondGroup = (RadioGroup) findViewById(R.id.secondfrm);
        final RadioGroup thirdGroup = (RadioGroup) findViewById(R.id.third_group);

        // Shows only the address box that matches the checked radio, so the To and From inputs are
        // never visible together.
        firstGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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
        // The date-range picker row appears only while the date-range radio is checked; choosing
        // today hides it.
        secondGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.smt_fr_name_today:
                        findViewById(R.id.ll_date_rng).setVisibility(View.GONE);
                        break;

                    case R.id.date_range:
                        findViewById(R.id.ll_date_rng).setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
        // Only the subject radio has a case here; the subject box is hidden again only by the
        // sub_clrs link.
        thirdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.smt_fr_surg:
                        subject.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });

        ((TextView) findViewById(R.id.email_clrs)).setTypeface(typeface);
        // Unchecking the group also hides both address boxes, but their text stays. Because
        // UpdateSmartFolder tests isChecked, hidden text is still read only if its radio is
        // checked.
        findViewById(R.id.email_clrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstGroup.clearCheck();
                resp_txt.setVisibility(View.GONE);
                from_txt.setVisibility(View.GONE);
            }
        });

        ((TextView) findViewById(R.id.date_clrs)).setTypeface(typeface);
        findViewById(R.id.date_clrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondGroup.clearCheck();
                findViewById(R.id.ll_date_rng).setVisibility(View.GONE);
            }
        });

        ((TextView) findViewById(R.id.sub_clrs)).setTypeface(typeface);
        findViewById(R.id.sub_clrs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdGroup.clearCheck();
                subject.setVisibility(View.GONE);
            }
        });

        // The folder is loaded as soon as the screen is created, and the form stays empty until
        // the reply arrives in onFinish case 2.
        Intent intent = getIntent();
        if (intent != null) {
            smt_id = intent.getStringExtra("sfid");
            getSmatData(smt_id);
        }
    }

    /**
     * Posts {"sfid": id} as JSON to the URL stored under the "view_singlesmartfolder" setting,
     * with the progress display turned off. The 2 passed to userRequest is the request id that
     * routes the reply to onFinish case 2. Any exception while building the request is only
     * printed.
     */
    private void getSmatData(String id) {
        try {
            AppSettings appSettings = AppSettings.getInstance(this);
            String Url = appSettings.getPropertyValue("view_singlesmartfolder");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sfid", id);
            HTTPNewPost smtpPost = new HTTPNewPost(this, this);
            smtpPost.setContentType("application/json");
            smtpPost.disableProgress();
            smtpPost.userRequest("Smart Folder Creating...", 2, Url, jsonObject.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The date fields open a picker only while the date-range radio is checked; otherwise they
        // prompt the user to select that option first.
        switch (view.getId()) {
            case R.id.start_date:
                if (date_range.isChecked()) {
                    startShowDate();
                } else {
                    showToast("Select Date Range");
                }
                break;

            case R.id.end_date:
                if (date_range.isChecked()) {
                    endShowDate();
                } else {
                    showToast("Select Date Range");
                }
                break;
        }
    }

    /**
     * The picker opens on today's date rather than on the date already in the field. DatePicker
     * months are zero-based, like Calendar.set, so the chosen date carries over unchanged and is
     * written as dd-MM-yyyy.
     */
    private void startShowDate() {

        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                start_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }

    /**
     * Mirrors startShowDate but fills end_date. Nothing here checks that the end date comes after
     * the start date; UpdateSmartFolder does that before sending.
     */
    private void endShowDate() {

        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                end_date.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the reply menu and shows only the Done action.
        getMenuInflater().inflate(R.menu.menu_reply, menu);
        menu.findItem(R.id.action_reply).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        menu.findItem(R.id.action_attachments).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done starts validation and the update request. Home closes the screen without saving.
        switch (item.getItemId()) {
            case R.id.action_done:
                UpdateSmartFolder();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the inputs in a fixed order: name, To, From, subject, then the dates. The first
     * failure shows a toast, focuses that input and returns before any request is sent. Once
     * everything passes it builds the code list, checks the range order and posts to the URL
     * stored under "edit_smartfolder".
     */
    private void UpdateSmartFolder() {
        try {
            one = two = three = four = five = six = seven = selectValues = recipmail = frommail = subj = null;
            st_time = ed_time = 0;
            String name = sf_name.getText().toString().trim();
            if (name.length() == 0) {
                showToast("Enter Smart Folder Name");
                sf_name.requestFocus();
            } else {
                if (smt_fr_name_today.isChecked()) {
                    one = "1";
                }
                // The To filter carries code "2" while From carries "7", so the code order differs
                // from the order on screen.
                if (smt_fr_name_to.isChecked()) {
                    seven = "2";
                    recipmail = resp_txt.getText().toString().trim();
                    if (recipmail.length() == 0) {
                        showToast("Enter Email Address");
                        resp_txt.requestFocus();
                        return;
                    } else {
                        if (!emailValidation(recipmail)) {
                            showToast("Enter Valid Email Address");
                            resp_txt.requestFocus();
                            return;
                        }
                    }
                }
                if (smt_fr_from.isChecked()) {
                    two = "7";
                    frommail = from_txt.getText().toString().trim();
                    if (frommail.length() == 0) {
                        showToast("Enter Email Address");
                        from_txt.requestFocus();
                        return;
                    } else {
                        if (!emailValidation(frommail)) {
                            showToast("Enter Valid Email Address");
                            from_txt.requestFocus();
                            return;
                        }
                    }
                }
                if (smt_fr_surg.isChecked()) {
                    three = "3";
                    subj = subject.getText().toString().trim();
                    if (subj.length() == 0) {
                        showToast("Enter Your Subject");
                        subject.requestFocus();
                        return;
                    }
                }
                // Both dates are parsed at midnight in the device's default time zone and then
                // divided by 1000 to give seconds, so two days one day apart differ by 86400.
                if (date_range.isChecked()) {
                    four = "4";
                    startvaledate = start_date.getText().toString();
                    if (startvaledate.length() == 0) {
                        showToast("Enter Select Start Date");
                        start_date.requestFocus();
                        return;
                    }
                    enddatetval = end_date.getText().toString();
                    if (enddatetval.length() == 0) {
                        showToast("Enter Select End Date");
                        end_date.requestFocus();
                        return;
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date convertedDate = sdf.parse(startvaledate);
                        st_time = convertedDate.getTime() / 1000;
                        Date convert_date = sdf.parse(enddatetval);
                        ed_time = convert_date.getTime() / 1000;
                        // Same start and end day: use the whole of that day
                        if (st_time == ed_time) {
                            // Equal bounds become the picked day from 00:00:00 to 23:59:59 once
                            // the milliseconds are dropped, a span of 86399 seconds.
                            st_time = atStartOfDay(convertedDate).getTime() / 1000;
                            ed_time = atEndOfDay(convert_date).getTime() / 1000;
                        } else {
                            ed_time = atEndOfDay(convert_date).getTime() / 1000;
                        }
                    }

                }
                if (sent_check.isChecked()) {
                    five = "5";
                }
                if (trash_check.isChecked()) {
                    six = "6";
                }

                // The codes are appended in the fixed order one through seven, each followed by a
                // comma except seven. Example: today, subject and trash give "1,3,6,", and the
                // check below trims that to "1,3,6". If To is checked the list ends in "2" with no
                // trailing comma. If nothing is checked the list is empty.
                StringBuilder mainBuilder = new StringBuilder();
                if (one != null) {
                    mainBuilder.append(one + ",");
                }
                if (two != null) {
                    mainBuilder.append(two + ",");
                }
                if (three != null) {
                    mainBuilder.append(three + ",");
                }
                if (four != null) {
                    mainBuilder.append(four + ",");
                }
                if (five != null) {
                    mainBuilder.append(five + ",");
                }
                if (six != null) {
                    mainBuilder.append(six + ",");
                }
                if (seven != null) {
                    mainBuilder.append(seven);
                }
                if (mainBuilder.toString().startsWith(",")) {
                    selectValues = mainBuilder.toString().replaceFirst(",", "");
                }
                // Removes only the final comma. Because each appended piece starts with a digit, a
                // list built here never begins with a comma.
                if (mainBuilder.toString().endsWith(",")) {
                    int last = mainBuilder.toString().lastIndexOf(",");
                    selectValues = mainBuilder.toString().substring(0, last);
                }
                // Runs even when no date range is chosen; both bounds are then 0 and the request
                // goes ahead.
                if (st_time > ed_time) {
                    showToast("Date Range Selection Worng");
                } else {
                    AppSettings appSettings = AppSettings.getInstance(this);
                    String Url = appSettings.getPropertyValue("edit_smartfolder");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("foldername", name);
                    jsonObject.put("sfid", smt_id);
                    // selectValues is null only if no trim has ever happened, meaning the list
                    // ended in "2" or was empty. In that case the raw builder text is sent.
                    if (selectValues == null) {
                        jsonObject.put("searchfields", mainBuilder.toString());
                    } else {
                        jsonObject.put("searchfields", selectValues);
                    }
                    // Every criterion is sent whether or not its filter is checked. A null value
                    // passed to the JSON object's put removes that key, so filters that were never
                    // filled in are left out.
                    jsonObject.put("startdate", st_time);
                    jsonObject.put("enddate", ed_time);
                    jsonObject.put("toemail", recipmail);
                    jsonObject.put("fromemail", frommail);
                    jsonObject.put("subject", subj);
                    HTTPNewPost smtpPost = new HTTPNewPost(this, this);
                    smtpPost.setContentType("application/json");
                    // Request id 1 routes the reply to onFinish case 1. Unlike the load request,
                    // this one keeps the progress display.
                    smtpPost.userRequest("Smart Folder Updating...", 1, Url, jsonObject.toString(), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the same calendar day in the default time zone and moves the time to 23:59:59.999.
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

    /**
     * Moves the time to 00:00:00.001 on the same day; the millisecond is lost once the caller
     * divides by 1000, so the value in seconds is exactly midnight.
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

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Failures from either request are not shown to the user.
     */
    @Override
    public void onError(String e, int id) {

    }

    @Override
    public void onFinish(Object e, int id) {
        // Dispatches on the request id passed to userRequest: 1 for the update reply, 2 for the
        // folder load.
        switch (id) {
            case 1:
                try {
                    JSONObject jobj = new JSONObject(e.toString());
                    // Status "0" means the update succeeded and the screen finishes. Either way
                    // the description is toasted once.
                    if (jobj.optString("status").equalsIgnoreCase("0")) {
                        finish();
                    }
                    showToast(jobj.optString("statusdescription"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                    showToast("Smart Folder update status unknown");
                }
                break;

            case 2:
                try {
                    JSONObject jobj = new JSONObject(e.toString());
                    if (jobj.optString("status").equalsIgnoreCase("0")) {
                        // Every entry in folder_details overwrites the same form fields, so when
                        // there are several entries the last one wins.
                        JSONArray jsonArray = jobj.getJSONArray("folder_details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            sf_name.setText(jsonObject.optString("foldername"));
                            // The code list is collapsed into one integer, for example "1,3,6"
                            // into 136. An empty list makes parseInt throw, which jumps to the
                            // catch and leaves the rest of the form unfilled.
                            String data = jsonObject.optString("searchfields").replace(",", "");
                            int input = Integer.parseInt(data);
                            int result = 0;
                            // Each digit of the search fields code selects one filter
                            while (input > 0) {
                                // Digits are read from the lowest upward (136 gives 6, 3, 1) and
                                // use the same code table as UpdateSmartFolder. Checking a radio
                                // fires its group's listener, which shows the matching input.
                                // Digits 0, 8 and 9 select nothing.
                                int r = input % 10;
                                input = input / 10;
                                result = result + r * r * r;
                                String str = String.valueOf(r);
                                if (str.contains("1")) {
                                    smt_fr_name_today.setChecked(true);
                                } else if (str.contains("2")) {
                                    smt_fr_name_to.setChecked(true);
                                } else if (str.contains("3")) {
                                    smt_fr_surg.setChecked(true);
                                } else if (str.contains("4")) {
                                    date_range.setChecked(true);
                                } else if (str.contains("5")) {
                                    sent_check.setChecked(true);
                                } else if (str.contains("6")) {
                                    trash_check.setChecked(true);
                                } else if (str.contains("7")) {
                                    smt_fr_from.setChecked(true);
                                }
                            }
                            String subject1 = jsonObject.optString("subject");
                            // optString gives the text "null" for a JSON null, so that text is
                            // also treated as empty here.
                            if (subject1 == null || subject1.equalsIgnoreCase("null")) {
                                subject1 = "";
                            }
                            subject.setText(subject1);

                            String to = jsonObject.optString("toemail");
                            if (to == null || to.equalsIgnoreCase("null")) {
                                to = "";
                            }
                            resp_txt.setText(to);

                            String from = jsonObject.optString("fromemail");
                            if (from == null || from.equalsIgnoreCase("null")) {
                                from = "";
                            }
                            from_txt.setText(from);

                            // The dates come back in seconds. An empty value or "0" means no range
                            // was saved and leaves the field blank; otherwise converDate turns the
                            // value back into dd-MM-yyyy.
                            String startdate = jsonObject.optString("startdate");
                            if (startdate.length() != 0 && startdate != null && !startdate.equalsIgnoreCase("0"))
                                start_date.setText(converDate(startdate));
                            else
                                start_date.setText("");


                            String enddate = jsonObject.optString("enddate");
                            if (enddate.length() != 0 && enddate != null && !enddate.equalsIgnoreCase("0"))
                                end_date.setText(converDate(enddate));
                            else
                                end_date.setText("");
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }

    // Hand-rolled address check: one '@', no spaces, no doubled dots, a 2-24 character top-level part
    // and only letters, digits, '.', '-' and '_' before the '@'.
    public boolean emailValidation(String mail) {
        char temp;
        char temp3 = 0;
        int i = 0, a = 0;
        boolean flag = false;
        // Rejects input that is null or empty, contains no '@', or contains a space. The address
        // is split at the first '@'.
        if (!(mail == null) && !mail.equals("") && mail.indexOf("@") != -1) {
            if (mail.indexOf(" ") == -1) {
                int length = mail.length();
                int index = mail.indexOf("@");
                String part1 = mail.substring(0, index);
                String part2 = mail.substring(index + 1, length);
                // Both sides of the '@' must be non-empty, and neither side may have a dot
                // touching the '@'.
                if ((part1.length() != 0) && (part2.length() != 0)
                        && mail.charAt(index - 1) != '.'
                        && mail.charAt(index + 1) != '.') {
                    if (part2.indexOf(".") != -1) {
                        // Walks the domain comparing each character with the one before it, and
                        // returns false at the first pair of adjacent dots.
                        while (i < part2.length()) {
                            temp = part2.charAt(i);

                            if (temp == '.' && temp == temp3) {
                                return flag;
                            }
                            temp3 = temp;
                            i++;
                        }
                        if (part2.indexOf("@") == -1) {
                            a = 0;
                            // Moves a to the last dot in the domain. For "example.com",
                            // indexOf(".", 1) gives 7, then indexOf(".", 8) gives -1, so a stays 7
                            // and the top-level part is "com".
                            while (true) {
                                int m = part2.indexOf(".", a + 1);
                                if (m == a || m == -1)
                                    break;
                                else
                                    a = m;
                            }
                            String my2part = part2.substring(a + 1);
                            // The top-level part must be 2 to 24 characters long; "com" has 3 and
                            // passes.
                            if (my2part.length() > 1 && my2part.length() < 25) {
                                i = 0;
                                temp3 = 0;
                                while (i < part1.length()) {
                                    temp = part1.charAt(i);
                                    // The numbers are ASCII codes: 48-57 are digits, 65-90 are
                                    // uppercase letters, 97-122 are lowercase letters, and 46, 45
                                    // and 95 are '.', '-' and '_'. Any other character, or two
                                    // dots in a row, fails the local part.
                                    if (!((temp >= 48 && temp <= 57) || (temp >= 65 && temp <= 90) || (temp >= 97 && temp <= 122)
                                            || (temp == 46) || (temp == 45) || (temp == 95)) || (temp == '.' && temp == temp3))
                                        return flag;
                                    i++;
                                    temp3 = temp;
                                }
                                flag = true;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Turns a seconds value back into dd-MM-yyyy in the default time zone. Parsing it as a double
     * first lets values such as "1234.0" through before they are truncated to whole seconds. Any
     * parse failure returns "0".
     */
    private String converDate(String time) {
        String date = "0";
        try {
            double dbl = Double.parseDouble(time);
            long lng = (long) dbl;
            java.sql.Date df = new java.sql.Date(lng * 1000);
            lng = System.currentTimeMillis() / 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            date = sdf.format(df);
        } catch (Exception e1) {
        }
        return date;
    }
}

/*
 * Second step of the event post: shows a date and time, lets the user change them with the
 * platform pickers, and adds both to the shared PostEventModel. onCreateView prefills strDate and
 * strTime with the current moment, so Continue has values even if no picker is opened. Each picker
 * callback overwrites the matching string and its label. nextEvent expects MainApplication to
 * already hold the model built by SetEventDetailsFragment; it writes the two strings into that
 * model and moves on to SetEventTitlesFragment.
 */
package com.lanrara.dac.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanrara.dac.R;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.utils.MainApplication;
import com.lanrara.dac.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetEventTimeFragment extends Fragment implements View.OnClickListener {


    private Button btnContinue;
    private ImageView ivSetDate, ivSetTime, ivBackButton;
    private TextView txtDate, txtTime;
    /**
     * Refreshed from the clock each time a picker opens, so every dialog starts at the present
     * moment rather than at the last value picked.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Stay null only until setCurrentDate and setCurrentTime run in onCreateView.
     */
    private String strTime = null, strDate = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_event_time, container, false);
        initView(view);

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this step off the back stack, which shows SetEventDetailsFragment again
                // because that fragment added this one with addToBackStack.
                getFragmentManager().popBackStack();
            }
        });

        // Must run after initView, since both methods write to txtDate and txtTime.
        setCurrentDate();
        setCurrentTime();

        return view;
    }

    private void initView(View view) {
        btnContinue = (Button) view.findViewById(R.id.btnContinueTime);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtTime = (TextView) view.findViewById(R.id.txtTime);

        ivSetDate = (ImageView) view.findViewById(R.id.ivSetDate);
        ivSetTime = (ImageView) view.findViewById(R.id.ivSetTime);
        ivBackButton = (ImageView) view.findViewById(R.id.imgBtnBack);

        ivSetDate.setOnClickListener(this);
        ivSetTime.setOnClickListener(this);

        btnContinue.setOnClickListener(this);
    }

    private void updateDate() {
        Calendar calendar = Calendar.getInstance();

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                try {
                    // DatePicker months are zero-based, hence the + 1. Picking the third month
                    // delivers 2, which is written as 3 in the day-month-year string before
                    // Utility.formatFullDate reformats it.
                    strDate = Utility.formatFullDate(dayOfMonth + "-" + (month + 1) + "-" + year);
                    txtDate.setText(strDate);
                } catch (ParseException e) {
                    // On a parse failure, strDate and the label keep their previous values.
                    e.printStackTrace();
                }
            }
        }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }

    private void updateTime() {
        Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // The trailing false argument below puts the dialog in 12-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                try {
                    // Convert the 24-hour value to a 12-hour value with an AM/PM marker
                    String timeSet = "";
                    // Hours 12 to 23 become PM and lose 12. For example, 14:05 becomes "2:5 PM",
                    // with the minute not zero-padded, before Utility.formatTime reformats it.
                    if (hourOfDay > 11) {
                        timeSet = "PM";
                        hourOfDay -= 12;
                    } else {
                        timeSet = "AM";
                    }
                    strTime = Utility.formatTime(hourOfDay + ":" + minute + " " + timeSet);
                    txtTime.setText(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, mHour, mMinute, false);

        timePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSetDate:
                updateDate();
                break;
            case R.id.ivSetTime:
                updateTime();
                break;
            case R.id.btnContinueTime:
                nextEvent();
                break;
            default:
                break;
        }
    }

    private void nextEvent() {
        MainApplication mainApplication = MainApplication.getInstance();
        // This is the same object that SetEventDetailsFragment stored, so the details fields stay
        // and the date and time are added to them.
        PostEventModel postEventModel = mainApplication.getPostEventModel();

        // Stored as display strings, in either the prefilled patterns below or whatever the
        // Utility formatters return.
        postEventModel.setEvent_time(strTime);
        postEventModel.setEvent_date(strDate);
        mainApplication.setPostEventModel(postEventModel);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.postEventActivity, new SetEventTitlesFragment(), "event_titles")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("event_titles")
                .commit();
    }

    private void setCurrentDate() {


        Date date = new Date();
        // "dd MMM yyyy" gives a two-digit day, a short month name and a four-digit year in the
        // device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        String formatDate = simpleDateFormat.format(date);
        strDate = formatDate;
        txtDate.setText(formatDate);
    }


    private void setCurrentTime() {
        Date date = new Date();
        // "hh:mm a" gives a zero-padded 12-hour clock with an AM/PM marker, such as 02:05 PM for
        // 14:05.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
        String formatDate = simpleDateFormat.format(date);
        strTime = formatDate;
        txtTime.setText(formatDate);
    }

}

/*
 * Shows a date as a hinted text field that opens a DatePickerDialog each time the text box gains
 * focus. The picked year, month and day go into a Calendar held in mCalendar, and setDate writes
 * that Calendar's formatted month-day-year string into the box. getDate and getValue return the
 * stored date only while the box has text, so clearing the text through setValue("") hides a date
 * that is still held. The header comes from the FormFieldView header attribute when the view is
 * inflated from XML.
 */
package com.dalrador.androidnative.core.views.formfields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.FormField;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

public class DateFormFieldView extends FrameLayout implements FormField {

    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTextInputEditText;

    /**
     * Null means no date has been picked or set; the getters then fall back to 0 or an empty
     * result.
     */
    @Nullable
    private Calendar mCalendar;

    private String mHeaderText;

    /**
     * Code-created fields have no attributes, so mHeaderText stays null and the hint is cleared.
     */
    public DateFormFieldView(Context context) {
        super(context);
        initView();
    }

    /**
     * Attributes are read before initView, because initView applies mHeaderText as the hint.
     */
    public DateFormFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public DateFormFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initView() {
        inflate(getContext(), R.layout.date_form_field, this);
        mTextInputLayout = findViewById(R.id.text_input_layout);
        mTextInputEditText = findViewById(R.id.text_input_edit_text);

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Starts from the current moment, so only the date parts change and the time of
                // day is whatever it was when the date was picked.
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, year);
                // month is zero-based, as in Calendar.MONTH; picking March gives 2.
                date.set(Calendar.MONTH, month);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate(date);
            }
        };

        mTextInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the picker; losing focus does nothing, and refocusing
                // opens a new dialog.
                if (hasFocus) {
                    int year;
                    int month;
                    int date;

                    // Without a stored date the picker starts on today.
                    if (mCalendar == null) {
                        Calendar defaultDate = Calendar.getInstance();
                        year = defaultDate.get(Calendar.YEAR);
                        month = defaultDate.get(Calendar.MONTH);
                        date = defaultDate.get(Calendar.DAY_OF_MONTH);
                    } else {
                        year = getYear();
                        month = getMonth();
                        date = getDay();
                    }

                    DatePickerDialog dialog = new DatePickerDialog(
                            getContext(),
                            datePickerListener,
                            year,
                            month,
                            date);
                    dialog.show();
                }
            }
        });
        setHeader(mHeaderText);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldView);
            if (typedArray != null) {
                try {
                    mHeaderText = typedArray.getString(R.styleable.FormFieldView_header);
                } finally {
                    // Recycled in finally so the TypedArray is released even if reading the string
                    // throws.
                    typedArray.recycle();
                }
            }
        }
            // Runs whether or not attributes were given, so both XML constructors build the same
            // child views.
            initView();
    }

    private void updateTextInputEditTextWithDate() {
        if (mCalendar != null) {
            mTextInputEditText.setText(TimestampUtils.getMonthDayYearString(getContext(), mCalendar));
        }
    }

    /**
     * The 0 fallback is never reached from the focus listener, which checks mCalendar first.
     */
    private int getYear() {
        if (mCalendar != null) {
            return mCalendar.get(Calendar.YEAR);
        } else {
            return 0;
        }
    }

    private int getMonth() {
        if (mCalendar != null) {
            return mCalendar.get(Calendar.MONTH);
        } else {
            return 0;
        }
    }

    private int getDay() {
        if (mCalendar != null) {
            return mCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            return 0;
        }
    }

    @Nullable
    public Calendar getDate() {
        if (mTextInputEditText.getText() == null || mTextInputEditText.getText().toString().equals("")) {
            return null;
        }

        // Returns the held Calendar itself, so changing it changes this field's date without
        // updating the text.
        return mCalendar;
    }

    public void setDate(@Nullable Calendar date) {
        mCalendar = date;
        // A null date leaves the previous text in the box, since updateTextInputEditTextWithDate
        // only writes when a date is held.
        updateTextInputEditTextWithDate();
    }

    @Override
    public String getHeader() {
        if (mTextInputLayout.getHint() == null) {
            return "";
        }
        return mTextInputLayout.getHint().toString();
    }

    @Override
    public void setHeader(String header) {
        mTextInputLayout.setHint(header);
    }

    @Override
    public String getError() {
        if (mTextInputLayout.getError() == null) {
            return "";
        }
        return mTextInputLayout.getError().toString();
    }

    @Override
    public void setError(String error) {
        mTextInputLayout.setError(error);
    }

    public void setErrorEnabled(boolean enabled) {
        mTextInputLayout.setErrorEnabled(enabled);
    }

    @Override
    public String getValue() {
        if (mTextInputEditText.getText() == null || mTextInputEditText.getText().toString().equals("")) {
            return "";
        }

        if (mCalendar == null) {
            return "";
        }

        // Rebuilt from mCalendar, not read from the box, so text written by setValue is not
        // returned unless a date is also held.
        return TimestampUtils.getMonthDayYearString(getContext(), mCalendar);
    }

    @Override
    public void setValue(String value) {
        // Changes only the text; mCalendar keeps its old value.
        mTextInputEditText.setText(value);
    }

    /**
     * Returns the raw box text, which may differ from getValue after setValue.
     */
    public String getText() {
        if (mTextInputEditText.getText() == null) {
            return "";
        }

        return mTextInputEditText.getText().toString();
    }

}

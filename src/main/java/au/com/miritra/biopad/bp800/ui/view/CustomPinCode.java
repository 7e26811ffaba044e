/*
 * A four-digit PIN keypad view. Each digit button lights the next of four indicator images and
 * appends its digit to pinPassword, with both capped at four. Back unlights the last lit indicator
 * and drops the last digit. Delete empties the digits, leaving the indicators as they are, and
 * raises btn_back_clicked. OK hands the current digits, whatever their length, to the
 * CheckPassword set through setFilterView. The indicators and the string are kept separately, and
 * no code reads one to set the other.
 */
package au.com.miritra.biopad.bp800.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.miritra.biopad.bp800.Events.General;
import au.com.miritra.biopad.bp800.R;

public class CustomPinCode extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private View mContainer;
    private ImageView pinImageView1;
    private ImageView pinImageView2;
    private ImageView pinImageView3;
    private ImageView pinImageView4;

    private Button text0;
    private Button text1;
    private Button text2;
    private Button text3;
    private Button text4;
    private Button text5;
    private Button text6;
    private Button text7;
    private Button text8;
    private Button text9;
    private Button textDelete;
    private Button textOk;
    private ImageButton textBack;

    /**
     * Holds the digits entered so far, at most four characters. OK passes it on as is, even when
     * it is shorter or empty.
     */
    private String pinPassword = "";
    /**
     * Null until setFilterView is called, and pressing OK before then throws NullPointerException.
     */
    private CheckPassword mCheckPassword;

    public interface CheckPassword {
        void onValidatePassword(String password);
    }

    /**
     * This constructor neither inflates the layout nor binds the buttons, so a view built with it
     * has no keypad and all its view fields stay null.
     */
    public CustomPinCode(Context context) {
        super(context);
        mContext = context;
    }

    public CustomPinCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context, attrs);
    }

    public CustomPinCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the keypad becomes a child of this RelativeLayout, and
        // the returned mContainer is this view itself.
        mContainer = inflater.inflate(R.layout.custom_pin_code, this, true);
        initIDS();
    }

    private void initIDS() {
        pinImageView1 = mContainer.findViewById(R.id.pinImageView1);
        pinImageView2 = mContainer.findViewById(R.id.pinImageView2);
        pinImageView3 = mContainer.findViewById(R.id.pinImageView3);
        pinImageView4 = mContainer.findViewById(R.id.pinImageView4);

        text0 = mContainer.findViewById(R.id.text0);
        text1 = mContainer.findViewById(R.id.text1);
        text2 = mContainer.findViewById(R.id.text2);
        text3 = mContainer.findViewById(R.id.text3);
        text4 = mContainer.findViewById(R.id.text4);
        text5 = mContainer.findViewById(R.id.text5);
        text6 = mContainer.findViewById(R.id.text6);
        text7 = mContainer.findViewById(R.id.text7);
        text8 = mContainer.findViewById(R.id.text8);
        text9 = mContainer.findViewById(R.id.text9);
        textDelete = mContainer.findViewById(R.id.textDelete);
        textOk = mContainer.findViewById(R.id.textOk);
        textBack = mContainer.findViewById(R.id.textBack);

        // All thirteen buttons share this view as their listener, and onClick tells them apart by
        // id.
        text0.setOnClickListener(this);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
        text5.setOnClickListener(this);
        text6.setOnClickListener(this);
        text7.setOnClickListener(this);
        text8.setOnClickListener(this);
        text9.setOnClickListener(this);
        textDelete.setOnClickListener(this);
        textOk.setOnClickListener(this);
        textBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text0:
                // The indicator is lit before the length check in addCharToPinPassword, and both
                // stop at four. So a fifth digit press changes neither the indicators nor the PIN.
                fillPin();
                addCharToPinPassword("0");
                break;
            case R.id.text1:
                fillPin();
                addCharToPinPassword("1");
                break;
            case R.id.text2:
                fillPin();
                addCharToPinPassword("2");
                break;
            case R.id.text3:
                fillPin();
                addCharToPinPassword("3");
                break;
            case R.id.text4:
                fillPin();
                addCharToPinPassword("4");
                break;
            case R.id.text5:
                fillPin();
                addCharToPinPassword("5");
                break;
            case R.id.text6:
                fillPin();
                addCharToPinPassword("6");
                break;
            case R.id.text7:
                fillPin();
                addCharToPinPassword("7");
                break;
            case R.id.text8:
                fillPin();
                addCharToPinPassword("8");
                break;
            case R.id.text9:
                fillPin();
                addCharToPinPassword("9");
                break;
            case R.id.textBack:
                removePin();
                Log.e("Passowrd", "" + pinPassword.length());
                break;
            case R.id.textDelete:
                // Clears only the digits and leaves any lit indicators, then raises the same event
                // the kiosk uses for its back action.
                pinPassword = "";
                General.EventHappened("btn_back_clicked", null);
                break;
            case R.id.textOk:
                // Hands over the PIN without checking its length.
                mCheckPassword.onValidatePassword(pinPassword);
                break;
        }
    }

    /**
     * Appends only while fewer than four digits are held. For example, after pressing 1, 2, 3 and
     * 4, pressing 5 is dropped and the PIN stays "1234".
     */
    private void addCharToPinPassword(String c) {
        if (pinPassword.length() < 4) {
            pinPassword = pinPassword + c;
        }
    }


    /**
     * Lights the first unlit indicator, checked in order from 1 to 4. With all four lit it does
     * nothing.
     */
    private void fillPin() {
        if (!pinImageView1.isSelected())
            pinImageView1.setSelected(true);
        else if (!pinImageView2.isSelected())
            pinImageView2.setSelected(true);
        else if (!pinImageView3.isSelected())
            pinImageView3.setSelected(true);
        else if (!pinImageView4.isSelected())
            pinImageView4.setSelected(true);
    }

    /**
     * Unlights the highest lit indicator, checked from 4 down to 1, then drops the last digit if
     * there is one. With nothing entered, both steps do nothing.
     */
    private void removePin() {
        if (pinImageView4.isSelected())
            pinImageView4.setSelected(false);
        else if (pinImageView3.isSelected())
            pinImageView3.setSelected(false);
        else if (pinImageView2.isSelected())
            pinImageView2.setSelected(false);
        else if (pinImageView1.isSelected())
            pinImageView1.setSelected(false);
        if (pinPassword.length() > 0)
            pinPassword = pinPassword.substring(0, pinPassword.length() - 1);
    }

    /**
     * Must be called before OK is pressed, because onClick calls the stored checker without a null
     * check.
     */
    public void setFilterView(CheckPassword checkPassword) {
        mCheckPassword = checkPassword;
    }
}

/*
 * Checks the first-name and last-name fields of the sign-up layout as the user types. Each
 * EditText gets its own MyTextWatcher, which after every edit calls validateName with that field's
 * TextInputLayout so the layout can show or clear an error.
 */
package com.renrerex.driver;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import apra.master.driver.R;

public class TestClass extends AppCompatActivity {

    TextInputLayout inputLayoutFname;
    TextInputLayout inputLayoutLname;
    EditText fName, lName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        inputLayoutFname = (TextInputLayout) findViewById(R.id.inputLayoutFname);
        inputLayoutLname = (TextInputLayout)findViewById(R.id.inputLayoutLname);
        fName = (EditText) findViewById(R.id.et_fName);
        lName = (EditText) findViewById(R.id.et_lName);

        fName.addTextChangedListener(new MyTextWatcher(fName));
        lName.addTextChangedListener(new MyTextWatcher(lName));
    }

    /**
     * Trims the text before testing it, so a value such as "  " counts as empty and sets the
     * "Please Enter name" error, while "Al" turns the error off and returns true.
     */
    private boolean validateName(EditText name, TextInputLayout inputLayoutName) {
        if (name.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError("Please Enter name");
            return false;
        } else {
            inputLayoutName.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Keeps the view it was created for, so afterTextChanged can tell from its id which field
     * changed.
     */
    class MyTextWatcher implements TextWatcher {

        View view;

        MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Two separate checks rather than else-if; since a watcher holds one view, at most one
            // of them matches.
            if (view.getId() == R.id.et_fName) {
                validateName(fName, inputLayoutFname);
            }
            if (view.getId() == R.id.et_lName) {
                validateName(lName, inputLayoutLname);
            }
        }
    }


}

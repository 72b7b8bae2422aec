/*
 * Checks the first-name field on TestClass. Changing it to blanks shows an error on its
 * TextInputLayout, and filling it again removes the error.
 */
package com.renrerex.driver;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import apra.master.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TestClassTest {

    @Test
    public void emptiedFirstNameShowsErrorAndFilledOneClearsIt() {
        TestClass screen = Robolectric.buildActivity(TestClass.class).setup().get();
        EditText fName = screen.findViewById(R.id.et_fName);
        TextInputLayout layout = screen.findViewById(R.id.inputLayoutFname);

        // Text goes in first, so the change to blanks is a real edit. Two spaces count as an empty
        // name.
        fName.setText("Al");
        fName.setText("  ");
        assertEquals("Please Enter name", String.valueOf(layout.getError()));
        fName.setText("Al");
        assertNull(layout.getError());
    }
}

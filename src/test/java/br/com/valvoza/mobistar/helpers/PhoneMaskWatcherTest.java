/*
 * Robolectric tests that attach a PhoneMaskWatcher with the pattern (##) #####-#### to an EditText
 * and check the text it leaves after typing and after a deletion.
 */
package br.com.valvoza.mobistar.helpers;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneMaskWatcherTest {

    /**
     * Appends one character at a time so the watcher runs after every keystroke, as it would
     * during typing, instead of once for the whole string.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    @Test
    public void typedDigitsFillTheBrazilianMobileMask() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneMaskWatcher("(##) #####-####"));
        type(field, "51987654321");
        assertEquals("(51) 98765-4321", field.getText().toString());
    }

    @Test
    public void deletingDoesNotRefillTheMask() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneMaskWatcher("(##) #####-####"));
        type(field, "51");
        field.getText().delete(3, 4);
        assertEquals("(51", field.getText().toString());
    }
}

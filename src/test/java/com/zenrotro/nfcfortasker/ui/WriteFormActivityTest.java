/*
 * Drives the write form screen under Robolectric. Each test starts the form with a type code and
 * one host variable, fills text fields by view id, and reads back the payload string it returns.
 * The shared helpers are open and save, with save built on open. One test also passes the form's
 * result back into the write screen to check the round trip.
 */
package com.zenrotro.nfcfortasker.ui;

import static com.zenrotro.nfcfortasker.TaskerHost.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.variables.Variable;

import com.zenrotro.nfcfortasker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The record forms behind the write screen's write button. */
@RunWith(RobolectricTestRunner.class)
public class WriteFormActivityTest {

    /**
     * Key of the result extra that carries the built payload; save reads it after the form sets
     * its result.
     */
    private static final String PAYLOAD = "com.zenrotro.nfcfortask.extra.PAYLOAD";

    /** Opens the form of a type code with one host variable and fills its fields (id, text pairs). */
    private static WriteFormActivity open(int type, Object... fields) {
        // The type code selects the payload format (the tests show type 4 gives mailto: and type 7
        // gives sms:), and %VAR is the single variable the picker dialog offers in
        // variableButtonFillsItsField.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteFormActivity.class)
                .putExtra("com.zenrotro.nfcfortask.extra.TYPE", type)
                .putParcelableArrayListExtra("com.zenrotro.nfcfortask.extra.VARS",
                        new ArrayList<>(List.of(new Variable("%VAR", "%VAR"))));
        WriteFormActivity form = Robolectric.buildActivity(WriteFormActivity.class, intent).setup().get();
        // Runs work queued on the main looper during setup before any field is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // Arguments are read as id, text pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last id.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        return form;
    }

    private static String save(int type, Object... fields) {
        WriteFormActivity form = open(type, fields);
        choose(form, R.id.save);
        return shadowOf(form).getResultIntent().getStringExtra(PAYLOAD);
    }

    @Test
    public void formPayloadComesBackIntoPayloadField() {
        WriteActivity write = WriteActivityTest.edit(null);
        WriteActivityTest.selectType(write, 4);
        WriteActivityTest.clickWrite(write);
        // The write screen launches the form for a result; the form is built from that same
        // intent, and the same intent must then be handed back to receiveResult.
        Intent started = shadowOf(write).getNextStartedActivityForResult().intent;
        WriteFormActivity form = Robolectric.buildActivity(WriteFormActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.editTextName)).setText("Ann");
        choose(form, R.id.save);
        shadowOf(write).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD",
                WriteActivityTest.payload(write).getText().toString());
    }

    @Test
    public void eachFormBuildsItsPayload() {
        assertEquals("http://", save(1));
        assertEquals("geo:0,0?q=Main%20St", save(2, R.id.editTextAddress, "Main St"));
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nORG:Co\nADR:;;Main St;;;;;\nTEL:1\nEMAIL:a@b\nURL:w\nEND:VCARD",
                save(3, R.id.editTextName, "Ann", R.id.editTextOrg, "Co", R.id.editTextAddress, "Main St",
                        R.id.editTextPhone, "1", R.id.editTextEmail, "a@b", R.id.editTextWeb, "w"));
        assertEquals("mailto:a@b?subject=Hi&body=Yo",
                save(4, R.id.editTextTo, "a@b", R.id.editTextSubject, "Hi", R.id.editTextBody, "Yo"));
        // The subject Q&A? is percent-encoded to Q%26A%3F, and the body's space and # become %20
        // and %23, yet %VAR stays literal.
        assertEquals("mailto:a@b?subject=Q%26A%3F&body=%VAR%20%231",
                save(4, R.id.editTextTo, "a@b", R.id.editTextSubject, "Q&A?", R.id.editTextBody, "%VAR #1"));
        assertEquals("tel:123", save(5, R.id.editTextPhone, "123"));
        // A latitude typed with a decimal comma, 1,5, comes out as 1.5.
        assertEquals("geo:1.5,2.5", save(6, R.id.editTextLatitude, "1,5", R.id.editTextLongitude, "2.5"));
        assertEquals("sms:123?body=Hi", save(7, R.id.editTextTo, "123", R.id.editTextBody, "Hi"));
        assertEquals("sms:123?body=Fish%20%26%20chips%20%23%VAR",
                save(7, R.id.editTextTo, "123", R.id.editTextBody, "Fish & chips #%VAR"));
        assertEquals("home||OPEN||NONE||pw", save(8, R.id.editTextSsid, "home", R.id.editTextPsw, "pw"));
        // With the password empty, the trailing ||pw segment is dropped rather than left as an
        // empty field.
        assertEquals("home||OPEN||NONE", save(8, R.id.editTextSsid, "home"));
    }

    @Test
    public void saveWithRequiredFieldEmptyToasts() {
        // For type 4 only To is filled, so subject and body are both empty; save is refused with a
        // toast and the form stays open.
        WriteFormActivity form = open(4, R.id.editTextTo, "a@b");
        choose(form, R.id.save);
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void variableButtonFillsItsField() {
        WriteFormActivity form = open(7);
        form.findViewById(R.id.buttonBodyVar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is %VAR, the one variable open passes in; only the body field tied to this button
        // receives it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("%VAR", ((EditText) form.findViewById(R.id.editTextBody)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.editTextTo)).getText().toString());
    }
}

/*
 * Drives the Login screen under Robolectric against the seeded backend that AppTest resets before
 * each test. A helper types the credentials and presses the login button. Each test then waits for
 * what the backend's answer brings. It checks either the Menu that Login started, with the user's
 * division and position, or a toast with no activity started.
 */
package com.tallelix.dions.mysag2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    /**
     * The click only starts sign-in, so the result may arrive later; callers wait with waitFor or
     * waitForToast before asserting.
     */
    private Login login(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText(username);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void appAndLoginStartShowingTheirFields() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(login.findViewById(R.id.txt_username) instanceof EditText);
        assertTrue(login.findViewById(R.id.txt_password) instanceof EditText);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void signingInOpensMenuFilledFromTheBackend() throws Exception {
        Login login = login("budi", "budi123");
        // Login finishing marks a successful sign-in; next then asserts that the intent it started
        // names Menu, and builds that activity.
        waitFor(login::isFinishing);
        Menu menu = next(login, Menu.class);
        assertEquals("Hello, budi", ((TextView) menu.findViewById(R.id.txt_username)).getText().toString());
        // The greeting is already set, but division and position come from the backend, so both
        // are compared only once vJabatan is filled.
        waitFor(() -> ((TextView) menu.findViewById(R.id.vJabatan)).getText().length() > 0);
        assertEquals("SALES", ((TextView) menu.findViewById(R.id.vDivisi)).getText().toString());
        assertEquals("STAFF", ((TextView) menu.findViewById(R.id.vJabatan)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Login login = login("budi", "salah");
        waitForToast("Username atau password salah");
        assertTrue(!login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsCaughtBeforeAnyRequest() throws Exception {
        Login login = login("budi", "");
        waitForToast("Username dan password tidak boleh kosong");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

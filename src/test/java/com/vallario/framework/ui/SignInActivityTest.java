/*
 * Exercises SignInActivity with accounts made by TestUtil.register and with AppConfig's edition
 * and login mode set through the TestUtil.Modes shadow. Phone-and-code and account-and-password
 * sign-ins must open MainActivity and leave cookies in AppContext. An unregistered phone leads to
 * SignUpActivity. Invalid input shows the matching validation string and starts nothing, and a
 * stored session skips the screen.
 */
package com.vallario.framework.ui;

import static com.vallario.framework.TestUtil.next;
import static com.vallario.framework.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.vallario.framework.AppConfig;
import com.vallario.framework.AppContext;
import com.vallario.framework.R;
import com.vallario.framework.TestUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestUtil.Modes.class, instrumentedPackages = "com.vallario.framework.AppConfig")
public class SignInActivityTest {
    private SignInActivity signIn;

    /**
     * Modes holds static values that outlive a test, so each test starts from release edition and
     * phone-code mode; tests needing another mode change it before open(), as the activity reads
     * it on creation.
     */
    @Before
    public void releasePhoneMode() {
        TestUtil.Modes.edition = AppConfig.edition_release;
        TestUtil.Modes.loginMode = AppConfig.login_mode_phone_code;
    }

    private SignInActivity open() {
        // Keeps the latest instance in signIn so type, text and tap act on the screen just opened.
        return signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) signIn.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) signIn.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        signIn.findViewById(id).performClick();
    }

    @Test
    public void phoneAndCodeSignInOpensMainWithSession() throws Exception {
        String phone = TestUtil.register("", "");
        open();
        type(R.id.etPhone, phone);
        tap(R.id.btnGetCode);
        // The get-code button turns disabled once the code request has gone through, which is what
        // waitFor watches for.
        waitFor(() -> !signIn.findViewById(R.id.btnGetCode).isEnabled());
        // the SMS cannot reach the test: a code the server accepts for any phone stands in for it
        type(R.id.etCode, TestUtil.demoCode());
        tap(R.id.btnSignIn);
        assertEquals(MainActivity.class.getName(), next(signIn));
        // Back from the main screen leaves the app
        assertTrue(signIn.isFinishing());
        // No toast at all means no error was reported along the way.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(AppContext.getInstance().getCookies().isEmpty());
    }

    @Test
    public void unregisteredPhoneGoesToSignUp() {
        open();
        type(R.id.etPhone, TestUtil.newPhone());
        tap(R.id.btnGetCode);
        // The answer arrives from a background request, so the toast is waited for before its text
        // is checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        // Advances the main looper by one second so the delayed move to sign-up runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(SignUpActivity.class.getName(), next(signIn));
    }

    @Test
    public void demoEditionFillsInTheServersCode() {
        TestUtil.Modes.edition = AppConfig.edition_demo;
        open();
        // The demo edition prefills a fixed phone number, and the code field is filled from the
        // server's reply, matched as six digits.
        assertEquals("13900000000", text(R.id.etPhone));
        tap(R.id.btnGetCode);
        waitFor(() -> text(R.id.etCode).matches("\\d{6}"));
    }

    @Test
    public void accountAndPasswordSignIn() throws Exception {
        TestUtil.Modes.loginMode = AppConfig.login_mode_account_password;
        // Prefixing a new phone number gives an account name that is unique for each run.
        String account = "u" + TestUtil.newPhone();
        TestUtil.register(account, "secret1");
        open();
        assertEquals(View.GONE, signIn.findViewById(R.id.llPhone).getVisibility());
        type(R.id.etAccount, account);
        // A wrong password first shows the error toast, and the same screen then accepts the right
        // one.
        type(R.id.etPassword, "wrong12");
        tap(R.id.btnSignIn);
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.etPassword, "secret1");
        tap(R.id.btnSignIn);
        assertEquals(MainActivity.class.getName(), next(signIn));
    }

    @Test
    public void wrongInputIsRefusedWithItsMessage() {
        open();
        // Ten digits fail the phone check, which refuses both sign-in and the code request, so the
        // get-code button stays enabled.
        type(R.id.etPhone, "1290000000");
        tap(R.id.btnSignIn);
        assertEquals(signIn.getString(R.string.verification_phone), ShadowToast.getTextOfLatestToast());
        tap(R.id.btnGetCode);
        assertTrue(signIn.findViewById(R.id.btnGetCode).isEnabled());
        type(R.id.etPhone, "13900000000");
        // With a valid phone, a three-digit code fails the code check.
        type(R.id.etCode, "123");
        tap(R.id.btnSignIn);
        assertEquals(signIn.getString(R.string.verification_code), ShadowToast.getTextOfLatestToast());

        TestUtil.Modes.loginMode = AppConfig.login_mode_account_password;
        open();
        // Three characters fail the account check, and four pass it, because the next refusal is
        // about the password; five password characters fail.
        type(R.id.etAccount, "abc");
        tap(R.id.btnSignIn);
        assertEquals(signIn.getString(R.string.verification_account), ShadowToast.getTextOfLatestToast());
        type(R.id.etAccount, "abcd");
        type(R.id.etPassword, "12345");
        tap(R.id.btnSignIn);
        assertEquals(signIn.getString(R.string.verification_password), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started another activity.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void storedSessionSkipsSignIn() {
        TestUtil.signedIn();
        open();
        assertEquals(MainActivity.class.getName(), next(signIn));
        assertTrue(signIn.isFinishing());
    }
}

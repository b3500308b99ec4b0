/*
 * Covers SignUpActivity, with a fresh activity opened before each test in release edition and
 * phone-code mode. It checks that registering a new phone finishes with RESULT_OK and stored
 * cookies, and that the agreement tick makes the sign-up button clickable or greys it. It also
 * checks that validation refuses fields one at a time in order, focusing the one at fault, and
 * that the agreement link opens WebActivity on the agreement file.
 */
package com.vallario.framework.ui;

import static com.vallario.framework.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallario.framework.AppConfig;
import com.vallario.framework.AppContext;
import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestUtil.Modes.class, instrumentedPackages = "com.vallario.framework.AppConfig")
public class SignUpActivityTest {
    private SignUpActivity signUp;

    @Before
    public void releasePhoneMode() {
        TestUtil.Modes.edition = AppConfig.edition_release;
        TestUtil.Modes.loginMode = AppConfig.login_mode_phone_code;
        // Opening here means a test that changes the mode must open again, as
        // checksRunInFieldOrder does.
        open();
    }

    private void open() {
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) signUp.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        signUp.findViewById(id).performClick();
    }

    @Test
    public void registersThenSignsInAndReturnsOk() throws Exception {
        type(R.id.etPhone, TestUtil.newPhone());
        tap(R.id.btnGetCode);
        // A disabled get-code button shows the code request went through.
        waitFor(() -> !signUp.findViewById(R.id.btnGetCode).isEnabled());
        // the SMS cannot reach the test: a code the server accepts for any phone stands in for it
        type(R.id.etSmsCode, TestUtil.demoCode());
        type(R.id.etName, "李四");
        tap(R.id.btnSignUp);
        // The activity finishes only after the server answers, so finishing is waited for.
        waitFor(signUp::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
        // RESULT_OK tells the caller that registration and sign-in succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertFalse(AppContext.getInstance().getCookies().isEmpty());
    }

    @Test
    public void agreementTickEnablesOrGreysTheButton() {
        // The box starts ticked, so the first tap unticks it; reading the background as a
        // ColorDrawable relies on the button being given a plain colour.
        tap(R.id.btnCheck);
        assertFalse(signUp.findViewById(R.id.btnSignUp).isClickable());
        assertEquals(signUp.getResources().getColor(R.color.colorLine), ((ColorDrawable) signUp.findViewById(R.id.btnSignUp).getBackground()).getColor());
        tap(R.id.btnCheck);
        assertTrue(signUp.findViewById(R.id.btnSignUp).isClickable());
        assertEquals(signUp.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) signUp.findViewById(R.id.btnSignUp).getBackground()).getColor());
    }

    /**
     * Taps sign-up and checks both the refusal message and that the field at fault took focus.
     */
    private void refused(int message, int focused) {
        tap(R.id.btnSignUp);
        assertEquals(signUp.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.findViewById(focused).isFocused());
    }

    @Test
    public void checksRunInFieldOrder() {
        // Account-and-password mode adds the account and both password fields to the checks.
        TestUtil.Modes.loginMode = AppConfig.login_mode_account_password;
        open();
        refused(R.string.verification_phone, R.id.etPhone);
        type(R.id.etPhone, "13900000000");
        refused(R.string.verification_code, R.id.etSmsCode);
        type(R.id.etSmsCode, "123456");
        refused(R.string.verification_account, R.id.etAccount);
        type(R.id.etAccount, "abcd");
        refused(R.string.verification_password, R.id.etPassword);
        type(R.id.etPassword, "123456");
        // An empty second password gets the same message as the first, but focus goes to
        // etPassword2.
        refused(R.string.verification_password, R.id.etPassword2);
        type(R.id.etPassword2, "654321");
        // Two differing passwords are reported on the first password field.
        refused(R.string.verification_password_same, R.id.etPassword);
        type(R.id.etPassword2, "123456");
        // Every other field is now valid, so only the real name is left to refuse.
        refused(R.string.verification_realname, R.id.etName);
    }

    @Test
    public void agreementLinkOpensTheUnpackedAgreementPage() {
        TextView link = signUp.findViewById(R.id.signUpAgreement);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        // The intent the span started is used to build WebActivity, so its title and loaded page
        // can be checked.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("用户协议", web.getTitle());
        // The page's WebView is the first child of the activity's content view.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + SysConfig.getUserAgreementPath(web), shadowOf(page).getLastLoadedUrl());
    }
}

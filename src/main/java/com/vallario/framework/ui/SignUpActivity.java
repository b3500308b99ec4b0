/*
 * Registers a user with phone, SMS code and real name, plus an account and a password typed twice
 * in account-password mode, and then signs the new user in. A toggle button acting as the
 * agreement checkbox gates the sign-up button, and a clickable span in the agreement text opens
 * the user agreement on a web screen. Code requests follow the same release and demo split as
 * SignInActivity. After validation, three callbacks run as a chain, Api.signUp, then Api.auth for
 * login_url and jump, then Api.signIn, sharing one progress dialog. On success the activity sets
 * RESULT_OK and finishes.
 */
package com.vallario.framework.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallario.framework.Api;
import com.vallario.framework.AppConfig;
import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.UI;
import com.vallario.framework.okhttp.callback.JsonCallback;
import com.vallario.framework.ui.dialog.ProgressDialog;
import com.vallario.framework.utils.StringUtils;
import com.vallario.framework.utils.ToastUtils;
import com.vallario.framework.vo.Result;
import com.vallario.framework.widget.TimeButton;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 用户注册界面
 * </pre>
 */
public class SignUpActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView signUpAgreement;
    private ImageButton btnBack;
    /**
     * The selected state of btnCheck is the agreement flag. It starts selected, and onClick flips
     * it together with the clickability and colour of the sign-up button.
     */
    private ImageButton btnCheck;
    private TimeButton btnGetCode;
    private Button btnSignUp;

    /**
     * etSmsCode plays the role of etCode in SignInActivity, and etPassword2 is the confirmation
     * that is compared against etPassword.
     */
    private EditText etPhone;
    private EditText etSmsCode;
    private EditText etAccount;
    private EditText etPassword;
    private EditText etPassword2;
    private EditText etName;

    /**
     * These rows are hidden in phone-code mode, but signUp still reads their fields and sends them
     * to Api.signUp without the account and password checks.
     */
    private View llAccount;
    private View llPassword;
    private View llPassword2;

    /**
     * Created in signUp and carried through auth and signIn, each of which changes its message;
     * every callback that ends the chain dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The span set in initViews covers indices 9 to 13 with the end excluded. After the eight
     * characters at 0 to 7 and the space at 8, that is the four characters 用户协议 at 9, 10, 11 and
     * 12, which form the only tappable part.
     */
    SpannableString agreementText = new SpannableString("本人已阅读并同意 用户协议");
    ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Opens the web screen with the bundle keys webTitle and webPath, the path coming from
            // SysConfig.
            String webPath = SysConfig.getUserAgreementPath(SignUpActivity.this);
            String webTitle = "用户协议";

            Bundle webBundle = new Bundle();
            webBundle.putString("webTitle", webTitle);
            webBundle.putString("webPath", webPath);
            UI.showWeb(SignUpActivity.this, webBundle);
        }
    };

    /**
     * Used only to post runnables; handleMessage adds nothing to the default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initViews();
    }

    protected void initViews() {
        // The toolbar is installed as the action bar before its title and back button are looked
        // up.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText("用户注册");
        btnBack = (ImageButton) findViewById(R.id.toolbar_back);
        btnBack.setOnClickListener(this);

        // Works only with the LinkMovementMethod set below, because without a movement method the
        // TextView does not pass taps to the ClickableSpan.
        agreementText.setSpan(clickableSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signUpAgreement = (TextView) findViewById(R.id.signUpAgreement);
        signUpAgreement.setText(agreementText);
        signUpAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        llAccount = findViewById(R.id.llAccount);
        llPassword = findViewById(R.id.llPassword);
        llPassword2 = findViewById(R.id.llPassword2);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etSmsCode = (EditText) findViewById(R.id.etSmsCode);

        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword2 = (EditText) findViewById(R.id.etPassword2);

        etName = (EditText) findViewById(R.id.etName);

        btnGetCode = (TimeButton) findViewById(R.id.btnGetCode);
        btnCheck = (ImageButton) findViewById(R.id.btnCheck);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);

        // The code button is set up the same way as in SignInActivity, with 60 * 1000 = 60000
        // passed to setLength and paired texts from string resources.
        btnGetCode.onCreate();
        btnGetCode
                .setTextAfter(getString(R.string.btn_get_code_after))
                .setTextBefore(getString(R.string.btn_get_code_before))
                .setLength(60 * 1000);
        btnGetCode.setOnClickListener(this);

        // Starts selected, so the sign-up button is clickable without an extra tap.
        btnCheck.setSelected(true);
        btnCheck.setOnClickListener(this);

        btnGetCode.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);

        // Only phone-code mode hides the account and password rows; account-password mode and any
        // other value leave them visible.
        switch (AppConfig.getLoginMode(this)) {
            case AppConfig.login_mode_phone_code:
                llAccount.setVisibility(View.GONE);
                llPassword.setVisibility(View.GONE);
                llPassword2.setVisibility(View.GONE);
                break;
            case AppConfig.login_mode_account_password:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCheck) {
            // Unchecking makes btnSignUp unclickable and gives it the colorLine background, and
            // checking again restores clickability and colorPrimary.
            if (btnCheck.isSelected()) {
                btnCheck.setSelected(false);
                btnSignUp.setClickable(false);
                btnSignUp.setBackgroundColor(getResources().getColor(R.color.colorLine));
            } else {
                btnCheck.setSelected(true);
                btnSignUp.setClickable(true);
                btnSignUp.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        } else if (id == R.id.btnSignUp) {
            signUp();
        } else if (id == R.id.btnGetCode) {
            // Editions other than demo and release do nothing on this tap.
            switch (AppConfig.getEdition(this)) {
                case AppConfig.edition_demo:
                    getDemoSmsCode(); //demo版获取验证码
                    break;
                case AppConfig.edition_release:
                    getSmsCode();//普通版获取验证码
                    break;
            }
        } else if (id == R.id.toolbar_back) {
            finish();
        }
    }

    /**
     * <p>普通版获取验证码
     * <p>动态获取验证码，以网络请求方式获取验证码
     */
    private void getSmsCode() {
        final String phone = etPhone.getText().toString().trim();
        // Same phone rule as sign-in: the trimmed value must reach length_phone_min and pass
        // StringUtils.isMobile.
        if (phone.length() < getResources().getInteger(R.integer.length_phone_min) || !StringUtils.isMobile(phone)) {
            ToastUtils.showShortToast(this, R.string.verification_phone);
            etPhone.requestFocus();
            btnGetCode.clear();//清除由按钮时间引起的错误
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The third argument is "0" here and "1" in SignInActivity. There is no noReg()
                // branch, so any result that is not ok toasts and clears the button.
                Api.getSmsCode(SignUpActivity.this, phone, "0", new JsonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // fromJson returns null for an empty body, which is ignored.
                        Gson gson = new Gson();
                        Result result = gson.fromJson(response, Result.class);
                        if (result != null && !result.isOk()) {
                            ToastUtils.showShortToast(SignUpActivity.this, result.getMsg());
                            btnGetCode.clear();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
                        btnGetCode.clear();//清除由按钮时间引起的错误
                    }
                });
            }
        });
    }

    /**
     * <p>Demo版获取验证码
     * <p>检查手机号码是否正确
     */
    private void getDemoSmsCode() {
        final String phone = etPhone.getText().toString().trim();
        if (phone.length() < getResources().getInteger(R.integer.length_phone_min) || !StringUtils.isMobile(phone)) {
            ToastUtils.showShortToast(this, R.string.verification_phone);
            etPhone.requestFocus();
            btnGetCode.clear();//清除由按钮时间引起的错误
            return;
        }

        // Only the phone format is checked, because the demo request carries no phone.
        Api.getDemoSmsCode(new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    Result result = gson.fromJson(response, Result.class);
                    if (result.isOk()) {
                        JSONObject jsonObject;
                        try {
                            // Reads verify the same way as SignInActivity, with Gson
                            // re-serializing getData() and org.json reading the int, so 4321
                            // becomes "4321" in etSmsCode.
                            jsonObject = new JSONObject(gson.toJson(result.getData()));
                            int verify = jsonObject.getInt("verify");
                            etSmsCode.setText(String.valueOf(verify));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
                        }
                    } else {
                        ToastUtils.showShortToast(SignUpActivity.this, result.getMsg());
                        btnGetCode.clear();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
                // Unlike sign-in, the code field is not emptied when the request fails.
                btnGetCode.clear();//清除由按钮时间引起的错误
            }
        });
    }

    /**
     * <p>验证手机号码、验证码、账号密码及真实姓名
     * <p>验证通过后发送注册信息
     */
    private void signUp() {
        // All six values are trimmed before the checks, so a name made only of spaces has length
        // 0.
        final String phone = etPhone.getText().toString().trim();
        final String sms_code = etSmsCode.getText().toString().trim();
        final String account = etAccount.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        final String password2 = etPassword2.getText().toString().trim();
        final String name = etName.getText().toString().trim();
        // Checks run phone, then code, then, in account-password mode only, account, both
        // passwords and their match, then name; the first failure toasts, focuses its field and
        // returns.
        if (phone.length() < getResources().getInteger(R.integer.length_phone_min) || !StringUtils.isMobile(phone)) {
            ToastUtils.showShortToast(this, R.string.verification_phone);
            etPhone.requestFocus();
            return;
        }
        if (sms_code.length() < getResources().getInteger(R.integer.length_code_min)) {
            ToastUtils.showShortToast(this, R.string.verification_code);
            etSmsCode.requestFocus();
            return;
        }

        if (AppConfig.getLoginMode(this) == AppConfig.login_mode_account_password) {
            if (account.length() < getResources().getInteger(R.integer.length_account_min)) {
                ToastUtils.showShortToast(this, R.string.verification_account);
                etAccount.requestFocus();
                return;
            }
            if (password.length() < getResources().getInteger(R.integer.length_password_min)) {
                ToastUtils.showShortToast(this, R.string.verification_password);
                etPassword.requestFocus();
                return;
            }
            if (password2.length() < getResources().getInteger(R.integer.length_password_min)) {
                ToastUtils.showShortToast(this, R.string.verification_password);
                etPassword2.requestFocus();
                return;
            }
            // Compared only after both lengths pass. For example, "abc123" and "abc124" can both
            // pass the length check and still fail here, and focus goes back to the first
            // password.
            if (!password.equals(password2)) {
                ToastUtils.showShortToast(this, R.string.verification_password_same);
                etPassword.requestFocus();
                return;
            }
        }

        if (name.length() < getResources().getInteger(R.integer.length_realname_min)) {
            ToastUtils.showShortToast(this, R.string.verification_realname);
            etName.requestFocus();
            return;
        }

        // When sign-up succeeds, the dialog opened here stays up through auth and signIn.
        mProgressDialog = new ProgressDialog(SignUpActivity.this);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("注册中...");
            mProgressDialog.show();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // account and password are sent even in phone-code mode, where their rows are
                // hidden.
                Api.signUp(SignUpActivity.this, phone, sms_code, account, password, name, new JsonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        Result result = gson.fromJson(response, Result.class);
                        // An empty body parses to null, which ends the chain and closes the
                        // dialog.
                        if (result == null) {
                            mProgressDialog.dismiss();
                            return;
                        }
                        if (result.isOk()) {
                            // Success chains straight into auth with the same trimmed values, so
                            // the new user is signed in without going back to SignInActivity.
                            auth(phone, sms_code, account, password);
                        } else {
                            ToastUtils.showShortToast(SignUpActivity.this, result.getMsg());
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        mProgressDialog.dismiss();
                        ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * <p>获取登录参数，成功后登录
     *
     * @param phone    手机号码
     * @param code     验证码
     * @param account  账号
     * @param password 密码
     */
    private void auth(final String phone, final String code, final String account, final String password) {
        // Called only from signUp's success path, where the dialog is already showing, so the
        // isShowing guard skips a second show().
        mProgressDialog.setMessage("请稍后...");
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Api.auth(SignUpActivity.this, new JsonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty response parses to null and ends the flow, as in SignInActivity.
                        Gson gson = new Gson();
                        Result result = gson.fromJson(response, Result.class);
                        if (result == null) {
                            mProgressDialog.dismiss();
                            return;
                        }
                        if (result.isOk()) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(gson.toJson(result.getData()));
                                // login_url and jump become the auth and redirectUrl arguments of
                                // signIn; a missing key throws JSONException, which closes the
                                // dialog and toasts.
                                String loginUrl = jsonObject.getString("login_url");
                                String jump = jsonObject.getString("jump");

                                signIn(phone, code, account, password, loginUrl, jump);
                            } catch (JSONException e) {
                                mProgressDialog.dismiss();
                                ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
                            }
                        } else {
                            mProgressDialog.dismiss();
                            ToastUtils.showShortToast(SignUpActivity.this, result.getMsg());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        mProgressDialog.dismiss();
                        ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * <p>请求登录
     * <p>登录成功后返回结果并关闭当前页面
     */
    private void signIn(String phone, String code, String account, String password, String auth, String redirectUrl) {
        // Relies on the mProgressDialog created in signUp; it is called only from the success path
        // of auth.
        mProgressDialog.setMessage("正在登录...");
        Api.signIn(this, phone, code, account, password, auth, redirectUrl, new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed first, so an empty body, which parses to a null result, returns with
                // the dialog already closed.
                mProgressDialog.dismiss();
                Gson gson = new Gson();
                Result result = gson.fromJson(response, Result.class);
                if (result == null) {
                    return;
                }
                if (result.isOk()) {
                    // RESULT_OK is what SignInActivity.onActivityResult checks before opening the
                    // main page, if this screen was started for a result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showShortToast(SignUpActivity.this, result.getMsg());
                }
            }

            @Override
            public void onFail(Exception e) {
                mProgressDialog.dismiss();
                ToastUtils.showShortToast(SignUpActivity.this, "请求失败，错误信息:" + e.getMessage());
            }
        });
    }
}

/*
 * Signs a user in either by account and password or by phone and SMS code, the mode coming from
 * AppConfig both when the views are built and on each attempt. A cookie list that is not empty
 * skips this screen and opens the main page. Tapping the code button checks the phone on the
 * device, then either asks the server to send a code (release edition) or fetches a demo code that
 * is written straight into the code field. Sign-in is two requests in order: Api.auth supplies
 * login_url and jump, which signIn hands to Api.signIn. One progress dialog spans both requests,
 * and success opens the main page and finishes this activity.
 */
package com.vallario.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallario.framework.Api;
import com.vallario.framework.AppConfig;
import com.vallario.framework.AppContext;
import com.vallario.framework.R;
import com.vallario.framework.UI;
import com.vallario.framework.okhttp.callback.JsonCallback;
import com.vallario.framework.ui.dialog.ProgressDialog;
import com.vallario.framework.utils.StringUtils;
import com.vallario.framework.utils.ToastUtils;
import com.vallario.framework.vo.Result;
import com.vallario.framework.widget.TimeButton;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 登录界面
 * </pre>
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Code button; clear() is called on it when the phone is invalid, when a code request returns
     * a result that is not ok, and when a code request fails.
     */
    private TimeButton btnGetCode;

    /**
     * The phone and code fields feed phone-code mode and the account and password fields feed
     * account-password mode, but auth reads all four and passes all of them on to Api.signIn.
     */
    private EditText etPhone;
    private EditText etCode;
    private EditText etAccount;
    private EditText etPassword;

    /**
     * Row containers that are switched between VISIBLE and GONE by login mode, so only one pair of
     * inputs is shown.
     */
    private View llPhone;
    private View llAccount;

    /**
     * Created in auth() and dismissed by whichever callback ends the chain, in auth() or in
     * signIn().
     */
    private ProgressDialog mProgressDialog;

    /**
     * Created along with the activity on the main thread, so the posted requests and the delayed
     * jump to sign-up run there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again on each return to the foreground, so a user who
        // already has cookies never stays here; finish() keeps this screen off the back stack.
        List<String> cookies = AppContext.getInstance().getCookies();
        if (!cookies.isEmpty()) {
            UI.showMain(SignInActivity.this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initViews();
    }

    protected void initViews() {

        llPhone = findViewById(R.id.llPhone);
        llAccount = findViewById(R.id.llAccount);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);

        btnGetCode = (TimeButton) findViewById(R.id.btnGetCode);

        // Paired with btnGetCode.onDestroy() in this activity's onDestroy. The setLength argument
        // is 60 * 1000 = 60000, and the before and after texts come from string resources.
        btnGetCode.onCreate();
        btnGetCode
                .setTextAfter(getString(R.string.btn_get_code_after))
                .setTextBefore(getString(R.string.btn_get_code_before))
                .setLength(60 * 1000);
        btnGetCode.setOnClickListener(this);

        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.tvSignUp).setOnClickListener(this);

        // Any mode other than account-password falls into the phone layout. In the demo edition
        // the phone field is pre-filled with a fixed number, which must still pass the same length
        // and isMobile checks.
        if (AppConfig.getLoginMode(SignInActivity.this) == AppConfig.login_mode_account_password) {
            llAccount.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.GONE);
        } else {
            llPhone.setVisibility(View.VISIBLE);
            llAccount.setVisibility(View.GONE);
            if (AppConfig.getEdition(SignInActivity.this) == AppConfig.edition_demo) {
                etPhone.setText("13900000000");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSignIn) {//登录
            auth();
        } else if (id == R.id.btnGetCode) {
            // Editions other than demo and release do nothing on this tap.
            switch (AppConfig.getEdition(this)) {
                case AppConfig.edition_demo:
                    getDemoSmsCode(); //Demo版获取验证码
                    break;
                case AppConfig.edition_release:
                    getSmsCode();//普通版获取验证码
                    break;
            }
        } else if (id == R.id.tvSignUp) {//注册
            UI.showSignUp(SignInActivity.this);
        }
    }

    /**
     * <p>普通版获取验证码
     * <p>动态获取验证码，以网络请求方式获取验证码
     */
    private void getSmsCode() {
        final String phone = etPhone.getText().toString().trim();
        // The trimmed phone must reach the length_phone_min resource and pass
        // StringUtils.isMobile, so surrounding spaces never count toward the minimum.
        if (phone.length() < getResources().getInteger(R.integer.length_phone_min) || !StringUtils.isMobile(phone)) {
            ToastUtils.showShortToast(this, R.string.verification_phone);
            etPhone.requestFocus();
            btnGetCode.clear();//清除由按钮时间引起的错误
            return;
        }
        // Posting defers the request until the current click handling has returned to the main
        // looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The third argument is "1" here, while SignUpActivity passes "0" to the same
                // call.
                Api.getSmsCode(SignInActivity.this, phone, "1", new JsonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Gson gson = new Gson();
                        final Result result = gson.fromJson(response, Result.class);
                        // noReg() is checked before isOk(), so an unregistered number goes to
                        // sign-up after a 1000 ms delay that lets the toast be read. No code was
                        // sent in either branch, so the countdown is cleared.
                        if (result == null) {
                            // Gson returns null for an empty body, and then the toast and the
                            // button state are left as they are.
                            return;
                        }
                        // A registered number whose send succeeded matches neither branch, so the
                        // button keeps its state while the user waits for the SMS.
                        if (result.noReg()) {
                            ToastUtils.showShortToast(SignInActivity.this, result.getMsg());
                            btnGetCode.clear();
                            //跳转注册界面
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UI.showSignUp(SignInActivity.this);
                                }
                            }, 1000);
                        } else if (!result.isOk()) {
                            //注册过，但发送验证码失败
                            ToastUtils.showShortToast(SignInActivity.this, result.getMsg());
                            btnGetCode.clear();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.showShortToast(SignInActivity.this, "请求失败，错误信息:" + e.getMessage());
                        btnGetCode.clear();//清除由按钮时间引起的错误
                        // Emptying etCode drops any code that was entered before the failed
                        // request.
                        etCode.setText("");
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
            btnGetCode.clear();// 获取验证码错误，清除由按钮时间引起的错误
            return;
        }

        // The demo request takes only the callback, so the phone is checked on the device alone.
        Api.getDemoSmsCode(new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    Result result = gson.fromJson(response, Result.class);
                    if (result.isOk()) {
                        JSONObject jsonObject;
                        try {
                            // getData() is re-serialized with Gson and parsed with org.json to
                            // read the integer verify; for data {"verify":4321} the code field
                            // becomes "4321". A missing key throws JSONException, which only
                            // toasts and does not clear the button.
                            jsonObject = new JSONObject(gson.toJson(result.getData()));
                            int verify = jsonObject.getInt("verify");
                            etCode.setText(String.valueOf(verify));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(SignInActivity.this, "请求失败，错误信息:" + e.getMessage());
                        }
                    } else {
                        ToastUtils.showShortToast(SignInActivity.this, result.getMsg());
                        btnGetCode.clear();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.showShortToast(SignInActivity.this, "请求失败，错误信息:" + e.getMessage());
                btnGetCode.clear();//清除由按钮时间引起的错误
                etCode.setText("");
            }
        });
    }

    /**
     * <p>点击登录后验证
     * <ul>
     * <li>判断登录模式
     * <li>根据模式验证账号、密码或手机号、验证码
     * </ul>
     * <p>验证通过后，请求登录
     */
    private void auth() {
        // All four fields are read and trimmed whatever the mode, and the pair hidden by the mode
        // is still passed through to Api.signIn.
        final String phone = etPhone.getText().toString().trim();
        final String code = etCode.getText().toString().trim();
        final String account = etAccount.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();

        // Checks run in order, and the first failure toasts, focuses its field and returns before
        // any request. For example, in account mode an account shorter than length_account_min
        // stops the checks before the password is looked at.
        if (AppConfig.getLoginMode(this) == AppConfig.login_mode_account_password) {// 账号验证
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
        } else {// 手机验证
            if (phone.length() < getResources().getInteger(R.integer.length_phone_min) || !StringUtils.isMobile(phone)) {
                ToastUtils.showShortToast(this, R.string.verification_phone);
                etPhone.requestFocus();
                return;
            }
            if (code.length() < getResources().getInteger(R.integer.length_code_min)) {
                ToastUtils.showShortToast(this, R.string.verification_code);
                etCode.requestFocus();
                return;
            }
        }

        //进入加载进度条界面
        mProgressDialog = new ProgressDialog(SignInActivity.this);
        mProgressDialog.setMessage("请稍后...");
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        // The request is posted to run after this click handler returns, with the dialog already
        // shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Api.auth(SignInActivity.this, new JsonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Every branch that ends the flow dismisses the dialog, an empty response
                        // included.
                        if (!TextUtils.isEmpty(response)) {
                            Gson gson = new Gson();
                            Result result = gson.fromJson(response, Result.class);
                            if (result.isOk()) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(gson.toJson(result.getData()));
                                    // Both login_url and jump must be present in data; they become
                                    // the auth and redirectUrl arguments of signIn.
                                    String loginUrl = jsonObject.getString("login_url");
                                    String jump = jsonObject.getString("jump");

                                    // The dialog stays open here; signIn changes its message, and
                                    // signIn's callbacks dismiss it.
                                    signIn(phone, code, account, password, loginUrl, jump);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mProgressDialog.dismiss();
                                    ToastUtils.showShortToast(SignInActivity.this, "请求失败，错误信息:" + e.getMessage());
                                }
                            } else {
                                mProgressDialog.dismiss();
                                ToastUtils.showShortToast(SignInActivity.this, result.getMsg());
                            }
                        } else {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        mProgressDialog.dismiss();
                        ToastUtils.showShortToast(SignInActivity.this, "请求失败，错误信息:" + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * <p>登录
     * <p>登录成功之后跳转到应用首页
     * <p>如果登录失败，会提示登录失败信息
     *
     * @param phone       手机号
     * @param code        验证码
     * @param account     账号
     * @param password    密码
     * @param auth        登录地址
     * @param redirectUrl 跳转参数
     */
    private void signIn(String phone, String code, String account, String password, String auth, String redirectUrl) {
        // Reuses the dialog created in auth(), so auth() must run first or mProgressDialog is
        // still null.
        mProgressDialog.setMessage("正在登录...");

        Api.signIn(SignInActivity.this, phone, code, account, password, auth, redirectUrl, new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                // Dismissed before the response is examined, so every outcome closes the dialog,
                // an empty body included.
                mProgressDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    Result result = gson.fromJson(response, Result.class);
                    if (result.isOk()) {
                        // Success opens the main page and finishes, the same exit onStart takes
                        // when cookies already exist.
                        UI.showMain(SignInActivity.this);
                        finish();
                    } else {
                        ToastUtils.showShortToast(SignInActivity.this, result.getMsg());
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                mProgressDialog.dismiss();
                ToastUtils.showShortToast(SignInActivity.this, "请求失败，错误信息:" + e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A RESULT_OK from a launched activity, such as the one
        // SignUpActivity sets after its own sign-in, goes straight to the main page.
        if (resultCode == RESULT_OK) {
            UI.showMain(SignInActivity.this);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The code field is emptied as the activity goes away, and the button's onDestroy() closes
        // the pairing with its onCreate() in initViews.
        etCode.setText("");
        btnGetCode.onDestroy();
    }
}

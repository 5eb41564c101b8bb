/*
 * Login screen. On create it loads the saved phone and password from the "wokkalokka" preferences
 * into User and goes straight to MenuActivity when the password is non-empty. The login and
 * password-request buttons normalise the phone, store it in User, show the shared progress dialog
 * and start a UserInfoHandler or UserRegisterHandler request. Each request reports back through
 * callback, which closes the dialog and acts according to the handler's class. Other buttons open
 * the store page, a website or an email composer.
 */
package com.symenex.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.models.ProgressDlg;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.UserInfoHandler;
import com.symenex.net.request.UserRegisterHandler;
import com.loopj.android.http.ResponseHandlerInterface;

public class AuthActivity extends Activity implements
        HTTPRequestCallback {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "AuthActivity";

    /**
     * Поле ввода пароля
     */
    private EditText passwordEdit;

    /**
     * Поле ввода имени пользователя
     */
    private EditText loginEdit;

    /**
     * Кнопка отправки запроса
     */
    private Button submitButton;

    /**
     * Диалоговое окно
     */
    private ProgressDlg dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);
        passwordEdit = (EditText) findViewById(R.id.authPasswordEdit);
        loginEdit = (EditText) findViewById(R.id.authLoginEdit);
        submitButton = (Button) findViewById(R.id.authSubmitButton);

        // One dialog is shared by both requests; it is shown before each request starts and closed
        // in callback.
        dialog = new ProgressDlg(getString(R.string.string_waiting), this);

        // пытаемся взять из настроек, если все ок сразу кидаем на Menu
        User.setPhone(getSharedPreferences("wokkalokka",
                Context.MODE_PRIVATE).getString("saved_login", ""));
        User.setPassword(getSharedPreferences("wokkalokka",
                Context.MODE_PRIVATE).getString("saved_password", ""));

        // Only the saved password decides the skip, and both keys default to empty when nothing
        // has been saved.
        if (User.getPassword().length() > 0) {
            showMenuActivity();
        }

    }

    /**
     * Removes every '+' and turns a leading '8' into '7'; for example "+79161234567" gives
     * "79161234567" and "89161234567" gives "79161234567". Spaces and dashes are kept, and an
     * empty string is returned unchanged.
     */
    private String preparePhone(String phone) {
        phone = phone.replace("+", "");
        if (!phone.isEmpty() && phone.charAt(0) == '8') {
            StringBuilder b = new StringBuilder(phone);
            b.setCharAt(0, '7');
            phone = b.toString();
        }
        return phone;
    }

    public void loginClick(View v) {

        // Login needs only a non-empty phone; the password field may be empty.
        if (loginEdit.getText().length() == 0) {
            Toast toast = Toast.makeText(this,
                    getString(R.string.string_phone_number_not_filled),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // The normalised number is written back into the field, so later reads and the user
            // see the same value.
            loginEdit.setText(preparePhone(loginEdit.getText().toString()));

            User.setPhone(loginEdit.getText().toString());
            User.setPassword(passwordEdit.getText().toString());

            auth();
        }
    }

    private void auth() {
        dialog.show();
        UserInfoHandler userInfo = new UserInfoHandler(this);
        userInfo.getInfo(this);
    }

    public void generatePasswordClick(View v) {

        // Length is checked before normalising, so "+7916123456" (11 characters) passes but
        // becomes 10 digits once the '+' is removed.
        if (loginEdit.getText().length() >= 11) {
            loginEdit.setText(preparePhone(loginEdit.getText().toString()));

            User.setPhone(loginEdit.getText().toString());
            dialog.show();
            UserRegisterHandler reg = new UserRegisterHandler(this);
            reg.register(this);

        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.string_incorrect_phone_number),
                    Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    private void showMenuActivity() {
        Intent intent = new Intent(this, MenuActivity.class);
        // NEW_TASK with CLEAR_TOP and SINGLE_TOP, followed by finish(), leaves the menu without
        // the login screen behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // Shown 50 pixels below the top edge of the screen.
        toast.setGravity(Gravity.TOP, 0, 50);
        toast.show();
    }

    public void bGooglePlayOnClick(View v) {
        final String appPackageName = getPackageName();
        try {
            // The market: scheme opens the store app; if no app handles it,
            // ActivityNotFoundException falls back to the web address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    public void bWebSiteOnClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example//"));
        startActivity(browserIntent);
    }

    public void bMailOnClick(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email-capable apps; subject and body
        // start empty.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(Intent.createChooser(i, getString(R.string.sending_mail)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.string_mail_client_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callback(boolean requestResult, ResponseHandlerInterface request) {
        dialog.close();
        // Matched by exact class, so a subclass of either handler would match neither branch.
        if (request.getClass() == UserRegisterHandler.class) {
            if (requestResult) {
                // A successful registration only relabels the button; logging in still needs the
                // password entered and a login click.
                submitButton.setText(getString(R.string.string_password_sent));
            } else {
                // Answer code 500 from registration is shown as a suspended account, and any other
                // failure as a failed registration.
                if (((UserRegisterHandler) request).answer_code == 500) {
                    showToast(getString(R.string.string_user_suspended));
                } else {
                    showToast(getString(R.string.failed_register));
                }
            }
        }
        if (request.getClass() == UserInfoHandler.class) {
            if (requestResult) {
                showMenuActivity();
            } else {
                showToast(getString(R.string.failed_login));
            }
        }
    }
}

/*
 * Robolectric tests that reach the account screens from the drawer or from each other. They fill
 * fields by id, press buttons, and wait for the result dialog or toast. Accounts and tokens are
 * checked through the shared AuthenticationModel and the server. After each test the server is
 * reset, so accounts and passwords changed by one test do not reach the next.
 */
package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvelio.android.common.net.HttpUrlResponse;
import com.dalvelio.launcher2.activities.HomeActivity;
import com.dalvelio.launcher2.auth.AuthChangePasswordActivity;
import com.dalvelio.launcher2.auth.AuthCreateActivity;
import com.dalvelio.launcher2.auth.AuthForgetPassActivity;
import com.dalvelio.launcher2.auth.AuthLoginActivity;
import com.dalvelio.launcher2.auth.AuthUpdateActivity;
import com.dalvelio.launcher2.models.AuthenticationModel;
import com.dalvelio.ymaclient.YMAError;
import com.dalvelio.ymaclient.YMAResponse;
import com.dalvelio.ymaclient.YMAResponseHandler;
import com.dalvelio.ymaclient.request.keycloak.YMARefreshTokenRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J20-J25: log in, create account, forgot password, change password, my account, log out, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The same model the app uses, so sign-in state changed by the screens can be read here
     * directly.
     */
    private final AuthenticationModel accounts = YellApplication.getAuthenticationModel();

    @After
    public void resetServer() {
        // Runs after every test, so a created account, password reset or changed password does not
        // carry over.
        StandInServer.start().reset();
    }

    /**
     * Fails at once if the drawer item starts a screen other than the expected class.
     */
    private static Activity open(HomeActivity home, int item, Class<?> screen) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Activity next = AppRun.next(home);
        assertEquals(screen, next.getClass());
        return next;
    }

    /**
     * Like open, but for a button on an already open screen.
     */
    private static Activity tap(Activity activity, int button, Class<?> screen) {
        activity.findViewById(button).performClick();
        Activity next = AppRun.next(activity);
        assertEquals(screen, next.getClass());
        return next;
    }

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    /** Clicks the button and waits for the dialog (not the progress one) saying the given string. */
    private static AlertDialog submit(Activity activity, int button, int message) {
        activity.findViewById(button).performClick();
        String expected = activity.getString(message);
        // ProgressDialog extends AlertDialog, so without its exclusion the spinner shown during a
        // request could match. Matching the message also skips an older result dialog that is
        // still showing.
        AppRun.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && expected.equals(shadowOf((AlertDialog) d).getMessage().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Validation toasts appear during the click itself, so the latest toast is read without
     * waiting.
     */
    private static void toast(Activity activity, int button, String expected) {
        activity.findViewById(button).performClick();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Signs in through the model without any screen and ignores the callback. It waits for both
     * the authenticated flag and the loaded user before returning home.
     */
    private HomeActivity loggedIn() {
        accounts.login("lucia", "Secreta123", success -> { });
        AppRun.waitUntil(() -> accounts.isAuthenticated() && accounts.getLoggedUser() != null);
        return AppRun.home();
    }

    /**
     * A short user name, a short password and a wrong password each give the same error dialog,
     * and none of them signs in.
     */
    @Test
    public void logInChecksNameAndPasswordThenSignsIn() {
        Activity login = open(AppRun.home(), R.id.nav_login, AuthLoginActivity.class);
        type(login, R.id.user, "luc");
        type(login, R.id.password, "Secreta123");
        submit(login, R.id.login, R.string.auth_login_error_desc);
        type(login, R.id.user, "lucia");
        type(login, R.id.password, "Sec");
        submit(login, R.id.login, R.string.auth_login_error_desc);
        type(login, R.id.password, "Secreta124");
        submit(login, R.id.login, R.string.auth_login_error_desc);
        assertFalse(accounts.isAuthenticated());

        type(login, R.id.password, "Secreta123");
        login.findViewById(R.id.login).performClick();
        AppRun.waitUntil(login::isFinishing);
        // On success the login screen finishes with result code 2, and the model then holds the
        // profile the server returned.
        assertEquals(2, shadowOf(login).getResultCode());
        assertEquals("lucia@correo.example", accounts.getLoggedUser().getEmail());
    }

    @Test
    public void createAccountValidatesRefusesTakenEmailAndReturnsTheEmail() {
        Activity login = open(AppRun.home(), R.id.nav_login, AuthLoginActivity.class);
        Activity create = tap(login, R.id.create_account, AuthCreateActivity.class);
        type(create, R.id.user, "sofia");
        type(create, R.id.first_name, "Sofia");
        type(create, R.id.last_name, "Paz");
        type(create, R.id.email, "lucia@correo.example");
        type(create, R.id.password, "Sofia2025");
        type(create, R.id.confirm_password, "Sofia2025");
        // With the terms box unchecked, only the validation toast appears and nothing is sent.
        toast(create, R.id.create_account, create.getString(R.string.auth_account_validation_terms_uncheck));
        ((CheckBox) create.findViewById(R.id.termsCheckBox)).setChecked(true);
        // An email that already belongs to an account is refused by the server. The error dialog
        // is dismissed with its positive button so the form can be sent again.
        submit(create, R.id.create_account, R.string.auth_create_error_desc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The app's token has expired: the next one comes by its refresh token
        create.getSharedPreferences("api_admin", Context.MODE_PRIVATE).edit().putLong("api_admin_expires_on", 1).commit();
        type(create, R.id.email, "sofia@correo.example");
        submit(create, R.id.create_account, R.string.auth_create_account_desc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(create::isFinishing);
        // Robolectric does not deliver results between activities, so create's result is handed to
        // login for the intent login started for a result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals("sofia@correo.example", text(login, R.id.user));

        type(login, R.id.password, "Sofia2025");
        login.findViewById(R.id.login).performClick();
        // The new account can sign in with its password, and the profile it loads has the first
        // name typed at creation.
        AppRun.waitUntil(() -> accounts.getLoggedUser() != null && "Sofia".equals(accounts.getLoggedUser().getFirstname()));
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() {
        Activity login = open(AppRun.home(), R.id.nav_login, AuthLoginActivity.class);
        type(login, R.id.user, "nadie@correo.example");
        Activity forgot = tap(login, R.id.forgot_password, AuthForgetPassActivity.class);
        // The text in the login screen's user field is passed on to the email field.
        assertEquals("nadie@correo.example", text(forgot, R.id.email));
        // An email with no account gives the error dialog.
        submit(forgot, R.id.reset_password_button, R.string.auth_forgot_password_error_desc);
        type(forgot, R.id.email, "lucia@correo.example");
        submit(forgot, R.id.reset_password_button, R.string.auth_forgot_password_success_desc)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server recorded exactly the email of the reset request as its first entry.
        assertEquals("lucia@correo.example", StandInServer.start().passwordResets().get(0).get("email"));

        AppRun.waitUntil(forgot::isFinishing);
        // As in the create test, the result is delivered by hand, and the login field then shows
        // the email that was reset.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        assertEquals("lucia@correo.example", text(login, R.id.user));
    }

    @Test
    public void changePasswordFromMyAccount() {
        Activity account = open(loggedIn(), R.id.nav_my_account, AuthUpdateActivity.class);
        Activity change = tap(account, R.id.change_password, AuthChangePasswordActivity.class);
        // An old password that does not match the signed-in user's stops the change with a toast.
        type(change, R.id.old_password, "Secreta12");
        toast(change, R.id.change_password_button, change.getString(R.string.auth_account_validation_old_password_match));
        type(change, R.id.old_password, "Secreta123");
        type(change, R.id.new_password, "Nueva2025");
        // A confirmation that differs from the new password is refused the same way.
        type(change, R.id.confirm_password, "Nueva2024");
        toast(change, R.id.change_password_button, change.getString(R.string.auth_account_validation_password_match));
        type(change, R.id.confirm_password, "Nueva2025");
        // Shown once the server took the new password and a login with it succeeded
        submit(change, R.id.change_password_button, R.string.auth_change_password_desc)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(change::isFinishing);
        // The model now checks against the new password.
        assertTrue(accounts.isCurrentUserPassword("Nueva2025"));
        // and is kept for the app's next start
        assertTrue(new AuthenticationModel(change, YellApplication.getApiGateway()).isCurrentUserPassword("Nueva2025"));
    }

    @Test
    public void myAccountUpdatesTheProfile() {
        Activity account = open(loggedIn(), R.id.nav_my_account, AuthUpdateActivity.class);
        assertEquals("Lucia", text(account, R.id.first_name));
        type(account, R.id.first_name, "L");
        // This validation message is compared as literal text, not as a string resource.
        toast(account, R.id.create_account, "The first name needs at least 2 characters.");
        type(account, R.id.first_name, "Luciana");
        type(account, R.id.email, "martin@correo.example");
        // An email taken by another account gives the update error, and the profile stays
        // unchanged.
        submit(account, R.id.create_account, R.string.auth_update_error_desc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(account, R.id.email, "luciana@correo.example");
        // After the success dialog, the model's logged user carries the new first name and email.
        submit(account, R.id.create_account, R.string.auth_update_account_desc);
        assertEquals("Luciana", accounts.getLoggedUser().getFirstname());
        assertEquals("luciana@correo.example", accounts.getLoggedUser().getEmail());
    }

    @Test
    public void logOutEndsTheSessionAndGoesHome() {
        Activity account = open(loggedIn(), R.id.nav_my_account, AuthUpdateActivity.class);
        // The refresh token is read before logging out, so the server session can be checked
        // afterwards.
        String refresh = account.getSharedPreferences("yell_authentication", Context.MODE_PRIVATE).getString("refresh_access_token", null);
        account.findViewById(R.id.logout).performClick();
        AppRun.waitUntil(account::isFinishing);
        assertFalse(accounts.isAuthenticated());
        // Logging out finishes the account screen, signs the model out and starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // The server ended the session: its refresh token no longer works
        AtomicReference<YMAError> answer = new AtomicReference<>();
        new YMARefreshTokenRequest(refresh).start(YellApplication.getApiGateway(), new YMAResponseHandler() {
            @Override
            public void handleResponse(YMAResponse response) {
                // A success is recorded as GENERIC, so the test fails on the wrong error instead
                // of waiting forever.
                answer.set(YMAError.GENERIC);
            }

            @Override
            public void handleError(HttpUrlResponse response, YMAError error) {
                answer.set(error);
            }
        });
        AppRun.waitUntil(() -> answer.get() != null);
        // A refresh with the old token fails with REFRESH_TOKEN_ERROR, which shows the server
        // ended the session.
        assertEquals(YMAError.REFRESH_TOKEN_ERROR, answer.get());
    }
}

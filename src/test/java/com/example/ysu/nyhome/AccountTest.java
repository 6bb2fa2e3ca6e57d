/*
 * Tests log-in, registration, the account screen and profile changes by driving the screens
 * against the campus server started for each test. Each test checks what a user sees, such as
 * toasts, dialogs and field texts, together with what the app saved in MainActivity's shared
 * preferences and static fields. Server answers arrive in the background, so they are awaited with
 * idleUntil or awaitToast, while checks the screen makes by itself are read at once.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/** Jobs 2-5: log in, register, the account screen and modifying the profile. */
public class AccountTest extends AppTestBase {

    @Test
    public void logInSavesProfile() {
        logIn("student01", "pass123");
        // Log-in stores isLogin as the string "true", not as a boolean.
        assertEquals("true", MainActivity.sharedPreferences.getString("isLogin", ""));
        assertEquals("张三", MainActivity.yourName);
        assertEquals("20150101001", MainActivity.yourNumber);
        assertEquals("13800000001", MainActivity.yourPhone);
        assertEquals("pass123", MainActivity.userPass);
    }

    @Test
    public void logInRejectsEmptyWrongAndOffline() {
        LoginActivity login = next(open(MainActivity.class), LoginActivity.class);
        type(login, R.id.loginUserEditText, "student01");
        click(login, R.id.LoginOkButton);
        // Only the user name is typed, so the empty password is rejected on the screen with an
        // immediate toast.
        assertEquals(string(R.string.say_infoFail), toast());
        type(login, R.id.loginPassEditText, "wrong1");
        click(login, R.id.LoginOkButton);
        // A wrong password needs the server's answer, so this toast is awaited.
        awaitToast(string(R.string.say_loginFail));
        assertEquals("false", MainActivity.sharedPreferences.getString("isLogin", ""));
        offline();
        click(login, R.id.LoginOkButton);
        // The offline check answers at once and the log-in screen stays open.
        assertEquals(string(R.string.say_noInternet), toast());
        assertFalse(login.isFinishing());
    }

    /** Fills the register form with these five fields and clicks register. */
    static void register(RegActivity reg, String... fields) {
        int[] ids = {R.id.regUserEditText, R.id.regPassOneEditText, R.id.regPassTwoEditText, R.id.regNameEditText, R.id.regEmailEditText};
        for (int i = 0; i < 5; i++) type(reg, ids[i], fields[i]);
        click(reg, R.id.regOkButton);
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = next(open(MainActivity.class), LoginActivity.class);
        click(login, R.id.loginRegTextView);
        RegActivity reg = next(login, RegActivity.class);
        register(reg, "newuser1", "secret1", "secret1", "小明", "xm@mail.example");
        // The success dialog appears only after the server replies; its negative button closes the
        // register screen and opens log-in.
        idleUntil(() -> dialog() != null && message(dialog()).equals("注册成功了!"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(reg.isFinishing());
        LoginActivity again = next(reg, LoginActivity.class);
        type(again, R.id.loginUserEditText, "newuser1");
        type(again, R.id.loginPassEditText, "secret1");
        click(again, R.id.LoginOkButton);
        idleUntil(again::isFinishing);
        assertEquals("小明", MainActivity.sharedPreferences.getString("yourName", ""));
    }

    @Test
    public void registerChecksItsFields() {
        open(MainActivity.class);
        // Opened directly, without logging in, to test the form checks alone.
        RegActivity reg = open(RegActivity.class);
        register(reg, "newuser1", "secret1", "secret1", "", "xm@mail.example");
        assertEquals(string(R.string.say_regInfoNo), toast());
        register(reg, "newuser1", "secret1", "secret2", "小明", "xm@mail.example");
        assertEquals(string(R.string.say_passNoRep), toast());
        // The five-letter "short" is rejected as too short, while the eight-letter newuser1
        // passes.
        register(reg, "short", "secret1", "secret1", "小明", "xm@mail.example");
        assertEquals(string(R.string.say_userNameShort), toast());
        register(reg, "student01", "secret1", "secret1", "小明", "xm@mail.example");
        // A name already taken is reported on the button text, not in a toast.
        idleUntil(() -> text(reg, R.id.regOkButton).equals("用户名已被注册"));
    }

    @Test
    public void accountScreen() {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainTopBarUserImageView);
        UserActivity user = next(main, UserActivity.class);
        // The button shows the name followed by the user id in parentheses.
        assertEquals("张三(student01)", text(user, R.id.userInfoButton));
        click(user, R.id.userInfoButton);
        assertTrue(message(dialog()).contains("学号：20150101001"));
        click(user, R.id.userSendInfoButton);
        assertEquals("请联系123456789发布您的信息...", message(dialog()));
        click(user, R.id.userUserImageView);
        assertEquals("点我干嘛呢...", toast());
        click(user, R.id.userExitButton);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("false", MainActivity.sharedPreferences.getString("isLogin", ""));
        // The default "x" shows that log-out stores an empty name instead of removing the key.
        assertEquals("", MainActivity.sharedPreferences.getString("yourName", "x"));
        next(user, LoginActivity.class);
    }

    @Test
    public void avatarOpensAdminAreaForTheAdmin() {
        // For admin01 the avatar opens SuperActivity, where other users get the toast checked
        // above.
        MainActivity main = logIn("admin01", "admin123");
        click(main, R.id.mainTopBarUserImageView);
        UserActivity user = next(main, UserActivity.class);
        click(user, R.id.userUserImageView);
        next(user, SuperActivity.class);
    }

    @Test
    public void modifyProfile() {
        MainActivity main = logIn("student01", "pass123");
        ModifyActivity modify = open(ModifyActivity.class);
        assertEquals("张三", text(modify, R.id.modifyNameEditText));
        type(modify, R.id.modifyPassEditText, "pass123");
        type(modify, R.id.modifyNameEditText, "张三丰");
        click(modify, R.id.modifyOkButton);
        idleUntil(modify::isFinishing);
        assertEquals("张三丰", MainActivity.sharedPreferences.getString("yourName", ""));
        assertEquals("true", MainActivity.sharedPreferences.getString("isLogin", ""));
        // Marking the user logged out makes the next logIn pass through the log-in screen, so the
        // name is read back from the server.
        MainActivity.sharedPreferencesEditor.putString("isLogin", "false").commit();
        assertEquals("张三丰", logIn("student01", "pass123").yourName);
    }

    @Test
    public void modifyChecksItsFields() {
        logIn("student01", "pass123");
        ModifyActivity modify = open(ModifyActivity.class);
        // With nothing typed, the missing password is the first thing reported.
        click(modify, R.id.modifyOkButton);
        assertEquals("请先输入密码...", toast());
        type(modify, R.id.modifyPassEditText, "pass123");
        // Emptying the email hits the required-fields check.
        type(modify, R.id.modifyEmailEditText, "");
        click(modify, R.id.modifyOkButton);
        assertEquals("昵称,邮箱为必填项...", toast());
        type(modify, R.id.modifyEmailEditText, "zs@mail.example");
        // A new password typed on its own is reported with the passwords-differ message.
        type(modify, R.id.modifyNewPassEditText, "newpass1");
        click(modify, R.id.modifyOkButton);
        assertEquals(string(R.string.say_passNoRep), toast());
        type(modify, R.id.modifyNewPassEditText, "");
        type(modify, R.id.modifyPassEditText, "wrong1");
        click(modify, R.id.modifyOkButton);
        awaitToast(string(R.string.say_modifyFail));
        // The top-bar back button asks for confirmation, and its positive button closes the
        // screen.
        click(modify, R.id.modifyTopBarRetImageView);
        assertEquals("放弃修改？", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(modify.isFinishing());
    }
}

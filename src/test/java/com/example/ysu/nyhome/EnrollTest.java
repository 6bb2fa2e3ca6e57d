/*
 * Tests the enrolment screens against the test server. The main screen's gate opens or refuses
 * depending on the server's enroll setting. filledForm prepares a valid form, which
 * enrolThenQueryPending submits and enrolChecksItsForm breaks one field at a time. verified opens
 * the change screen for a stored enrolment, and query reads the outcome text for a name, student
 * number and ID card. The records that verified and queryOutcomes look up must already be in the
 * server's data.
 */
package com.example.ysu.nyhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;

/** Jobs 22-25: the enrolment gate, enrolling, changing an enrolment and its result. */
public class EnrollTest extends AppTestBase {

    /**
     * At 23 characters this is above the 20-character minimum for the three essay fields;
     * enrolChecksItsForm swaps one of them for a three-character text to trip that check.
     */
    static final String ESSAY = "我愿意为同学们服务,认真负责地做好每一件事情。";

    @Test
    public void gateOpensTheCentreOnlyWhenOpen() throws Exception {
        MainActivity main = logIn("student01", "pass123");
        click(main, R.id.mainEnrollImageView);
        // With the default data, the gate opens the enrolment screen.
        next(main, EnrollActivity.class);

        // The new enroll value reaches MainActivity.systemInfo[4] on a freshly opened main screen.
        // The gate then shows that text as a toast instead of opening the screen.
        restartServer(dataWithSetting("enroll", "0.现在不是报名时间"));
        main = open(MainActivity.class);
        idleUntil(() -> "0.现在不是报名时间".equals(MainActivity.systemInfo[4]));
        click(main, R.id.mainEnrollImageView);
        assertEquals("0.现在不是报名时间", toast());

        // With no server, the settings cannot load and the gate shows the loading-failure toast.
        server.stop();
        main = open(MainActivity.class);
        click(main, R.id.mainEnrollImageView);
        assertEquals(string(R.string.say_loadingFail), toast());
    }

    /** Fills every field of the enrolment form with valid values (wishes 宣传部 and 学习部 of 学生会). */
    static EnrollEnrollActivity filledForm(String idCard) {
        EnrollEnrollActivity form = open(EnrollEnrollActivity.class);
        // The form opens with a dialog that has to be dismissed before typing.
        dialog().dismiss();
        type(form, R.id.enrollEnrollXingmingEditText, "赵六");
        type(form, R.id.enrollEnrollShenfenzhengEditText, idCard);
        type(form, R.id.enrollEnrollJiguanEditText, "河北承德");
        type(form, R.id.enrollEnrollMingzuEditText, "满族");
        type(form, R.id.enrollEnrollChushengriqiEditText, "1999-09-09");
        type(form, R.id.enrollEnrollZhuanyeEditText, "软件工程");
        type(form, R.id.enrollEnrollBanjiEditText, "软工1701");
        type(form, R.id.enrollEnrollXuehaoEditText, "20170909009");
        type(form, R.id.enrollEnrollShoujiEditText, "13800000009");
        type(form, R.id.enrollEnrollQQEditText, "10009");
        type(form, R.id.enrollEnrollZiwojieshaoEditText, ESSAY);
        type(form, R.id.enrollEnrollNyzdtwxshEditText, ESSAY);
        type(form, R.id.enrollEnrollGzsxjjyEditText, ESSAY);
        ((Spinner) form.findViewById(R.id.enrollEnrollZuzhiSpinner)).setSelection(1);
        idleUntil(() -> ((Spinner) form.findViewById(R.id.enrollEnrollDiyizhiyuanSpinner)).getCount() == 9);
        ((Spinner) form.findViewById(R.id.enrollEnrollDiyizhiyuanSpinner)).setSelection(1);
        ((Spinner) form.findViewById(R.id.enrollEnrollDierzhiyuanSpinner)).setSelection(2);
        return form;
    }

    static String query(String name, String number, String idCard) {
        EnrollQueryActivity query = open(EnrollQueryActivity.class);
        type(query, R.id.enrollQueryNameEditText, name);
        type(query, R.id.enrollQueryXueHaoEditText, number);
        type(query, R.id.enrollQueryShenFenZhengEditText, idCard);
        click(query, R.id.enrollQueryOkButton);
        // The button text returns to "查 询" when the reply has been handled, which marks the end of
        // the query.
        idleUntil(() -> text(query, R.id.enrollQueryOkButton).equals("查 询"));
        return text(query, R.id.enrollQueryResultTextView);
    }

    @Test
    public void enrolThenQueryPending() {
        logIn("student01", "pass123");
        EnrollEnrollActivity form = filledForm("130302199909090099");
        click(form, R.id.enrollEnrollOkButton);
        // Submitting first shows a confirmation listing the entries; the positive button sends.
        // The success dialog's negative button then leaves the form.
        assertTrue(message(dialog()).contains("第一志愿:宣传部\n第二志愿:学习部\n"));
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> message(dialog()).equals("报名成功了!"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
        assertEquals("结果还未出来,学长学姐们正在处理", query("赵六", "20170909009", "130302199909090099"));
    }

    @Test
    public void enrolChecksItsForm() {
        logIn("student01", "pass123");
        EnrollEnrollActivity form = filledForm("130302199909090099");
        // Each check is tripped and then repaired so the next one is reached: an empty field, the
        // same wish twice, a short essay, an ID of 10 digits instead of 18, a student number of 4
        // digits instead of 11, and a phone number of 3 digits instead of 11.
        type(form, R.id.enrollEnrollQQEditText, "");
        click(form, R.id.enrollEnrollOkButton);
        assertEquals("信息不完全！请检查", toast());
        type(form, R.id.enrollEnrollQQEditText, "10009");
        ((Spinner) form.findViewById(R.id.enrollEnrollDierzhiyuanSpinner)).setSelection(1);
        click(form, R.id.enrollEnrollOkButton);
        assertEquals("两个志愿不能一样...", toast());
        ((Spinner) form.findViewById(R.id.enrollEnrollDierzhiyuanSpinner)).setSelection(2);
        type(form, R.id.enrollEnrollNyzdtwxshEditText, "太短了");
        click(form, R.id.enrollEnrollOkButton);
        assertEquals("自我介绍,你眼中的团委学生会,工作设想及建议不能少于20个字", toast());
        type(form, R.id.enrollEnrollNyzdtwxshEditText, ESSAY);
        type(form, R.id.enrollEnrollShenfenzhengEditText, "1303021999");
        click(form, R.id.enrollEnrollOkButton);
        assertEquals("身份证长度错误!", toast());
        // This valid 18-digit ID already has a stored enrolment. The last submit therefore passes
        // every form check and fails on the server's reply, which is shown on the button.
        type(form, R.id.enrollEnrollShenfenzhengEditText, "130302199701010011");
        type(form, R.id.enrollEnrollXuehaoEditText, "2017");
        click(form, R.id.enrollEnrollOkButton);
        assertEquals("学号错误!", toast());
        type(form, R.id.enrollEnrollXuehaoEditText, "20170909009");
        type(form, R.id.enrollEnrollShoujiEditText, "138");
        click(form, R.id.enrollEnrollOkButton);
        assertEquals("手机号码错误!", toast());
        type(form, R.id.enrollEnrollShoujiEditText, "13800000009");
        click(form, R.id.enrollEnrollOkButton);
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> text(form, R.id.enrollEnrollOkButton).equals("报名失败:该身份证已经报过名了"));
    }

    /** Verifies 张三's identity on a new change screen and waits for the stored form. */
    static EnrollModifyActivity verified() {
        EnrollModifyActivity modify = open(EnrollModifyActivity.class);
        // The form stays hidden until the identity has been verified.
        assertFalse(shown(modify, R.id.enrollModifyScrollView));
        type(modify, R.id.enrollModifyNameEditText, "张三");
        type(modify, R.id.enrollModifyShenFenZhengEditText, "130302199701010011");
        click(modify, R.id.enrollModifyYanButton);
        idleUntil(() -> shown(modify, R.id.enrollModifyScrollView));
        return modify;
    }

    @Test
    public void changeAnEnrolment() {
        logIn("student01", "pass123");
        EnrollModifyActivity modify = verified();
        // Once the form is shown, enrollModifyRelativeLayout is hidden and the fields hold the
        // stored values.
        assertFalse(shown(modify, R.id.enrollModifyRelativeLayout));
        assertEquals("当前用户:张三", text(modify, R.id.enrollModifyTopBarTitleTextView));
        assertEquals("河北秦皇岛", text(modify, R.id.enrollModifyJiguanEditText));
        assertEquals("学习部", ((Spinner) modify.findViewById(R.id.enrollModifyDierzhiyuanSpinner)).getSelectedItem());
        type(modify, R.id.enrollModifyJiguanEditText, "河北北戴河");
        click(modify, R.id.enrollModifyOkButton);
        // The confirmation lists only the changed field, as old value -> new value, ending with a
        // line break.
        assertEquals("籍贯:河北秦皇岛 -> 河北北戴河\n", message(dialog()));
        press(AlertDialog.BUTTON_NEGATIVE);
        idleUntil(modify::isFinishing);
        assertEquals("修改成功!返回上一级", toast());
        // Verifying again on a new screen reads back the new Jiguan value, which shows the change
        // was stored.
        assertEquals("河北北戴河", text(verified(), R.id.enrollModifyJiguanEditText));
    }

    @Test
    public void changeRejectsUnknownIdentityAndNoChange() {
        logIn("student01", "pass123");
        EnrollModifyActivity modify = open(EnrollModifyActivity.class);
        type(modify, R.id.enrollModifyNameEditText, "张三");
        // This ID differs from the stored one only in its last two digits, which is enough for the
        // lookup to fail and the form to stay hidden.
        type(modify, R.id.enrollModifyShenFenZhengEditText, "130302199701010099");
        click(modify, R.id.enrollModifyYanButton);
        awaitToast("获取失败!请检查信息是否正确!");
        assertFalse(shown(modify, R.id.enrollModifyScrollView));
        EnrollModifyActivity same = verified();
        // Submitting a verified form with nothing edited is refused with a toast.
        click(same, R.id.enrollModifyOkButton);
        assertEquals("信息没有任何修改的地方!", toast());
    }

    @Test
    public void queryOutcomes() {
        logIn("student01", "pass123");
        // Three stored records give the three outcomes: pending, not passed and passed. The last
        // call uses a known name and number with a wrong ID and gets the error text.
        assertEquals("结果还未出来,学长学姐们正在处理", query("张三", "20150101001", "130302199701010011"));
        assertEquals("很遗憾,你未通过！", query("李四", "20160202002", "130302199802020022"));
        assertEquals("恭喜你,通过！", query("王五", "20170303003", "130302199903030033"));
        assertEquals("ERROR:查询失败,请检查信息是否正确！", query("王五", "20170303003", "130302199903030000"));
    }
}

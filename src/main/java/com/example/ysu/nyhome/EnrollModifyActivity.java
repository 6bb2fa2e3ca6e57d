/*
 * Lets a student look up an existing enrollment record and change it, in two steps. The name,
 * student number and ID number are checked on the device, then EnrollYanTask posts them to the
 * api_enroll_modify endpoint. When the reply contains anchor tags, their texts fill
 * enrollModifyInfo and the edit form, which stays hidden until then. The OK button copies the form
 * into enrollFixInfo in the same sixteen-slot order and shows a summary of the changed fields. On
 * confirmation, EnrollModifyTask posts the identity captured at verification plus all sixteen
 * values. Both tasks pass their results through the static MainActivity.resultDate, and spinner
 * adapters are built through the static MainActivity.arrayAdapter.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EnrollModifyActivity extends Activity {
    Context enrollModifyContext;
    RelativeLayout enrollModifyRelativeLayout;
    ScrollView enrollModifyScrollView;
    ImageView enrollModifyTopBarRetImageView;
    /**
     * Identity inputs: 0 is the name, 1 the student number and 2 the ID card number; they are
     * copied into enrollYanInfo in the same order.
     */
    EditText[] enrollModifyYanEditText;
    Button enrollModifyYanButton;
    Button enrollModifyOkButton;
    /**
     * Ten free-text fields; entries 0 to 6 map to record slots 3 to 9, and entries 7 to 9 map to
     * slots 13 to 15.
     */
    EditText[] enrollModifyMainEditText;
    /**
     * Spinners 0 to 2 map to record slots 0 to 2, and spinners 3 to 5 map to slots 10 to 12
     * (organization, first choice, second choice).
     */
    Spinner[] enrollModifyMainSpinner;
    TextView enrollModifyTopBarTitleTextView;
    /**
     * Identity values captured when verification passes; EnrollModifyTask reuses them, so edits to
     * the identity fields made after verification are not sent.
     */
    String []enrollYanInfo;
    /**
     * Record as returned by the server, filled in anchor order; slot i lines up with
     * chinaNameStr[i] and postNameStr[i].
     */
    String []enrollModifyInfo;
    /**
     * Record as currently entered, built on OK in the same slot order as enrollModifyInfo so the
     * two can be compared index by index.
     */
    String []enrollFixInfo;
    /**
     * POST parameter names for the sixteen record slots; the seventeenth entry is never posted,
     * because EnrollModifyTask only loops over indices 0 to 15.
     */
    static String []postNameStr={"xueyuan","xingbie","zhengzhimianmao","jiguan","mingzu","chushengriqi","zhuanye","banji","shouji","qq","zuzhi","diyizhiyuan","dierzhiyuan","ziwojieshao","nyzdtwxsh","gzsxjjy","username"};
    /**
     * Display labels for the sixteen slots, used only to label the lines of the change summary.
     */
    static String []chinaNameStr={"学院","性别","政治面貌","籍贯","民族","出生日期","专业","班级","手机","QQ","组织","第一志愿","第二志愿","自我介绍","你眼中的团委学生会","工作设想及建议"};
    /**
     * Binds the views and allocates the arrays; it must run after setContentView and before
     * createEvent, because the listeners dereference these fields.
     */
    void createControls(){
        enrollModifyContext=this;
        enrollYanInfo=new String[3];
        enrollModifyInfo=new String[16];
        enrollFixInfo=new String[16];
        enrollModifyTopBarRetImageView=(ImageView)findViewById(R.id.enrollModifyTopBarRetImageView);
        enrollModifyYanEditText=new EditText[3];
        enrollModifyYanEditText[0]=(EditText)findViewById(R.id.enrollModifyNameEditText);
        // The student number is pre-filled from MainActivity.yourNumber but stays editable, and it
        // is still checked for length on verify.
        enrollModifyYanEditText[1]=(EditText)findViewById(R.id.enrollModifyXueHaoEditText);enrollModifyYanEditText[1].setText(MainActivity.yourNumber);
        enrollModifyYanEditText[2]=(EditText)findViewById(R.id.enrollModifyShenFenZhengEditText);
        enrollModifyYanButton=(Button)findViewById(R.id.enrollModifyYanButton);
        enrollModifyMainEditText=new EditText[10];
        enrollModifyMainEditText[0]=(EditText)findViewById(R.id.enrollModifyJiguanEditText);
        enrollModifyMainEditText[1]=(EditText)findViewById(R.id.enrollModifyMingzuEditText);
        enrollModifyMainEditText[2]=(EditText)findViewById(R.id.enrollModifyChushengriqiEditText);
        enrollModifyMainEditText[3]=(EditText)findViewById(R.id.enrollModifyZhuanyeEditText);
        enrollModifyMainEditText[4]=(EditText)findViewById(R.id.enrollModifyBanjiEditText);
        enrollModifyMainEditText[5]=(EditText)findViewById(R.id.enrollModifyShoujiEditText);
        enrollModifyMainEditText[6]=(EditText)findViewById(R.id.enrollModifyQQEditText);
        enrollModifyMainEditText[7]=(EditText)findViewById(R.id.enrollModifyZiwojieshaoEditText);
        enrollModifyMainEditText[8]=(EditText)findViewById(R.id.enrollModifyNyzdtwxshEditText);
        enrollModifyMainEditText[9]=(EditText)findViewById(R.id.enrollModifyGzsxjjyEditText);
        enrollModifyMainSpinner=new Spinner[6];
        enrollModifyMainSpinner[0]=(Spinner) findViewById(R.id.enrollModifyXueyuanSpinner);
        // The static MainActivity.arrayAdapter is reassigned for each spinner; each spinner keeps
        // the adapter it was given, so the shared field only holds the most recent one.
        MainActivity.arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnrollEnrollActivity.xueyuanStr);
        MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enrollModifyMainSpinner[0].setAdapter(MainActivity.arrayAdapter);
        enrollModifyMainSpinner[1]=(Spinner) findViewById(R.id.enrollModifyXingbieSpinner);
        MainActivity.arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnrollEnrollActivity.xingbieStr);
        MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enrollModifyMainSpinner[1].setAdapter(MainActivity.arrayAdapter);
        enrollModifyMainSpinner[2]=(Spinner) findViewById(R.id.enrollModifyZhengzhimianmaoSpinner);
        MainActivity.arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnrollEnrollActivity.zhengzhimianmaoStr);
        MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enrollModifyMainSpinner[2].setAdapter(MainActivity.arrayAdapter);
        enrollModifyMainSpinner[3]=(Spinner) findViewById(R.id.enrollModifyZuzhiSpinner);
        MainActivity.arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnrollEnrollActivity.zuzhiStr);
        MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enrollModifyMainSpinner[3].setAdapter(MainActivity.arrayAdapter);
        // The two choice spinners get no adapter here; one is attached only after verification,
        // based on the organization the server returns.
        enrollModifyMainSpinner[4]=(Spinner) findViewById(R.id.enrollModifyDiyizhiyuanSpinner);
        enrollModifyMainSpinner[5]=(Spinner) findViewById(R.id.enrollModifyDierzhiyuanSpinner);
        // The edit form stays invisible until EnrollYanTask gets a record back.
        enrollModifyScrollView=(ScrollView)findViewById(R.id.enrollModifyScrollView);enrollModifyScrollView.setVisibility(ScrollView.INVISIBLE);
        enrollModifyOkButton=(Button)findViewById(R.id.enrollModifyOkButton);
        enrollModifyRelativeLayout=(RelativeLayout)findViewById(R.id.enrollModifyRelativeLayout);
        enrollModifyTopBarTitleTextView=(TextView)findViewById(R.id.enrollModifyTopBarTitleTextView);
    }
    /**
     * Wires the back arrow, the verify button and the OK button; verification must succeed first,
     * because it fills enrollModifyInfo, which the OK path compares against.
     */
    void createEvent(){
        enrollModifyTopBarRetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivity();
            }
        });
        enrollModifyYanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                // Checks run in order: the ID must be exactly 18 characters, the student number
                // exactly 11, then all fields non-empty. The first failure shows a toast and
                // nothing is sent.
                if(enrollModifyYanEditText[2].getText().toString().length()!=18){
                    Toast.makeText(enrollModifyContext,"身份证长度错误!",Toast.LENGTH_LONG).show();
                }else if(enrollModifyYanEditText[1].getText().toString().length()!=11){
                    Toast.makeText(enrollModifyContext,"学号填写错误!",Toast.LENGTH_LONG).show();
                }else{
                    // Only the name can still be empty here, because the other two fields already
                    // passed their length checks.
                    for(i=0;i<3;i++){
                        if(enrollModifyYanEditText[i].getText().toString().equals("")){
                            Toast.makeText(enrollModifyContext,"信息不完全!",Toast.LENGTH_LONG).show();
                            return;
                        }else{
                            enrollYanInfo[i]=enrollModifyYanEditText[i].getText().toString();
                        }
                    }
                    // The task is started only after all three enrollYanInfo slots are filled.
                    new EnrollYanTask().execute();
                }

            }
        });
        enrollModifyOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                // The phone number is edit text 5 and must be exactly 11 characters; the two
                // choices are compared by their selected text and must differ.
                if(enrollModifyMainEditText[5].getText().toString().length()!=11){
                    Toast.makeText(enrollModifyContext,"手机号码错误!",Toast.LENGTH_LONG).show();
                }else if(enrollModifyMainSpinner[4].getSelectedItem().toString().equals(enrollModifyMainSpinner[5].getSelectedItem().toString())){
                    Toast.makeText(enrollModifyContext,"两个志愿不能一样...",Toast.LENGTH_LONG).show();
                }else{
                    // Edit texts 7 to 9 (self-introduction and the two essay answers) each need at
                    // least 20 characters.
                    for(i=7;i<10;i++){
                        if(enrollModifyMainEditText[i].getText().toString().length()<20){
                            Toast.makeText(enrollModifyContext,"自我介绍,你眼中的团委学生会,工作设想及建议不能少于20个字",Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Rebuilds the sixteen slots, for example i=13 reads edit text 7 and i=12
                    // reads spinner 5. This matches the layout EnrollYanTask used to fill the
                    // form.
                    for(i=0;i<3;i++)enrollFixInfo[i]=enrollModifyMainSpinner[i].getSelectedItem().toString();
                    for(i=0;i<7;i++)enrollFixInfo[i+3]=enrollModifyMainEditText[i].getText().toString();
                    for(i=3;i<6;i++)enrollFixInfo[i+7]=enrollModifyMainSpinner[i].getSelectedItem().toString();
                    for(i=13;i<16;i++)enrollFixInfo[i]=enrollModifyMainEditText[i-6].getText().toString();
                    // flag counts the slots equal to the server copy; the submission is refused as
                    // unchanged only when all 16 match.
                    int flag=0;
                    for(i=0;i<enrollFixInfo.length;i++){
                        if(enrollFixInfo[i].equals(enrollModifyInfo[i])){
                            flag++;
                        }
                    }
                    if(flag==enrollFixInfo.length){
                        Toast.makeText(enrollModifyContext,"信息没有任何修改的地方!",Toast.LENGTH_LONG).show();
                    }else{
                        // The summary has one "label:old -> new" line per changed slot; for
                        // example, a changed phone number adds a line labelled chinaNameStr[8].
                        String info="";
                        for(i=0;i<enrollModifyInfo.length;i++){
                            if(!enrollFixInfo[i].equals(enrollModifyInfo[i])){
                                info=info+chinaNameStr[i]+":"+enrollModifyInfo[i]+" -> "+enrollFixInfo[i]+"\n";
                            }
                        }
                        // The negative button, labelled confirm, starts the upload; the positive
                        // one, labelled rewrite, only closes the dialog so the form can be edited
                        // again.
                        new AlertDialog.Builder(enrollModifyContext)
                                .setTitle("确认修改")
                                .setMessage(info)
                                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new EnrollModifyTask().execute();
                                    }
                                })
                                .setPositiveButton("重写", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }

                }

            }
        });

    }
    /**
     * Asks before leaving; only the confirm button, set as negative, finishes the activity, while
     * the cancel button just closes the dialog.
     */
    void returnActivity(){
        new AlertDialog.Builder(enrollModifyContext)
                .setTitle("确认您的选择")
                .setMessage("返回的话将清除您正在编辑的数据")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event (repeat count 0) opens the leave dialog, so holding the
        // key does not stack several dialogs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    returnActivity();
                }
                break;
            default:
                break;
        }
        // Returns false for every key, reporting it as not consumed.
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_modify);
        // createControls must come first, because createEvent attaches listeners to the views it
        // finds.
        createControls();
        createEvent();
    }
    /**
     * Uploads the full edited record; it is started only from the confirm dialog, after
     * enrollFixInfo is built.
     */
    class EnrollModifyTask extends AsyncTask<Void,Integer,Integer> {
        @Override
        protected void onPreExecute() {
            enrollModifyOkButton.setText("正在更新你的信息...");
        }
        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> enrollModifyParams = new ArrayList<NameValuePair>();
            // The identity fields come from enrollYanInfo as captured at verification, followed by
            // submit=enroll_modify, the same marker EnrollYanTask sends.
            enrollModifyParams.add(new BasicNameValuePair("xingming",enrollYanInfo[0]));
            enrollModifyParams.add(new BasicNameValuePair("xuehao",enrollYanInfo[1]));
            enrollModifyParams.add(new BasicNameValuePair("shenfenzheng",enrollYanInfo[2]));
            enrollModifyParams.add(new BasicNameValuePair("submit", "enroll_modify"));
            // Posts slots 0 to 15 under the postNameStr names; this request differs from the
            // lookup only by these sixteen fields, since the endpoint and submit value are the
            // same.
            for (int i=0;i<16;i++) {
                enrollModifyParams.add(new BasicNameValuePair(postNameStr[i],enrollFixInfo[i]));
            }
            // The reply goes into the static MainActivity.resultDate, which onPostExecute reads
            // back on the UI thread; the returned Integer is always null and unused.
            MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_enroll_modify), enrollModifyParams);
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        @Override
        protected void onPostExecute(Integer integer) {
            // Success means the reply contains 成功 anywhere. On success the activity closes;
            // otherwise the form stays open for another try.
            if(MainActivity.resultDate.indexOf("成功")!=-1){
                Toast.makeText(enrollModifyContext,"修改成功!返回上一级",Toast.LENGTH_LONG).show();
                finish();
            }else{
                Toast.makeText(enrollModifyContext,"获取失败!请检查信息是否正确!",Toast.LENGTH_LONG).show();
            }
            // The button label is restored in both branches.
            enrollModifyOkButton.setText("修改报名信息");
        }
    }
    /**
     * Looks up the existing record for the entered identity and, on a hit, fills and reveals the
     * edit form.
     */
    class EnrollYanTask extends AsyncTask<Void,Integer,Integer> {
        @Override
        protected void onPreExecute() {
            enrollModifyYanButton.setText("正在验证...");
        }
        @Override
        protected Integer doInBackground(Void... params) {
            List<NameValuePair> enrollYanParams = new ArrayList<NameValuePair>();
            enrollYanParams.add(new BasicNameValuePair("xingming",enrollYanInfo[0]));
            enrollYanParams.add(new BasicNameValuePair("xuehao",enrollYanInfo[1]));
            enrollYanParams.add(new BasicNameValuePair("shenfenzheng",enrollYanInfo[2]));
            enrollYanParams.add(new BasicNameValuePair("submit", "enroll_modify"));
            // Same endpoint and parameters as the update, minus the sixteen record fields; the
            // reply is left in the shared MainActivity.resultDate.
            MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_enroll_modify), enrollYanParams);
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer integer) {
            // A reply containing the literal text <a> counts as a found record; anything else is
            // reported as a failure and the form stays hidden.
            if(MainActivity.resultDate.indexOf("<a>")!=-1){
                // Anchor texts fill enrollModifyInfo in document order, so the i-th anchor in the
                // reply becomes slot i, with the meaning given by chinaNameStr[i].
                Elements es = Jsoup.parse(MainActivity.resultDate).getElementsByTag("a");
                int i=0;
                for(Element e:es){
                    enrollModifyInfo[i++]=e.text();
                }
                int j=0;
                // Selects each spinner entry for which MainActivity.findText reports a match; the
                // loops do not stop early, so when several entries match, the last index wins.
                for(j=0;j<EnrollEnrollActivity.xueyuanStr.length;j++){
                    if(MainActivity.findText(enrollModifyInfo[0],EnrollEnrollActivity.xueyuanStr[j])){
                        enrollModifyMainSpinner[0].setSelection(j,true);
                    }
                }
                for(j=0;j<EnrollEnrollActivity.xingbieStr.length;j++){
                    if(MainActivity.findText(enrollModifyInfo[1],EnrollEnrollActivity.xingbieStr[j])){
                        enrollModifyMainSpinner[1].setSelection(j,true);
                    }
                }
                for(j=0;j<EnrollEnrollActivity.zhengzhimianmaoStr.length;j++){
                    if(MainActivity.findText(enrollModifyInfo[2],EnrollEnrollActivity.zhengzhimianmaoStr[j])){
                        enrollModifyMainSpinner[2].setSelection(j,true);
                    }
                }
                for(j=0;j<EnrollEnrollActivity.zuzhiStr.length;j++){
                    if(MainActivity.findText(enrollModifyInfo[10],EnrollEnrollActivity.zuzhiStr[j])){
                        enrollModifyMainSpinner[3].setSelection(j,true);
                    }
                }
                // The inverse of the OK mapping: slots 3 to 9 go to edit texts 0 to 6, and slots
                // 13 to 15 go to edit texts 7 to 9.
                for(j=0;j<7;j++)enrollModifyMainEditText[j].setText(enrollModifyInfo[j+3]);
                for(j=13;j<16;j++)enrollModifyMainEditText[j-6].setText(enrollModifyInfo[j]);
                // The organization decides which list fills both choice spinners; 分团委 sets the
                // organization spinner to position 0. If slot 10 is neither value, the choice
                // spinners are left without an adapter.
                if(enrollModifyInfo[10].equals("分团委")){
                    enrollModifyMainSpinner[3].setSelection(0,true);
                    MainActivity.arrayAdapter = new ArrayAdapter<String>(enrollModifyContext, android.R.layout.simple_spinner_item, EnrollEnrollActivity.fentuanweiStr);
                    MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    enrollModifyMainSpinner[4].setAdapter(MainActivity.arrayAdapter);
                    enrollModifyMainSpinner[5].setAdapter(MainActivity.arrayAdapter);
                    // Both choice spinners share one adapter; slot 11 picks the first choice and
                    // slot 12 the second.
                    for(j=0;j<EnrollEnrollActivity.fentuanweiStr.length;j++){
                        if(MainActivity.findText(enrollModifyInfo[11], EnrollEnrollActivity.fentuanweiStr[j])){
                            enrollModifyMainSpinner[4].setSelection(j,true);
                        }
                        if(MainActivity.findText(enrollModifyInfo[12], EnrollEnrollActivity.fentuanweiStr[j])){
                            enrollModifyMainSpinner[5].setSelection(j,true);
                        }
                    }
                }
                // 学生会 sets the organization spinner to position 1 and fills the choices from
                // xueshenghuiStr, in the same way as the branch above.
                if(enrollModifyInfo[10].equals("学生会")){
                    enrollModifyMainSpinner[3].setSelection(1,true);
                    MainActivity.arrayAdapter = new ArrayAdapter<String>(enrollModifyContext, android.R.layout.simple_spinner_item, EnrollEnrollActivity.xueshenghuiStr);
                    MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    enrollModifyMainSpinner[4].setAdapter(MainActivity.arrayAdapter);
                    enrollModifyMainSpinner[5].setAdapter(MainActivity.arrayAdapter);
                    for(j=0;j<EnrollEnrollActivity.xueshenghuiStr.length;j++){
                        if(MainActivity.findText(enrollModifyInfo[11], EnrollEnrollActivity.xueshenghuiStr[j])){
                            enrollModifyMainSpinner[4].setSelection(j,true);
                        }
                        if(MainActivity.findText(enrollModifyInfo[12], EnrollEnrollActivity.xueshenghuiStr[j])){
                            enrollModifyMainSpinner[5].setSelection(j,true);
                        }
                    }
                }
                // Later organization changes swap the choice list for both spinners, and replacing
                // the adapter drops the earlier choice selections; other organization values leave
                // the current list in place.
                enrollModifyMainSpinner[3].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(enrollModifyMainSpinner[3].getItemAtPosition(position).toString().equals("学生会")){
                            MainActivity.arrayAdapter = new ArrayAdapter<String>(enrollModifyContext, android.R.layout.simple_spinner_item, EnrollEnrollActivity.xueshenghuiStr);
                            MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            enrollModifyMainSpinner[4].setAdapter(MainActivity.arrayAdapter);
                            enrollModifyMainSpinner[5].setAdapter(MainActivity.arrayAdapter);
                        }else if(enrollModifyMainSpinner[3].getItemAtPosition(position).toString().equals("分团委")){
                            MainActivity.arrayAdapter = new ArrayAdapter<String>(enrollModifyContext, android.R.layout.simple_spinner_item, EnrollEnrollActivity.fentuanweiStr);
                            MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            enrollModifyMainSpinner[4].setAdapter(MainActivity.arrayAdapter);
                            enrollModifyMainSpinner[5].setAdapter(MainActivity.arrayAdapter);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Swaps the verification panel for the edit form and shows the verified name in
                // the title bar.
                enrollModifyScrollView.setVisibility(ScrollView.VISIBLE);
                enrollModifyRelativeLayout.setVisibility(RelativeLayout.GONE);
                enrollModifyTopBarTitleTextView.setText("当前用户:"+enrollYanInfo[0]);
                Toast.makeText(enrollModifyContext,"获取成功!",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(enrollModifyContext,"获取失败!请检查信息是否正确!",Toast.LENGTH_LONG).show();
            }
            // The verify button label is restored whether or not a record was found.
            enrollModifyYanButton.setText("验证您的身份信息");
        }
    }
}

/*
 * Collects a username and password, posts them on a background task to the login address held in
 * the string resources, and reads the reply as HTML. Setup in onCreate first stores the login flag
 * as false, so the saved state says logged out until a login succeeds. The preferences editor, the
 * network helper and the reply holder are static fields of MainActivity, so that activity's
 * createControls must have run first. On success, the first h1 to h5 texts become the stored
 * profile, the flag is set to true, and MainActivity is started again so it reloads them.
 */
package com.example.ysu.nyhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoginActivity extends Activity {

    //服务器地址，登录地址，注册地址在string.xml
    //变量名
    EditText loginUserEditText,loginPassEditText;
    Button loginOkButton;
    TextView loginRegTextView;

    //上下文
    Context loginContext;

    //意图
    Intent loginIntent;

    //个人信息
    String userInfo[];

    //控件初始化
    void createControls(){

        // The listeners and the task show toasts through this reference, because inside an
        // anonymous class "this" means the listener.
        loginContext = this;

        // Marking the session as logged out before anything else means that if the app is closed
        // on this screen, MainActivity's isLogin check sends the user back here on the next start.
        MainActivity.sharedPreferencesEditor.putString("isLogin","false");
        MainActivity.sharedPreferencesEditor.commit();

        loginIntent = new Intent();

        // Slot 0 holds the username and slot 1 the password. The click handler fills them and
        // LoginTask reads them from its background thread.
        userInfo = new String[2];

        loginUserEditText = (EditText) findViewById(R.id.loginUserEditText);
        loginPassEditText = (EditText) findViewById(R.id.loginPassEditText);
        loginOkButton = (Button) findViewById(R.id.LoginOkButton);
        loginRegTextView = (TextView) findViewById(R.id.loginRegTextView);

    }

    //事件初始化
    void createEvent(){
        loginOkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Checks run in order: no network shows a toast, then either field blank shows the
                // info toast, and only with both fields filled is a request sent. For example, a
                // username with an empty password never reaches the server.
                if(MainActivity.publicClass.isNetworkConnected()) {
                    userInfo[0] = loginUserEditText.getText().toString();
                    userInfo[1] = loginPassEditText.getText().toString();
                    if(userInfo[0].equals("") || userInfo[1].equals(""))
                        Toast.makeText(loginContext,R.string.say_infoFail,Toast.LENGTH_SHORT).show();
                    else
                        new LoginTask(loginContext).execute();
                }
                else Toast.makeText(loginContext,R.string.say_noInternet,Toast.LENGTH_SHORT).show();
            }
        });

        loginRegTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                loginIntent.setClass(loginContext,RegActivity.class);
                startActivity(loginIntent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        createControls();
        createEvent();

    }

    class LoginTask extends AsyncTask<Void,Integer,Integer>{

        private Context context;

        LoginTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute(){

            // The button label serves as the progress indicator, and onPostExecute restores it
            // whatever the outcome.
            loginOkButton.setText("登录中...");
            //表示任务执行之前的操作
        }

        @Override
        protected Integer doInBackground(Void... params) {

            List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
            loginParams.add(new BasicNameValuePair("username",userInfo[0]));
            loginParams.add(new BasicNameValuePair("password",userInfo[1]));
            loginParams.add(new BasicNameValuePair("submit","login"));

            // The reply is stored in MainActivity's static field rather than returned, so
            // onPostExecute reads it from there. The returned Integer is always null.
            MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_loginApi),loginParams);


            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            //表示在onProgressUpdate发布的图形界面更新
        }

        @Override
        protected void onPostExecute(Integer integer){
            //表示任务执行之后的操作
            loginOkButton.setText("登录(Login)");
            // Any reply containing 失败 counts as a failed login. Every other reply, including one
            // that simply lacks that word, takes the success branch.
            if(MainActivity.resultDate.indexOf("失败")!=-1){
                Toast.makeText(loginContext,R.string.say_loginFail,Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(loginContext,"登录成功!",Toast.LENGTH_SHORT).show();
                Document doc = Jsoup.parse(MainActivity.resultDate);

                // Only the first element of each heading level is read: h1 gives userName, h2
                // yourName, h3 yourEmail, h4 yourNumber and h5 yourPhone. If a heading is missing,
                // the value already stored under that key stays as it was.
                Elements es = doc.getElementsByTag("h1");
                Iterator<Element> iterator = es.iterator();
                if (iterator.hasNext()){
                    Element e = iterator.next();
                    MainActivity.sharedPreferencesEditor.putString("userName",e.text());
                }

                es = doc.getElementsByTag("h2");
                iterator = es.iterator();
                if (iterator.hasNext()){
                    Element e = iterator.next();
                    MainActivity.sharedPreferencesEditor.putString("yourName",e.text());
                }

                es = doc.getElementsByTag("h3");
                iterator = es.iterator();
                if (iterator.hasNext()){
                    Element e = iterator.next();
                    MainActivity.sharedPreferencesEditor.putString("yourEmail",e.text());
                }

                es = doc.getElementsByTag("h4");
                iterator = es.iterator();
                if (iterator.hasNext()){
                    Element e = iterator.next();
                    MainActivity.sharedPreferencesEditor.putString("yourNumber",e.text());
                }

                es = doc.getElementsByTag("h5");
                iterator = es.iterator();
                if (iterator.hasNext()){
                    Element e = iterator.next();
                    MainActivity.sharedPreferencesEditor.putString("yourPhone",e.text());
                }

                // The typed password is stored too, and the flag is set to true. A single commit
                // writes these together with the profile values above.
                MainActivity.sharedPreferencesEditor.putString("userPass",userInfo[1]);
                MainActivity.sharedPreferencesEditor.putString("isLogin","true");
                MainActivity.sharedPreferencesEditor.commit();

                // MainActivity reads the stored profile in its createControls, so starting a new
                // instance and finishing this one is what makes the new values visible.
                loginIntent.setClass(loginContext,MainActivity.class);
                startActivity(loginIntent);
                finish();
            }
        }

    }

}

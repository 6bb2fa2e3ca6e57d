/*
 * The form screen for submitting a new enrollment. onCreate builds six spinners and thirteen text
 * fields, wires the listeners and shows a notice dialog. Choosing an organisation in spinner 3
 * refills both volunteer spinners with that organisation's departments. Pressing OK runs the
 * checks in a fixed order and stops at the first failure with a toast. It then copies the fields
 * into enrollInfo in postNameStr order and shows them for confirmation. EnrollEnrollTask then
 * posts the data and reads the reply through MainActivity.resultDate. The back image and the back
 * key both go through a discard-confirmation dialog.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 类描述：提交报名资料中心。
 * 
 * */
public class EnrollEnrollActivity extends Activity {
	
	// 传给服务器的字符串
	static String[] postNameStr = {"xueyuan", "xingming", "xingbie", "shenfenzheng", "zhengzhimianmao",
			"jiguan", "mingzu", "chushengriqi", "zhuanye", "banji", "xuehao", "shouji", "qq", "zuzhi", "diyizhiyuan", "dierzhiyuan", 
			"ziwojieshao", "nyzdtwxsh", "gzsxjjy", "username"
	}; 
	// 本地中文对应
	static String[] chinaNameStr = {"学院", "姓名", "性别", "身份证", "政治面貌", "籍贯", "民族", "出生日期", "专业", "班级", "学号", "手机", "QQ", "组织", "第一志愿", "第二志愿", 
			"自我介绍", "你眼中的团委学生会", "工作设想及建议"
	};

	// 下拉列表扩展内容
	static String[] xueyuanStr = {
		"信息工程学院", "交通学院", "文学与艺术设计学院", "管理学院", "机电与质量工程技术学院", "会计与审计学院", "土木与建筑工程学院", "农学院",  "继续教育学院"
	};
	static String[] xingbieStr = {"男", "女"};
	static String[] zhengzhimianmaoStr = {"团员", "党员", "其他"};
	/**
	 * The listener on spinner 3 compares the selected text with 学生会 exactly. Any other choice
	 * loads fentuanweiStr, so renaming that entry sends every choice to the 分团委 list.
	 */
	static String[] zuzhiStr = {"分团委", "学生会"};
	static String[] fentuanweiStr = {"秘书处", "组织部", "宣传部", "社会实践部"};
	/**
	 * Both department lists start with 秘书处. Both volunteer spinners therefore open on the same
	 * item, and the duplicate check rejects the form until the user changes one of them.
	 */
	static String[] xueshenghuiStr = {"秘书处", "宣传部", "学习部", "生活部", "纪律部", "外联部", "文艺部", "体育部", "女生部"};

	// 控件
	ImageView enrollEnrollTopBarRetImageView; // 返回控件
	Button enrollEnrollOkButton; // 确认注册控件
	/**
	 * Slots are 0 college, 1 gender, 2 political status, 3 organisation, 4 first choice and 5
	 * second choice.
	 */
	Spinner[] enrollEnrollMainSpinner; // Spinner
	/**
	 * Slots are 0 name, 1 ID number, 2 to 9 native place through QQ in postNameStr order, and 10
	 * to 12 the three essay fields.
	 */
	EditText[] enrollEnrollMainEditText; // EditText
	Context enrollEnrollContext; // this
	/**
	 * Has 20 slots in the same order as postNameStr, the last being the user name. It is filled
	 * only after every check passes.
	 */
	String[] enrollInfo;
	
	// 初始化控件
	void createControls() {
		enrollEnrollContext = this; // 初始化this
		enrollInfo = new String[20];
		// 返回
		enrollEnrollTopBarRetImageView = (ImageView)findViewById(R.id.enrollEnrollTopBarRetImageView);
		// 重要Spiinner控件
		enrollEnrollMainSpinner = new Spinner[6];

		enrollEnrollMainSpinner[0] = (Spinner)findViewById(R.id.enrollEnrollXueyuanSpinner);
		// MainActivity.arrayAdapter is a static field that is reassigned for each spinner. Each
		// spinner keeps the adapter it was handed, so the next reassignment does not change the
		// earlier spinners.
		MainActivity.arrayAdapter = new ArrayAdapter<String>(this,     
				android.R.layout.simple_spinner_item, 
				xueyuanStr);
		MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		enrollEnrollMainSpinner[0].setAdapter(MainActivity.arrayAdapter);

		enrollEnrollMainSpinner[1] = (Spinner)findViewById(R.id.enrollEnrollXingbieSpinner);
		MainActivity.arrayAdapter = new ArrayAdapter<String>(this,     
				android.R.layout.simple_spinner_item, 
				xingbieStr);
		MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		enrollEnrollMainSpinner[1].setAdapter(MainActivity.arrayAdapter);

		enrollEnrollMainSpinner[2] = (Spinner)findViewById(R.id.enrollEnrollZhengzhimianmaoSpinner);
		MainActivity.arrayAdapter = new ArrayAdapter<String>(this,     
				android.R.layout.simple_spinner_item, 
				zhengzhimianmaoStr);
		MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		enrollEnrollMainSpinner[2].setAdapter(MainActivity.arrayAdapter);

		enrollEnrollMainSpinner[3] = (Spinner)findViewById(R.id.enrollEnrollZuzhiSpinner);
		MainActivity.arrayAdapter = new ArrayAdapter<String>(this,     
				android.R.layout.simple_spinner_item, 
				zuzhiStr);
		MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		enrollEnrollMainSpinner[3].setAdapter(MainActivity.arrayAdapter);

		// Spinners 4 and 5 get no adapter here. The item listener on spinner 3 supplies their
		// lists.
		enrollEnrollMainSpinner[4] = (Spinner)findViewById(R.id.enrollEnrollDiyizhiyuanSpinner);

		enrollEnrollMainSpinner[5] = (Spinner)findViewById(R.id.enrollEnrollDierzhiyuanSpinner);
		
		// 重要EditText控件
		enrollEnrollMainEditText = new EditText[13];
		
		enrollEnrollMainEditText[0] = (EditText)findViewById(R.id.enrollEnrollXingmingEditText);
		enrollEnrollMainEditText[1] = (EditText)findViewById(R.id.enrollEnrollShenfenzhengEditText);
		enrollEnrollMainEditText[2] = (EditText)findViewById(R.id.enrollEnrollJiguanEditText);
		enrollEnrollMainEditText[3] = (EditText)findViewById(R.id.enrollEnrollMingzuEditText);
		enrollEnrollMainEditText[4] = (EditText)findViewById(R.id.enrollEnrollChushengriqiEditText);
		enrollEnrollMainEditText[5] = (EditText)findViewById(R.id.enrollEnrollZhuanyeEditText);
		enrollEnrollMainEditText[6] = (EditText)findViewById(R.id.enrollEnrollBanjiEditText);
		enrollEnrollMainEditText[7] = (EditText)findViewById(R.id.enrollEnrollXuehaoEditText);
		// The student number and phone come prefilled from MainActivity. They still go through the
		// same length-11 checks on submit.
		enrollEnrollMainEditText[7].setText(MainActivity.yourNumber);
		enrollEnrollMainEditText[8] = (EditText)findViewById(R.id.enrollEnrollShoujiEditText);
		enrollEnrollMainEditText[8].setText(MainActivity.yourPhone);
		enrollEnrollMainEditText[9] = (EditText)findViewById(R.id.enrollEnrollQQEditText);
		enrollEnrollMainEditText[10] = (EditText)findViewById(R.id.enrollEnrollZiwojieshaoEditText);
		enrollEnrollMainEditText[11] = (EditText)findViewById(R.id.enrollEnrollNyzdtwxshEditText);
		enrollEnrollMainEditText[12] = (EditText)findViewById(R.id.enrollEnrollGzsxjjyEditText);
		
		// 确定按钮
		enrollEnrollOkButton = (Button)findViewById(R.id.enrollEnrollOkButton);
	}
	
	// 初始化事件
	void createEvent() {
		// 返回
		enrollEnrollTopBarRetImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returnActivity();
			}
		});
		
		// Spinner监听,分团委-学生会,志愿处理
		enrollEnrollMainSpinner[3].setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Spinner reports its initial selection as well, so this also fills the volunteer
				// spinners before the user picks anything. For example, position 1 (学生会) gives
				// both spinners 9 departments, and position 0 gives them 4.
				if (enrollEnrollMainSpinner[3].getItemAtPosition(arg2).toString().equals("学生会")) {
					// 学生会
					MainActivity.arrayAdapter = new ArrayAdapter<String>(enrollEnrollContext,     
							android.R.layout.simple_spinner_item, 
							xueshenghuiStr);
					MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Both volunteer spinners share one adapter instance, so they always offer the
					// same list.
					enrollEnrollMainSpinner[4].setAdapter(MainActivity.arrayAdapter);
					enrollEnrollMainSpinner[5].setAdapter(MainActivity.arrayAdapter);
				} else {
					// 分团委
					MainActivity.arrayAdapter = new ArrayAdapter<String>(enrollEnrollContext,     
							android.R.layout.simple_spinner_item, 
							fentuanweiStr);
					MainActivity.arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					enrollEnrollMainSpinner[4].setAdapter(MainActivity.arrayAdapter);
					enrollEnrollMainSpinner[5].setAdapter(MainActivity.arrayAdapter);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// 确认并注册
		enrollEnrollOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 非空验证
				for (int i = 0; i < 13; i++) {
					if (enrollEnrollMainEditText[i].getText().toString().equals("")) {
						Toast.makeText(enrollEnrollContext, "信息不完全！请检查", Toast.LENGTH_SHORT).show();;
						return;
					}
				}
				
				// 两者不能一样
				if (enrollEnrollMainSpinner[4].getSelectedItem().toString().equals(
						enrollEnrollMainSpinner[5].getSelectedItem().toString())) {
					Toast.makeText(enrollEnrollContext, "两个志愿不能一样...", Toast.LENGTH_LONG).show();
					return;
				}
				
				// 长度不能小于20
				for (int i = 16; i < 19; i++) {
					if (enrollEnrollMainEditText[i - 6].getText().toString().length() < 20) {
						Toast.makeText(enrollEnrollContext, "自我介绍,你眼中的团委学生会,工作设想及建议" + "不能少于20个字", Toast.LENGTH_LONG).show();
						return;
					}
				}
				
				// 为18位身份证号
				if (enrollEnrollMainEditText[1].getText().toString().length() != 18) {
					Toast.makeText(enrollEnrollContext, "身份证长度错误!", Toast.LENGTH_LONG).show();
					return;
				}
				
				// 为11位学号
				if (enrollEnrollMainEditText[7].getText().toString().length() != 11) {
					Toast.makeText(enrollEnrollContext, "学号错误!", Toast.LENGTH_LONG).show();
					return;
				}
				
				// 为11位手机号码
				if (enrollEnrollMainEditText[8].getText().toString().length() != 11) {
					Toast.makeText(enrollEnrollContext, "手机号码错误!", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Interleaves spinner and text values so that each slot lines up with the
				// parameter name at the same index in postNameStr.
				enrollInfo[0] = enrollEnrollMainSpinner[0].getSelectedItem().toString();
				enrollInfo[1] = enrollEnrollMainEditText[0].getText().toString();
				enrollInfo[2] = enrollEnrollMainSpinner[1].getSelectedItem().toString();
				enrollInfo[3] = enrollEnrollMainEditText[1].getText().toString();
				enrollInfo[4] = enrollEnrollMainSpinner[2].getSelectedItem().toString();
				// i - 3 maps slots 5 to 12 onto text fields 2 to 9. For example, slot 5 takes
				// native place from field 2, and slot 12 takes QQ from field 9.
				for (int i = 5; i < 13; i++) {
					enrollInfo[i] = enrollEnrollMainEditText[i - 3].getText().toString();
				}
				enrollInfo[13] = enrollEnrollMainSpinner[3].getSelectedItem().toString();
				enrollInfo[14] = enrollEnrollMainSpinner[4].getSelectedItem().toString();
				enrollInfo[15] = enrollEnrollMainSpinner[5].getSelectedItem().toString();
				for (int i = 16; i < 19; i++) {
					enrollInfo[i] = enrollEnrollMainEditText[i - 6].getText().toString();
				}
				// Slot 19 has no label in chinaNameStr. It is sent to the server but not shown in
				// the confirmation text.
				enrollInfo[19] = MainActivity.userName; 
				
				String testStr = ""; // 显示信息对话框
				// Stops at 19 because chinaNameStr has only 19 labels. Going to 20 would run past
				// that array.
				for (int i = 0; i < 19; i++){
					testStr += chinaNameStr[i] + ":" + enrollInfo[i] + '\n';
				}
				new AlertDialog.Builder(enrollEnrollContext)
				.setTitle("确认您的报名信息")
				.setMessage(testStr)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					// Only 确认 starts the upload. 重写 just closes the dialog and leaves every field
					// as typed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 提交报名资料
						new EnrollEnrollTask().execute();
					}
				})
				.setNegativeButton("重写", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
			}
		});
	}
	
	// 提交报名资料
	class EnrollEnrollTask extends AsyncTask<Void, Integer, Integer> {
		
		@Override
	    protected void onPreExecute() {
			// The OK button's label doubles as the progress indicator. onPostExecute either
			// restores it or replaces it with the server reply.
			enrollEnrollOkButton.setText("提交请求...");
	    }

		@Override
	    protected Integer doInBackground(Void... arg0) {
			List<NameValuePair> enrollParams = new ArrayList<NameValuePair>();
			
			// Sends 20 pairs in postNameStr order, then a fixed submit=enroll pair, for 21
			// parameters in total.
			for (int i = 0; i < 20; i++) {
				enrollParams.add(new BasicNameValuePair(postNameStr[i], enrollInfo[i]));
			}
			enrollParams.add(new BasicNameValuePair("submit", "enroll"));
			
			// 返回结果
			MainActivity.resultDate = MainActivity.publicClass.postData(getResources().getString(R.string.api_enroll), enrollParams);
			return null;
	    }

		@Override
	    protected void onProgressUpdate(Integer... progress) {
	    }

		@Override
		protected void onPostExecute(Integer result) {
			// 返回,报名成功，返回上级界面
			if (MainActivity.resultDate.indexOf("报名成功") != -1) {
				new AlertDialog.Builder(enrollEnrollContext)
				.setTitle("即将返回")
				.setMessage("报名成功了!")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EnrollEnrollActivity.this.finish();
					}
				})
				.show();
				// On success the label is restored, and the screen closes when the dialog's button
				// is pressed. Any other reply is shown as the button label itself.
				enrollEnrollOkButton.setText("提交您的报名资料");
			} else { 
				
				// 显示服务器返回的内容
				enrollEnrollOkButton.setText(MainActivity.resultDate);
			}
		}
	}
	
	// 按返回键的动作
	void returnActivity() {
		// The positive slot carries the 取消 label and does nothing. The negative slot carries 确认
		// and finishes the activity, which drops the entered data.
		new AlertDialog.Builder(enrollEnrollContext)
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
				EnrollEnrollActivity.this.finish();
			}
		})
		.show();
	}
	
	// 点击返回键后返回提示
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held back key produces repeat events; checking for repeat count 0 makes only the first
		// press open the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			returnActivity();
		}
		
		// Returns false for every key, including back, and never calls the superclass handler.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_enroll);
		// createControls sets enrollEnrollContext. createEvent and the notice dialog below both
		// use it, so this order has to stay.
		createControls();
		createEvent();
		
		// 打开界面注意
		new AlertDialog.Builder(enrollEnrollContext)
		.setTitle("请注意")
		.setMessage("身份证号,学号,姓名为不可修改信息,它们是您修改信息的唯一标记,请慎重填写！" + 
				"黑色字体部分为系统生成,供选择！" + "(中兴通讯，高博软件学院为信息工程学院)")
		.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}

}

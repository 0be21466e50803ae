/*
 * Small screen for adding a task from one subject line, which speech recognition can fill in. Each
 * save builds a task of type 2 with start and end set to now and stores it through TaskDao. It
 * attaches the incoming project name when viewId is 12, or the tag name when it is 13. Add returns
 * RESULT_OK with the incoming extras, and More returns RESULT_OK with the new task's id. Next
 * saves and clears the field for another entry, and Cancel finishes without setting a result.
 */
package com.teldemex.isharesync.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.TaskDao;
import com.teldemex.isharesync.domain.Task;
import com.teldemex.isharesync.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.Date;

public class TaskQuickAddActivity extends Activity {
	EditText subjectText;
	View.OnClickListener listenerSpeak = null;
	View.OnClickListener listenerAdd = null;
	View.OnClickListener listenerNext = null;
	View.OnClickListener listenerMore = null;
	View.OnClickListener listenerCancel = null;
	/**
	 * Read from the launching intent's extras; they keep 0 and the empty string when none are
	 * passed.
	 */
	private int viewId = 0;
	private String projectName = "";
	private String tagName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_quick_add);
		initControl();
		initActivityData();
	}

	/**
	 * prepareListeners must run first; otherwise the listener fields are still null when they are
	 * attached to the views.
	 */
	private void initControl() {
		prepareListeners();

		subjectText = (EditText) findViewById(R.id.subject);

		ImageView imgSpeak = (ImageView) findViewById(R.id.img_speak);
		imgSpeak.setOnClickListener(listenerSpeak);

		Button btnSave = (Button) findViewById(R.id.btn_add);
		btnSave.setOnClickListener(listenerAdd);

		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(listenerNext);

		Button btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(listenerMore);

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(listenerCancel);
	}

	/**
	 * The project name is read only for viewId 12 and the tag name only for 13; the other keeps
	 * its empty default.
	 */
	private void initActivityData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			viewId = bundle.getInt("viewId");
			// 项目名称
			if (12 == viewId) {
				projectName = bundle.getString("projectName");
			}

			// 标签名称
			if (13 == viewId) {
				tagName = bundle.getString("tagName");
			}
		}
	}

	private void prepareListeners() {
		// 设置语音控件监听事件
		listenerSpeak = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		};

		// 快速添加事项
		listenerAdd = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null task means the subject was blank and the warning is showing, so the
				// screen stays open.
				if (doSaveTask() == null) {
					return;
				}

				// The viewId goes back with the project's or tag's id and name, as they came in.
				Intent intent = new Intent();
				intent.putExtras(getIntent());
				setResult(RESULT_OK, intent);
				finish();
			}
		};

		// 添加并继续添加下一个
		listenerNext = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doSaveTask() == null) {
					return;
				}
				// Clearing the subject readies the screen for the next task without closing it or
				// setting a result.
				subjectText.setText("");
			}
		};

		// 添加并显示详细界面
		listenerMore = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				int taskId = 0;

				// A blank subject skips the save and its warning, so More still closes and returns
				// taskId 0.
				if (!subjectText.getText().toString().trim().equals("")) {
					Task task = doSaveTask();
					if (task != null) {
						taskId = task.getTask_id();
					}
				}

				// taskId stays 0 when nothing was saved or doSaveTask returned null; otherwise it
				// is read from the task after saveTask.
				bundle.putInt("taskId", taskId);

				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		};

		// 取消
		listenerCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	/**
	 * Returns null after a warning when the subject is blank or only whitespace; a non-blank
	 * subject is stored untrimmed. Start and end share one current instant with time type 1, and
	 * the list adapter's date grouping and overdue check use only times of type 0.
	 */
	private Task doSaveTask() {
		Task task;
		String subject = subjectText.getText().toString();
		if (subject.trim().equals("")) {
			AlertDialogUtil.alert(TaskQuickAddActivity.this,
					getString(R.string.warning_title),
					getString(R.string.subject_is_required));
			task = null;
		} else {
			task = new Task();
			task.setSubject(subject);
			task.setType(2);
			Date tmp = new Date();
			task.setStart_time(tmp);
			task.setEnd_time(tmp);
			task.setStart_time_type(1);
			task.setEnd_time_type(1);

			// ViewId 为 12 时保存项目名称
			if (12 == viewId) {
				task.setProject(projectName);
			}

			// ViewId 为 13 时保存标签
			if (13 == viewId) {
				task.setTaskTagStr(tagName);
			}
			TaskDao.saveTask(TaskQuickAddActivity.this,
					getContentResolver(), task, false, false, false, false);
		}
		return task;
	}

	// 语音识别
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.what_needs_to_get_done));
		try {
			// Request code 1000 ties the reply to onActivityResult. If no recognizer can handle
			// the intent, the exception is caught and an alert is shown instead.
			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			AlertDialogUtil.alert(TaskQuickAddActivity.this,
					getString(R.string.warning_title),
					getString(R.string.do_not_support_voice));
		}
	}

	// 语音识别Intent
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first match, the recognizer's best guess, replaces the subject text, and any
		// typed text is overwritten.
		if (requestCode == 1000
				&& resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && matches.size() > 0) {
				subjectText.setText(matches.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

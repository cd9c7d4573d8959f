/*
 * Collects user feedback from one form: an issue type picked in a spinner, a free-text suggestion
 * and an optional contact email. The suggestion field is kept to 80 units as counted by
 * VideoCatalog.countChars, and is trimmed back each time the text changes. Focus handling swaps
 * the field backgrounds and puts a single-space placeholder into an empty field while it is
 * active. When the field loses focus, whitespace-only text is cleared again. The action-bar submit
 * item checks the network and the input, then hands the three strings to FeedbackSubmitTask.
 */
package com.lorbetor.xiyangjing.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.NetworkUtils;
import com.lorbetor.xiyangjing.util.VideoCatalog;

public class FeedbackActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener {

	/**
	 * View references bound in initViews; every listener method below reads them, so initViews
	 * must run before any callback fires.
	 */
	private Spinner issueSpinner = null;
	private EditText suggestionEdit = null;
	private EditText contactEdit = null;
	/**
	 * Id of the text field that last gained focus, or 0 before any has. afterTextChanged and
	 * onTouchEvent use it to decide which field to act on.
	 */
	private int focusedViewId;
	/**
	 * Working copy of the cursor, taken in afterTextChanged and moved back one step for each
	 * deletion there.
	 */
	private int selectionStart;
	private int selectionEnd;

	/**
	 * Set from the spinner's string array in onItemSelected and compared with the default entry on
	 * submit.
	 */
	private String issueType = "";
	private String suggestionText = "";
	private String contactText = "";

	private ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and action bar are set before super.onCreate, so the views already exist when
		// BaseActivity's onCreate runs.
		setContentView(R.layout.activity_feedback);
		actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.menu_main_feedback));
		setupActionBar(actionBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {

		issueSpinner = (Spinner) findViewById(R.id.feedback_spinner);
		// Spinner entries come from R.array.feedback_issue_type, and onItemSelected indexes the
		// same array by position, so the two must stay aligned.
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(MyApplication.getAppContext(),
						R.array.feedback_issue_type,
						R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
		issueSpinner.setAdapter(spinnerAdapter);
		issueSpinner.setOnItemSelectedListener(this);
		issueSpinner.requestFocus();

		suggestionEdit = (EditText) findViewById(R.id.feedback_suggestion);
		contactEdit = (EditText) findViewById(R.id.feedback_contact);
		// Puts the cursor at the end of any text already in the field.
		suggestionEdit.setSelection(suggestionEdit.length());

		// Only the suggestion field gets the length-limiting text watcher; the contact field is
		// unlimited.
		suggestionEdit.addTextChangedListener(this);
		suggestionEdit.setOnEditorActionListener(this);
		suggestionEdit.setOnClickListener(this);
		suggestionEdit.setOnFocusChangeListener(this);

		contactEdit.setOnEditorActionListener(this);
		contactEdit.setOnClickListener(this);
		contactEdit.setOnFocusChangeListener(this);

		super.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_other, menu);
		MenuItem submitItem = menu.findItem(R.id.menu_other_share);
		submitItem.setVisible(true);
		submitItem.setIcon(R.drawable.feedback_btn_submit_selector);
		submitItem.setTitle(getString(R.string.submit));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_other_share:
			// Submission needs a network connection; without one, the form is left as it is.
			if (!NetworkUtils.isNetWorkEnable(FeedbackActivity.this)) {
				Toast.makeText(FeedbackActivity.this,
						getString(R.string.network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else {
				suggestionText = suggestionEdit.getEditableText().toString()
						.trim();
				contactText = contactEdit.getEditableText().toString().trim();
				// Rejects the form only when both the issue type is the default entry and the
				// suggestion is empty. Choosing a real issue type alone is enough to send.
				if (issueType
						.equalsIgnoreCase(getString(R.string.feedback_issue_default))
						&& TextUtils.isEmpty(suggestionText)) {
					Toast.makeText(this, R.string.feedback_issue_type,
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(contactText)
						&& !contactText.matches("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")) {
					Toast.makeText(this, R.string.feedback_email_format_error,
							Toast.LENGTH_SHORT).show();
				} else {
					// The default issue entry is sent as an empty string; the field keeps it, so a
					// second submit is checked the same way.
					String sentType = issueType;
					if(issueType.equalsIgnoreCase(getString(R.string.feedback_issue_default))){
						sentType = "";
					}
					new FeedbackSubmitTask(this).execute(new String[] {
							sentType, suggestionText, contactText });
				}
			}
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Looks up the entry text by position rather than reading it from the view, so issueType
		// always holds the resource string.
		issueType = getResources().getStringArray(R.array.feedback_issue_type)[pos];
		LogUtils.debug("FeedbackActivity", "onItemSelected: " + issueType);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public boolean onEditorAction(TextView arg0, int action, KeyEvent event) {
		// Consumes the keyboard's send action so it does nothing here. Returning false for other
		// actions leaves their default handling in place.
		if (action == EditorInfo.IME_ACTION_SEND) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// A click marks the clicked view as focused and the other two as unfocused. It also puts
		// the one-space placeholder into an empty field, as onFocusChange does.
		switch (v.getId()) {
		case R.id.feedback_spinner:
			onFocusChange(issueSpinner, true);
			onFocusChange(suggestionEdit, false);
			onFocusChange(contactEdit, false);
			break;
		case R.id.feedback_suggestion:
			onFocusChange(suggestionEdit, true);
			onFocusChange(issueSpinner, false);
			onFocusChange(contactEdit, false);
			if (TextUtils.isEmpty(suggestionEdit.getEditableText().toString()
					.trim())) {
				suggestionEdit.setText(" ");
			}
			break;
		case R.id.feedback_contact:
			onFocusChange(contactEdit, true);
			onFocusChange(issueSpinner, false);
			onFocusChange(suggestionEdit, false);
			if (TextUtils.isEmpty(contactEdit.getEditableText().toString()
					.trim())) {
				contactEdit.setText(" ");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch on the activity itself, outside the child views, drops the active look of
			// the last focused field. This also clears a placeholder-only field.
			if (focusedViewId != 0) {
				onFocusChange(findViewById(focusedViewId), false);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the two text fields have cases here, so the spinner falls to default.
		switch (v.getId()) {
		case R.id.feedback_suggestion:
			if (hasFocus) {
				focusedViewId = R.id.feedback_suggestion;
				suggestionEdit
						.setBackgroundResource(R.drawable.feedback_edittext_bg_active);
				if (TextUtils.isEmpty(suggestionEdit.getEditableText()
						.toString().trim())) {
					// A single space is inserted into an empty field on focus; the blur branch
					// below removes it again because it trims to empty.
					suggestionEdit.setText(" ");
				}
			} else {
				suggestionEdit
						.setBackgroundResource(R.drawable.feedback_edittext_bg_normal);
				// On blur the trimmed text is kept in the field variable, so onOptionsItemSelected
				// also sees it, though submit re-reads it anyway.
				suggestionText = suggestionEdit.getEditableText().toString()
						.trim();
				if (TextUtils.isEmpty(suggestionText)) {
					suggestionEdit.setText(null);
				}
			}
			break;
		case R.id.feedback_contact:
			if (hasFocus) {
				focusedViewId = R.id.feedback_contact;
				contactEdit
						.setBackgroundResource(R.drawable.feedback_edittext_bg_active);
				if (TextUtils.isEmpty(contactEdit.getEditableText().toString()
						.trim())) {
					contactEdit.setText(" ");
				}
			} else {
				contactEdit
						.setBackgroundResource(R.drawable.feedback_edittext_bg_normal);
				contactText = contactEdit.getEditableText().toString().trim();
				if (TextUtils.isEmpty(contactText)) {
					contactEdit.setText(null);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Acts only while the suggestion field is the focused one.
		switch (focusedViewId) {
		case R.id.feedback_suggestion:
			selectionStart = suggestionEdit.getSelectionStart();
			selectionEnd = suggestionEdit.getSelectionEnd();
			// The watcher is removed while the text is edited, so the delete and setText calls
			// below don't fire afterTextChanged again.
			suggestionEdit.removeTextChangedListener(this);
			// Removes the character before the cursor (plus any selected span) until the count is
			// at most 80, showing the limit toast on each pass. For example, with the cursor at 10
			// and a count two deletions over the limit, characters at 9 and 8 go, and the cursor
			// ends at 8.
			while (VideoCatalog.countChars(s.toString()) > 80L) {
				s.delete(selectionStart - 1, selectionEnd);
				selectionStart--;
				selectionEnd--;
				Toast.makeText(
						this,
						String.format(
								getString(R.string.toast_edit_max),
								Integer.valueOf(80)),
						Toast.LENGTH_SHORT).show();
			}
			suggestionEdit.setText(s);
			// Restores the cursor to its adjusted position, since setText would otherwise move it.
			suggestionEdit.setSelection(selectionStart);
			suggestionEdit.addTextChangedListener(this);
			break;
		default:
			break;
		}
	}
}

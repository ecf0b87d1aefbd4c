package com.norvonix.yahei.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvonix.yahei.R;

/**
 * Bottom bar for writing a comment or reply: an edit field (R.id.input_edit) and a send button.
 * setIds names the item and the parent reply the text answers, and shows the given prompt as hint;
 * send hands the trimmed text with those ids to OnSendListener and clears the field.
 */
public class InputMessageView extends LinearLayout {

	private EditText mEditText;
	private OnSendListener mOnSendListener;
	private int mBusinessId;
	private int mParentId = -1;

	public interface OnSendListener {
		void onSend(String content, int businessId, int parentId);
	}

	public InputMessageView(Context context) {
		this(context, null);
	}

	public InputMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_input_message, this, true);
		mEditText = (EditText) findViewById(R.id.input_edit);
		findViewById(R.id.input_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSendListener != null) {
					String content = mEditText.getText().toString().trim();
					mOnSendListener.onSend(content, mBusinessId, mParentId);
					if (content.length() > 0) {
						mEditText.setText("");
					}
				}
			}
		});
	}

	public void setOnSendListener(OnSendListener l) {
		mOnSendListener = l;
	}

	/** prompt: hint text such as "回复name:"; empty keeps the default hint. */
	public void setIds(int businessId, int parentId, String prompt) {
		mBusinessId = businessId;
		mParentId = parentId;
		mEditText.setText("");
		mEditText.setHint(TextUtils.isEmpty(prompt) ? getResources().getString(R.string.input_hint) : prompt);
	}

	public EditText getEditTextView() {
		return mEditText;
	}
}

package com.videogo.ui.realplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.norvonix.yahei.model.OlVideoItem;

import java.util.List;

/**
 * Stand-in for the camera cloud SDK's live play screen EZRealPlayActivity (not served by any
 * registry): it shows the name of the camera at "position" in the "list" it is started with and
 * says that no live picture is available here.
 */
public class EZRealPlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<?> list = (List<?>) getIntent().getSerializableExtra("list");
		int position = getIntent().getIntExtra("position", 0);
		String name = "";
		if (list != null && position >= 0 && position < list.size()) {
			name = ((OlVideoItem) list.get(position)).getVideoName();
		}
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(name + "\n此处没有实时画面");
		setContentView(text);
	}
}

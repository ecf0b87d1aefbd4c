/*
 * Entry screen for the application flow. The apply button opens NewJDSureActivity, the query
 * button opens ActivityViewWebActivity on the repayment-query address, and the back icon closes
 * the screen.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.Macro;

public class NewJDIntrodutionActivity extends BasicActivity implements View.OnClickListener{
	Button btn_jd_apply,btn_jd_query;
	ImageView public_head_back;
	TextView public_head_title,public_head_in;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_introdution);
		initView();
	}
	private void initView() {
		btn_jd_apply=(Button) findViewById(R.id.btn_jd_apply);
		btn_jd_query=(Button) findViewById(R.id.btn_jd_query);
		public_head_in = (TextView) findViewById(R.id.public_head_in);
		public_head_back=(ImageView) findViewById(R.id.public_head_back);
		public_head_title=(TextView) findViewById(R.id.public_head_title);
		public_head_title.setText("教育分期介绍");
		public_head_in.setVisibility(View.GONE);
		
		btn_jd_apply.setOnClickListener(this);
		btn_jd_query.setOnClickListener(this);
		public_head_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent mIntent ;
		switch (v.getId()) {
		case R.id.btn_jd_apply:
			mIntent= new Intent(this, NewJDSureActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_jd_query:
			//存入url
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "查询还款");
			mBundle.putString("url", Macro.get_jd_query_infos);
			Intent wIntent = new Intent(this, ActivityViewWebActivity.class);
			wIntent.putExtras(mBundle);
			startActivity(wIntent);
			break;
		case R.id.public_head_back:
			finish();
			break;
		}
	}
}

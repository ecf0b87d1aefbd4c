/*
 * Shows a class's students sorted into three attendance tabs by state (0 not yet arrived, 1 on
 * site, 2 gone home), lets the teacher pick some and posts a change to their state. On create it
 * requests the class roster, and EventHandler routes each reply by its arg1 code: 4 goes to
 * parsing, which fills students, updates the tab counts and rebuilds the grid. Selections are
 * positions in minImages, kept in minSelects. publishInlist builds a JSON body and changes each
 * chosen student's state locally before the reply, saving the old states so a failed reply or a
 * network error can roll them back.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ImageAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ImageItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListInActivity extends BasicAppCompatActivity 
{
	private TextView mBtnin;
	private ImageView mBtnBack;
	
	private GridView minGridView;
	private ArrayList<Integer> minSelects;
	private ArrayList<ImageItem> minImages;
	
	private ImageAdapter minAdapter;
	/**
	 * Cap on selected cells, checked only in the cell click listener; select-all does not check
	 * it.
	 */
	private int max = 200;
	
	private List<StudentItem> students;
	/**
	 * Parallel lists: entry i of mSubmittedStates is the state that student i of mSubmitted had
	 * before the last submit; restoreSubmitted depends on both having the same order and length.
	 */
	private ArrayList<StudentItem> mSubmitted = new ArrayList<StudentItem>();
	private ArrayList<Integer> mSubmittedStates = new ArrayList<Integer>();

	private CheckBox select;
	private Button submit;
	
	/**
	 * Current tab, which is also a student state; it chooses both the submit type and each
	 * student's new state.
	 */
	int inouttype = 0;
	int selecttype;
	
	/**
	 * Request code for the roster request; its value 4 is the arg1 case the handler sends to
	 * parseStudentsJsonObject.
	 */
	public final int TEACHER_TEACHERS = 0x4; 
	private RelativeLayout layoutProgress = null;
	
	private Button changeLeft;
	
	/**
	 * Holds the activity weakly so a late reply does not keep a closed screen alive; once the
	 * activity is collected, messages are ignored.
	 */
	private static class EventHandler extends Handler
	{
		private final WeakReference<ListInActivity> mActivity;
		
		public EventHandler(ListInActivity activity)
		{
			mActivity = new WeakReference<ListInActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			final ListInActivity activity = mActivity.get();
			if (activity != null) 
			{
				final int what = msg.what;
				// The progress overlay is hidden for every message, whatever its kind.
				activity.dismissObtaining();
				switch (what) 
				{
					// A JSON reply in obj; arg1 matches the code given to HttpRequest: 4 for the
					// roster, 1012 for a submit.
					case 272:
						JSONObject root = (JSONObject) msg.obj;
						switch (msg.arg1) 
						{
							case 4:						
								activity.parseStudentsJsonObject(root);
								break;
							case 1012:
								activity.responseSubmitSign(root);
								break;
						}
						break;
					// Failure path: undoes the local state changes of the last submit. After a
					// roster failure mSubmitted is empty, so nothing changes.
					case 259:
						activity.restoreSubmitted();
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;					
				}
			}
			
		}
	}
	
	private EventHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_class_student_inout);
		
		// Must be created before getStudentInfoByClass, which hands this handler to the request.
		handler = new EventHandler(this);
		
		initView();
		
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		
		// Starts empty so the first changeToTab(0) can build an empty grid while the roster loads.
		students =  new ArrayList<StudentItem>();
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				publishInlist(false);		
			}
		});
		
		changeLeft = (Button) findViewById(R.id.changeLeft);
		changeLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishInlist(true);
			}
		});
		
		RadioGroup titlegroup = (RadioGroup)findViewById(R.id.radioInoutGroup);
        titlegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)ListInActivity.this.findViewById(radioButtonId);
                // The checked button's tag must parse as an int tab number (0, 1 or 2), or valueOf
                // throws.
                inouttype = Integer.valueOf(rb.getTag().toString());
                changeToTab(inouttype);
            }
        });
        
        select =(CheckBox)findViewById(R.id.radioSelectGroup);
        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					selecttype = 1;
					selectOrDeselect(selecttype);
					buttonView.setText("取消");
					
				}else{
					selecttype = 0;
					selectOrDeselect(selecttype);
					buttonView.setText("全选");
				}
			}
		});
        
       
		// Shows the empty "not arrived" tab now; the roster reply calls changeToTab(0) again with
		// data.
		changeToTab(0);
		getStudentInfoByClass();
	}
	
	 private void showObtaining() {
    	layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
    	layoutProgress.setVisibility(View.GONE);
	}

    public void initView()
	{
		super.initLayout(false, "入园出园", true, true, "联系家长");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListInActivity.this.finish();
			}
		});

		mBtnin = (TextView)findViewById(R.id.public_head_in);
		mBtnin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.setClass(ListInActivity.this, ListConnetctParentsActivity.class);
				intent.putExtra("role", 1015);
				startActivity(intent);
			}
		});
	}
    
    private void getStudentInfoByClass()
    {
		new HttpRequest(handler,Macro.classStudentsUrl +  "?class_id=" + UserDataManager.getInstance().getClassiterm().class_id,TEACHER_TEACHERS).getRequest();
    }
    
    private void parseStudentsJsonObject(JSONObject root)
    {
    	// 解析数据
		students =  BusinessParseResponseData.getInstance().parseInoutStudentJsonObject(root);
		// 设置 title
		setTitle();
		// 刷新界面
		changeToTab(0);
    }

    /**
     * Counts students per state for the three tab labels; a student in any other state, such as 3
     * after "left", is counted in no tab.
     */
    private void setTitle() 
    {
    	RadioButton hasin = (RadioButton) findViewById(R.id.radioHasin);
    	RadioButton hasabsence = (RadioButton) findViewById(R.id.radioHasAbsence);
    	RadioButton hasout = (RadioButton) findViewById(R.id.radioHasout);
    	int hasinnumber = 0;
    	int hasabsencenumber = 0;
    	int hasoutnumber = 0;
    	
		for(StudentItem item: students) 
		{
			switch(item.state)
			{
				case 0:
					hasabsencenumber++;
					break;
					
				case 1:
					hasinnumber++;
					break;
					
				case 2:
					hasoutnumber++;
					break;
			}
		}
		
		hasabsence.setText("未入园(" + String.valueOf(hasabsencenumber) + ")");
		hasin.setText("在园(" + String.valueOf(hasinnumber) + ")");
		hasout.setText("已出园(" + String.valueOf(hasoutnumber) + ")");
	}
    
    /**
     * Configures the buttons for the tab, then rebuilds the grid from students whose state equals
     * type. A fresh minSelects drops any earlier selection. Only tab 1 shows changeLeft, so only
     * that tab can send type 3.
     */
    public void changeToTab(int type){
    	select.setText("全选");
    	// If the box was checked, this fires its listener, which clears selection on the old list
    	// before it is replaced below.
    	select.setChecked(false);
    	
    	Button changeLeft = (Button) findViewById(R.id.changeLeft);
    	switch(type){
    	case 0://未入园
    		changeLeft.setVisibility(View.GONE);
    		submit.setVisibility(View.VISIBLE);
    		submit.setText("入园");
    		break;
    	case 1://在园
    		changeLeft.setVisibility(View.VISIBLE);
    		submit.setVisibility(View.VISIBLE);
    		submit.setText("出园");
			break;
		case 2://已出园
			changeLeft.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
			submit.setText("恢复在园");

			break;
    	}
    	
    	minSelects = new ArrayList<Integer>();
		minImages = new ArrayList<ImageItem>();
		for(StudentItem item: students) {
			
			if(item.state == type)
			{
				ImageItem image = new ImageItem((int) item.student_id, item.picture_url, item.student_name, 50, 0);
				image.setObject(item);
				minImages.add(image);				
			}
		}
		minAdapter=new ImageAdapter(this, minImages, minOnCheckedChangeListener);
		minGridView = (GridView) findViewById(R.id.grid_view_out);
		minGridView.setAdapter(minAdapter);
		minAdapter.notifyDataSetChanged();
    }
    
    /**
     * Type 1 marks every cell and adds its position; any other value unmarks all. The contains
     * checks keep minSelects free of duplicates.
     */
    private void selectOrDeselect(final int type) {
		if (type ==1 ) {
			for (int i = 0; i < minImages.size(); i++) {
				minAdapter.updateCheckState(i,true);
				minImages.get(i).setSelect(true);
				if (!minSelects.contains(i))
					minSelects.add(i);
				
			}
		}else{
			for (int i = 0; i < minImages.size(); i++) {
				minAdapter.updateCheckState(i,false);
				minImages.get(i).setSelect(false);
				if (minSelects.contains(i))
					minSelects.remove(Integer.valueOf(i));
			}
		}
		minAdapter.notifyDataSetChanged();
	}
    
    private void publishInlist(final boolean isleft)
    {
    	// With nothing selected only a toast appears and no request is sent.
    	if(minSelects.size() == 0) 
    	{
    		Toast.makeText(ListInActivity.this, "请选择学生", Toast.LENGTH_SHORT).show();
    	}
    	else 
    	{
    		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    		//遍历出所有选中的学生
    		for (Integer i : minSelects) 
    		{
    			images.add(minImages.get(i));
    		}
    		
    		//构建POST参数json串
    		String studentresult;		
    		
    		// Cleared here and refilled by buildStudent, so a rollback covers only this submit.
    		mSubmitted.clear();
    		mSubmittedStates.clear();
    		JSONArray jsonArray = new JSONArray();
    		for (int i = 0; i < images.size(); i++) 
    		{
    			buildStudent(images.get(i),jsonArray,isleft);
    		}
    		
    		//对json进行字符串处理
    		studentresult = "{\"students\":" + jsonArray.toString() + "}";
    		//构建参数		
    		final User user = UserDataManager.getInstance().getUser();
    		final String[] key = {"class_id", "teacher_id","students","type"};

    		// Mapping: changeLeft gives 3; otherwise tab 0 gives 1, tab 1 gives 2 and tab 2 gives
    		// 1. Example: on tab 1, submit sends 2 and changeLeft sends 3.
    		int submitType =-1;
    	
    		if (isleft) {
    			submitType = 3;
			}else if (inouttype == 0) {
				submitType = 1;
			}else if (inouttype == 1) {
				submitType = 2;
			}else if (inouttype == 2) {
				submitType = 1;
			}
    		// Values must keep the same order as key; class_id comes from the user's
    		// default_target_id.
    		final Object[] value = {user.default_target_id, user.account_id, studentresult,submitType};
    
    		String params = Util.buildPostParams(4,key, value);
    		// 执行请求        
    		new HttpRequest(handler,Macro.uploadInoutUrl,1012).postRequest(params);
    		
    		// The overlay stays up until the handler receives a reply.
    		showObtaining();
    	}
    }
    
    /**
     * Records the student and its old state, adds its id and first parent to the array, then sets
     * the new state now, before the server answers. New states follow the submitType mapping: 3,
     * 1, 2, 1.
     */
    private void buildStudent(final ImageItem image, final JSONArray jsonArray,boolean isleft)
	{
		if(image != null) 
		{
			JSONObject object = new JSONObject();
			try 
			{
				StudentItem student = (StudentItem) image.getObject();
				mSubmitted.add(student);
				mSubmittedStates.add(student.state);
				object.put("student_id", student.student_id);
				object.put("parent_id", student.first_parent_id);
				object.put("parent_name", student.first_parent_name);
				jsonArray.put(object);
				
				if (isleft) {
					student.state = 3;
				}
				else if (inouttype == 0) {
					student.state = 1;
				}else if (inouttype == 1) {
					student.state = 2;
				}else if (inouttype == 2) {
					student.state = 1;
				}
			} 
			catch (JSONException e) 
			{
			}
		}
	}
    

	/**
	 * Writes back each saved state by index, then empties both lists so a second call does
	 * nothing.
	 */
	private void restoreSubmitted()
	{
		for (int i = 0; i < mSubmitted.size(); i++)
		{
			mSubmitted.get(i).state = mSubmittedStates.get(i);
		}
		mSubmitted.clear();
		mSubmittedStates.clear();
	}

	/**
	 * A missing "code" defaults to 1, which counts as failure. On code 0 the current tab is
	 * rebuilt from the new states, so submitted students leave it. Example: three students
	 * submitted from tab 0 now have state 1; tab 0 loses three cells and the on-site count gains
	 * three. A null object leaves the grid and states as they are.
	 */
	public void responseSubmitSign(JSONObject object)
	{
		if(object != null) 
		{
			int code = object.optInt("code", 1);
			if(code == 0) 
			{
				Toast.makeText(ListInActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				// The list and adapter are reused rather than calling changeToTab, so the
				// select-all box keeps its state.
				minImages.clear();
				minSelects.clear();
				for(StudentItem item: students) 
				{
					if(item.state == inouttype)
					{
						ImageItem image = new ImageItem((int) item.student_id, item.picture_url, item.student_name, 50, 0);
						image.setObject(item);
						minImages.add(image);				
					}
				}
				minAdapter.notifyDataSetChanged();
				setTitle();
				Toast.makeText(ListInActivity.this, "宝宝考勤已通知家长。", Toast.LENGTH_SHORT).show();
				
			}
			else 
			{
				restoreSubmitted();
				Toast.makeText(ListInActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Each cell's tag is its position in minImages. A click flips that cell's selection, but
	 * selecting is refused with a toast once minSelects holds max entries.
	 */
	private View.OnClickListener minOnCheckedChangeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			int position = (Integer) v.getTag();	
			boolean isSelect = minImages.get(position).isSelect();
			isSelect = !isSelect?true:false;
				
			if(isSelect && minSelects.size()==max)
			{
				T.showShort(getBaseContext(), getResources().getString(R.string.max_pic_pre)+AppConfig.max_pic+getResources().getString(R.string.max_pic_next));
			}
			else
			{
				minImages.get(position).setSelect(isSelect);
				
				if (isSelect) 
				{
					minSelects.add(position);	
					minAdapter.updateCheckState(position, true);
				}
				else 
				{
					if (minSelects.contains(position))
					{
						// The cast to Integer makes remove act on the value, not the index.
						minSelects.remove((Integer) position);
					}
					minAdapter.updateCheckState(position, false);
				}
			}
		}
	};
}

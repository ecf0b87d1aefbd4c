/*
 * Lists the current student's attendance cards and lets the user bind a new card, edit one, or
 * switch a card between states 1 and 2. The cards live in the shared dynamic container: initData
 * empties it and requests the list, and EventHandler parses the reply into it and redraws the
 * adapter. Row buttons reach the activity through mListener, which picks the card by position from
 * that container. A state change is confirmed in a dialog and posted to the server. It is applied
 * to the card and the container only when the reply reports code 0, and an OK result from the add
 * or edit screen reloads the whole list.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.CardsAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.CardSetListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CardItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListCardActivity extends BasicAppCompatActivity{

	/**
	 * onActivityResult looks only at the result code, so these request codes do not change what
	 * happens on return.
	 */
	private static final int ADD_CARD = 1;
	private static final int PUBLISH = 1;
	private static final int REQUEST_EDIT = 2;
	private TextView mBtnPublish;
	private ImageView mBtnBack;
	private CardsAdapter cardsdapter;
	private EventHandler handler = null;
	private ListView listView = null;
	/**
	 * Card, row and target state of the last confirmed change, held until the server replies. A
	 * second confirm before that reply overwrites them.
	 */
	private CardItem pendingItem;
	private int pendingPosition;
	private int pendingState;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_card);
		handler = new EventHandler(this);
		initView();
		// Runs after initView, because the reply handler redraws through the adapter set up there.
		initData();
	}
	
	public void initView(){
		super.initLayout(false, "考勤卡管理", true, true, "绑定卡");
		
		//返回按钮事件绑定
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		//绑定卡按钮事件绑定
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ListCardActivity.this, NewCardActivity.class);
				startActivityForResult(intent,ADD_CARD);
			}
		});
		
		//加载卡列表
		listView = (ListView)findViewById(R.id.teacher_xlist);
		// mListener is a field initializer, so it already exists when onCreate builds this
		// adapter.
		cardsdapter=new CardsAdapter(this, mListener);
		listView.setAdapter(cardsdapter);
		
	
	}
	
	public void initData(){
	
		// Emptying the container first makes the list show only what the new reply brings.
		UserDataManager.getInstance().getDynamicContainer().deleteCards();
		//获取学生的卡信息
		BusinessRequest.getInstance().requestStudentCards(handler);
	}
	
	private CardSetListener mListener=new CardSetListener() {

		@Override
		public void onEditClick(int position,View v) {
			// The row position indexes straight into the container's card list, so adapter rows
			// must follow that list's order.
			CardItem cardItem=UserDataManager.getInstance().getDynamicContainer().getCards().get(position);
			edit(cardItem,position);
		}

		@Override
		public void onConfirmClik(int position,View v) {
			CardItem cardItem=UserDataManager.getInstance().getDynamicContainer().getCards().get(position);
			confirm(cardItem,position);
		}
	};
	/**编辑**/
	public void edit(CardItem card_item,int position){
		Intent intent = new Intent();
		intent.setClass(ListCardActivity.this, NewCardActivity.class);
		intent.putExtra("item",card_item);
		startActivityForResult(intent,REQUEST_EDIT);
	}
	
	/**设置新状态**/
	public void confirm(final CardItem item,final int position){
		
		new AlertDialog.Builder(this)
		.setMessage("确定设置卡状态吗，设置后将影响在学校是否能够刷卡?")
		.setTitle("提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				// Toggles 1 to 2 and 2 to 1; for example, card_state 1 sends 2. Any other state
				// sends 0.
				int toSetState = 0;
				if (item.card_state == 1){
					toSetState = 2;
				}else if (item.card_state == 2){
					toSetState = 1;
					
				}
				
				// The item and the list change only when the server accepts the new state (arg1 1).
				pendingItem = item;
				pendingPosition = position;
				pendingState = toSetState;
				
				String[] key = {"student_id", "card_number", "card_state"};
				// student_id comes from the current student item. The count 3 passed to
				// buildPostParams matches the three keys and the three values.
				Object[] value = {UserDataManager.getInstance().getStudentiterm().student_id, item.card_number, toSetState};
				
				String params = Util.buildPostParams(3, key, value);
				
				// The handler recognises the state reply by arg1 1, the same number given here.
				new HttpRequest(handler,Macro.set_cardstate,1).postRequest(params);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
			}
		}).show();
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add and edit screens both return here. Only RESULT_OK reloads the list; any other
		// result leaves it as it is.
		switch (resultCode) {
			case RESULT_OK://数据请求完成成功
				initData();
				break;
	
		}
	}
	
	
	private class EventHandler extends Handler {

		private final WeakReference<ListCardActivity> mActivity;

		public EventHandler(ListCardActivity activity) {
			mActivity = new WeakReference<ListCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			ListCardActivity activity = mActivity.get();
			if (activity != null) {

				int what = msg.what;				
				switch (what) {					
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				// A 259 message only shows the network error and leaves the pending change
				// unapplied.
				case 272:{
					JSONObject jsonObject = (JSONObject) msg.obj;
					int arg1 = msg.arg1; 
					// The card-list reply is parsed and shown; a card state reply sets the state on success.
					if (arg1 == 10023) {
						BusinessParseResponseData.getInstance().parseCardsList(jsonObject);
						cardsdapter.notifyDataSetChanged();
						} else if (arg1 == 1 && jsonObject.optInt("code", 1) == 0) {
						activity.pendingItem.card_state = activity.pendingState;
						UserDataManager.getInstance().getDynamicContainer().updateCardState(activity.pendingItem, activity.pendingPosition);
						cardsdapter.notifyDataSetChanged();
						Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
						} else if (arg1 == 1) {
						Toast.makeText(activity, "设置失败", Toast.LENGTH_SHORT).show();
						}
					break; 
					}
				}
				} 
			}
		}
		
}

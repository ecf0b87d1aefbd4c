/*
 * Lists the account's instalment orders. onCreate binds views, creates the adapter and sets the
 * title, then GETs the order list. Each entry of the response's "target" array becomes an Info
 * appended to the shared list that Myadapter reads. After the appends, notifyDataSetChanged
 * redraws the ListView.
 */
package com.norvonix.yahei.TongLianMoney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.wallet.core.BaseActivity;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.MyAsyncHttpClient;
import com.norvonix.yahei.common.http.MyJsonResponse;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TongLianRepaymentInquiryActivity extends BaseActivity {
    @InjectView(R.id.public_head_back)
    ImageView publicHeadBack;
    @InjectView(R.id.public_head_title)
    TextView publicHeadTitle;
    @InjectView(R.id.public_head_in)
    TextView publicHeadIn;
    @InjectView(R.id.public_head)
    RelativeLayout publicHead;
    @InjectView(R.id.progressBar1)
    ProgressBar progressBar1;
    @InjectView(R.id.info_load)
    TextView infoLoad;
    @InjectView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @InjectView(R.id.listView)
    ListView listView;

    /**
     * Created in setView, which onCreate calls before initdate, so it exists when the request
     * callback notifies it.
     */
    private Myadapter adapter;
    /**
     * Shared row data: the response callback appends to it, and the adapter reads its size and
     * entries.
     */
    private ArrayList<Info> list = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_lian_repayment_inquiry);
        ButterKnife.inject(this);
        setView();
        initdate();
        setLinten();
    }

    private void setLinten() {
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initdate() {
        String[] key = new String[]{"accountId","studentId","appName"};
        Object[] v = new Object[]{UserDataManager.getInstance().getUser().account_id,UserDataManager.getInstance().getStudentiterm().student_id,"yahey"};
        // Three key-value pairs matched by position: account id, student id and a fixed app name.
        String s = Util.buildGetParams(3,key,v);
        MyAsyncHttpClient.get(this, Macro.gettlorderinfo + s , new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                try {
                    layoutProgress.setVisibility(View.GONE);
                    JSONArray target = response.optJSONArray("target");
                    // A missing or non-array "target" leaves the list unchanged and the view is
                    // not refreshed.
                    if(target!=null){
                        for(int i=0;i<target.length();i++){
                            // JSONArray.get can throw JSONException, caught below; rows parsed
                            // before the error stay in the list without a refresh.
                            Info info = new Info((JSONObject) target.get(i));
                            list.add(info);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(TongLianRepaymentInquiryActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                layoutProgress.setVisibility(View.GONE);

            }
        });


    }

    private void setView() {
        adapter = new Myadapter();
        listView.setAdapter(adapter);
        publicHeadTitle.setText("查询订单");
    }
    /**
     * One order row, with each field read as a string. optString turns a missing key into an empty
     * string.
     */
    private class Info{
        public String amount;
        public String nper;
        public String createDate;
        public Info(JSONObject j){
            createDate = j.optString("createDate");
            amount = j.optString("amount");
            nper = j.optString("nper");
        }
    }
    class Myadapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Standard row recycling: a new row inflates the item layout once and stores its
            // holder in the tag, and a reused row takes the holder back from the tag instead of
            // repeating findViewById.
            ViewHodler viewHodler;
            Info info = list.get(i);
            if(view==null){
                // Passing the parent with attachToRoot false applies the list's layout params
                // without adding the row to the parent, which the ListView does itself.
                view = LayoutInflater.from(TongLianRepaymentInquiryActivity.this).inflate(R.layout.tl_repayment_item,viewGroup,false);
                viewHodler = new ViewHodler(view);
                view.setTag(viewHodler);
            }else{
                viewHodler = (ViewHodler) view.getTag();
            }
            // The amount string is parsed and divided by 100, so "150000" displays as ￥1500.0.
            viewHodler.amount.setText("￥"+Double.parseDouble(info.amount)/100);
            viewHodler.nper.setText(info.nper);
            viewHodler.createDate.setText(info.createDate);
            return view;
        }
    }
    /**
     * Caches the three TextViews of one tl_repayment_item row so recycled rows skip the lookups.
     */
    static class ViewHodler{
        TextView amount;
        TextView nper;
        TextView createDate;
        public ViewHodler(View view){
            amount = (TextView) view.findViewById(R.id.amount);
            nper = (TextView) view.findViewById(R.id.nper);
            createDate = (TextView) view.findViewById(R.id.createDate);
        }

    }

}

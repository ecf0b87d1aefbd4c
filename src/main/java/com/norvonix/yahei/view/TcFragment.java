/*
 * A fragment that shows one of four feeds, chosen by curState: tabs 1 and 2 list cached
 * DynamicItem shares with like, comment, delete and video actions, and tabs 3 and 4 list knowledge
 * articles that open in WebViewActivity. Every network call goes through ConnectionHelper with a
 * numeric request id, and the single mReceiver switches on that id to parse the reply into
 * UserDataManager's dynamic container and redraw the matching adapter. Paging is anchored on
 * cached ids: forward=1 sends the cache's largest id to fetch newer items, and forward=0 sends the
 * smallest id to fetch older ones. curState and refresh must be set before onViewCreated, because
 * that method picks the adapter and listeners from them.
 */
package com.norvonix.yahei.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.WebViewActivity;
import com.norvonix.yahei.activity.video.VideoActivity;
import com.norvonix.yahei.adapter.ShareInfoAdapter;
import com.norvonix.yahei.adapter.TeacherCommunityAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.ShareInfoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TcFragment extends Fragment{
    /**
     * Values of curState. Tabs 1 and 2 use mAdapter with the school or home share cache; tabs 3
     * and 4 use shareInfoAdapter, and for those tabs mAdapter stays null.
     */
    private static final int TAB_SCHOOL=1;
    private static final int TAB_HOME=2;
    private static final int TAB_TEACH=3;
    private static final int TAB_BABY=4;



    /**
     * Never assigned inside this fragment, so the host must set it before the view is created;
     * every branch below reads it.
     */
    public int curState;
    /**
     * Created only for TAB_SCHOOL and TAB_HOME; the result cases 1021, 1022 and 10013 to 10016 and
     * the delete dialog all redraw through it.
     */
    private TeacherCommunityAdapter mAdapter;
    private NoScrollPullRefreshListView mListView;
    /**
     * Created only for TAB_TEACH and TAB_BABY; redrawn by the result cases 3 and 4 and by
     * onResume.
     */
    private ShareInfoAdapter shareInfoAdapter;
    /**
     * Made visible in onResume only when a share cache is empty, and hidden by mReceiver on every
     * result, including errors.
     */
    private View mProgress;
    private View m_view;
    /**
     * Index of the feed item last touched through mListener. onSend reads replyPosition instead,
     * which only a comment click sets.
     */
    int position;
    /**
     * Set only by onCommentClick and used by onSend as the index into the cached feed list when
     * building the local reply.
     */
    private int replyPosition;
    private InputMessageView mInputView; 
    /**
     * Name and id of the person being answered, copied from the last comment click; onSend posts
     * receiverId as receiver_id on every comment.
     */
    private String receiverName;
    private long receiverId;
    private DynamicItem delItem; // 正在删除的分享
    /**
     * When true, onViewCreated fetches the newest school or home shares at once, without waiting
     * for onResume's empty-cache check.
     */
    public boolean refresh;
  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the Fragment adds the returned view to the container itself.
      View root=inflater.inflate(R.layout.fragment_tc, container, false);
      return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view, savedInstanceState);
       m_view=view;
       // One input bar serves every comment: onCommentClick shows it with the target ids, and
       // onSend hides it after posting.
       mInputView=(InputMessageView) m_view.findViewById(R.id.inputview_class_show);
       mInputView.setOnSendListener(mOnSendListener);
       mProgress=m_view.findViewById(R.id.progress_tc_fragment);
       mListView=(NoScrollPullRefreshListView) m_view.findViewById(R.id.listview_tc_fragment);
       // The adapter, listeners and click handling all depend on curState, so changing the tab
       // after this point leaves the list wired to the old feed.
       if(curState==TAB_SCHOOL || curState==TAB_HOME){
       mListView.setOnRefreshListener(mOnRefreshListener);
       mListView.setOnLoadMoreListener(mOnLoadMoreListener);
         // mListener goes to the adapter, so taps on like, comment, delete or video in a row call
         // back into the handlers below with that row's position.
         mAdapter=new TeacherCommunityAdapter(getBaseContext(), 
                 mListener,curState);
         mListView.setAdapter(mAdapter);
       }else{        
           mListView.setOnRefreshListener(mOnspaceRefreshListener);
           mListView.setOnLoadMoreListener(mOnspaceLoadMoreListener);
           shareInfoAdapter=new ShareInfoAdapter(getBaseContext(), curState);
           mListView.setAdapter(shareInfoAdapter);
           mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The click position runs one ahead of the adapter index, so a tap reported at
                // position 1 opens item 0.
                ShareInfoItem item= (ShareInfoItem) shareInfoAdapter.getItem(position-1);
                Intent intent=new Intent();
                // Only types 2 and 3 get a title extra; any other type opens the page without one.
                if(item.type==2){
                    intent.putExtra("title","保教知识");
                }else if(item.type==3){
                    intent.putExtra("title","育儿知识");
                }
                intent.putExtra("url",item.contentUrl);
                intent.putExtra("isShare",true);
                intent.putExtra("shareThumb",item.picUrl);
                //知识分享 id 22
                intent.putExtra("shareType",22);
                intent.setClass(getBaseContext(),WebViewActivity.class);
                startActivity(intent);
            }
          });
       }
       // Both calls use forward=1, so only items newer than the cached maximum id are fetched:
       // type 6 with request id 10013 for the school feed, type 7 with 10014 for the home feed.
       if(refresh && curState==TAB_SCHOOL){
           School school= UserDataManager.getInstance().getSchool();
           requestSchoolShare(school,1,6,10013);
       }else if(refresh && curState==TAB_HOME){
           School school= UserDataManager.getInstance().getSchool();
           requestSchoolShare(school,1,7,10014);
       }
    }
   /**
    * Returns the host activity, which every toast, dialog, intent and adapter here uses as its
    * Context.
    */
   private Context getBaseContext() {
       return getActivity();
    }
   /**
    * Shared handler for every request this fragment sends. It first resets the progress view and
    * both list indicators, then shows a toast for the transport codes -1 (network), 500 (server
    * text) and 408 (timeout), and otherwise parses the body and dispatches on the request id.
    */
   ConnectionHelper.RequestReceiver mReceiver=new ConnectionHelper.RequestReceiver() {
            
            @Override
            public void onResult(int resultcode, int requestfrom, Object tag,
                    String response) {
                mProgress.setVisibility(View.GONE);
                // Both completion calls run because the result does not say whether a
                // pull-to-refresh or a load-more started the request.
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete(true);
                if(resultcode==-1){
                    T.showShort(getBaseContext(),R.string.net_error);
                }else if(resultcode==500){
                    T.showShort(getBaseContext(),response);
                }else if(resultcode==408){
                    T.showShort(getBaseContext(),R.string.time_out);
                }else{
                    try {
                        JSONObject obj=new JSONObject(response);
                        int code=obj.getInt("code");
                        // A JSON code other than success shows the server's message field and
                        // leaves the cache untouched.
                        if(code==Constants.JSON_CODE_SUCCESS){
                            switch (requestfrom) {
                            // 1021 is used for both likes and comments; the item was already
                            // changed locally before posting, so the result only redraws.
                            case 1021:
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 1022:
                                BusinessParseResponseData.getInstance().parseSingleReplyJsonObject(obj);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 10013:
                                // The target array is parsed with type 6 into the school cache;
                                // case 10014 does the same with type 7 for the home cache.
                                BusinessParseResponseData.getInstance().parseTeacherCommunityData(obj.getJSONArray("target"),6);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 10014:
                                BusinessParseResponseData.getInstance().parseTeacherCommunityData(obj.getJSONArray("target"),7);
                                mAdapter.notifyDataSetChanged();
                                break;
                            // Delete replies: the item leaves the cache only once the server
                            // has deleted it.
                            case 10015:
                                UserDataManager.getInstance().getDynamicContainer().delSchoolShareItem(delItem.message_id);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case 10016:
                                UserDataManager.getInstance().getDynamicContainer().delHomeShareItem(delItem.message_id);
                                mAdapter.notifyDataSetChanged();
                                break;
                                //请求育儿知识
                            case 4:
                                BusinessParseResponseData.getInstance().parseShareJsonObject(obj,4);
                                shareInfoAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                BusinessParseResponseData.getInstance().parseShareJsonObject(obj,3);
                                shareInfoAdapter.notifyDataSetChanged();
                                break;
                                
                            }
                        }else{
                            T.showShort(getBaseContext(),obj.getString("message"));
                        }
                    } catch (JSONException e) {
                    }
                } 
            }
            @Override
            public void onRequestCanceled(int requestfrom, Object tag) {
                
            }
        };
       /**
        * Row callbacks from TeacherCommunityAdapter. Each looks up the DynamicItem by row position
        * in the school cache on TAB_SCHOOL and in the home cache on any other tab.
        */
       private BabyShowListener mListener=new BabyShowListener() {
           
           @Override
           public void onShareClick(int position) {
               
           }
           
           @Override
           public void onOpenVideoClick(int pos) {
              position=pos;
              DynamicItem data=null;
              if(curState==TAB_SCHOOL){
                 data=UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(pos);
              }else{
                  data=UserDataManager.getInstance().getDynamicContainer().getHomeShareData(pos);
              }
              openVideoItem(data);
           }
           
           @Override
           public void onMoreClick(int pos) {
           }
           
           // Sends a like as reply_type 1 with empty content and receiver 0, then updates the item
           // in place: it sets islike, adds one to the count and appends the user's name to the
           // comma-separated liker list.
           @Override
           public void onGoodClik(int pos) {
               DynamicItem data=null;
               if(curState==TAB_SCHOOL){
                   data=UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(pos);
                }else{
                    data=UserDataManager.getInstance().getDynamicContainer().getHomeShareData(pos);
                }
               // An item already marked liked shows a toast and sends nothing, so a second tap
               // cannot count twice.
               if(data.islike){
                  T.showShort(getBaseContext(), R.string.has_liked);
               }else{
                   Long id=data.message_id;
                   Long senderid=UserDataManager.getInstance().getUser().getAccount_id();
                   List<NameValuePair> mList=new ArrayList<NameValuePair>();
                   if(curState==TAB_SCHOOL){
                       mList.add(new BasicNameValuePair("business_type",String.valueOf(10013)));
                   }else{
                       mList.add(new BasicNameValuePair("business_type",String.valueOf(10014)));
                   } 
                   mList.add(new BasicNameValuePair("business_id",String.valueOf(id)));
                   mList.add(new BasicNameValuePair("reply_type",String.valueOf(1)));
                   mList.add(new BasicNameValuePair("content",""));
                   mList.add(new BasicNameValuePair("sender_id",String.valueOf(senderid)));
                   mList.add(new BasicNameValuePair("receiver_id",String.valueOf(0)));
                   ConnectionHelper.obtainInstance().httpPost(Macro.replyMessageUrl, 1021, mList, mReceiver);
                   // The cached item changes as soon as the post is queued; the redraw happens
                   // when the 1021 result arrives.
                   data.setIslike(true);
                   int count=data.getNum_of_like();
                   data.setNum_of_like(count+1);
                   // With an empty list the name stands alone, otherwise it is appended after a
                   // comma, so "Ann" becomes "Ann,Bo" when Bo likes the item.
                   if(data.name_of_like==null||data.name_of_like.equals("")){
                       data.setName_of_like(UserDataManager.getInstance().getUser().name);
                   }else{
                       data.setName_of_like(data.name_of_like+","+UserDataManager.getInstance().getUser().name);
                   }                   
               }
           }
           
           @Override
           public void onDeleteClick(int pos) {
               // Looks the item up in the current tab's cache and hands it to deleteItem, which
               // asks for confirmation before sending anything.
               position=pos;
               DynamicItem data=null;
               if(curState==TAB_SCHOOL){
                   data=UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(position);
                }else{
                    data=UserDataManager.getInstance().getDynamicContainer().getHomeShareData(position);
                }
               deleteItem(data);
           }
           
           // Prepares the shared input bar for a comment on row pos: it shows the bar and
           // keyboard, passes the feed id, parentId and prompt text, and saves the row and
           // receiver for onSend.
           @Override
           public void onCommentClick(int pos, int parentId,String msg,long receveid) {
               mInputView.setVisibility(View.VISIBLE);
               Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
               DynamicItem data=null;
               if(curState==TAB_SCHOOL){
                   data=UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(pos);
                }else{
                    data=UserDataManager.getInstance().getDynamicContainer().getHomeShareData(pos);
                }
               Long id=data.message_id;
               String text="";
               // When replying to a named person, the prompt is the review string, the name, then
               // a full-width colon; with an empty name the prompt stays empty.
               if(!TextUtils.isEmpty(msg)){
                   text=getResources().getString(
                           R.string.review) + msg + "：";
               }
               // The long message_id is narrowed to int here, and onSend receives that int back as
               // feedId for business_id.
               mInputView.setIds(id.intValue(), parentId,text);
               position=pos;
               replyPosition=pos;
               receiverName=msg;
               receiverId=receveid;
           }
           
           @Override
           public void onCollectClick(int pos) {
               DynamicItem data=null;
               if(curState==TAB_SCHOOL){
                   data=UserDataManager.getInstance().getDynamicContainer().getSchoolShareData(pos);
                }else{
                    data=UserDataManager.getInstance().getDynamicContainer().getHomeShareData(pos);
                }               
               // Only an item not yet collected is changed, and its flag is set only when
               // publisher_id differs from the current account id.
               if(!data.isIscollete()){
                   position=pos;
                   Long id=data.message_id;
                   List<NameValuePair> mList=new ArrayList<NameValuePair>();
                   mList.add(new BasicNameValuePair("show_id",String.valueOf(id)));
                   if(data.publisher_id!=UserDataManager.getInstance().getUser().getAccount_id()){   
                       data.setIscollete(true);
                   }             
               }
           }
       };
       
       /**
        * videoUrls holds comma-separated addresses and only the first one is played, so
        * "a.mp4,b.mp4" opens a.mp4.
        */
       public void openVideoItem(final DynamicItem item) {
           String[] urls = item.videoUrls.split(",");
           if (urls.length > 0) {
             Intent i=new Intent();
             i.setClass(getBaseContext(), VideoActivity.class);
             i.putExtra("url", urls[0]);
             startActivity(i);
           }
         }
       /**
        * After confirmation, the delete request is sent; the item is removed from the cache when
        * the server reports success.
        */
       public void deleteItem(final DynamicItem item){
           new AlertDialog.Builder(getBaseContext())
              .setMessage("删除该条记录?")
              .setTitle("提示")
              .setPositiveButton("确认", new AlertDialog.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {                
                      // Stored before the request so that result cases 10015 and 10016 know which
                      // message_id to drop from the cache.
                      delItem=item;
                      // The tab decides the pair sent: the school feed uses business_type 10013
                      // with request id 10015, the home feed 10014 with 10016.
                      if(curState==TAB_SCHOOL){
                          String[] key={"business_id","business_type"};
                          Object[] value={item.message_id,10013};
                          // The two key/value pairs become a query string appended to the delete
                          // URL, and the request is sent as a GET.
                          String params=Util.buildGetParams(2, key, value);
                          ConnectionHelper.obtainInstance().httpGet(Macro.deleteBusiness+params,10015,mReceiver);
                       }else{
                           String[] key={"business_id","business_type"};
                           Object[] value={item.message_id,10014};
                           String params=Util.buildGetParams(2, key, value);
                           ConnectionHelper.obtainInstance().httpGet(Macro.deleteBusiness+params,10016,mReceiver);
                       }
                      // This redraw happens while the item is still cached; it disappears only
                      // after the success result removes it.
                      mAdapter.notifyDataSetChanged();
                  }
              })
              .setNegativeButton("取消", new AlertDialog.OnClickListener() {
                  
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // Cancelling closes the dialog without setting delItem or sending a request.
                      dialog.cancel();
                  }
              })
              .show();
       }
       /**
        * Posts a comment typed in the shared input bar. An empty message does nothing; otherwise a
        * local ReplyData is added to the feed found at replyPosition, the reply count goes up by
        * one, the reply is posted, and the bar and keyboard are hidden.
        */
       private InputMessageView.OnSendListener  mOnSendListener=new InputMessageView.OnSendListener() {
           
           @Override
           public void onSend(String msg, int feedId, int parentId) {
               if(!msg.equals("")){
                   List<DynamicItem> mDataList=new ArrayList<DynamicItem>();
                   if(curState==TAB_SCHOOL){
                       mDataList=UserDataManager.getInstance().getDynamicContainer().getSchoolShares();
                       
                   }else{
                       mDataList=UserDataManager.getInstance().getDynamicContainer().getHomeShares();
                   }
                   // replyPosition comes from the last comment click, not from feedId. The two must
                   // point at the same feed for the local reply to match the posted one.
                   DynamicItem feed= mDataList.get(replyPosition);
                   ArrayList<ReplyData> mReply=feed.getmReplys();
                   if (mReply == null) {
                       mReply = new ArrayList<ReplyData>();
                   }
                   ReplyData r=new ReplyData();
                   r.setContent(msg);
                   r.setSender_name(UserDataManager.getInstance().getUser().name);
                   r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
                   // With parentId -1 the local reply carries no receiver; any other value copies
                   // the name and id saved by the last comment click.
                   if(parentId!=-1){
                       r.setReceiver_id(receiverId);
                       r.setReceiver_name(receiverName);
                   }
                   // Stamps the local reply with the device clock in yyyy-MM-dd HH:mm:ss form; the
                   // server's own time is not used here.
                   SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");      
                   String   dateString   =   formatter.format(System.currentTimeMillis()); 
                   r.setReply_time(dateString);
                   // Inserted at index 0 so the new reply shows first in the row.
                   mReply.add(0,r);
                   feed.setNum_of_reply(feed.getNum_of_reply()+1);
                   feed.setName_of_like(feed.name_of_like);
                   Long accoundid=UserDataManager.getInstance().getUser().account_id;
                   List<NameValuePair> mList=new ArrayList<NameValuePair>();
                   if(curState==TAB_SCHOOL){
                       mList.add(new BasicNameValuePair("business_type",String.valueOf(10013)));
                    }else{
                        mList.add(new BasicNameValuePair("business_type",String.valueOf(10014)));
                    }  
                  
                   mList.add(new BasicNameValuePair("business_id",String.valueOf(feedId)));
                   mList.add(new BasicNameValuePair("reply_type",String.valueOf(2)));
                   mList.add(new BasicNameValuePair("content",msg));
                   mList.add(new BasicNameValuePair("sender_id",String.valueOf(accoundid)));
                   // receiver_id is sent whatever parentId is, using the id from the last comment
                   // click.
                   mList.add(new BasicNameValuePair("receiver_id",String.valueOf(receiverId)));
                   // Uses the same request id 1021 as likes, so the result only redraws the
                   // already updated row.
                   ConnectionHelper.obtainInstance().httpPost(Macro.replyMessageUrl, 1021, mList, mReceiver);
                   Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
                   mInputView.setVisibility(View.GONE);
               }
           }
       };
        /**
         * Pull-to-refresh for the share tabs: forward=1 fetches items newer than the cached
         * maximum id, with type 6 for school and 7 for home.
         */
        private NoScrollPullRefreshListView.OnRefreshListener mOnRefreshListener=new NoScrollPullRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                School school= UserDataManager.getInstance().getSchool();
                if(curState==TAB_SCHOOL){
                    requestSchoolShare(school,1,6,10013);
                }else if(curState==TAB_HOME){
                    requestSchoolShare(school,1,7,10014);
                }
            }
        };
        /**
         * Load-more for the share tabs: forward=0 sends the cached minimum id to fetch older
         * items.
         */
        private NoScrollPullRefreshListView.OnLoadMoreListener mOnLoadMoreListener=new NoScrollPullRefreshListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
                School school= UserDataManager.getInstance().getSchool();
                if(curState==TAB_SCHOOL){
                    requestSchoolShare(school,0,6,10013);
                }else if(curState==TAB_HOME){
                    requestSchoolShare(school,0,7,10014);
                }
            }
        };
        /**
         * Refresh for the knowledge tabs: TAB_TEACH asks for type 2 with request id 3, TAB_BABY
         * for type 3 with request id 4.
         */
        private NoScrollPullRefreshListView.OnRefreshListener mOnspaceRefreshListener=new NoScrollPullRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                School school= UserDataManager.getInstance().getSchool();
                if(curState==TAB_TEACH){
                    requestKnowledge(school,1,2,3);
                }else if(curState==TAB_BABY){
                    requestKnowledge(school,1,3,4);
                }
            }
        };
        private NoScrollPullRefreshListView.OnLoadMoreListener mOnspaceLoadMoreListener=new NoScrollPullRefreshListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore() {
                School school= UserDataManager.getInstance().getSchool();
                if(curState==TAB_TEACH){
                    requestKnowledge(school,0,2,3);
                }else if(curState==TAB_BABY){
                    requestKnowledge(school,0,3,4);
                }
            }
        };
        
      /**
       * Fetches only when the tab's cache is empty and otherwise just redraws from the cache, so
       * returning to the fragment with data cached sends no request. The progress view is shown
       * only for the two share tabs.
       */
      @Override
      public void onResume(){
          super.onResume();
          School school= UserDataManager.getInstance().getSchool();
          switch(curState){
          case TAB_SCHOOL:
              if(UserDataManager.getInstance().getDynamicContainer().getSchoolShareDataCount()==0){
                  requestSchoolShare(school,1,6,10013);
                  mProgress.setVisibility(View.VISIBLE);
              }else{
                  mAdapter.notifyDataSetChanged();
              }
              break;
          case TAB_HOME:
              if(UserDataManager.getInstance().getDynamicContainer().getHomeShareDataCount()==0){
                  requestSchoolShare(school,1,7,10014);
                  mProgress.setVisibility(View.VISIBLE);
              }else{
                  mAdapter.notifyDataSetChanged();
              }
              break;
          case TAB_TEACH:
              if(UserDataManager.getInstance().getDynamicContainer().getShareInfoDataCount()==0){
                  requestKnowledge(school,1,2,3);
              }else{
                  shareInfoAdapter.notifyDataSetChanged();
              }
              break;
          case TAB_BABY:
              if(UserDataManager.getInstance().getDynamicContainer().getparentShareInfoDataCount()==0){
                  requestKnowledge(school,1,3,4);
              }else{
                  shareInfoAdapter.notifyDataSetChanged();
              }
              break;
          }
      }
      
      /**
       * Chooses tagid from the cache matching type: the maximum id when forward is 1, the minimum
       * when it is 0. Any other type or forward leaves tagid at 0. It then posts tagid, type and
       * forward with requestid, which mReceiver uses to pick the parser.
       */
      private void requestKnowledge(School school, int forward,int type,int requestid) {
          Long tagid = 0L;
          if(type==2){
              if (forward == 1) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMaxShareInfoData();
              }else if (forward == 0) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMinShareInfoData();
              }
          }else if(type==3){
              if (forward == 1) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMaxparentShareInfoData();
              } else if (forward == 0) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMinparentShareInfoData();
              }
          }         
          List<NameValuePair> mList=new ArrayList<NameValuePair>();
          mList.add(new BasicNameValuePair("tagid",String.valueOf(tagid)));
          mList.add(new BasicNameValuePair("type",String.valueOf(type)));
          mList.add(new BasicNameValuePair("forward",String.valueOf(forward)));
          if(type==2){
              ConnectionHelper.obtainInstance().httpPost(Macro.getLatestShareinfoUrl, requestid, mList, mReceiver);
          }else{
              ConnectionHelper.obtainInstance().httpPost(Macro.getLatestShareinfoUrl, requestid, mList, mReceiver);
          }
          
      }
      /**
       * Same anchoring as requestKnowledge, but with the school or home share cache, plus the
       * school id as reference_id and a page size of 10. For example, refreshing the school tab
       * with a cached maximum id of 120 posts type 6, tagid 120 and forward 1 under request id
       * 10013.
       */
      private void requestSchoolShare(School school,int forward,int type,int requestid) {
          Long tagid = 0L;
          if (type == 7) {
              if (forward == 1) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMaxHomeShare();
              } else if (forward == 0) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMinHomeShare();
              }
          } else if (type == 6) {
              if (forward == 1) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMaxSchoolShare();
              } else if (forward == 0) {
                  tagid = UserDataManager.getInstance().getDynamicContainer().getMinSchoolShare();
              }
          }
          List<NameValuePair> mList=new ArrayList<NameValuePair>();
          mList.add(new BasicNameValuePair("type",String.valueOf(type)));
          mList.add(new BasicNameValuePair("reference_id",String.valueOf(school.school_id)));
          mList.add(new BasicNameValuePair("tagid",String.valueOf(tagid)));
          mList.add(new BasicNameValuePair("forward",String.valueOf(forward)));
          mList.add(new BasicNameValuePair("page_size",String.valueOf(10)));
          if(type==7){
              ConnectionHelper.obtainInstance().httpPost(Macro.classalbumnUrl, requestid, mList, mReceiver);
          }else{
              ConnectionHelper.obtainInstance().httpPost(Macro.classalbumnUrl, requestid, mList, mReceiver);
          }
          
      }
      /**
       * Public entry for the host: it always fetches the newest school shares, whatever curState
       * is, and the result redraws mAdapter.
       */
      public void refreshLatest(){
          School school= UserDataManager.getInstance().getSchool();
          requestSchoolShare(school,1,6,10013);
      }
}

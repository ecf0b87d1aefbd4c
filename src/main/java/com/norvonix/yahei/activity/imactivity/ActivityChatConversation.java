/*
 * navToChat stores the contact id and conversation type as extras, and onCreate uses them to get
 * the Tencent IM conversation. That conversation object serves both loading and sending. On
 * opening, the screen fetches the latest messages once. Each send that succeeds is appended. Both
 * paths convert the IM messages through showMessage, so the list holds only kinds the factory
 * recognizes. Rows are plain text, aligned by sender.
 */
package com.norvonix.yahei.activity.imactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.BasicAppCompatActivity;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.immodel.ImChatMessage;
import com.norvonix.yahei.model.immodel.ImMessageFactory;
import com.norvonix.yahei.model.immodel.TextMessage;
import com.norvonix.yahei.model.immodel.UserInfo;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * 聊天界面：与一个联系人的会话，先显示最近的消息（旧的在上），下方输入框发送文字消息。
 */
public class ActivityChatConversation extends BasicAppCompatActivity {

    /**
     * This is the log tag for load and send failures.
     */
    private static final String TAG = "ActivityChatConversation";
    /** How many of the latest messages the screen shows when it opens. */
    private static final int MESSAGE_COUNT = 20;

    private TIMConversation conversation;
    /**
     * The adapter keeps messages in the order they are added: first the history, oldest first,
     * then each sent message.
     */
    private ArrayAdapter<ImChatMessage> adapter;
    private EditText input;

    /**
     * Opens the conversation with the contact whose IM id is identify.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ActivityChatConversation.class);
        intent.putExtra("identify", identify);
        // The type travels as a Serializable extra, and onCreate reads it back with
        // getSerializableExtra and a cast.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String identify = getIntent().getStringExtra("identify");
        conversation = TIMManager.getInstance().getConversation(
                (TIMConversationType) getIntent().getSerializableExtra("type"), identify);
        // The title is the contact's nickname when the cached profile list has one, and otherwise
        // the raw id.
        super.initLayout(false, contactName(identify), true, false, "");
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        input = (EditText) findViewById(R.id.chat_input);
        adapter = new ArrayAdapter<ImChatMessage>(this, R.layout.item_chat_message) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // ArrayAdapter, given only a layout id, needs item_chat_message's root to be a
                // TextView, or it throws.
                TextView row = (TextView) super.getView(position, view, parent);
                ImChatMessage item = getItem(position);
                // This replaces the toString text that ArrayAdapter would set with the message
                // summary.
                row.setText(item.getSummary());
                // 自己发的消息靠右，对方的靠左
                row.setGravity(item.isSelf() ? Gravity.RIGHT : Gravity.LEFT);
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        // A null last message starts the fetch from the newest message, and the count caps it at
        // 20.
        conversation.getMessage(MESSAGE_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // On failure the list stays empty and the user sees a toast. Nothing retries.
                L.e(TAG, "get message failed: " + code + " " + desc);
                Toast.makeText(ActivityChatConversation.this, R.string.chat_load_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<TIMMessage> result) {
                // The newest comes first; the list shows the oldest on top.
                for (int i = result.size() - 1; i >= 0; i--) {
                    showMessage(result.get(i));
                }
            }
        });
    }

    /**
     * The contact's IM nickname from the profiles the contact lists fetched, else its IM id.
     */
    private String contactName(String identify) {
        // This is a linear scan in which the first match with a non-empty nickname wins. A match
        // with an empty nickname is passed over, so the id can still be returned.
        for (UserInfo info : UserDataManager.getInstance().getImUserInfoList()) {
            if (TextUtils.equals(identify, info.getId()) && !TextUtils.isEmpty(info.getNickName())) {
                return info.getNickName();
            }
        }
        return identify;
    }

    private void sendText() {
        // Trimming makes input of only spaces count as empty, so "  " shows the empty-text toast
        // and sends nothing.
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.chat_text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // TextMessage wraps the text in an IM message, and the callback reports whether the send
        // worked.
        conversation.sendMessage(new TextMessage(text).getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                L.e(TAG, "send message failed: " + code + " " + desc);
                Toast.makeText(ActivityChatConversation.this, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMMessage message) {
                // The input is cleared only on success, so text that failed to send stays in the
                // box for another try.
                input.setText("");
                showMessage(message);
            }
        });
    }

    private void showMessage(TIMMessage message) {
        // This converts the IM message to the list's own message type.
        ImChatMessage item = ImMessageFactory.getMessage(message);
        // The factory gives null for kinds it doesn't know.
        if (item != null) {
            adapter.add(item);
        }
    }
}

/*
 * Shows the default feedback conversation from the Umeng FeedbackAgent as a chat-style list and
 * lets the user add replies to it. onCreate builds the agent, conversation and adapter, so they
 * exist before onCreateView attaches the adapter and starts a sync. The adapter reads rows
 * straight from the conversation, so after any sync or send it only needs notifyDataSetChanged.
 * The static setupReplyNotification is separate from any page instance: it syncs its own
 * conversation and posts a notification that opens this page when developer replies arrive.
 */
package com.galvavel.seetao.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.utils.TimeUtils;
import com.galvavel.seetao.utils.UIUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.Date;
import java.util.List;

public class FeedbackPageFragment extends PageFragment {

    /**
     * Set in onCreate; every later method relies on it being non-null.
     */
    private FeedbackAgent agent;

    private Conversation conversation;

    @InjectView(R.id.list_view)
    ListView mListView;
    @InjectView(R.id.edit_text)
    EditText mEditText;
    @InjectView(R.id.current_time)
    TextView mCurrentTimeView;

    /**
     * Created in onCreate rather than onCreateView so it already exists when the list view is
     * attached to it.
     */
    ReplyListAdapter adapter;

    public FeedbackPageFragment() {
        setRetainState(true);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = new FeedbackAgent(getActivity());
        conversation = agent.getDefaultConversation();
        adapter = new ReplyListAdapter(getActivity());
    }

    /**
     * Each call creates its own agent and conversation, so it works without any
     * FeedbackPageFragment on screen.
     */
    public static void setupReplyNotification(final Activity activity) {
        FeedbackAgent agent = new FeedbackAgent(activity);
        Conversation conversation = agent.getDefaultConversation();
        conversation.sync(new Conversation.SyncListener() {

            @Override
            public void onSendUserReply(final List<Reply> replyList) {

            }

            @Override
            public void onReceiveDevReply(final List<DevReply> devReplyList) {
                // A null or empty list posts nothing. Otherwise the title uses the number of
                // replies in this sync and the text uses the last one; for three replies the title
                // is formatted with 3 and the text shows the third reply.
                if (devReplyList != null && devReplyList.size() != 0) {
                    int count = devReplyList.size();
                    DevReply reply = devReplyList.get(count - 1);
                    FeedbackPageFragment feedback = new FeedbackPageFragment();
                    Intent intent = Navigation.createIntent(activity, feedback);
                    // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                    PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);

                    String titleFormat = activity.getString(R.string.feedback_notify_title_format);
                    String contentFormat = activity.getString(R.string.feedback_notify_content_format);
                    String title = String.format(titleFormat, count);
                    String content = String.format(contentFormat, reply.getContent());

                    Notification notification = builder.setContentTitle(title).setContentText(content)
                            .setSmallIcon(R.drawable.push)
                            .setContentIntent(pi).build();
                    // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager notificationManager = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Because the id is always 0, a newer notification replaces an older one
                    // instead of stacking beside it.
                    notificationManager.notify(0, notification);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // The list is looked up by hand before injection so the header can be added before
        // setAdapter, which older Android versions require for addHeaderView.
        mListView = (ListView)ButterKnife.findById(rootView, R.id.list_view);

        // Set up the header
        View header = inflater.inflate(R.layout.header_feedback, mListView, false);
        mListView.addHeaderView(header);

        ButterKnife.inject(this, rootView);

        mListView.setAdapter(adapter);

        // The header shows the time at which the view was created; it does not update afterwards.
        mCurrentTimeView.setText(TimeUtils.formatDateTime(getActivity(), System
                .currentTimeMillis()));

        // Each view creation starts a fresh sync, so returning to the page picks up new replies.
        refreshReplies();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditText.requestFocus();
    }

    @OnClick(R.id.send) public void sendFeedback() {
        Editable editable = mEditText.getText();
        // Input that is only whitespace counts as empty. For example, "   " trims to length 0, so
        // a toast is shown and nothing is sent.
        if (editable == null || editable.length() == 0 || editable.toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.empty_feedback_input_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        String text = editable.toString();
        // The untrimmed text is added, and refreshReplies below then syncs the conversation with
        // the service.
        conversation.addUserReply(text);
        mEditText.getEditableText().clear();

        adapter.notifyDataSetChanged();
        // List positions count the header as well. With one header and four replies, this selects
        // 1 + 4 - 1 = 4, which is the last reply row.
        mListView.setSelection(mListView.getHeaderViewsCount() + adapter.getCount() - 1);
        refreshReplies();
        UIUtils.hideKeyboard(mEditText);
    }

    /**
     * Called from onCreateView and after each send. Results arrive through the listener, not as a
     * return value.
     */
    void refreshReplies() {
        // Both callbacks only redraw. The adapter always reads its rows from conversation.getReplyList(), so
        // either callback shows the current list.
        conversation.sync(new Conversation.SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReceiveDevReply(List<DevReply> devReplies) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rows come straight from conversation.getReplyList(). Nothing is copied, so any change to that list
     * appears on the next redraw.
     */
    class ReplyListAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        public ReplyListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null reply list is shown as zero rows rather than failing.
            List<Reply> replies = conversation.getReplyList();
            return replies == null ? 0 : replies.size();
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below getCount, so the list is non-null whenever rows
            // exist.
            return conversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when replies are inserted before a row.
            return position;
        }

        @SuppressWarnings("ResourceType")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Resources res = parent.getResources();
            ViewHolder holder;
            // A new row inflates the layout once and keeps its child lookups in a ViewHolder tag.
            // A recycled row reuses that holder, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_feedback, parent, false);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.reply_date);
                holder.content = (TextView) convertView.findViewById(R.id.reply_content);
                holder.contentContainer =
                    (ViewGroup) convertView.findViewById(R.id.reply_content_container);
                holder.userName = (TextView) convertView.findViewById(R.id.reply_user_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Reply reply = (Reply) getItem(position);
            // The cast only succeeds if the content container's layout params are FrameLayout
            // params; when none are set yet, wrap_content params are created.
            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) holder.contentContainer
                    .getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            }

            // Deal with dev and user reply differently
            int color;
            // Only DevReply rows are placed on the left and labelled with the app name. Every
            // other reply is treated as the user's own and placed on the right.
            if (reply instanceof DevReply) {
                // Dev reply goes on the left
                params.gravity = Gravity.LEFT;
                holder.contentContainer
                    .setBackgroundResource(R.drawable.bg_conversation_left);

                holder.userName.setText(getString(R.string.app_name));
                color = res.getColor(R.color.base_reverse_color);
            } else {
                params.gravity = Gravity.RIGHT;
                holder.contentContainer
                    .setBackgroundResource(R.drawable.bg_conversation_right);
                holder.userName.setText(getString(R.string.me));
                color = res.getColor(R.color.base_color);

            }

            // Colors, gravity and background are set on every bind, because a recycled row may
            // still carry the other side's look.
            holder.content.setTextColor(color);
            holder.date.setTextColor(color);
            holder.userName.setTextColor(color);
            // The gravity only takes effect once the params are assigned back to the container.
            holder.contentContainer.setLayoutParams(params);

            Date createdAt = reply.getDatetime();
            // Uses the same formatter as the header time, so both read alike.
            String time = TimeUtils.formatDateTime(getActivity(), createdAt
                .getTime());
            holder.date.setText(time);
            holder.content.setText(reply.getContent());

            return convertView;
        }

        /**
         * Holds one row's child views, attached through setTag and reused while that row view is
         * recycled.
         */
        class ViewHolder {
            TextView date;
            TextView content;
            ViewGroup contentContainer;
            TextView userName;
        }
    }
}

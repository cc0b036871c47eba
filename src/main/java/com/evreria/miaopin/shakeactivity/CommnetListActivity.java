/*
 * Shows a paged list of comments for one report, lets the user post a top-level comment or a reply
 * to a listed comment, and toggles likes on single comments. Intent extras name the report, and
 * when updateStauts is true a read-status update for a like or comment message is posted before
 * the first page loads. Every server call goes through HttpManager with this activity as listener,
 * and each request carries a request code that onSuccess and onFailure switch on. Shared fields
 * carry state between steps: index holds the row a like request targets, is2user, commentID and
 * targetUserId carry a pending reply into sendComment, and pageNo with isLoadMore decides whether
 * a page replaces or extends commentList.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.CancelLikeRequest;
import com.evreria.miaopin.buisnessrequest.GetCommentListRequest;
import com.evreria.miaopin.buisnessrequest.UpdataLikeStatusRequest;
import com.evreria.miaopin.buisnessrequest.UpdataMessageStatusRequest;
import com.evreria.miaopin.buisnessrequest.UserAddCommentRequest;
import com.evreria.miaopin.buisnessrequest.UserAddLikeRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.CommentInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CommnetListActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener, IOSListView.IOSListViewListener {
    /**
     * Request codes sent with each request and handed back to onSuccess and onFailure; they must
     * stay distinct because both callbacks switch on them.
     */
    private static final int GET_COMMENT_LIST = 0;
    private static final int USER_ADD_LIKES = 1;
    private static final int USER_ADD_COMMENT = 2;
    private static final int UPDATA_MESSAGE_STAUTS = 3;
    private static final int UPDATA_LIKE_STAUTS = 5;
    private static final int USER_CANCEL_LIKES = 6;
    private InputMethodManager imInputMethodManager;
    private TextView mSend, mContent;
    protected static final IJYBLog logger = JYBLogFactory.getLogger("CommnetListActivity");
    /**
     * commentID and targetUserId are set for each send, by reply() for a second-level reply or by
     * sendComment for a top-level comment.
     */
    private String reportId, reportUserId, reportContentType, reportCommentId, likeId, commentID, targetUserId; //评论的文章id，评论的对象id,评论的文章类型,点赞消息的id
    private IOSListView mListView;
    /**
     * isLoading keeps onLoadMore from overlapping page requests and is cleared in both callbacks;
     * isLoadMore makes the list result append instead of replace; isSendReply blocks a second send
     * until the current one returns; is2user marks that reply() chose a target comment; isRefresh
     * goes back to the caller on exit once a comment was posted.
     */
    private boolean isAllowLoadMore, isLoading, isAllowRefresh, isRefresh, is2user, isSendReply, isLoadMore;
    /**
     * Position of the row whose like or cancel request is in flight; the like callbacks update
     * commentList at this position, so it must be set before zan or cancelZan is called.
     */
    private int index = -1;
    /**
     * Backing list shared with CommentAdapter; it is cleared and refilled in place, so the adapter
     * keeps reading the same list object.
     */
    private List<CommentInfo.CommentItem> commentList = new ArrayList<CommentInfo.CommentItem>();
    /**
     * Page number sent to the server, starting at 1; refresh and a successful post reset it to 1,
     * load-more increments it.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private CommentAdapter mAdapter;
    private boolean updateStauts;
    /**
     * Message type from the intent: 1 selects the like read-status update, any other value,
     * including the default -1, the comment one.
     */
    private int isLike = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        imInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        isLike = getIntent().getIntExtra("messageType", -1);
        reportId = getIntent().getStringExtra("reportId");
        reportContentType = getIntent().getStringExtra("reportContentType");
        reportCommentId = getIntent().getStringExtra("reportCommentId");
        updateStauts = getIntent().getBooleanExtra("updateStauts", false);
        likeId = getIntent().getStringExtra("likeId");
        // The extra named targetUserId becomes reportUserId, the default target of top-level
        // comments.
        reportUserId = getIntent().getStringExtra("targetUserId");
        initView();
        showProgressBar();
        // The read-status request and the first page request are posted back to back without
        // waiting for each other, and whichever callback comes first hides the progress bar.
        if (updateStauts) {
            upDataReadStauts(isLike);
        }
        loadCommentList(pageNo);
    }


    /**
     * Posts a read-status update keyed by likeId when isLike is 1, otherwise by reportCommentId;
     * success only logs, and a failure gets just the generic toast in onFailure.
     */
    private void upDataReadStauts(int isLike) {
        RequestParams params = new RequestParams();
        if (1 == isLike) {
            //点赞
            params.put("likeId", likeId + "");
            UpdataLikeStatusRequest request = new UpdataLikeStatusRequest(this, params, this, UPDATA_LIKE_STAUTS);
            HttpManager.getInstance().post(request);
        } else {
            //评论
            params.put("reportCommentId", reportCommentId);
            UpdataMessageStatusRequest request = new UpdataMessageStatusRequest(this, params, this, UPDATA_MESSAGE_STAUTS);
            HttpManager.getInstance().post(request);
        }
    }

    /**
     * Binds the views and registers this activity for the back and send taps and for the list's
     * pull-to-refresh and pull-to-load callbacks, both enabled from the start.
     */
    private void initView() {
        mListView = (IOSListView) findViewById(R.id.lv_comment);
        mContent = (TextView) findViewById(R.id.et_sendmessage_comment);
        mSend = (TextView) findViewById(R.id.tv_send_comment);
        findViewById(R.id.iv_back_message).setOnClickListener(this);
        mSend.setOnClickListener(this);
        mListView.setIOSListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }


    /**
     * Requests one page of comments for the report, with pageNo and pageSize sent as strings; for
     * example page 3 sends pageNo "3" and pageSize "10". The result comes back in onSuccess under
     * GET_COMMENT_LIST.
     */
    private void loadCommentList(int pageNo) {
        RequestParams params = new RequestParams();
        params.put("reportId", reportId);
        params.put("reportContentType", reportContentType);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        GetCommentListRequest request = new GetCommentListRequest(this, params, this, GET_COMMENT_LIST);
        HttpManager.getInstance().post(request);
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            pageNo = 1;
            isLoadMore = false;
            isAllowLoadMore = true;
            mListView.setPullLoadEnable(isAllowLoadMore);
            loadCommentList(pageNo);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            pageNo++;
            isLoadMore = true;
            loadCommentList(pageNo);
        }
    }

    @Override
    public void onSuccess(int msg, Object result) {
        // The progress bar and isLoading are reset for every request code before dispatching.
        hideProgressBar();
        isLoading = false;
        switch (msg) {
            case USER_ADD_COMMENT:
                // isRefresh is handed back to the caller on exit to say a new comment was posted.
                isRefresh = true;
                logger.v("评论成功");
                isSendReply = false;
                // Clearing is2user makes the next send a top-level comment on the report again.
                is2user = false;
                Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_LONG).show();
                mContent.clearFocus();
                imInputMethodManager.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
                mContent.setText("");
                mContent.setHint("");
                // Reloads from page 1 so the new comment shows with a fresh first page instead of
                // being appended.
                pageNo = 1;
                isLoadMore = false;
                isAllowLoadMore = true;
                mListView.setPullLoadEnable(true);
                loadCommentList(pageNo);
                break;
            case USER_CANCEL_LIKES:
                logger.v("取消点赞成功index:" + index);
                // Lowers the like count of the row at index, clamped at zero, and marks the row
                // not liked.
                commentList.get(index).likeNum--;
                if (commentList.get(index).likeNum < 0) {
                    commentList.get(index).likeNum = 0;
                }
                commentList.get(index).likeStatus = "0";
                mAdapter.notifyDataSetChanged();
                break;
            case GET_COMMENT_LIST:
                // Both pull indicators are stopped because this result may answer either a refresh
                // or a load-more.
                mListView.stopLoadMore();
                mListView.stopRefresh();
                CommentInfo mInfo = (CommentInfo) result;
                // A null result is handled like an empty page.
                List<CommentInfo.CommentItem> commentitems = mInfo == null ? null : mInfo.commentList;
                // On a load-more, an empty or missing page switches pull-to-load off; otherwise
                // the list is cleared so a refresh replaces the old rows. Example: page 4 comes
                // back empty, nothing is appended, and load-more stays off until a refresh or a
                // new comment turns it on.
                if (isLoadMore) {
                    if (commentitems == null || commentitems.size() == 0) {
                        isAllowLoadMore = false;
                        mListView.setPullLoadEnable(isAllowLoadMore);
                    }
                } else {
                    commentList.clear();
                }
                if (commentitems != null) {
                    commentList.addAll(commentitems);
                }
                // The adapter is created on the first result; later results only notify it.
                setCommentList();
                break;
            case UPDATA_MESSAGE_STAUTS:
                logger.v("状态更新完毕");
                break;
            case USER_ADD_LIKES:
                logger.v("点赞成功index:" + index);
                String s = (String) result;
                // the server reports an earlier like of this comment; keep the count unchanged
                if (s != null && s.contains("赞过")) {

                } else {
                    // Otherwise the row at index gets one more like and is shown as liked.
                    commentList.get(index).likeNum++;
                    commentList.get(index).likeStatus = "1";
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case UPDATA_LIKE_STAUTS:
                logger.v("点赞状态更新完毕");
                break;
        }

    }

    private void setCommentList() {
        if (mAdapter == null) {
            mAdapter = new CommentAdapter(commentList, this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one item_comment row so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView commentContent;   //回复内容
        TextView reply;     //回复
        TextView userAuth;  //认证
        TextView zan;       //赞
        RoundImageView userHead;  //头像
        TextView userNick;   //昵称
        ImageView replyIV, zanIV;
        View replyView, zanView;
    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        hideProgressBar();
        isLoading = false;
        switch (msg) {
            case GET_COMMENT_LIST:
                // A failed load-more switches pull-to-load off; a failed refresh only stops the
                // refresh indicator.
                if (isLoadMore) {
                    isAllowLoadMore = false;
                    mListView.stopLoadMore();
                    mListView.setPullLoadEnable(isAllowLoadMore);
                } else {
                    mListView.stopRefresh();
                }
                break;
            case USER_ADD_COMMENT:
                // Clearing isSendReply lets the user send again; the typed text stays in the
                // field.
                isSendReply = false;
                break;
        }
        // Shows the server's message when it has one, otherwise a fixed fallback text.
        if (error != null && !TextUtils.isEmpty(error.msg)) {
            Toast.makeText(AppUtil.getAppContext(), error.msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AppUtil.getAppContext(), "服务器或网络有点忙，请稍候再试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_message:
                // The back button and the back key both return isRefresh as the result so the
                // caller can decide whether to reload.
                Intent intent = new Intent();
                intent.putExtra("isRefresh", isRefresh);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
            case R.id.tv_send_comment:
                sendComment();
                break;
        }
    }


    private void sendComment() {
        // The text is trimmed, so input made only of whitespace is rejected as empty.
        String commentContent = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(commentContent)) {
            Toast.makeText(this, "回复内容不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        // isSendReply stays true until the add-comment callback returns, so taps in the meantime
        // are ignored.
        if (!isSendReply) {
            isSendReply = true;
            // With no earlier reply() the comment goes to the top level, with parent id "0" and
            // the report's author as target.
            if (!is2user) {//不是2级用户回复，评论
                commentID = "0";
                targetUserId = reportUserId;
            }
            RequestParams params = new RequestParams();
            params.put("parentCommentId", commentID);       //第一级评论为0，第二级评论为父评论id
            params.put("reportId", reportId); //评论的文章id
            params.put("targetUserId", targetUserId);      //评论的对象id
            params.put("reportContentType", reportContentType);//评论的文章类型
            params.put("commentContent", commentContent);
            UserAddCommentRequest request = new UserAddCommentRequest(this, params, this, USER_ADD_COMMENT);
            HttpManager.getInstance().post(request);
        }
    }

    /**
     * Called from a row's reply area: stores the parent comment and its author for the next
     * sendComment, then focuses the input and opens the soft keyboard. The hint naming the
     * replied-to user is cleared only after a successful send.
     */
    public void reply(String reportCommentId, String userName, String userId) {
        is2user = true;
        commentID = reportCommentId;
        targetUserId = userId;
        mContent.setFocusable(true);
        mContent.requestFocus();
        imInputMethodManager.showSoftInput(mContent, 0);
        String str = "回复" + userName + ": ";
        mContent.setHint(str);

    }


    /**
     * Posts a like on one comment as the stored user id; the object type sent is the fixed "7".
     */
    public void zan(String likeObjectId, String likeObjectType) {
        RequestParams params = new RequestParams();
        params.put("userId", FileUtils.getString("userid", ""));
        params.put("likeObjectId", likeObjectId);
        params.put("likeObjectType", "7");
        UserAddLikeRequest request = new UserAddLikeRequest(this, params, this, USER_ADD_LIKES);
        HttpManager.getInstance().post(request);
    }

    /**
     * Removes the like on a comment; onSuccess then updates the row at index.
     */
    private void cancelZan(String reportCommentId, String likeObjectType) {
        RequestParams params = new RequestParams();
        params.put("likeObjectId", reportCommentId);//评论的id
        params.put("likeObjectType", likeObjectType);
        CancelLikeRequest request = new CancelLikeRequest(this, params, this, USER_CANCEL_LIKES);
        HttpManager.getInstance().post(request);
    }

    /**
     * Renders the rows of commentList and wires each row's reply, like and avatar taps back to the
     * activity's methods.
     */
    private class CommentAdapter extends BaseListAdapter<CommentInfo.CommentItem> {


        public CommentAdapter(List<CommentInfo.CommentItem> items, Context context) {
            super(items, context);
        }

        @Override
        public void onListItemClick(AdapterView<?> list, View view,
                                    int index, long id) {

        }

        @Override
        public View getView(final int position, View view, ViewGroup paret) {
            final CommentInfo.CommentItem commentItem = (CommentInfo.CommentItem) getItem(position);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(CommnetListActivity.this, R.layout.item_comment, null);
                holder.userHead = (RoundImageView) view.findViewById(R.id.iv_user_head_item);
                holder.userNick = (TextView) view.findViewById(R.id.tv_user_nick_item);
                holder.commentContent = (TextView) view.findViewById(R.id.tv_comment_content_item);
                holder.reply = (TextView) view.findViewById(R.id.tv_reply_item);
                holder.userAuth = (TextView) view.findViewById(R.id.tv_user_auth_item);
                holder.zan = (TextView) view.findViewById(R.id.tv_zan_item);
                holder.replyIV = (ImageView) view.findViewById(R.id.reply_iv);
                holder.zanIV = (ImageView) view.findViewById(R.id.zan_iv);
                holder.replyView = view.findViewById(R.id.comment_apply_rel);
                holder.zanView = view.findViewById(R.id.comment_zan_rel);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.replyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The reply goes ahead only when AppUtil.needLogin returns false.
                    if (!AppUtil.needLogin(CommnetListActivity.this)) {
                        CommentInfo.CommentItem item = (CommentInfo.CommentItem) getItem(position);
                        logger.v("click:" + position + ":" + item.nickName);
                        reply(item.reportCommentId, item.nickName, item.userId);
                    }
                }
            });
            holder.zanView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AppUtil.needLogin(CommnetListActivity.this)) {
                        // index is set before the request so the callback updates this row;
                        // likeStatus "1" picks cancel, any other value picks like.
                        showProgressBar();
                        CommnetListActivity.this.index = position;
                        CommentInfo.CommentItem item = (CommentInfo.CommentItem) getItem(position);
                        if ("1".equals(item.likeStatus)) {
                            cancelZan(item.reportCommentId, "7");
                        } else {
                            zan(item.reportCommentId, "7");
                        }
                    }
                }
            });
            holder.userHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Another user's avatar opens UserInfoActivity with the id parsed to an
                    // Integer; the user's own avatar opens UserCenterActivity with the id as a
                    // string.
                    CommentInfo.CommentItem item = (CommentInfo.CommentItem) getItem(position);
                    String userId = FileUtils.getString("userid", "");
                    Intent intent;
                    if(!userId.equals(item.userId)){
                        intent =new Intent(getApplicationContext(), UserInfoActivity.class);
                        intent.putExtra("userId", Integer.valueOf(item.userId));
                    }else{
                        intent =new Intent(getApplicationContext(), UserCenterActivity.class);
                        intent.putExtra("userId", userId);
                    }
                    startActivity(intent);
                    CommnetListActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            });
            imageLoader.displayImage(commentItem.headImgUrl, holder.userHead, options);
            holder.userNick.setText(commentItem.nickName);
            // A replyUserId of "0" marks a top-level comment shown as plain text; otherwise the
            // text is prefixed with the author, a reply marker and the replied-to nickname.
            if ("0".equals(commentItem.replyUserId)) {
                holder.commentContent.setText(commentItem.commentContent);
            } else {
                holder.commentContent.setText(commentItem.nickName + " 回复 " + commentItem.replyNickName + ":" + commentItem.commentContent);
            }
            // INVISIBLE keeps the badge's space in the row when there is no authentication name.
            if (TextUtils.isEmpty(commentItem.authenticateName)) {
                holder.userAuth.setVisibility(View.INVISIBLE);
            } else {
                holder.userAuth.setText(commentItem.authenticateName);
                holder.userAuth.setVisibility(View.VISIBLE);
            }
            // Liked rows (likeStatus "1") show the filled icon; the count comes straight from
            // likeNum, which the like callbacks change locally.
            if ("1".equals(commentItem.likeStatus)) {
                holder.zanIV.setImageResource(R.drawable.report_zan_2);
            } else {
                holder.zanIV.setImageResource(R.drawable.report_zan_1);
            }
            holder.zan.setText(String.valueOf(commentItem.likeNum));

            return view;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("isRefresh", isRefresh);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
        return false;
    }
}

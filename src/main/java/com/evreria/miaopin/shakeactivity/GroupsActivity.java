/*
 * Shows the user's chat groups in a list and lets the user join a group by name, open a group chat
 * by tapping a row, and leave or dissolve a group from a long-press menu. The shared grouplist
 * field is loaded once in onCreate and replaced after each join or leave. Those SDK calls run on a
 * background thread, and only the adapter refresh is posted back to the UI thread. The adapter is
 * also refreshed on resume and whenever a broadcast with the refresh action arrives. The broadcast
 * receiver is registered in initView and unregistered in onDestroy.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.BaseActivity;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能模块—>群组
 */
public class GroupsActivity extends BaseActivity {
    /**
     * List view of the groups, bound to mGroupAdapter, which reads grouplist directly.
     */
    private ListView mGroupsLV;
    private GroupsAdapter mGroupAdapter;
    /**
     * Current groups from the group manager. It is replaced wholesale after a join or leave, and
     * every adapter method indexes into it.
     */
    protected List<EMGroup> grouplist;
    /**
     * Kept so onDestroy can unregister the same instance that initView registered.
     */
    private RefreshReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        // The list must be loaded before the adapter is attached, and the views must be found
        // before the adapter and listeners are set on mGroupsLV.
        initData();
        initView();
        registerForContextMenu(mGroupsLV);
        // mGroupAdapter is still null on a fresh onCreate, so the adapter is created and attached
        // here, which onResume then relies on.
        if (mGroupAdapter == null) {
            mGroupAdapter = new GroupsAdapter();
            mGroupsLV.setAdapter(mGroupAdapter);
        } else {
            mGroupAdapter.notifyDataSetChanged();
        }
        mGroupsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to grouplist, because the adapter has no header
                // rows.
                EMGroup group = grouplist.get(position);
                String groupId = group.getGroupId();
                Intent intent = new Intent(GroupsActivity.this.getApplicationContext(), ChatActivity.class);
                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                intent.putExtra("groupId", groupId);
                GroupsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * initView
     */
    private void initView() {
        mGroupsLV = (ListView) findViewById(R.id.lv_group);
        // Declared final so the click listener below can read the typed name when the button is
        // tapped.
        final EditText groupNameET = (EditText) findViewById(R.id.et_group_name);
        findViewById(R.id.btn_add_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String groupName = groupNameET.getText().toString().trim();
                // Joining a group is a blocking SDK call, so it runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EMGroupManager.getInstance().joinGroup(groupName);
                            // The list is reloaded so the joined group appears. If joinGroup
                            // throws, this is skipped and the list is left as it was.
                            grouplist = EMGroupManager.getInstance().getAllGroups();
                            // Adapter notifications must happen on the UI thread, so the refresh
                            // is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GroupsActivity.this.mGroupAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (EaseMobException e) {
                            // A failed join is only logged, and the user sees no change.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        receiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("com.evreria.miaopin.refresh");
        // Any broadcast with this action reaches RefreshReceiver, which redraws the list so unread
        // counts stay current.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // One menu, with a single delete item, is used for every row of the registered list.
        getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_message) {
            // The menu info gives the position of the long-pressed row, which indexes grouplist
            // the same way a tap does.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final EMGroup group = grouplist.get(info.position);
            logger.i("长按位置：" + info.position);
            // The saved chat id is compared with the group owner to choose between dissolving the
            // group and leaving it.
            final String name = FileUtils.getString("hx_id", "");
            final String owner = group.getOwner();
            // Exit or delete calls block, so they run on a worker thread, like the join.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // the owner dissolves the group, other members just leave it
                        if (owner.equals(name)) {
                            EMGroupManager.getInstance().exitAndDeleteGroup(group.getGroupId());
                        } else {
                            EMGroupManager.getInstance().exitFromGroup(group.getGroupId());
                        }
                        // Reloads the groups after the exit so the removed group no longer shows.
                        // Nothing is reloaded when the call throws.
                        grouplist = EMGroupManager.getInstance().getAllGroups();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGroupAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Returning true marks the item as handled. Any other menu item goes to the default
            // handling.
            return true;
        } else {

            return super.onContextItemSelected(item);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loaded synchronously on the UI thread, before any view or adapter exists.
        grouplist = EMGroupManager.getInstance().getAllGroups();
    }


    /**
     * 群组列表适配器
     */
    private class GroupsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows, so getView is never called without data.
            return grouplist == null || grouplist.size() == 0 ? 0 : grouplist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row shows the unread count of the group's conversation, the group name and the
            // group id.
            EMGroup group = grouplist.get(position);
            if (convertView == null) {
                // A recycled row is reused as is. ViewHolder.get fetches the three text views from
                // it by id.
                convertView = View.inflate(AppUtil.getAppContext(), R.layout.item_groups_activity, null);
            }
            TextView unreadCount = ViewHolder.get(convertView, R.id.tv_unread_count);
            TextView groupName = ViewHolder.get(convertView, R.id.tv_group_name);
            TextView groupId = ViewHolder.get(convertView, R.id.tv_group_id);
            // Looked up on every bind, so the unread count is fresh each time the row is drawn.
            EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId(), true);
            unreadCount.setText("未读消息：" + conversation.getUnreadMsgCount());
            groupName.setText("群名称：" + group.getGroupName());
            groupId.setText("群ID：" + group.getGroupId());
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again after returning from a chat, so unread counts reflect
        // messages read there.
        mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新页面
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.v("刷新消息了");
            // Only redraws the rows. It does not reload grouplist, so group membership is not
            // refreshed here.
            GroupsActivity.this.mGroupAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取所有有消息的群组会话
     */
    private List<EMContact> refresh() {
        // Keeps only groups whose conversation holds at least one message, then orders them by
        // last message time.
        List<EMContact> usernameList = new ArrayList<EMContact>();

        List<EMGroup> buddyList = EMGroupManager.getInstance().getAllGroups();
        for (EMGroup user : buddyList) {
            EMConversation conversation = EMChatManager.getInstance().getConversation(user.getGroupId());
            if (conversation.getMsgCount() > 0 ) {
                usernameList.add(user);
            }
        }

        sortUserByLastChatTime(usernameList);
        return usernameList;
    }

    private void sortUserByLastChatTime(List<EMContact> contactList) {
        // Sorts newest first. If contact1's last message is at 100 and contact2's is at 200,
        // compare returns 1, so contact2 comes first.
        Collections.sort(contactList, new Comparator<EMContact>() {
            @Override
            public int compare(final EMContact contact1, final EMContact contact2) {
                EMConversation conversation1 = EMChatManager.getInstance().getConversation(contact1.getUsername());
                EMConversation conversation2 = EMChatManager.getInstance().getConversation(contact2.getUsername());
                EMMessage user2LastMessage = conversation2.getLastMessage();
                EMMessage user1LastMessage = conversation1.getLastMessage();
                // Each compared conversation needs a last message, which the message-count filter
                // in refresh ensures for the groups it adds.
                if (user2LastMessage.getMsgTime() == user1LastMessage.getMsgTime()) {
                    return 0;
                } else if (user2LastMessage.getMsgTime() > user1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Nulling the field keeps a second onDestroy call from unregistering the receiver
            // again.
            unregisterReceiver(receiver);
            receiver = null;
        }


    }}

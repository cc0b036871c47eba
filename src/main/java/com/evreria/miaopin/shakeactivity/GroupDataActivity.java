/*
 * Shows the member ids of one chat group read from the local EMGroupManager store and lets the
 * user leave or join that group. The group id and whether the user is a member come from the
 * intent; members are wrapped in User objects and given to a grid adapter once in onCreate. The
 * bottom button calls exitGrop or joinGroup depending on isInGroup, each running the blocking SDK
 * call on a new thread and posting the flag, label and toast back to the UI thread.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class GroupDataActivity extends TranslateAnimationActivity implements View.OnClickListener {
    private EMGroup group;
    private String groupId;
    private List<String> members;
    /**
     * isInGroup decides what the bottom button does and flips after each successful join or exit.
     */
    private boolean isJoin, isInGroup;
    private List<User> list = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        groupId = getIntent().getStringExtra("groupId");
        // A missing extra counts the user as a member.
        isInGroup = getIntent().getBooleanExtra("isInGroup", true);
        // The member list is read once here, so the grid does not change after joining or leaving.
        group = EMGroupManager.getInstance().getGroup(groupId);
        members = group.getMembers();
        ImageView groupIcon = (ImageView) findViewById(R.id.iv_group);
        TextView mExitGroup = (TextView) findViewById(R.id.exit_group);
        TextView mData = (TextView) findViewById(R.id.tv_data);
        TextView mGroupCount = (TextView) findViewById(R.id.tv_group_count);
        GridView mGv = (GridView) findViewById(R.id.gv_group_user);
        // Only the non-member case sets the label here; the member label comes from the layout.
        if (!isInGroup) {
            isJoin = false;
            mExitGroup.setText("加入讨论组");
        }
        mExitGroup.setOnClickListener(this);
        findViewById(R.id.iv_back_group).setOnClickListener(this);
        for (int i = 0; i < members.size(); i++) {
            list.add(new User(members.get(i)));
        }
        mGv.setAdapter(new MemberAdapter(list,this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_group:
                finish();
                break;
            case R.id.exit_group:
                // Members leave through exitGrop(), others join through joinGroup().
                if (isInGroup) {
                    exitGrop();
                } else {
                    joinGroup();
                }
                break;
        }
    }

    /**
     * Grid adapter with one text per member, showing the raw user id; a view passed in is reused
     * as it is.
     */
    private class MemberAdapter extends BaseListAdapter<User> {

        public MemberAdapter(List<User> items, Context context) {
            super(items, context);
        }

        @Override
        public void onListItemClick(AdapterView<?> list, View view, int index, long id) {

        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.applyuser_line, null);
            }
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(mList.get(position).userId);
            return view;
        }
    }

    /**
     * Wraps a member id as a BaseObject so it fits BaseListAdapter's item type.
     */
    class User extends BaseObject {
        String userId;

        public User(String userId) {
            this.userId = userId;
        }
    }

    private void joinGroup() {
        // Off the UI thread like the exit; the success toast follows the join.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMGroupManager.getInstance().joinGroup(groupId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Flag and label change only after joinGroup returned without an
                            // exception, so a failed join leaves the button as join.
                            isInGroup = true;
                            ((TextView) findViewById(R.id.exit_group)).setText("退出讨论组");
                            Toast.makeText(GroupDataActivity.this, "加入讨论组成功", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void exitGrop() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If exitFromGroup throws, nothing after it runs, so the flag and label stay
                    // as they were and no toast appears.
                    EMGroupManager.getInstance().exitFromGroup(groupId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            isInGroup = false;
                            ((TextView) findViewById(R.id.exit_group)).setText("加入讨论组");
                            Toast.makeText(GroupDataActivity.this, "退出讨论组成功", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

}

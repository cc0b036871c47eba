/*
 * Adapts a fixed array of strings to a list view, one string_item row per entry with the text in
 * its name view. Rows are reused: getView inflates only when no recycled view is passed in, then
 * overwrites the text for the new position.
 */
package com.evreria.miaopin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

public class StringSelectAdapter extends BaseAdapter {

    // 日志记录器
    private static final IJYBLog logger = JYBLogFactory
            .getLogger("StringSelectAdapter");
    private Context mContext;
    private LayoutInflater mInflater;

    private String[] mValueList = null;

    @Override
    public int getCount() {
        return mValueList.length;
    }

    public StringSelectAdapter(Context c, String[] categoryList) {
        mContext = c;
        mValueList = categoryList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object getItem(int position) {
        // Returns the string at the position, or null when no array was given.
        return null == mValueList ? null : mValueList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ((convertView == null)) {
            // Inflated with no parent, so the row root's layout params from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.string_item, null);
        }
        String value = mValueList[position];
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(value);
        return convertView;
    }
}

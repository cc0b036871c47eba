/*
 * Base adapter for lists of BaseObject items that also acts as the list's item-click listener,
 * passing every click to the abstract onListItemClick. The backing list is the caller's own list
 * held by reference, so changes made through getAllList or the add methods show in the adapter.
 */
package com.evreria.miaopin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evreria.miaopin.model.BaseObject;

import java.util.List;

public abstract class BaseListAdapter<T extends BaseObject> extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    protected LayoutInflater mInflater = null;

    protected List<T> mList;

    public BaseListAdapter(List<T> list, Context c) {
        mList = list;
        // With a null context no inflater is created and mInflater stays null.
        if (c != null) {
            mInflater = LayoutInflater.from(c);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return null == mList ? 0 : mList.size();
    }

    public void addList(List<T> list) {
        // Appends without calling notifyDataSetChanged, so the view shows the new items only after
        // a later notify.
        mList.addAll(list);
    }

    public void cleanData() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public void addData(List<T> l) {
        if (mList != null) {
            mList.addAll(l);
            notifyDataSetChanged();
        }
    }


    public List<T> getAllList() {
        return mList;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return (mList != null && position >= 0 && position < mList.size()) ? mList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        onListItemClick(parent, view, pos, id);
    }

    public abstract void onListItemClick(AdapterView<?> parent, View view, int position, long id);

}

/*
 * Shows a fixed array of search titles, one text row each. A row is inflated only when no recycled
 * view is given, and the title view is looked up again on every call.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kstone.app.R;

/**
 * 培训课程搜索列表的Adapter
 */
public class TrainCourseSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] titles;

    public TrainCourseSearchAdapter(Context context, String[] titles){
        this.mInflater = LayoutInflater.from(context);
        this.titles = titles;
    }

    public int getCount() {
        // The row count is the array length, which is read directly, so the array must be
        // non-null.
        return titles.length;
    }

    public Object getItem(int position) { return titles[position]; }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_train_course_search_row, null);
        }
        TextView titleView = (TextView)convertView.findViewById(R.id.searchName);
        if(titles != null){
            titleView.setText(titles[position]);
        }
        return convertView;
    }
}

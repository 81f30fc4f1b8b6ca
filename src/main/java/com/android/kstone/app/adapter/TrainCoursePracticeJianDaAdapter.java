/*
 * Turns a short-answer explanation string into list rows. The constructor splits it once into
 * trimmed, non-blank lines, and getView shows one line per row in a TextView from
 * train_course_practice_jianda_item.
 */
package com.android.kstone.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.kstone.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 简答题解析：解析文字按行分成列表行，空行不显示
 */
public class TrainCoursePracticeJianDaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> lines = new ArrayList<String>();

	public TrainCoursePracticeJianDaAdapter(Context context, String resultexplain) {
		this.mInflater = LayoutInflater.from(context);
		// A null explanation leaves the list empty, giving zero rows.
		if (resultexplain != null) {
			// The pattern splits on both LF and CRLF, so "a\r\n\r\n  b " yields the rows "a" and
			// "b"; a lone CR does not split.
			for (String line : resultexplain.split("\r?\n")) {
				if (!TextUtils.isEmpty(line.trim())) {
					lines.add(line.trim());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView contentText;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.train_course_practice_jianda_item, null);
			contentText = (TextView) convertView.findViewById(R.id.contentText);
			// The TextView itself is the tag, since a row has no other view to cache.
			convertView.setTag(contentText);
		} else {
			contentText = (TextView) convertView.getTag();
		}
		contentText.setText(lines.get(position));
		return convertView;
	}
}

/*
 * A compound view with a title, a text field and a list, where typing in the field runs the
 * adapter's filter over the list. Tapping a list row writes that row's text back into the field.
 * setAdapter supplies both the list contents and the filter, so it must be called before items are
 * tapped; until then typing filters nothing.
 */
package com.android.kstone.app.fragment.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kstone.app.R;

public class CustomAutoCompleteView extends LinearLayout {

    private EditText autoCompleteTextView;

    private ListView listView;

    private ListAdapter mAdapter;

    private Filter mFilter;

    private TextView title;

    private View view;

    private onValueSelectedListener valueSelectedListener;

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public CustomAutoCompleteView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent and attached by addView at the end of this method; the lookups
        // below search this inflated tree.
        view = LayoutInflater.from(context).inflate(R.layout.custom_auto_complete_view, null);

        title = (TextView) view.findViewById(R.id.custom_auto_complete_title);
        autoCompleteTextView = (EditText) view.findViewById(R.id.custom_auto_complete_tv);
        listView = (ListView) view.findViewById(R.id.custom_auto_complete_listview);
        autoCompleteTextView.addTextChangedListener(new MyWatcher());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is set only by setAdapter, so a tap before that call has no adapter to
                // read.
                Object selectedItem = mAdapter.getItem(position);

                // The filter decides the text shown for a result, so the field gets the same
                // string the filter matches against.
                CharSequence charSequence = mFilter.convertResultToString(selectedItem);

                autoCompleteTextView.setText(charSequence);

                // Puts the cursor after the inserted text; that text edit also triggers MyWatcher
                // and so filters again.
                autoCompleteTextView.setSelection(charSequence.length());
            }
        });

        addView(view);
    }

    public void setBackListener(View.OnClickListener onClickListener){
        // The back button sits in the inflated layout, so this works only after initView has run,
        // which both constructors do.
        final ImageButton imageButton = (ImageButton)view.findViewById(R.id.leftbtn);
        imageButton.setOnClickListener(onClickListener);
    }

    private class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // mFilter stays null until setAdapter, so edits made before then, including
            // setInitValue, do not filter.
            if (mFilter != null) {
                mFilter.filter(autoCompleteTextView.getText());
            }
        }
    }

    /**
     * Always true, so any text, even empty, counts as enough to filter.
     */
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * The intersection bound guarantees the adapter is also Filterable, so the cast below cannot
     * fail.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        mAdapter = adapter;
        listView.setAdapter(mAdapter);

        mFilter = ((Filterable) mAdapter).getFilter();
    }

    public void setInitValue(CharSequence edtContent) {
        autoCompleteTextView.setText(edtContent);
    }

    public void setTitle(String title1) {
        title.setText(title1);
    }

    public interface onValueSelectedListener {
        void onValueSelected(String value);
    }

    public void setOnValueSelectedListener(onValueSelectedListener valueListener) {
        valueSelectedListener = valueListener;
    }

}

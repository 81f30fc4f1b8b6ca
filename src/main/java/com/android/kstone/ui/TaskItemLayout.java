/*
 * A compound task row that, like MyItemLayout, reads texts and icons from XML attributes and
 * inflates item_task_ui into itself. It adds a second text line under the left text. The attribute
 * constructor reads every value before initView runs, because initView applies the left drawable
 * and the three strings as it looks up each child by id. Getters expose the child views so callers
 * can change them after construction.
 */
package com.android.kstone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kstone.app.R;

public class TaskItemLayout extends FrameLayout {

    private LayoutInflater mInflater;

    private View mRootView;

    private ImageView leftImageView;

    private TextView leftTextView;

    private TextView leftBottomTextView;

    private TextView rightTextView;

    private ImageView rightImageView;

    private View dividerLine;

    private String leftString;

    private String leftBottomString;

    private String rightString;

    private Drawable leftDrawable;

    private Drawable rightDrawable;

    public TaskItemLayout(Context context) {
        // Only calls the superclass: nothing is inflated and each getter returns null.
        super(context);
    }

    public TaskItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reuses the MyItemLayout styleable, whose leftBottomText supplies the bottom-left text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyItemLayout);
        leftString = typedArray.getString(R.styleable.MyItemLayout_leftText);
        leftBottomString = typedArray.getString(R.styleable.MyItemLayout_leftBottomText);
        rightString = typedArray.getString(R.styleable.MyItemLayout_rightText);
        leftDrawable = typedArray.getDrawable(R.styleable.MyItemLayout_leftDrawable);
        rightDrawable = typedArray.getDrawable(R.styleable.MyItemLayout_rightDrawable);
        // All reads happen before recycle, since the array is unusable afterwards. Attributes
        // absent from the XML leave their fields null.
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children become part of this layout and the returned view is
        // this layout, so the findViewById calls below search them.
        mRootView = mInflater.inflate(R.layout.item_task_ui, this, true);
        leftImageView = (ImageView) mRootView.findViewById(R.id.iv_left_image);
        leftImageView.setImageDrawable(leftDrawable);
        leftTextView = (TextView) mRootView.findViewById(R.id.tv_left_text);
        leftTextView.setText(leftString);
        leftBottomTextView = (TextView) mRootView.findViewById(R.id.tv_left_bottom_text);
        leftBottomTextView.setText(leftBottomString);
        rightTextView = (TextView) mRootView.findViewById(R.id.tv_right_text);
        rightTextView.setText(rightString);
        rightImageView = (ImageView) mRootView.findViewById(R.id.iv_right_image);
        dividerLine = mRootView.findViewById(R.id.divider_line);
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public View getDividerLine() {
        return dividerLine;
    }

    public TextView getLeftBottomTextView() {
        return leftBottomTextView;
    }

    /**
     * Only replaces the reference that getLeftBottomTextView returns; the inflated view stays in
     * the hierarchy with its text, and the passed view is not added.
     */
    public void setLeftBottomTextView(TextView leftBottomTextView) {
        this.leftBottomTextView = leftBottomTextView;
    }
}

/*
 * A compound list row that reads its labels and icons from XML attributes and inflates item_my_ui
 * into itself. The attribute constructor reads these values first. Then initView inflates the
 * layout, looks up each child by id, and applies the left drawable and both texts. Callers then
 * set up the row through getters that hand out the child views, including a UISwitch.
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

public class MyItemLayout extends FrameLayout {

    private LayoutInflater mInflater;

    private View mRootView;

    private ImageView leftImageView;

    private TextView leftTextView;

    private TextView rightTextView;

    private String leftString;

    private String rightString;

    private ImageView rightImageView;

    private View dividerLine;

    private Drawable leftDrawable;

    private Drawable rightDrawable;

    private UISwitch switchButton;

    /**
     * Only calls the superclass, so nothing is inflated and every getter returns null for a row
     * built with this constructor.
     */
    public MyItemLayout(Context context) {
        super(context);
    }

    public MyItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Missing attributes give null text and drawables.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyItemLayout);
        leftString = typedArray.getString(R.styleable.MyItemLayout_leftText);
        rightString = typedArray.getString(R.styleable.MyItemLayout_rightText);
        leftDrawable = typedArray.getDrawable(R.styleable.MyItemLayout_leftDrawable);
        rightDrawable = typedArray.getDrawable(R.styleable.MyItemLayout_rightDrawable);
        // Recycling must follow the last read, since the TypedArray cannot be used after it.
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the children are added to this FrameLayout and the returned view
        // is this layout itself, so the lookups below search the inflated children.
        mRootView = mInflater.inflate(R.layout.item_my_ui, this, true);
        leftImageView = (ImageView) mRootView.findViewById(R.id.iv_left_image);
        leftImageView.setImageDrawable(leftDrawable);
        leftTextView = (TextView) mRootView.findViewById(R.id.tv_left_text);
        leftTextView.setText(leftString);
        rightTextView = (TextView) mRootView.findViewById(R.id.tv_right_text);
        rightTextView.setText(rightString);
        rightImageView = (ImageView) mRootView.findViewById(R.id.iv_right_image);
        dividerLine = mRootView.findViewById(R.id.divider_line);
        // If the id is absent this yields null; if the view at that id is of another type, the
        // cast throws ClassCastException.
        switchButton = (UISwitch) mRootView.findViewById(R.id.switch_night);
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

    public UISwitch getSwitchButton() {
        return switchButton;
    }

}

/*
 * Fills a read-only detail screen for one points-redemption order from the launching intent's
 * extras. It shows the code, order id, times, recipient, address, shipping notes, item title,
 * price and quantity, plus an image loaded by URL. A missing extras bundle leaves every view at
 * its layout default. The "isqoupon" flag picks whether the code block or the address block stays
 * visible.
 */
package com.android.kstone.app.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.util.ImageUtil;

/**
 * @Description:积分详情
 */
public class IntegralDetailActivity extends ThreadBaseActivity {
	private TextView quanma;
	private TextView orderid;
	private TextView cjsj;
	private TextView usernmae;
	private TextView mobile;
	private TextView address;
	private TextView fhinfo;
	private TextView fhsj;
	private ImageView image;
	private TextView title;
	private TextView score;
	private TextView time;
    private LinearLayout  addressLayout;
    private RelativeLayout quanmaLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_detail);
		quanma = (TextView) findViewById(R.id.quanma);
		orderid = (TextView) findViewById(R.id.orderid);
		cjsj = (TextView) findViewById(R.id.cjsj);
		usernmae = (TextView) findViewById(R.id.usernmae);
		mobile = (TextView) findViewById(R.id.mobile);
		address = (TextView) findViewById(R.id.address);
		fhinfo = (TextView) findViewById(R.id.fhinfo);
		fhsj = (TextView) findViewById(R.id.fhsj);
		title = (TextView) findViewById(R.id.title);
		score = (TextView) findViewById(R.id.score);
		time = (TextView) findViewById(R.id.time);
		image = (ImageView) findViewById(R.id.left_image);
		addressLayout=(LinearLayout) findViewById(R.id.addressll);
		quanmaLayout=(RelativeLayout) findViewById(R.id.quanmall);
		Bundle mbundle = this.getIntent().getExtras();
		if (mbundle != null) {
			String code=mbundle.getString("code");
			if(!TextUtils.isEmpty(code))
			quanma.setText(code.replaceAll(",", "\n"));
			orderid.setText(mbundle.getString("id"));
			cjsj.setText(mbundle.getString("createtime"));
			usernmae.setText(mbundle.getString("username"));
			mobile.setText(mbundle.getString("phone"));
			address.setText("收获地址："+mbundle.getString("address"));
			title.setText(mbundle.getString("title"));
			score.setText(mbundle.getString("price"));
			time.setText("订单数量："+mbundle.getString("awardlimit"));
			// Both an empty value and the literal text "null" count as absent, so only the label
			// is shown.
			if(!TextUtils.isEmpty(mbundle.getString("deliveryremark"))&&!mbundle.getString("deliveryremark").equals("null")){
				fhinfo.setText("发货信息："+mbundle.getString("deliveryremark"));
			}else{
				fhinfo.setText("发货信息：");
			}
			// The shipping time follows the same rule. The status part is shown either way: 1
			// means shipped, and any other value means not shipped, including a missing key, which
			// reads as 0.
			if(!TextUtils.isEmpty(mbundle.getString("fhtime"))&&!mbundle.getString("fhtime").equals("null"))
			fhsj.setText("发货时间："+mbundle.getString("fhtime")+" 发货状态："+(mbundle.getInt("status")==1?"已发货":"未发货"));
			else
				fhsj.setText("发货时间： 发货状态："+(mbundle.getInt("status")==1?"已发货":"未发货"));
			// A value of 1 hides the address block; anything else, including a
			// missing key, hides the code block.
			if(mbundle.getInt("isqoupon")==1){
				addressLayout.setVisibility(View.GONE);
			}else{
				quanmaLayout.setVisibility(View.GONE);
			}
			// The image comes from the URL in the "picurl" extra, loaded through ImageUtil into
			// the left image view.
			ImageUtil.loadImage(mbundle.getString("picurl"), image);

		}
	}

}

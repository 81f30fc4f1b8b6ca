/*
 * Shows a confirm-order screen for a single prize. The prize fields and the recipient's name,
 * phone and address come from the launching intent's extras. The screen builds a one-row list
 * whose header shows the recipient and whose footer shows the quantity and total price; the total
 * is also copied into the bottom bar. Tapping the header's address row opens the address picker,
 * and the result rewrites the header. The OK button then checks the quantity shown in the footer.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.BaseActivity;
import com.android.kstone.app.adapter.ConvertShopCardAdapter;
import com.android.kstone.app.fragment.custom.ListViewFootView;
import com.android.kstone.app.fragment.custom.ListViewHeadView;

import java.util.ArrayList;
import java.util.List;

public class ConvertConfirmSoonOrderActivity extends BaseActivity {

	private Context mContext = this;
	private TextView numText, priceText, checkText;
	private CheckBox checkBox;
	private ListView list;
	private LinearLayout bottomLayout, addressLayout;
	private ConvertShopCardAdapter convertShopCardAdapter;
	private ListViewFootView listViewFootView;
	private ListViewHeadView listViewHeadView;
	/**
	 * Rows handed to the adapter; this screen adds exactly one, laid out as {id, title, content,
	 * price, awardnum}.
	 */
	private List<String[]> datas = new ArrayList<String[]>();
	private Button okbtn;
	private List<String> idlist = new ArrayList<String>();
	private String ids;
	private String id;// 奖品id
	private String title;// 奖品标题
	private String content;// 奖品详情
	private String price;// 单价
	private String awardnum;// 兑换数量
	private String awardlimit;// 兑换数量|限||参与者
	private String awardquantity;// 兑换数量|限|总数量
	/**
	 * Never assigned in this class, so it is still 0.0 when findViewByIds reads it.
	 */
	private double sumPrice;
	private int sumNum;
	// 兑换人信息
	private String address_name;
	private String address_tel;
	private String address_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomConvertActionBar(1, 0);
		setContentView(R.layout.activity_convert_confirmorder);

		// The intent must carry extras: a missing bundle throws NullPointerException on the next
		// line, while a missing key only yields null.
		Bundle bundle = getIntent().getExtras();
		address_name = bundle.getString("address_name");
		address_tel = bundle.getString("address_tel");
		address_content = bundle.getString("address_content");

		id = bundle.getString("id");
		title = bundle.getString("title");
		content = bundle.getString("content");
		price = bundle.getString("price");
		awardnum = bundle.getString("awardnum");
		awardlimit = bundle.getString("awardlimit");
		awardquantity = bundle.getString("awardquantity");

		// Must run before the list setup below, which uses list and bottomLayout right away.
		findViewByIds();

		listViewFootView = new ListViewFootView(this);
		listViewHeadView = new ListViewHeadView(this);
		list.addFooterView(listViewFootView);
		list.addHeaderView(listViewHeadView);
		// The footer's numText is the field that onClick reads later, so the quantity it checks is
		// the one the footer shows.
		numText = (TextView) listViewFootView.findViewById(R.id.numText);
		TextView priceText = (TextView) listViewFootView
				.findViewById(R.id.priceText);
		numText.setText(awardnum);
		// Both strings must parse as numbers, or this throws. For example, price "2.5" and
		// awardnum "3" give 7.5, displayed as "7.5".
		double sumprice = Double.valueOf(price) * Double.valueOf(awardnum);
		priceText.setText(String.valueOf(sumprice));

		// The bottom bar's priceText replaces the "0.0" that findViewByIds wrote there.
		TextView sumpriceText = (TextView) findViewById(R.id.priceText);
		sumpriceText.setText(String.valueOf(sumprice));

		String[] data = { id, title, content, price, awardnum };
		datas.add(data);
		convertShopCardAdapter = new ConvertShopCardAdapter(this, datas, -1,
				list, listViewFootView, bottomLayout);
		list.setAdapter(convertShopCardAdapter);
		addressLayout = (LinearLayout) listViewHeadView
				.findViewById(R.id.addressLayout);
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ConvertSelectAddressActivity.class);
				// Request code 100; onActivityResult never checks it, so the reply is handled the
				// same whatever code comes back.
				startActivityForResult(intent, 100);
			}
		});

		TextView nameText = (TextView) listViewHeadView
				.findViewById(R.id.nameText);
		TextView telText = (TextView) listViewHeadView
				.findViewById(R.id.telText);
		TextView addressText = (TextView) listViewHeadView
				.findViewById(R.id.addressText);
		nameText.setText(address_name);
		telText.setText(address_tel);
		addressText.setText("收货地址:" + address_content);

		okbtn = (Button) findViewById(R.id.okbtn);
		// Clicks land in the onClick override below, which passes them to BaseActivity first.
		okbtn.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent with extras rewrites the header from its "name", "tel" and "content"
		// keys, whatever the result code. A cancel that returns no data leaves the header as it
		// was.
		if (data != null) {
			if (data.getExtras() != null) {
				String name = data.getExtras().getString("name");
				String tel = data.getExtras().getString("tel");
				String content = data.getExtras().getString("content");

				TextView nameText = (TextView) listViewHeadView
						.findViewById(R.id.nameText);
				TextView telText = (TextView) listViewHeadView
						.findViewById(R.id.telText);
				TextView addressText = (TextView) listViewHeadView
						.findViewById(R.id.addressText);
				nameText.setText(name);
				telText.setText(tel);
				addressText.setText("收货地址:" + content);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.okbtn:
			String userNum = numText.getText().toString();
			if (userNum == null || userNum.equals("")) {
				Toast.makeText(mContext, "请输入兑换数量", Toast.LENGTH_LONG).show();
			} else {
				// Integer.valueOf throws NumberFormatException for text that is not a whole
				// number, such as "2.5"; "0" or "-3" gets the toast instead.
				if (Integer.valueOf(userNum) <= 0) {
					Toast.makeText(mContext, "请输入兑换数量", Toast.LENGTH_LONG)
							.show();
				} else {
					if (Integer.valueOf(userNum) > Integer
							.valueOf(awardlimit)) {

					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void findViewByIds() {
		list = (ListView) findViewById(R.id.list);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkText = (TextView) findViewById(R.id.checkText);
		priceText = (TextView) findViewById(R.id.priceText);
		// Shows "0.0" here, because sumPrice is still unset; onCreate then overwrites this view
		// with the real total.
		priceText.setText(String.valueOf(sumPrice));

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
	}

}

/*
 * Shows the gifts chosen for exchange, lets the user confirm a delivery address, and submits the
 * exchange to the server. onCreate reads the extras and calls initData, which parses a cart string
 * from preferences into datas and totals the count and price; findViewByIds and the list setup
 * then display them. The address comes from the extras when fromWhere is 1, from the address
 * picker via onActivityResult, or otherwise from getUserAddress on each onResume. All three paths
 * write the same address_* fields that exchangeGift later sends. Tapping okbtn turns datas into a
 * JSON array of gift ids and counts. A successful reply removes those gifts from the main cart
 * when no single id was passed, then closes the screen.
 */
package com.android.kstone.app.activity.convert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.android.kstone.app.adapter.ConvertShopCardAdapter;
import com.android.kstone.app.cache.MyPreference;
import com.android.kstone.app.fragment.custom.ListViewFootView;
import com.android.kstone.app.fragment.custom.ListViewHeadView;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.util.JSONParser;
import com.android.kstone.util.KStonePreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换确认订单页面（收货地址用HeadView，总计用FootView）
 */
public class ConvertConfirmOrderActivity extends ThreadBaseActivity {
    /**
     * Kept as a field so the anonymous listeners and HTTP handlers below can reach the activity as
     * a Context.
     */
    private Context mContext = this;

    private ListView list;//商品列表
    private CheckBox checkBox;//是否选择兑换的复选框
    private TextView checkText;//复选框文字
    private TextView priceText;//兑换所需汇币
    private LinearLayout bottomLayout;//兑换所需汇币的背景

    private LinearLayout addressLayout;
    private TextView nameText;//收获人
    private TextView telText;//联系电话
    private TextView addressText;//地址
    private Button okbtn;//确定兑换
    private ConvertShopCardAdapter convertShopCardAdapter;
    /**
     * Each element is one cart entry split on "|": index 0 is the gift id, 3 the unit price, 4 the
     * count and 6 the flag tested for isNotQouPon. Both the adapter and the okbtn handler read
     * this list.
     */
    private List<String[]> datas = new ArrayList<String[]>();
    /**
     * Sum of price times count for the entries in datas. It is shown truncated by intValue, so
     * 12.5 displays as 12.
     */
    private Double sumPrice = 0.0;//兑换所需汇币
    /**
     * Sum of the counts of the entries in datas; only initData fills it.
     */
    private int sumNum;//总个数

    private ListViewHeadView listViewHeadView;//收获地址头
    private ListViewFootView listViewFootView;//总计足部

    private String prename;//页面的前缀名
    /**
     * Comma-separated id string from the extras, which onCreate splits into idlist.
     */
    private String ids;//多个没有登陆的订单桉树
    /**
     * When non-empty, initData reads the temporary cart named by prename instead of the main cart,
     * and exchangeGift leaves the main cart untouched.
     */
    private String id;//没有登陆的订单号

    /**
     * Ids kept from ids after dropping empty pieces, e.g. "3,,7" gives [3, 7]. When it is empty,
     * initData takes every main-cart entry.
     */
    private List<String> idlist = new ArrayList<String>();//未登录前的订单ID集合

    /**
     * Rebuilt on each okbtn tap with the ids actually sent, so the success handler deletes only
     * those from the cart.
     */
    private List<String> giftIdList = new ArrayList<String>();//兑换后的id集合

    /**
     * Set by initData when any considered entry has a flag other than "1". It decides whether the
     * address header is shown and whether okbtn requires an address.
     */
    private boolean isNotQouPon = false;//是否是不能购买优惠券的

    /**
     * Key names loaded from R.array.address_field in onCreate. getUserAddress reads address JSON
     * by index into this array, so the array order must match those indexes.
     */
    private String[] field;
    private String address_name;

    private String address_tel;

    private String address_content;

    private String address_zipcode;
    private String address_provincename;
    private String address_cityname;

    private String address_areaname;
    /**
     * 1 means the address is already known, from the extras or the picker, which stops onResume
     * from fetching the server address.
     */
    private int fromWhere;

    /**
     * Order matters here. initData must run before findViewByIds and the footer setup, since both
     * print sumPrice and sumNum. It must also run before the header is added, since isNotQouPon
     * decides whether the header is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCustomConvertActionBar(1, 0);
        setContentView(R.layout.activity_convert_confirmorder);
        Bundle bundle = getIntent().getExtras();
        ids = bundle.getString("ids");
        // The null and empty checks keep a missing or blank extra from putting a single empty id
        // into idlist.
        if (ids != null && !ids.equals("")) {
            String[] idarray = ids.split(",");
            if (idarray != null && idarray.length > 0) {
                for (int i = 0; i < idarray.length; i++) {
                    String keyid = idarray[i];
                    if (keyid != null && !keyid.equals("")) {
                        idlist.add(keyid);
                    }
                }
            }
        }
        id = bundle.getString("id");
        prename = bundle.getString("prename");
        Log.i("9999999999999999999999999999", "999999999999999999999999999 ConvertConfirmOrderActivity id:" + id);
        Log.i("9999999999999999999999999999", "999999999999999999999999999 ConvertConfirmOrderActivity prename:" + prename);
        initData();
        findViewByIds();

        listViewFootView = new ListViewFootView(this);
        listViewHeadView = new ListViewHeadView(this);
        // The address header is only attached when some entry needs delivery. Its text views are
        // still looked up and filled below even when it is not shown.
        if (isNotQouPon) {
            list.addHeaderView(listViewHeadView);
        }
        list.addFooterView(listViewFootView);
        // These are the footer's own views. The local priceText shadows the field, which
        // findViewByIds bound to the bottom bar.
        TextView numText = (TextView) listViewFootView.findViewById(R.id.numText);
        TextView priceText = (TextView) listViewFootView.findViewById(R.id.priceText);

        numText.setText(String.valueOf(sumNum));
        priceText.setText(String.valueOf(sumPrice.intValue()));
        // field is set here in onCreate so it is ready before onResume triggers getUserAddress.
        field = getResources().getStringArray(R.array.address_field);
        convertShopCardAdapter = new ConvertShopCardAdapter(this, datas, -1, list, listViewFootView, bottomLayout);
        list.setAdapter(convertShopCardAdapter);

        // HeadView
        addressLayout = (LinearLayout) listViewHeadView.findViewById(R.id.addressLayout);
        // Request code 100 starts the address picker. onActivityResult does not check the code, so
        // any result carrying extras is taken as an address.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ConvertSelectAddressActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        nameText = (TextView) listViewHeadView.findViewById(R.id.nameText);
        telText = (TextView) listViewHeadView.findViewById(R.id.telText);
        addressText = (TextView) listViewHeadView.findViewById(R.id.addressText);
        // 确认兑换
        okbtn = (Button) findViewById(R.id.okbtn);
        // The confirm button reports to this activity's onClick, which the superclass also
        // receives first.
        okbtn.setOnClickListener(this);
        // 获取数据
        fromWhere = bundle.getInt("fromWhere");

        // With fromWhere 1, the address arrives in the extras under the same keys onActivityResult
        // reads. The name is shown without the "收货人:" prefix that getUserAddress adds.
        if (fromWhere == 1) {
            // 使用传入的收货地址
            address_name = bundle.getString("address_name");
            address_tel = bundle.getString("address_tel");
            address_content = bundle.getString("address_content");
            address_zipcode = bundle.getString("address_zipcode");
            address_provincename = bundle.getString("address_provincename");
            address_cityname = bundle.getString("address_cityname");
            address_areaname = bundle.getString("address_areaname");
            TextView nameText = (TextView) listViewHeadView.findViewById(R.id.nameText);
            TextView telText = (TextView) listViewHeadView.findViewById(R.id.telText);
            TextView addressText = (TextView) listViewHeadView.findViewById(R.id.addressText);
            nameText.setText(address_name);
            telText.setText(address_tel);
            addressText.setText("收货地址:" + address_provincename + address_cityname + address_areaname + address_content);
        }
    }

    /**
     * Runs after onCreate and after each return from another screen. Without the fromWhere guard,
     * a picked address would be replaced by the server's default every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (fromWhere != 1) {
            getUserAddress();
        }
    }


    /**
     * The address check only applies when isNotQouPon is true. After it, entries with a positive
     * count become JSON objects; for example, an entry with id "12" and count "3" yields
     * {"giftId":12,"count":3}.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.okbtn:
                if (isNotQouPon) {
                    if ((address_content == null) || (address_content.equals(""))) {
                        Toast.makeText(mContext, "请选择收货人地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // datas can be empty when the cart string was missing or no entry matched the
                // requested ids.
                if ((datas == null) || (datas.size() <= 0)) {
                    Toast.makeText(mContext, "请选择兑换商品", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Cleared first so ids from an earlier tap whose request failed are not
                        // deleted after a later success.
                        giftIdList.clear();
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < datas.size(); i++) {
                            String[] item = datas.get(i);
                            String giftId = item[0];
                            String num = item[4];
                            // Entries with an empty or zero count are skipped, so giftIdList and
                            // the request list only gifts with a quantity. If every count is zero,
                            // the toast below fires instead of a request.
                            if (num != null && !num.equals("") && Integer.valueOf(num).intValue() > 0) {
                                JSONObject gift = new JSONObject();
                                gift.put("giftId", Integer.valueOf(giftId));
                                gift.put("count", Integer.valueOf(num));
                                jsonArray.put(gift);
                                giftIdList.add(giftId);
                            }
                        }
                        if (jsonArray.length() > 0) {
                            exchangeGift(jsonArray.toString());
                        } else {
                            Toast.makeText(mContext, "请选择兑换商品", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Called before onResume when returning from the picker. Setting fromWhere to 1 here is what
     * keeps onResume from refetching and overwriting the chosen address. If the picker returns no
     * data, the fields stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (data.getExtras() != null) {
                address_name = data.getExtras().getString("address_name");
                address_tel = data.getExtras().getString("address_tel");
                address_content = data.getExtras().getString("address_content");
                address_zipcode = data.getExtras().getString("address_zipcode");
                address_provincename = data.getExtras().getString("address_provincename");
                address_cityname = data.getExtras().getString("address_cityname");
                address_areaname = data.getExtras().getString("address_areaname");
                TextView nameText = (TextView) listViewHeadView.findViewById(R.id.nameText);
                TextView telText = (TextView) listViewHeadView.findViewById(R.id.telText);
                TextView addressText = (TextView) listViewHeadView.findViewById(R.id.addressText);
                nameText.setText(address_name);
                telText.setText(address_tel);
                addressText.setText("收货地址:" + address_provincename + address_cityname + address_areaname + address_content);
                // 已选的地址：onResume 不再用默认地址覆盖
                fromWhere = 1;
            }
        }
    }


    /**
     * 获取数据
     */
    private void initData() {
        // Both branches drop the final character of the stored string, split the rest on commas
        // into entries, and split each entry on "|". For example, "5|a|b|10|2|x|1," becomes one
        // entry whose price 10 times count 2 adds 20.0 to sumPrice and 2 to sumNum. The
        // multiplication is done in float and then added to the Double.
        if (id != null && !id.equals("")) {
            //分登陆和未登录2种
            Log.i("9999999999999999999999999", "99999999999999999999 initData11111:");
            // The temporary cart is looked up by prename, so the caller must pass the same prefix
            // that was used when the cart was stored.
            String shopCard = KStonePreference.getShopCardTemp(mContext, prename);
            if (shopCard != null && !shopCard.equals("")) {
                shopCard = shopCard.substring(0, shopCard.length() - 1);
                if (shopCard != null && !shopCard.equals("")) {
                    String[] shopCardArray = shopCard.split(",");
                    if (shopCardArray != null && shopCardArray.length > 0) {
                        for (int i = 0; i < shopCardArray.length; i++) {
                            String item;
                            if (id != null && !id.equals("")) {
                                item = shopCardArray[i];
                                String[] item_array = item.split("\\|");
                                String localid = item_array[0];
                                // Only entries whose id equals id are totalled and added to datas;
                                // if several entries match, all of them are added.
                                if (id.equals(localid)) {
                                    String price = item_array[3];
                                    String num = item_array[4];
                                    if (price != null && num != null) {
                                        Log.i("9999999999999999999999999", "99999999999999999999 price:" + price);
                                        Log.i("9999999999999999999999999", "99999999999999999999 num:" + num);
                                        sumPrice += (Float.valueOf(price) * Float.valueOf(num));
                                        sumNum += Integer.valueOf(num);
                                    }
                                    datas.add(item_array);
                                }
                            }
                            // Unlike the totals, the flag test here runs over every entry in the
                            // temporary cart, not just the matching ones. Any entry with a flag
                            // other than "1" sets isNotQouPon.
                            item = shopCardArray[i];
                            String isqoupon = item.split("\\|")[6];
                            Log.i("9999999999999999999999999999", "999999999999999999 ConvertConfirmOrderActivity isqoupon:" + isqoupon);
                            if (!isqoupon.equals("1")) {
                                isNotQouPon = true;
                            }
                        }
                    }
                }
            }
        } else {
            Log.i("9999999999999999999999999", "99999999999999999999 initData222222:");
            // Main-cart branch, used when no single id was passed.
            String shopCard = KStonePreference.getShopCard(mContext);
            if (shopCard != null && !shopCard.equals("")) {
                shopCard = shopCard.substring(0, shopCard.length() - 1);
                if (shopCard != null && !shopCard.equals("")) {
                    String[] shopCardArray = shopCard.split(",");
                    if (shopCardArray != null && shopCardArray.length > 0) {
                        for (int i = 0; i < shopCardArray.length; i++) {
                            // With requested ids, each entry is compared against every id. An id
                            // repeated in idlist therefore adds the same entry twice and counts
                            // its price and number twice.
                            if (idlist.size() > 0) {
                                for (int j = 0; j < idlist.size(); j++) {
                                    String goodid = idlist.get(j);
                                    String item = shopCardArray[i];
                                    String[] item_array = item.split("\\|");
                                    String goodid2 = item_array[0];
                                    if (goodid2 != null && goodid2.equals(goodid)) {
                                        String price = item_array[3];
                                        String num = item_array[4];
                                        if (price != null && num != null) {
                                            Log.i("9999999999999999999999999", "99999999999999999999 initData tttt222222");
                                            sumPrice += (Float.valueOf(price) * Float.valueOf(num));
                                            sumNum += Integer.valueOf(num);
                                        } else {
                                            Log.i("9999999999999999999999999", "99999999999999999999 initData tttt1111:");
                                        }
                                        datas.add(item_array);
                                    }
                                }
                            } else {
                                // With no requested ids, every entry is taken and totalled.
                                String item = shopCardArray[i];
                                String[] item_array = item.split("\\|");
                                if (item_array != null && item_array.length >= 4) {
                                    String price = item_array[3];
                                    String num = item_array[4];
                                    if (price != null && num != null) {
                                        sumPrice += (Float.valueOf(price) * Float.valueOf(num));
                                        sumNum += Integer.valueOf(num);
                                    }
                                    datas.add(item_array);
                                }
                            }
                            String item = shopCardArray[i];
                            String[] item_array = item.split("\\|");
                            // Here the flag test covers only the entries selected above: either
                            // all entries, or those whose id is in idlist.
                            if (item_array != null && item_array.length >= 4 && (idlist.size() == 0 || idlist.contains(item_array[0]))) {
                                String isqoupon = item_array[6];
                                Log.i("9999999999999999999999999999", "999999999999999999 ConvertConfirmOrderActivity isqoupon:" + isqoupon);
                                if (!isqoupon.equals("1")) {
                                    isNotQouPon = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private void findViewByIds() {
        // Must run after initData, because it writes sumPrice into the bottom bar right away.
        list = (ListView) findViewById(R.id.list);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkText = (TextView) findViewById(R.id.checkText);
        priceText = (TextView) findViewById(R.id.priceText);

        priceText.setText(String.valueOf(sumPrice.intValue()));
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
    }


    // 获取用户收货地址
    public void getUserAddress() {
        // Sends the stored login id and password in a POST and shows a progress dialog until
        // either callback hides it. The reply's resultList is read as an address array. An entry
        // whose field[7] value is "1" is copied into the address fields; if no default filled
        // address_name, the first entry is used.
        String userid = MyPreference.getInstance(ConvertConfirmOrderActivity.this).getLoginInfo("id");
        String password = MyPreference.getInstance(ConvertConfirmOrderActivity.this).getLoginInfo("password");

        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);

        AsyncHttpClient mClient = new AsyncHttpClient(Constant.URL + "qsjy/gift/getUserAddress.do",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i("9999999999999999", "99999999999 getUserAddress content:" + content);
                        hideProgressDialog();
                        try {
                            // A null or missing resultList leaves the address fields and the
                            // header text unchanged.
                            if (!new JSONObject(content).isNull("resultList")) {
                                JSONArray result = JSONParser.parseJSONData(content);
                                if (result != null && result.length() > 0) {
                                    // 优先使用默认地址
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject addressObject = result.getJSONObject(i);
                                        String isdefault = addressObject.getString(field[7]);
                                        if (isdefault != null && isdefault.equals("1")) {
                                            addressObject.getString(field[0]);
                                            String receivename = addressObject.getString(field[1]);
                                            String address = addressObject.getString(field[2]);
                                            String receivephone = addressObject.getString(field[3]);
                                            address_name = receivename;
                                            address_content = address;
                                            address_tel = receivephone;
                                            address_zipcode = addressObject.getString(field[8]);
                                            address_provincename = addressObject.getString(field[9]);
                                            address_cityname = addressObject.getString(field[10]);

                                            address_areaname = addressObject.getString(field[11]);
                                        }
                                    }
                                    // 没有默认地址时使用第一个
                                    if (address_name == null || address_name.equals("")) {
                                        JSONObject addressObject = result.getJSONObject(0);
                                        String receivename = addressObject.getString(field[1]);
                                        String address = addressObject.getString(field[2]);
                                        String receivephone = addressObject.getString(field[3]);
                                        address_name = receivename;
                                        address_content = address;
                                        address_tel = receivephone;
                                        address_zipcode = addressObject.getString(field[8]);
                                        address_provincename = addressObject.getString(field[9]);
                                        address_cityname = addressObject.getString(field[10]);

                                        address_areaname = addressObject.getString(field[11]);
                                    }
                                    // Only this path adds the "收货人:" prefix to the name.
                                    nameText.setText("收货人:" + address_name);
                                    telText.setText(address_tel);
                                    addressText.setText("收货地址:" + address_provincename + address_cityname + address_areaname + address_content);
                                }
                            }
                            hideProgressDialog();
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideProgressDialog();
                        Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                        Log.e("TAG", content);
                    }
                },
                AsyncHttpClient.RequestType.POST,
                ConvertReq.getUserAddress(userid, password));
        // The request runs on the app's thread pool rather than on the calling thread.
        mApp.getThreadPool().execute(mClient);
    }


    // 兑换商品
    public void exchangeGift(String giftJson) {
        // Posts the gift JSON built in onClick together with the current address fields, which may
        // still be null when no address was loaded or picked. Any code other than
        // JSONParser.PARSE_ERROR counts as success. An alert then confirms the exchange, and
        // closing it finishes the activity.
        String userid = MyPreference.getInstance(ConvertConfirmOrderActivity.this).getLoginInfo("id");
        String password = MyPreference.getInstance(ConvertConfirmOrderActivity.this).getLoginInfo("password");

        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);

        AsyncHttpClient mClient = new AsyncHttpClient(Constant.URL + "qsjy/gift/exchangeGift.do",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i("9999999999999999", "99999999999 exchangeGift content:" + content);
                        hideProgressDialog();
                        try {
                            int resultCode = JSONParser.parseJSONCode(content);
                            if (resultCode != JSONParser.PARSE_ERROR) {
                                // In the main-cart flow, each sent gift is deleted from the stored
                                // cart. With a single id, the gifts came from the temporary cart,
                                // so nothing is deleted.
                                for (String giftId : giftIdList) {
                                    // 立即兑换的礼品在临时购物车里，主购物车不动
                                    if (id == null || id.equals("")) {
                                        KStonePreference.delShopCard(mContext, giftId);
                                    }
                                }
                                AlertDialogUtil.showSystemDialog(mContext, "提示", "兑换成功",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            } else {
                                // On a parse-error code, the message parsed from the reply is
                                // shown and the screen stays open.
                                Toast.makeText(mContext, JSONParser.parseJSONMessage(content), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or showing the alert ends here, leaving
                            // the screen open without a message.
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideProgressDialog();
                        Toast.makeText(mContext, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                        Log.e("TAG", content);
                    }
                },
                AsyncHttpClient.RequestType.POST,
                ConvertReq.exchangeGift(giftJson, userid, password, address_name, address_tel, address_zipcode, address_provincename, address_cityname, address_areaname, address_content));
        mApp.getThreadPool().execute(mClient);
    }


    /**
     * Finishes with the slide animation used for leaving this screen.
     */
    @Override
    protected void back() {
        finish();
        overridePendingTransition(R.anim.slide_right_in_new, R.anim.slide_right_out_new);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the same animation as back, and the event is still passed on
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in_new, R.anim.slide_right_out_new);
        }
        return super.onKeyDown(keyCode, event);
    }
}

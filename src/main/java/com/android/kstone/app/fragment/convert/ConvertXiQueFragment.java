/*
 * Shows a pull-to-refresh list of gifts loaded from the server's getGiftList.do endpoint, and
 * opens a detail screen for a tapped gift. getGiftList runs once when the activity is created and
 * again after each pull-to-refresh. Each run shows a progress dialog and sends a POST request on
 * the app thread pool. On success it rebuilds the shared datas rows and notifies the adapter,
 * which reads the same list. Each row is a ten-string array whose positions the item click handler
 * relies on when filling the detail intent.
 */
package com.android.kstone.app.fragment.convert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.convert.ConvertDetailActivity;
import com.android.kstone.app.adapter.ConvertChiHeAdapter;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.util.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertXiQueFragment extends BaseFragment{

    private ConvertChiHeAdapter convertChiHeAdapter;
    /**
     * The view
     */
    private View layoutView = null;

    /**
     * Static, so its value is shared by every instance of this fragment; starting at -1 makes the
     * first load-more set start to 0.
     */
    private static int refreshCnt = -1;
    private XListView listView;
    private Handler mHandler;
    private int start = 0;
    /**
     * Page size sent with every request; only one page (pageNum 0) is requested, so at most this
     * many rows are expected.
     */
    private static final int pageSize = 100;
    private List<String[]> datas = new ArrayList<String[]>();

    /**
     * Fixed value passed as the first argument of every ConvertReq.getGiftList request.
     */
    private int type = 3;

    private String searchWord = "";

    private int pageNum = 0;

    /**
     * Pattern for the "last refreshed" label, formatted with Locale.CHINA in onLoad.
     */
    private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

    /**
     * JSON key names read from R.array.convert_field; parsing uses indices 0 to 9, so the array
     * needs at least ten entries or parsing throws.
     */
    private String[] field;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_traincourse_all, container, false);
        mHandler = new Handler();
        listView = (XListView) layoutView.findViewById(R.id.xlist);
        // Load-more is turned off, so in practice only the pull-to-refresh path below reloads
        // data.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                Log.i("liang", "刷新");
                // After a 2 second delay, the refresh resets start and fires a new request. onLoad
                // then stops the header at once, before the response arrives; the progress dialog
                // covers the wait.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            start = 0;
                            getGiftList();
                            Log.i("liang", "刷新");
                            onLoad();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                Log.i("liang", "更多");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            // Pre-increment, so successive load-mores give start 0, 1, 2… from the
                            // static counter.
                            start = ++refreshCnt;
                            geneItems();
                            onLoad();
                    }
                }, 2000);
            }
        });
        // Must be set before any response is parsed; onActivityCreated, which starts the first
        // request, runs after onCreateView.
        field = mActivity.getResources().getStringArray(R.array.convert_field);
        convertChiHeAdapter = new ConvertChiHeAdapter(getActivity(), datas);
        listView.setAdapter(convertChiHeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if(position >= 1){
                    // The list's position 1 maps to datas index 0, because of the header offset.
                    String[] item = datas.get(position - 1);
                    Intent intent = new Intent(getActivity(), ConvertDetailActivity.class);
                    intent.putExtra("id", item[0]);
                    intent.putExtra("title", item[1]);
                    intent.putExtra("content", item[2]);
                    // Row slot 3 holds the award score and slot 4 the picture, so the score is
                    // sent as "price" here.
                    intent.putExtra("price", item[3]);
                    intent.putExtra("picurl", item[4]);
                    intent.putExtra("awardlimit", item[5]);
                    intent.putExtra("awardtype", item[6]);
                    intent.putExtra("awardquantity", item[7]);
                    intent.putExtra("isqoupon", item[8]);
                    intent.putExtra("exchangecount", item[9]);
                    startActivity(intent);
                }
            }

        });

        return layoutView;
    }

    private void geneItems() {
        Log.i("liang", "初始化");
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Label text is the string resource followed by the current time, for example
        // "…2024年05月01日 14:30" in DATE_FORMAT_STR form.
        listView.setRefreshTime(getResources().getString(R.string.p2refresh_refresh_lasttime) + new SimpleDateFormat(DATE_FORMAT_STR,
                Locale.CHINA).format(new Date()));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load happens here, once the hosting activity exists and field has been read.
        getGiftList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取礼品列表
     */
    public void getGiftList() {
        // A new dialog is created for every request; both the success and failure callbacks hide
        // it.
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/gift/getGiftList.do", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                hideProgressDialog();
                Log.i("9999999999999999","99999999999 getGiftList content:" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The paging values are read and discarded, but getInt throws if a key is
                    // missing, so a pageinfo without them skips the whole list update through the
                    // catch.
                    if (jsonObject.has("pageinfo")) {
                        JSONObject pageInfoObject = jsonObject.getJSONObject("pageinfo");
                        pageInfoObject.getInt("pageSize");
                        pageInfoObject.getInt("nextPage");
                        pageInfoObject.getInt("totalRecords");
                    }
                    // An absent or null resultList leaves the current rows untouched.
                    if (!jsonObject.isNull("resultList")) {
                        JSONArray result = JSONParser.parseJSONData(content);
                        if (result != null && result.length() > 0) {
                            // Old rows are cleared only when the new result has at least one
                            // entry, so an empty result keeps the previous list on screen.
                            datas.clear();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject dataJsonobject = result.getJSONObject(i);
                                String id = dataJsonobject.getString(field[0]);
                                String awardname = dataJsonobject.getString(field[1]);
                                String awarddesc = dataJsonobject.getString(field[2]);
                                String awardpic = dataJsonobject.getString(field[3]);
                                String awardscore = dataJsonobject.getString(field[4]);
                                String awardlimit = dataJsonobject.getString(field[5]);
                                String awardtype = dataJsonobject.getString(field[6]);
                                String awardquantity = dataJsonobject.getString(field[7]);
                                String isqoupon = dataJsonobject.getString(field[8]);
                                String exchangecount = dataJsonobject.getString(field[9]);
                                // Slots 3 and 4 are swapped against the field order (score before
                                // picture); the click handler reads them in this row order.
                                String[] item = new String[]{id, awardname, awarddesc, awardscore, awardpic, awardlimit, awardtype, awardquantity, isqoupon, exchangecount};
                                datas.add(item);
                            }
                            convertChiHeAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (JSONException e) {
                    // A missing key in any element stops the loop, leaving datas partly rebuilt;
                    // those rows stay in the list without notifyDataSetChanged being called.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure the list keeps its old rows and only a toast is shown.
                hideProgressDialog();
                Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                Log.e("TAG", content);
            }
        }, AsyncHttpClient.RequestType.POST, ConvertReq.getGiftList(type,pageNum,pageSize,searchWord));
        // The request runs on the application's shared thread pool rather than on the calling
        // thread.
        mApp.getThreadPool().execute(asyncHttpClient);
    }
}

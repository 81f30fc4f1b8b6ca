/*
 * Shows a list of gift entries fetched from the server with type 1, and opens
 * ConvertDetailActivity for a tapped entry. onCreateView builds the pull-to-refresh list, loads
 * the JSON key names from resources and binds the adapter to datas; onActivityCreated then calls
 * getGiftList. getGiftList shows a progress dialog and hands a POST request to the application's
 * thread pool. On success the reply becomes String[] rows that replace datas and the adapter is
 * notified; on failure a toast is shown. A pull-to-refresh runs getGiftList again after 2000 ms.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.convert.ConvertDetailActivity;
import com.android.kstone.app.adapter.ConvertChiHeAdapter;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.app.fragment.custom.ProgressDialogFragment;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.Constant;
import com.android.kstone.http.AsyncHttpClient.RequestType;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.req.ConvertReq;
import com.android.kstone.ui.listview.XListView;
import com.android.kstone.ui.listview.XListView.IXListViewListener;
import com.android.kstone.util.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertChiHeFragment extends BaseFragment {

    /**
     * Label pattern for the last refresh time: year, month and day with Chinese unit characters,
     * then 24-hour time, formatted with Locale.CHINA.
     */
    private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

    private View layoutView = null;
    private XListView listView;
    private Handler mHandler;
    private int start = 0;
    /**
     * Static, so it is shared by every instance of this class and keeps its value when the
     * fragment is recreated.
     */
    private static int refreshCnt = -1;
    
    private ConvertChiHeAdapter convertChiHeAdapter;
    /**
     * The same list object is handed to the adapter; each row holds 10 strings: id, name,
     * description, score, picture, limit, type, quantity, isqoupon, exchangecount.
     */
    private  List<String[]>datas = new ArrayList<String[]>();
    /**
     * Number of rows asked for in one request, passed to ConvertReq.getGiftList.
     */
    private  static final int pageSize = 100;
    /**
     * Sent as the first request argument; this value sets this list apart from
     * ConvertWanLeFragment, which sends 2.
     */
    private  int type = 1;
    private String searchWord = "";
    private  int pageNum = 0;
    /**
     * JSON key names from R.array.convert_field; onSuccess reads indexes 0 to 9, so the array
     * needs at least 10 entries.
     */
    private String[] field;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_traincourse_all,
                container, false);

        // Created on the main thread here, so the delayed runnables below run on that thread.
        mHandler = new Handler();
        listView = (XListView) layoutView.findViewById(R.id.xlist);
        // Only pull-to-refresh is switched on; pulling up to load more is off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                Log.i("liang", "刷新");
                // Runs 2000 ms later on this thread's handler: reloads the list, stops the
                // indicators and stamps the time.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        start = 0;
                        getGiftList();
                        Log.i("liang", "刷新");
                        // onLoad runs right after the request is handed to the pool, so the pull
                        // indicator stops before the reply arrives.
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
                        // Pre-increment from -1 gives start 0 on the first call, then 1, 2 and so
                        // on.
                        start = ++refreshCnt;
                        geneItems();
                        onLoad();
                    }
                }, 2000);
            }
        });
        // Loaded here, before onActivityCreated sends the first request, so the keys are in place
        // when a reply is parsed.
        field = mActivity.getResources().getStringArray(R.array.convert_field);
        // The adapter reads datas directly, so changing the list and calling notifyDataSetChanged
        // is enough to redraw.
        convertChiHeAdapter = new ConvertChiHeAdapter(getActivity() ,datas);
        listView.setAdapter(convertChiHeAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				 Log.i("99999999999999999", "999999999999999999 position:"+position);
		         Log.i("99999999999999999", "999999999999999999 id:"+id);
		         
		         if( position >= 1){// position 0 is the list header
			         // For example, tapping position 3 opens datas.get(2).
			         String[] item = datas.get(position-1);
	                 Intent intent = new Intent(getActivity(), ConvertDetailActivity.class);
	                 intent.putExtra("id", item[0]);
	                 intent.putExtra("title", item[1]);
	                 intent.putExtra("content", item[2]);
	                 // "price" carries item[3], which holds the score value; "picurl" carries
	                 // item[4], the picture.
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
    

    /**
     * Stops both indicators and sets the label to the text resource followed by the current time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getResources().getString(R.string.p2refresh_refresh_lasttime) +new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, run after onCreateView has set up the list, the adapter and field.
        getGiftList();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    public void getGiftList() {
        // Each call makes a new dialog and replaces the stored reference, so hideProgressDialog
        // closes the latest one.
        mProgressDialog = ProgressDialogFragment.getInstance("default", getResources().getString(R.string.loading_text));
        mProgressDialog.show(getFragmentManager(), null);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(Constant.URL + "qsjy/gift/getGiftList.do",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // Closed before parsing, so the dialog goes away even if the JSON below is
                        // malformed.
                        hideProgressDialog();
                        
                        try {
							JSONObject jsonObject = new JSONObject(content);
							if( jsonObject.has("pageinfo")){
								JSONObject pageInfoObject = jsonObject.getJSONObject("pageinfo");
								 pageInfoObject.getInt("pageSize");
			                     pageInfoObject.getInt("nextPage");
			                     pageInfoObject.getInt("totalRecords");
			                  
							} 
		                	// isNull is true when the key is absent and when it holds JSON null;
		                	// both skip parsing and keep the current rows.
		                	if( !jsonObject.isNull("resultList")){
		                		JSONArray result = JSONParser.parseJSONData(content);
		                		// The list is cleared only when at least one row arrived, so an
		                		// empty reply leaves the previous rows on screen.
		                		if( result != null && result.length() >0){
		                			datas.clear();
		                			for (int i = 0; i < result.length(); i++) {
		                				JSONObject dataJsonobject = result.getJSONObject(i);
		                				// getString throws JSONException for a missing key; that
		                				// ends the loop and is caught below.
		                				String  id= dataJsonobject.getString(field[0]);
		                				String  awardname= dataJsonobject.getString(field[1]);
		                				String  awarddesc= dataJsonobject.getString(field[2]);
		                				String  awardpic= dataJsonobject.getString(field[3]);
		                				String awardscore = dataJsonobject.getString(field[4]);
		                				String awardlimit = dataJsonobject.getString(field[5]);
		                				String awardtype = dataJsonobject.getString(field[6]);
		                				String awardquantity = dataJsonobject.getString(field[7]);
		                				String isqoupon = dataJsonobject.getString(field[8]);
		                				String exchangecount = dataJsonobject.getString(field[9]);
		                				
		                				// Fields 3 and 4 change places here: the score goes to
		                				// index 3 and the picture to index 4, which is the order
		                				// the click handler reads.
		                				String[] item = {id,awardname,awarddesc,awardscore,awardpic,awardlimit,awardtype,awardquantity,isqoupon,exchangecount};
		                				datas.add(item);
		                			}
		                			// Called once after the loop, so the list redraws a single
		                			// time.
		                			convertChiHeAdapter.notifyDataSetChanged();
		                			
		                		}
		                	}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
                       
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideProgressDialog();
                        // Shown with mActivity as context, after the dialog has been closed.
                        Toast.makeText(mActivity, R.string.tips_connection_error, Toast.LENGTH_SHORT).show();
                        Log.e("TAG", content);
                    }

                }, RequestType.POST, ConvertReq.getGiftList(this.type, this.pageNum, this.pageSize, this.searchWord));
        // The client is handed to the application's pool, which runs the request away from the
        // caller.
        mApp.getThreadPool().execute(asyncHttpClient);
    }
}

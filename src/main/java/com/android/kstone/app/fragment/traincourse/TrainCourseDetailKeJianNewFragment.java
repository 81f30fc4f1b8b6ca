/*
 * Shows a course's courseware list in a fragment and downloads each item's file through a shared
 * DownloadManager. When initData passes a true powerflag, a download task is registered for every
 * CourseInfo. DownloadListAdapter then binds row N to both courseInfoList.get(N) and the manager's
 * DownloadInfo at index N; with a false powerflag the nobuyText pair is shown instead. Taps on a
 * row's round progress control, and the all-download mode, go through DownloadItemViewHolder and
 * the adapter. These keep selection maps and either remove active tasks or resume cancelled or
 * failed ones. DownloadRequestCallBack is chained onto each task's manager callback and redraws
 * the row holder it references weakly.
 */
package com.android.kstone.app.fragment.traincourse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.traincourse.TrainCourseZhangJieActivity;
import com.android.kstone.app.bean.CourseInfo;
import com.android.kstone.app.fragment.base.BaseFragment;
import com.android.kstone.ui.AlertDialogUtil;
import com.android.kstone.ui.RoundProgressBar;
import com.android.kstone.ui.download.DownloadInfo;
import com.android.kstone.ui.download.DownloadManager;
import com.android.kstone.ui.download.DownloadService;
import com.android.kstone.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class TrainCourseDetailKeJianNewFragment extends BaseFragment {

	/**
	 * Activity context taken in onViewCreated and used for the download manager, the adapter,
	 * dialogs and network checks.
	 */
	private Context mAppContext;
	private DownloadManager downloadManager;
	private DownloadListAdapter downloadListAdapter;
	private List<CourseInfo> courseInfoList;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Set by initData: true builds the download list, false shows the nobuyText pair instead.
	 */
	private boolean powerflag;
	/**
	 * In onViewCreated, only the value 2 replaces the nobuyText pair's text with the courseware
	 * strings; other values keep the layout's own text but still show both views.
	 */
	private int position;
	private ListView downloadList;
	private View layoutView = null;
	/**
	 * The non-Wi-Fi confirmation is asked only while this is true; it turns false after the user
	 * confirms once or after allDown, and nothing shown sets it back.
	 */
	private boolean notWifiTipOne=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_train_course_detail_kejian, container, false);
		
		return layoutView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAppContext = getActivity();
		
		//获取下载管理器
		downloadManager = DownloadService.getDownloadManager(mAppContext);
		
		// The list is built here only if initData ran before the view was created; if initData has
		// not run, powerflag is still false and the else branch shows the texts.
		if(powerflag){
			// getView later reads downloadManager.getDownloadInfo(index) next to
			// courseInfoList.get(index), so rows assume the tasks registered in this loop sit at
			// the same indexes as the courses.
			for(int i =0; i<courseInfoList.size(); i++){
				downLoadData(i);
			}
			
			downloadList = (ListView)layoutView.findViewById(R.id.download_list);
			downloadList.setVisibility(View.VISIBLE);
			downloadListAdapter = new DownloadListAdapter(mAppContext);
			downloadList.setAdapter(downloadListAdapter);
			
			downloadList.setOnItemClickListener(onItemClickListener);
			downloadListAdapter.notifyDataSetChanged();
		}else{
			
			TextView nobuyText= (TextView)layoutView.findViewById(R.id.nobuyText);
			

			TextView nobuyText2= (TextView)layoutView.findViewById(R.id.nobuyText2);
			
			if(position == 2){
				nobuyText.setText(getResources().getString(R.string.train_course_detail_nobuy_kejian));
				nobuyText2.setText(getResources().getString(R.string.train_course_detail_beizhu));
			}
			nobuyText.setVisibility(View.VISIBLE);
			nobuyText2.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		try {
			// The manager's task list is saved only when the adapter exists, i.e. only after the
			// powerflag path built the list; a DbException is logged and destruction still
			// continues.
			if(downloadListAdapter != null && downloadManager != null){
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}
	
	/**
	 * Stores the inputs for onViewCreated; if the view already exists, it builds the list or texts
	 * at once. This late path always sets the nobuyText strings, whatever position is.
	 */
	public void initData(List<CourseInfo> courseInfoLists,
			AdapterView.OnItemClickListener onClickListener, boolean isPowerflag, int position) {
		this.courseInfoList = courseInfoLists;
		this.onItemClickListener = onClickListener;
		this.powerflag = isPowerflag;
		this.position = position;
		
		if(layoutView != null){
			if(powerflag){
				this.courseInfoList = courseInfoLists;
				this.onItemClickListener = onClickListener;
				// Same registration loop as in onViewCreated, so rows and tasks share indexes
				// whichever path built the list.
				for(int i =0; i<courseInfoList.size(); i++){
					downLoadData(i);
				}
				
				downloadList = (ListView)layoutView.findViewById(R.id.download_list);
				downloadList.setVisibility(View.VISIBLE);
				downloadListAdapter = new DownloadListAdapter(mAppContext);
				downloadList.setAdapter(downloadListAdapter);
				
				downloadList.setOnItemClickListener(onClickListener);
				downloadListAdapter.notifyDataSetChanged();
			}else{
				
				TextView nobuyText= (TextView)layoutView.findViewById(R.id.nobuyText);
				

				TextView nobuyText2= (TextView)layoutView.findViewById(R.id.nobuyText2);
				nobuyText.setText(getResources().getString(R.string.train_course_detail_nobuy_kejian));
				nobuyText2.setText(getResources().getString(R.string.train_course_detail_beizhu));

				nobuyText.setVisibility(View.VISIBLE);
				nobuyText2.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Marks row i for the blue highlight on the next redraw; the adapter must exist (powerflag
	 * path already run), or this throws a NullPointerException.
	 */
	public void myAdapterNoti(int i){
		downloadListAdapter.setCurrentIndex(i);
		downloadListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Switches the adapter into all-download mode. Per-item cancellations are cleared so every row
	 * is eligible again, and the non-Wi-Fi prompt is turned off. The redraw then makes getView
	 * start downloads for rows whose file is not on disk.
	 */
	public void allDown(){
		if(downloadListAdapter == null){
			Toast.makeText(getActivity(), "没有课件下载", Toast.LENGTH_LONG).show();
		}else{
			notWifiTipOne = false;
			downloadListAdapter.isCancelSelected.clear();
			downloadListAdapter.isAllDown = true;
			downloadListAdapter.notifyDataSetChanged();
		}
		
	}
	
	public void delete(){
		//下载失败的任务清空
		downloadManager.deleteDownAllFail();
	}

	
	//课件下载
	private DownloadInfo downLoadData(int index){
		
		// Worked example: a URL ending in lesson.mp4 with scoid S1 gives type ".mp4", label
		// "S1.mp4" and target /sdcard/kstone_video/S1.mp4. The type is everything from the last
		// dot in the whole URL onward.
		String url = courseInfoList.get(index).getVideourl();
		String type = "";
		// A null, empty or dotless URL gives an empty type, so the label is the scoid alone.
		if(url != null && url.length()>0 && url.contains(".")){
			type = url.substring(url.lastIndexOf("."), url.length());
		}
		String label = courseInfoList.get(index).getScoid() + type;
		String target = "/sdcard/kstone_video/"+label;
		String scoid = courseInfoList.get(index).getScoid();
		// Returns null if there is no manager or if addNewDownload throws a DbException (logged);
		// the callers here ignore the returned task.
		if (downloadManager != null) {
			try {
				return downloadManager.addNewDownload(url,
						label,
						target,
						scoid,
						true,
						false,
						null);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		return null;
	}
	

	/***
	 * 下载回调
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		/**
		 * userTag is set in getView to a WeakReference to the row's holder, so a pending download
		 * does not keep a discarded row alive; if the tag is unset or the holder has been
		 * collected, the event is dropped.
		 */
		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		/**
		 * Every callback event only redraws the row from its holder's DownloadInfo; the percentage
		 * comes from that object, not from the callback arguments.
		 */
		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
    
    /**
     * Holds one download_item row; ViewUtils.inject fills the annotated views in getView, and
     * update swaps in another DownloadInfo when the row view is recycled.
     */
    public class DownloadItemViewHolder{
    	
    	private DownloadInfo downloadInfo;
    	@ViewInject(R.id.scoLayout) LinearLayout scoLayout;
    	
    	@ViewInject(R.id.videoTimeText) TextView videoTimeText;
    	@ViewInject(R.id.titleName) TextView titleName;
    	@ViewInject(R.id.videoImage) ImageView videoImage;
    	@ViewInject(R.id.videoLayout) LinearLayout videoLayout;
    	@ViewInject(R.id.studyText) TextView studyText;
    	@ViewInject(R.id.studyProgressText) TextView studyProgressText;
    	@ViewInject(R.id.noText) TextView noText;
    	@ViewInject(R.id.biImage) ImageView biImage;
    	@ViewInject(R.id.statusIcon) ImageView statusIcon;
    	@ViewInject(R.id.scoNameText) TextView scoNameText;
    	    	
    	@ViewInject(R.id.download_view)
		private RoundProgressBar roundProgressBar;
    	@ViewInject(R.id.progress_tip)
		private TextView progresstextView;
    		
    	
    	
    	public DownloadItemViewHolder(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }
    	
    	/***
    	 * 下载事件
    	 * @param view
    	 */
    	@OnClick(R.id.download_view)
		public void stop(View view) {
    		// On network type 2, while the prompt is still active, downitem runs only from the
    		// dialog's confirm button; otherwise it runs at once.
    		if (downloadInfo != null) {
    			
    			//网络类型为2(非wifi)时首次下载先提示
    			if (Utils.getNetWorkType(mAppContext) == 2 
    					&& notWifiTipOne) {
    				AlertDialogUtil.showSystemDialog2Button(
    						mAppContext, "提示", "当前网络非wifi环境，确定下载吗", 
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {
    								notWifiTipOne = false;
    								downitem();
    							}
    						});
    			}else{				
    				downitem();
    			}
    			
    		}

    	}


		/**
		 * Works in two steps: first it flips the control's action status and the selection maps,
		 * then it acts on the task's HTTP state. Example: a goToDownload row whose task is
		 * CANCELLED becomes gownloading, has its save path added to isSelected and isAllSelected,
		 * and is resumed. A gownloading row whose task is LOADING goes back to goToDownload and
		 * its task is removed with deleteDowning.
		 */
		private void downitem(){


			RoundProgressBar.ActionStatus downStatus = roundProgressBar.getActionStatus();
			if(downStatus != RoundProgressBar.ActionStatus.complete){
				if(downStatus == RoundProgressBar.ActionStatus.goToDownload){
					roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.gownloading);
					String savePath = downloadInfo.getFileSavePath();
					downloadListAdapter.isSelected.put(savePath, savePath);
					downloadListAdapter.isAllSelected.put(savePath, savePath);
					roundProgressBar.invalidate();
				}else if(downStatus == RoundProgressBar.ActionStatus.gownloading){
					// In normal mode only isSelected loses the path. In all-download mode, the
					// scoid also goes into isCancelSelected so that allDownItem skips this row on
					// later redraws, until allDown clears the map.
					if (!downloadListAdapter.isAllDown) {
						String savePath = downloadInfo.getFileSavePath();
						downloadListAdapter.isSelected.remove(savePath);
						roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.goToDownload);
						roundProgressBar.invalidate();
					}else{
						final String savePath = downloadInfo.getFileSavePath();
						//全部下载
						downloadListAdapter.isCancelSelected.put(downloadInfo.getScoid(), downloadInfo.getScoid());
						downloadListAdapter.isSelected.remove(savePath);
						downloadListAdapter.isAllSelected.remove(savePath);
						roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.goToDownload);
						roundProgressBar.invalidate();
					}
				}
			}
			
			// SUCCESS and any other state fall to default, so a finished task is left as is.
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				try {
					downloadManager.deleteDowning(downloadInfo);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				downloadListAdapter.notifyDataSetChanged();
				break;
			case CANCELLED:
			case FAILURE:
				try {
					downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				downloadListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		
		}

    	
    	public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}

		public void refresh() {
			if(downloadInfo != null){

				String textProgress="";
				// Percent from bytes: progress 2,500,000 of length 10,000,000 gives 250,000,000 /
				// 10,000,000 = 25, shown as "25%". Multiplying before dividing keeps integer
				// precision. A zero length shows 0 with empty text and avoids dividing by zero.
				if(downloadInfo.getFileLength()>0){
					int progress = (int)(downloadInfo.getProgress()*100/downloadInfo.getFileLength());
					textProgress = String.valueOf(progress)+"%";
					roundProgressBar.setProgress(progress);
				}else{
					roundProgressBar.setProgress(0);
				}
				progresstextView.setText(textProgress);
				
				String downloadUrl = downloadInfo.getDownloadUrl();
				// A task with no URL has nothing to fetch, so its control is hidden.
				if(downloadUrl == null || downloadUrl.equals("")){
					roundProgressBar.setVisibility(View.INVISIBLE);
				}else{
					roundProgressBar.setVisibility(View.VISIBLE);
				}
				progresstextView.setVisibility(View.VISIBLE);
				HttpHandler.State state = downloadInfo.getState();
				switch (state) {
				case WAITING:
					break;
				case STARTED:
					break;
				case LOADING:
					
					break;
				case CANCELLED:
					
					break;
				// Only SUCCESS hides both the control and the percentage; every other state keeps
				// the visibility set just above.
				case SUCCESS:
					roundProgressBar.setVisibility(View.INVISIBLE);
					progresstextView.setVisibility(View.INVISIBLE);
					break;
				case FAILURE:
					break;
				default:
					break;
				}
			}
		}
    	
    	

    }

	/**
	 * isSelected and isAllSelected map a save path to itself for rows marked for download.
	 * isCancelSelected maps a scoid to itself for rows the user stopped during all-download mode.
	 * currentIndex -1 means no row is highlighted.
	 */
	private class DownloadListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		private HashMap<String, String> isSelected;
		public  HashMap<String, String> isCancelSelected;
		private  HashMap<String, String> isAllSelected;

		public HashMap<String, String> getIsCancelSelected() {
			return isCancelSelected;
		}

		public HashMap<String, String> getIsSelected() {
			return isSelected;
		}

		public HashMap<String, String> getIsAllSelected() {
			return isAllSelected;
		}

		private boolean isAllDown = false;
		private int currentIndex = -1;
		
		public void setCurrentIndex(int currentIndex) {
			this.currentIndex = currentIndex;
		}

		private DownloadListAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			isSelected = new HashMap<String, String>();
			isAllSelected = new HashMap<String, String>();
			isCancelSelected = new HashMap<String,String>();
		}

		@Override
		public int getCount() {
			// The row count comes from the course list, so the manager must hold at least as many
			// tasks as there are courses for getView's index lookups.
			return courseInfoList.size();
		}

		@Override
		public Object getItem(int index) {
			return downloadManager.getDownloadInfo(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
		
		/**
		 * Same non-Wi-Fi confirmation as the holder's stop, but it ends in allDownItem, which only
		 * starts downloads and never cancels them.
		 */
		public void allDownLoad(final DownloadItemViewHolder listItemView){
			if (listItemView.downloadInfo != null) {
				
				
				//网络类型为2(非wifi)时首次下载先提示
    			if (Utils.getNetWorkType(mAppContext) == 2 
    					&& notWifiTipOne) {
    				AlertDialogUtil.showSystemDialog2Button(
    						mAppContext, "提示", "当前网络非wifi环境，确定下载吗", 
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {
    								notWifiTipOne = false;
    								allDownItem(listItemView);
    							}
    						});
    			}else{				
    				allDownItem(listItemView);
    			}

			}
		}

		/**
		 * Marks a goToDownload row as downloading unless its scoid is in isCancelSelected. It then
		 * resumes the task only if that task is CANCELLED or FAILURE and was not cancelled in
		 * all-download mode. Waiting, running and finished tasks are left untouched.
		 */
		private void allDownItem(final DownloadItemViewHolder listItemView) {
			RoundProgressBar.ActionStatus downStatus = listItemView.roundProgressBar.getActionStatus();
			if(downStatus != RoundProgressBar.ActionStatus.complete){
				if(downStatus == RoundProgressBar.ActionStatus.goToDownload){
					if (!downloadListAdapter.isCancelSelected.containsKey(listItemView.downloadInfo.getScoid())) {
						listItemView.roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.gownloading);
						String savePath = listItemView.downloadInfo.getFileSavePath();
						downloadListAdapter.isSelected.put(savePath, savePath);
						downloadListAdapter.isAllSelected.put(savePath, savePath);
						listItemView.roundProgressBar.invalidate();
					}
				}else if(downStatus == RoundProgressBar.ActionStatus.gownloading){
				}
			}
			
			HttpHandler.State state = listItemView.downloadInfo.getState();
			switch (state) {
			case CANCELLED:
			case FAILURE:
				//全部下载
				if (!downloadListAdapter.isCancelSelected.containsKey(listItemView.downloadInfo.getScoid())) {
					try {
						downloadManager.resumeDownload(listItemView.downloadInfo, new DownloadRequestCallBack());
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					downloadListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			DownloadItemViewHolder viewHolder = null;
			// The row's task is looked up by the same index as its CourseInfo.
			DownloadInfo downloadInfo = downloadManager.getDownloadInfo(index);
			// A new row gets a holder that is injected and stored in the view tag. A recycled row
			// reuses its holder, which is pointed at this index's task and redrawn.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.download_item, null);
				viewHolder = new DownloadItemViewHolder(downloadInfo);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
				viewHolder.refresh();
			} else {
				viewHolder = (DownloadItemViewHolder) convertView.getTag();
				viewHolder.update(downloadInfo);
			}
			final CourseInfo courseInfo = courseInfoList.get(index);
			String coursename = courseInfo.getCoursename();
			
			//全部下载
			if(isAllDown){
				
				//查询本地是否已经下载过
				String downloadUrl = downloadInfo.getDownloadUrl();
				if(downloadUrl != null && !downloadUrl.equals("")){
					String type = downloadUrl.contains(".") ? downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length()) : "";
					String label = downloadInfo.getScoid() + type;
					String path = "/sdcard/kstone_video/"+label;
					File file = new File(path);
					if(!file.exists()){
						String savePath = downloadInfo.getFileSavePath();
						String selectedPath = isAllSelected.get(savePath);
						allDownLoad(viewHolder);
					}
				}
			}
			
			String savePath = downloadInfo.getFileSavePath();
			String selectedPath = isSelected.get(savePath);
			// A row in isSelected is shown as downloading whatever its task state is. Otherwise a
			// positive file length means downloading, else goToDownload. An existing file on disk
			// overrides this to complete and hides the control, and a missing URL also hides it.
			if(selectedPath != null && selectedPath.equals(savePath)){//已选中下载
				
				viewHolder.roundProgressBar.setBackgroundDrawable(null);
				viewHolder.roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.gownloading);
				viewHolder.roundProgressBar.invalidate();
				
			}else{
				String downloadUrl = downloadInfo.getDownloadUrl();
				if(downloadUrl != null && !downloadUrl.equals("")){
					if(downloadInfo.getFileLength() > 0){//大于0说明已经下载过
						viewHolder.roundProgressBar.setBackgroundDrawable(null);
						viewHolder.roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.gownloading);
						viewHolder.roundProgressBar.invalidate();
					}else{//否则就为首次下载
						viewHolder.roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.goToDownload);
						viewHolder.roundProgressBar.invalidate();
					}
					
					//查询本地是否已经下载过
					String type = downloadUrl.contains(".") ? downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length()) : "";
					String label = downloadInfo.getScoid() + type;
					String path = "/sdcard/kstone_video/"+label;
					File file = new File(path);
					if(file.exists()){
						viewHolder.roundProgressBar.setVisibility(View.INVISIBLE);
						viewHolder.roundProgressBar.setActionStatus(RoundProgressBar.ActionStatus.complete);
						viewHolder.roundProgressBar.invalidate();
					}
				}else{
					viewHolder.roundProgressBar.setVisibility(View.INVISIBLE);
					viewHolder.roundProgressBar.invalidate();
				}
			}
			
			// A row with a non-empty coursename shows only its title and hides the sco and video
			// blocks. Other rows show the sconame, the minimum study time and a study percentage.
			if(coursename != null && !coursename.equals("")){
				viewHolder.titleName.setText(coursename);
				viewHolder.scoLayout.setVisibility(View.GONE);
				viewHolder.videoLayout.setVisibility(View.GONE);
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step03);
			}else{
				if(courseInfo.getIsExamFlag()){
					viewHolder.scoLayout.setVisibility(View.VISIBLE);
				}else{
					viewHolder.scoLayout.setVisibility(View.GONE);
				}
				
				viewHolder.titleName.setText(courseInfo.getSconame());
				viewHolder.videoTimeText.setText(courseInfo.getMinstudytime());
				viewHolder.videoLayout.setVisibility(View.VISIBLE);
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step01_03);
				if(courseInfo.getMinStudyTimed() != 0){
					if(courseInfo.getIscomplete()){
						viewHolder.studyProgressText.setText("100%");
					}else{
						// Example: lastStudyTime 30 and minStudyTimed 120 give 3000 / 120 = 25,
						// shown as "25%"; a completed item shows "100%", and a zero minimum shows
						// empty text, avoiding division by zero.
						int percent = (int)(courseInfo.getLastStudyTime()*100/courseInfo.getMinStudyTimed());
						viewHolder.studyProgressText.setText(""+percent+"%");
					}
				}else{
					viewHolder.studyProgressText.setText("");
				}
			}
			viewHolder.noText.setText(courseInfo.getCourseNo());
			// The listener is set on every bind, so a recycled row opens
			// TrainCourseZhangJieActivity for its current course, passing that course's sconame
			// and proid extras.
			viewHolder.scoNameText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent scoIntent = new Intent();
					scoIntent.putExtra("sconame", courseInfo.getSconame());
					scoIntent.putExtra("proid", courseInfo.getProid());
					scoIntent.setClass(mContext, TrainCourseZhangJieActivity.class);
					startActivity(scoIntent);
				}
			});
			
			// Both branches set every color and icon, because a recycled row would otherwise keep
			// the highlight of the row it last showed.
			if(index == currentIndex){
				viewHolder.titleName.setTextColor(mContext.getResources().getColor(R.color.blue_button_bg));
				viewHolder.noText.setTextColor(mContext.getResources().getColor(R.color.blue_button_bg));
				viewHolder.videoTimeText.setTextColor(mContext.getResources().getColor(R.color.blue_button_bg));
				viewHolder.studyText.setTextColor(mContext.getResources().getColor(R.color.blue_button_bg));
				viewHolder.studyProgressText.setTextColor(mContext.getResources().getColor(R.color.blue_button_bg));
				viewHolder.scoNameText.setTextColor(mContext.getResources().getColor(R.color.blue_button_bg));
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step02);
				viewHolder.biImage.setImageResource(R.drawable.icon_blue_pencil);
				viewHolder.videoImage.setImageResource(R.drawable.icon_blue_projector);
			}else{
				viewHolder.titleName.setTextColor(mContext.getResources().getColor(R.color.gray_2b));
				viewHolder.noText.setTextColor(mContext.getResources().getColor(R.color.gray_2b));
				viewHolder.videoTimeText.setTextColor(mContext.getResources().getColor(R.color.gray_54));
				viewHolder.studyText.setTextColor(mContext.getResources().getColor(R.color.gray_54));
				viewHolder.studyProgressText.setTextColor(mContext.getResources().getColor(R.color.gray_54));
				viewHolder.scoNameText.setTextColor(mContext.getResources().getColor(R.color.gray_2b));
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step01_03);
				viewHolder.biImage.setImageResource(R.drawable.icon_gray_pencil);
				viewHolder.videoImage.setImageResource(R.drawable.icon_gray_projector);
			}

			// 刷新这行的底部进度参数 用于关联下载view
			if (downloadInfo != null) {
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
						}
					}
					callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(viewHolder));
				}
			}

			return convertView;
		}

		
	}
}

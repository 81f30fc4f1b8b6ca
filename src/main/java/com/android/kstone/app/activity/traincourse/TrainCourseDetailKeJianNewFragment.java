/*
 * Shows a course's courseware list with a download control on each row, or a not-purchased notice
 * when the access flag is false. The host calls initData with the rows, an item click listener,
 * the access flag and a tab position. If the view already exists, initData builds the list at
 * once; otherwise onViewCreated builds it later from the stored values. Each row is backed by a
 * DownloadInfo that downLoadData gets from the shared DownloadManager, under a save path made from
 * the row's scoid and its URL extension. Progress reaches a row through DownloadRequestCallBack,
 * which holds a weak reference to that row's view holder; onDestroy backs up the download list.
 */
package com.android.kstone.app.activity.traincourse;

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
import com.android.kstone.app.activity.more.CourseSetActivity;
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

/**
 * 描述：课件
 *
 */
public class TrainCourseDetailKeJianNewFragment extends BaseFragment
{


    private ListView downloadList;
	private DownloadListAdapter downloadListAdapter;
	private DownloadManager downloadManager;
	private Context mAppContext;
	/**
	 * Stays null until onCreateView runs, so initData can tell whether to build the list now or
	 * leave it to onViewCreated.
	 */
	private View layoutView = null;
	/**
	 * Rows shown by the adapter and indexed by downLoadData; when access is granted it must be set
	 * through initData before the view is created, because onViewCreated iterates it.
	 */
	public List<CourseInfo> courseInfoList;

	/**
	 * Stored by initData so that onViewCreated can attach it to the list if the view is created
	 * after initData.
	 */
	private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Tab position passed to initData; in onViewCreated only the value 2 replaces the layout's
     * default notice text.
     */
    private int position_current;
	/**
	 * Access flag from initData: true builds the download list, false shows the notice text
	 * instead.
	 */
	private  boolean powerflag;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       	// The inflated root is kept because initData and onViewCreated look up the list and the
       	// notice text inside it.
       	layoutView = inflater.inflate(R.layout.fragment_train_course_detail_kejian, container, false);
        return layoutView;
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The activity serves as context for dialogs, network-type checks and toasts.
		mAppContext = getActivity();
		// 课程设置"非WiFi网络下载课件时提醒"（CourseSetActivity）关掉时不提醒
		notWifiTipOne = CourseSetActivity.isWifiTip(mAppContext);
		// 恢复保存的下载管理类
		downloadManager = DownloadService.getDownloadManager(mAppContext);
		// The download manager is fetched on the line above before this loop on purpose, because
		// downLoadData registers nothing while downloadManager is null.
		if(powerflag)
		{
			for (int i = 0;i<courseInfoList.size();i++)
			{
				//添加下载
				downLoadData(i);
			}

			// The list stays hidden in the layout until access is granted, so it is made visible
			// here.
			downloadList = (ListView) layoutView.findViewById(R.id.download_list);
			downloadList.setVisibility(View.VISIBLE);
			downloadListAdapter = new DownloadListAdapter(mAppContext);
			downloadList.setAdapter(downloadListAdapter);
			//列表点击事件
			downloadList.setOnItemClickListener(onItemClickListener);
			downloadListAdapter.notifyDataSetChanged();
		}
		else
		{
			// Without access the list stays hidden and this text is shown; its wording is only
			// replaced when the tab position is 2.
			TextView textView = (TextView)layoutView.findViewById(R.id.nobuyText);
			if(position_current == 2)
				textView.setText(getResources().getString(R.string.train_course_detail_nobuy_kejian));
			textView.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * 初始化参数
	 */
	public void initData(List<CourseInfo> courseInfos,AdapterView.OnItemClickListener listener,boolean flag,int position)
	{
		// Stored first so that a later onViewCreated can build the same UI from these values when
		// the view does not exist yet.
		this.courseInfoList = courseInfos;
        this.onItemClickListener = listener;
		this.powerflag = flag;
		this.position_current = position;
		//如果加载视图为空，表示刚进入程序，还没有加载布局
		if(layoutView != null)
		{
			//有权限打开
			if(flag)
			{
				this.courseInfoList = courseInfos;
				this.onItemClickListener = listener;
				// Registers a download task for each row before a new adapter is made, as
				// onViewCreated does.
				for (int i = 0;i<courseInfoList.size();i++)
				{
					//添加下载

					downLoadData(i);
				}
				downloadList = (ListView) layoutView.findViewById(R.id.download_list);
				downloadList.setVisibility(View.VISIBLE);
				// Each call makes a fresh adapter, so the selection, batch and cancel maps of any
				// earlier adapter are dropped.
				downloadListAdapter = new DownloadListAdapter(mAppContext);
				downloadList.setAdapter(downloadListAdapter);
				//列表点击事件
				downloadList.setOnItemClickListener(listener);
				downloadListAdapter.notifyDataSetChanged();
			}
			else
			{
				
				TextView textView = (TextView)layoutView.findViewById(R.id.nobuyText);
				// Unlike onViewCreated, this path sets the not-purchased text whatever the tab
				// position.
				textView.setText(getResources().getString(R.string.train_course_detail_nobuy_kejian));
				textView.setVisibility(View.VISIBLE);
			}

		}
	}


	/**
	 *
	 * 视频点击更新视频列表
	 * @param which
	 */
	public  void myAdapterNoti(int which)
	{
		// Needs an adapter built by an earlier call with access granted; getView highlights the
		// row whose position equals currentIndex.
		downloadListAdapter.currentIndex = which;
		downloadListAdapter.notifyDataSetChanged();
	}

	/**
	 * 全部下载
	 */
	public void allDown(){

		// The adapter is null when access was not granted or the view was never built, so there is
		// nothing to download.
		if(downloadListAdapter == null)
		{
			Toast.makeText(getActivity(), "没有课件下载", Toast.LENGTH_LONG).show();
		}
		else
		{
			// Choosing download-all counts as consent, so the non-WiFi prompt is not shown again
			// for the rest of this fragment's life.
			notWifiTipOne = false;
			// Clearing cancelled scoids lets rows the user stopped during an earlier batch start
			// again.
			downloadListAdapter.isCancelSelected.clear();
			// Nothing starts here: getView sees isAllDown and calls allDownLoad for each row it
			// binds whose local file is missing, so rows start as they are drawn.
			downloadListAdapter.isAllDown = true;
			downloadListAdapter.notifyDataSetChanged();

		}

	}
	//删除下载资源
	public void delete(){
		// Delegates to the download manager; nothing in the list is refreshed here.
		downloadManager.deleteDownAllFail();
	}

    /**
     * Gate for the non-WiFi confirmation, shared by the row holder and the adapter. onViewCreated
     * sets it from the course setting; confirming a dialog or calling allDown turns it off.
     */
    private boolean notWifiTipOne = true;

    /**
     * 下载Item视图项的ViewHolder
     */
    public class DownloadItemViewHolder {
		/**
		 * These fields are filled by ViewUtils.inject in getView from the ids in their
		 * annotations.
		 */
		@ViewInject(R.id.titleName)//章节标题
		TextView titleName;
		@ViewInject(R.id.studyText)//正在学习
		TextView studyText;
		@ViewInject(R.id.studyProgressText)//学习进度
		TextView studyProgressText;
		@ViewInject(R.id.scoNameText)//进入学习
		TextView scoNameText;
		@ViewInject(R.id.videoTimeText)//视频文件时间
		TextView videoTimeText;
		@ViewInject(R.id.biImage)//进入学习
		ImageView biImage;
		@ViewInject(R.id.videoLayout)//视频布局
		LinearLayout videoLayout;
		@ViewInject(R.id.noText)//编号
		TextView noText;

		@ViewInject(R.id.videoImage)//进入学习
		ImageView videoImage;
		@ViewInject(R.id.statusIcon)
		ImageView statusIcon;
		@ViewInject(R.id.progress_tip)
		TextView progresstextView;

		@ViewInject(R.id.scoLayout)
		LinearLayout scoLayout;

		@ViewInject(R.id.download_view)
		RoundProgressBar roundProgressBar;

		/**
		 * The download this row shows; update replaces it when a recycled row view is bound to
		 * another position.
		 */
		private DownloadInfo downloadInfo;
		public DownloadItemViewHolder(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}
		/**
		 * Click on the round progress bar. When Utils.getNetWorkType returns 2 and the tip is
		 * still on, a confirmation dialog comes first; confirming turns the tip off and goes on to
		 * downitem.
		 */
		@OnClick(R.id.download_view)
		public void stop(View view){
			if(downloadInfo != null){
				if(Utils.getNetWorkType(mAppContext) == 2 && notWifiTipOne){
					AlertDialogUtil.showSystemDialog2Button(mAppContext, "提示", "当前网络非wifi环境，确定下载吗", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
		 * Two phases. First it toggles the bar's status and the selection maps, unless the bar
		 * already shows complete. Then it acts on the download's own state. Example: bar
		 * goToDownload and state FAILURE: the status becomes gownloading, the save path is added
		 * to isSelected and isAllSelected, and resumeDownload starts the task. Bar gownloading and
		 * state LOADING: the status goes back to goToDownload, the path leaves isSelected, and
		 * deleteDowning removes the running download.
		 */
		private void downitem() {
			com.android.kstone.ui.RoundProgressBar.ActionStatus action = roundProgressBar.getActionStatus();
			if (action != com.android.kstone.ui.RoundProgressBar.ActionStatus.complete) {
				if (action == com.android.kstone.ui.RoundProgressBar.ActionStatus.goToDownload) {//点击后为下载中
					roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.gownloading);
					String savePath = downloadInfo.getFileSavePath();
					downloadListAdapter.isSelected.put(savePath, savePath);
					downloadListAdapter.isAllSelected.put(savePath, savePath);
					roundProgressBar.invalidate();
				} else if (action == com.android.kstone.ui.RoundProgressBar.ActionStatus.gownloading) {
					// Outside a batch only the single-row selection is undone. Inside a batch the
					// scoid is also recorded so later getView passes do not restart it.
					if(!downloadListAdapter.isAllDown){
						String downpath = downloadInfo.getFileSavePath();

						downloadListAdapter.isSelected.remove(downpath);

						roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.goToDownload);
						roundProgressBar.invalidate();
					}else{
						String d_path = downloadInfo.getFileSavePath();
						// The cancel map is keyed by scoid, while isSelected and isAllSelected are
						// keyed by save path.
						downloadListAdapter.isCancelSelected.put(downloadInfo.getScoid(), downloadInfo.getScoid());

						downloadListAdapter.isSelected.remove(d_path);
						downloadListAdapter.isAllSelected.remove(d_path);
						//暂停
						roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.goToDownload);
						roundProgressBar.invalidate();
					}
				}
			}
			// The state switch runs even when the bar shows complete, so a waiting, started or
			// loading download is still removed by this click.
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
				case WAITING:
				case STARTED:
				case LOADING:
					try {
						//删除正在进行的下载
						downloadManager.deleteDowning(downloadInfo);;
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
					// Redraws the list so getView reapplies the bar status from the maps and the
					// new state.
					downloadListAdapter.notifyDataSetChanged();
					break;
				case CANCELLED:
				case FAILURE:
					try {
						//开始下载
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
		/**
		 * Rebinds a recycled holder to another row's download and redraws it at once.
		 */
		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();

		}
        /**
         * 刷新视图项的内容
         */
        public void refresh() {
            // downloadInfo is null when the manager was missing or addNewDownload threw, and then
            // the row is left as it was.
            if (downloadInfo != null) {
				long fileLength = downloadInfo.getFileLength();
				long progress = downloadInfo.getProgress();
				String strCurrentProgress = "";

				// Percent is worked out in long arithmetic with the multiply first, e.g. progress
				// 250 of fileLength 1000 gives 25000/1000 = 25%. A length of 0 skips the division
				// and shows 0 with empty text.
				if(fileLength >0){
					//计算当前下载进度的百分值
					int currentProgress = (int) (progress*100/fileLength);
					//百分值的字符串
					strCurrentProgress = String.valueOf(currentProgress) +"%";
					//更新界面中的进度条
					roundProgressBar.setProgress(currentProgress);
				}else{
					roundProgressBar.setProgress(0);
				}
				//更新界面的文本
				progresstextView.setText(strCurrentProgress);
				// Rows without a download URL get an invisible bar, which still keeps its space in
				// the layout.
				String url = downloadInfo.getDownloadUrl();
				if(url != null && !url.equals("")){
					roundProgressBar.setVisibility(View.VISIBLE);
				}else{
					roundProgressBar.setVisibility(View.INVISIBLE);
				}
				progresstextView.setVisibility(View.VISIBLE);
				//下载状态更新
				HttpHandler.State state = downloadInfo.getState();
				// A finished download hides both the bar and the percent text.
				switch (state) {
					case SUCCESS:
						//下载成功
						roundProgressBar.setVisibility(View.INVISIBLE);
						progresstextView.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
				}
            }
        }
    }

    /**
     * 下载管理列表项的适配器
     */
    private class DownloadListAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        /**
         * Set by allDown and never reset in this adapter; only a new adapter from initData starts
         * at false again.
         */
        private boolean isAllDown = false;
        /**
         * Save paths the user has started in this adapter; getView shows such rows as downloading
         * regardless of their length.
         */
        private HashMap<String,String> isSelected;
        /**
         * Save paths started by a click or a batch; a batch-mode cancel removes them.
         */
        private HashMap<String,String> isAllSelected;
        /**
         * Scoids cancelled while a batch was active; allDownItem skips them and allDown clears the
         * map.
         */
        public HashMap<String,String> isCancelSelected;

         public HashMap<String, String> getIsCancelSelected() {
            return isCancelSelected;
         }


        public HashMap<String, String> getIsSelected() {
            return isSelected;
        }
        public HashMap<String, String> getIsAllSelected() {
            return isAllSelected;
        }

        private DownloadListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            isSelected = new HashMap<String, String>();
            isAllSelected = new HashMap<String, String>();
            isCancelSelected = new HashMap<String, String>();
        }



		/**
		 * -1 means no row is highlighted until myAdapterNoti or setCurrentIndex sets a position.
		 */
		private int currentIndex = -1;

		 /**
		 * 设置当前选中的列表项
		 */
		public void  setCurrentIndex(int currentIndex){
		  	this.currentIndex = currentIndex;
		}


		@Override
        public int getCount() {
			// getItem and getView find each row's own download by its save path (downLoadData).
			return courseInfoList.size();
		}

        @Override
        public Object getItem(int i) {
            // Returns the row's DownloadInfo by going through downLoadData each time, so it can be
            // null.
            return downLoadData(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * 全部下载单个课程处理
         */
        public void allDownLoad(final DownloadItemViewHolder viewHolder){
			// Same non-WiFi gate as the row click, but it leads to allDownItem, which can only
			// start downloads.
			if(viewHolder.downloadInfo != null){

				if(Utils.getNetWorkType(mAppContext) == 2 && notWifiTipOne){
					AlertDialogUtil.showSystemDialog2Button(mAppContext, "提示", "当前网络非wifi环境，确定下载吗", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							notWifiTipOne = false;
							allDownItem(viewHolder);
						}
					});
				}else{
					allDownItem(viewHolder);
				}
			}
		}

		/**
		 * Batch version of downitem: it never toggles a row off or deletes a download, and each
		 * row whose scoid is in isCancelSelected is skipped in both phases. Only CANCELLED or
		 * FAILURE downloads are resumed; waiting, started or loading ones are left as they are.
		 */
		private void allDownItem(DownloadItemViewHolder viewHolder){
			com.android.kstone.ui.RoundProgressBar.ActionStatus action ;

			action = viewHolder.roundProgressBar.getActionStatus();
			if (action != com.android.kstone.ui.RoundProgressBar.ActionStatus.complete) {
				if (action == com.android.kstone.ui.RoundProgressBar.ActionStatus.goToDownload) {//点击后为下载中
					if(!downloadListAdapter.isCancelSelected.containsKey(viewHolder.downloadInfo.getScoid())){
						viewHolder.roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.gownloading);
						String savePath = viewHolder.downloadInfo.getFileSavePath();

						downloadListAdapter.isSelected.put(savePath, savePath);
						downloadListAdapter.isAllSelected.put(savePath, savePath);

						viewHolder.roundProgressBar.invalidate();
					}
				}
			}

			HttpHandler.State state = viewHolder.downloadInfo.getState();
			switch (state) {
				case CANCELLED:
				case FAILURE:

					//跳过已取消的课程
					if(!downloadListAdapter.isCancelSelected.containsKey(viewHolder.downloadInfo.getScoid())){
						try {
							//开始下载
							downloadManager.resumeDownload(viewHolder.downloadInfo, new DownloadRequestCallBack());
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
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder viewHolder = null;
            // The download is looked up again on every bind rather than cached on the row view.
            DownloadInfo downloadInfo = downLoadData(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.download_item, null);
                // A new holder calls refresh directly, while a recycled one goes through update to
                // switch to this row's download.
                viewHolder = new DownloadItemViewHolder(downloadInfo);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                viewHolder.refresh();
            } else {
                viewHolder = (DownloadItemViewHolder) convertView.getTag();
                viewHolder.update(downloadInfo);
            }
            CourseInfo courseInfo = courseInfoList.get(position);
            // This value later picks one of three row layouts: empty for a lesson row, "--" for a
            // chapter header, anything else for a sub-chapter.
            String coursename = courseInfo.getCoursename();   //判断是不是子章节
        	 //全部课件下载
            if(isAllDown)
            {
				String url = downloadInfo.getDownloadUrl();
				if(url != null && !url.equals("")){
					// Local file name is scoid plus the URL's last-dot suffix; e.g. a URL ending
					// in intro.mp4 with scoid A7 gives A7.mp4 in the video folder, the same name
					// downLoadData uses.
					String filetype = url.contains(".") ? url.substring(url.lastIndexOf("."),url.length()) : "";
					String fileName = downloadInfo.getScoid()+filetype;
					// 检查本地资源是否存在
					String videopath = "/sdcard/kstone_video/".concat(fileName);//本地课件保存路径

					File localVideo = new File(videopath);
					// Only rows whose file is not yet on local storage are passed to the batch
					// starter.
					if (!localVideo.exists()){
						String savePath = downloadInfo.getFileSavePath();
						String allSelectedPath = getIsAllSelected().get(savePath);
						allDownLoad(viewHolder);//添加下载，全部课件下载,不添加点击事件
					}
				}

            }

			//全部课程加载下载静态标识
			String savePath = downloadInfo.getFileSavePath();
			String selectedPath = getIsSelected().get(savePath);

			// A save path in isSelected means the user started this row in the current adapter, so
			// it shows as downloading.
			if(selectedPath != null && selectedPath.equals(savePath)){
				viewHolder.roundProgressBar.setBackgroundDrawable(null);
				viewHolder.roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.gownloading);
				viewHolder.roundProgressBar.invalidate();
			}else{
				String durl = downloadInfo.getDownloadUrl();
				if(durl != null && !durl.equals("")){

					// A recorded file length means a download has already made progress, so the
					// bar shows downloading; otherwise it offers to start.
					if(downloadInfo.getFileLength() > 0){
						viewHolder.roundProgressBar.setBackgroundDrawable(null);
						viewHolder.roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.gownloading);
						viewHolder.roundProgressBar.invalidate();
					}else{
						viewHolder.roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.goToDownload);
						viewHolder.roundProgressBar.invalidate();
					}
					// 检查本地资源是否存在
					String filetype = durl.contains(".") ? durl.substring(durl.lastIndexOf("."),durl.length()) : "";//获取资源类型
					String fileName = downloadInfo.getScoid()+filetype;//资源文件名
					String videopath = "/sdcard/kstone_video/".concat(fileName);//本地课件保存路径
					File localVideo = new File(videopath);
					// A file already on local storage overrides the status above with complete and
					// hides the bar, and complete makes downitem skip its toggle.
					if (localVideo.exists())
					{
						viewHolder.roundProgressBar.setVisibility(View.INVISIBLE);
						viewHolder.roundProgressBar.setActionStatus(com.android.kstone.ui.RoundProgressBar.ActionStatus.complete);
						viewHolder.roundProgressBar.invalidate();
					}
				}else{
					// A row without a URL has nothing to download, so its bar is hidden.
					viewHolder.roundProgressBar.setVisibility(View.INVISIBLE);
					viewHolder.roundProgressBar.invalidate();
				}
			}

            //判断是什么页面显示布局
            if (coursename == null || coursename.equals(""))//判断是否是子章节
            {
				boolean exam = courseInfo.getIsExamFlag();
				// Lesson row: shows the lesson title, minimum study time and study progress.
				viewHolder.scoLayout.setVisibility(View.VISIBLE);

                //标题名称
                viewHolder.titleName.setText(courseInfo.getSconame());
                //视频时间
                viewHolder.videoTimeText.setText(courseInfo.getMinstudytime());
				viewHolder.videoLayout.setVisibility(View.VISIBLE);
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step01_03);//灰色圆圈
                //学习进度
                if(courseInfo.getMinStudyTimed() != 0){
					if(courseInfo.getIscomplete()){
						viewHolder.studyProgressText.setText("100%");
						courseInfo.setIscomplete(true);
					}else{

						// Example: lastStudyTime 30 against minimum 120 shows 30*100/120 = 25%;
						// reaching 120 shows 100% and marks the shared CourseInfo complete, so
						// later binds take the branch above.
						if (courseInfo.getLastStudyTime() >= courseInfo.getMinStudyTimed()){
							viewHolder.studyProgressText.setText("100%");
							//改变数据状态
							courseInfo.setIscomplete(true);
						} else {
							int studyTimePercent = (int) (courseInfo.getLastStudyTime() * 100 / courseInfo.getMinStudyTimed());
							viewHolder.studyProgressText.setText(studyTimePercent + "%");
						}
					}
                }else{
					viewHolder.studyProgressText.setText("");
                }
            }else if (coursename.equals("--")) {//公共子章节
				// Chapter header row: shows the chapter name with no video or lesson parts.
				viewHolder.videoLayout.setVisibility(View.GONE);
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step03);//绿色对勾圈
				String zhang = courseInfo.getChaptername();
				viewHolder.titleName.setText(zhang);
				viewHolder.scoLayout.setVisibility(View.GONE);
            }else {//子章节
				// Sub-chapter row: shows the course name and lesson part but no video part.
				viewHolder.scoLayout.setVisibility(View.VISIBLE);
                //标题名称
                viewHolder.titleName.setText(courseInfo.getCoursename());
				viewHolder.videoLayout.setVisibility(View.GONE);
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step03);//绿色对勾圈
            }
            viewHolder.noText.setText(courseInfo.getCourseNo());//编号
            // Position is stored on the view so the listener, made again on each bind, reads the
            // row that is bound at click time.
            viewHolder.scoNameText.setTag(position);//进入学习按钮
            viewHolder.scoNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 新开页面，章节页面。
                    int myposition =  (Integer)v.getTag();
                    CourseInfo clickCourseInfo = courseInfoList.get(myposition);
                    Intent intent = new Intent();
                    intent.putExtra("sconame", clickCourseInfo.getSconame());
                    intent.putExtra("proid", clickCourseInfo.getProid());
                    intent.putExtra("chapterid", clickCourseInfo.getChapterid());
                    intent.putExtra("chaptername", clickCourseInfo.getChaptername());
                    intent.setClass(DownloadListAdapter.this.mContext, TrainCourseZhangJieActivity.class);
                    startActivity(intent);
                }
            });


			// Runs after the row-type branch, so its status icon replaces the one chosen there:
			// blue for the current row, the gray circle for every other row.
			if(position == currentIndex){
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
				//更换圆圈
				viewHolder.statusIcon.setImageResource(R.drawable.icon_round_step01_03);
				//更换图标
				viewHolder.biImage.setImageResource(R.drawable.icon_gray_pencil);
				viewHolder.videoImage.setImageResource(R.drawable.icon_gray_projector);
			}
            // Links the running download to this row so progress can redraw it.
            if(downloadInfo != null){
				HttpHandler<File> handler = downloadInfo.getHandler();
				if(handler != null){
					RequestCallBack<File> callBack = handler.getRequestCallBack();
					if (callBack instanceof DownloadManager.ManagerCallBack) {
						DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
						// A manager callback with no base callback gets a DownloadRequestCallBack,
						// otherwise progress events would not reach the list.
						if (managerCallBack.getBaseCallBack() == null) {
							managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
						}
					}
					//把视图项绑定到回调，下载进度变化时刷新该项
					callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(viewHolder));
				}
			}

            return convertView;
        }
    }

    /**
     * 下载请求回调,列表刷新
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        /**
         * userTag stays null until getView links a row, and the holder may already be collected;
         * either way nothing is redrawn.
         */
        private void refreshListItem() {
            if (userTag == null) {
                return;
            }
            // This cast relies on getView always setting a WeakReference to a
            // DownloadItemViewHolder as the tag.
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onStart() {
            // Every event only calls refresh, which reads progress and state from the holder's
            // DownloadInfo instead of the callback's arguments.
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
	 * 获取下载信息
	 */
	private DownloadInfo downLoadData(int i){

		// Stays null when downloadManager is not set yet or addNewDownload throws, and callers
		// have to allow for that.
		DownloadInfo downloadInfo = null;
		String url = courseInfoList.get(i).getVideourl();

		String videoname =  courseInfoList.get(i).getScoid();
		String filetype = "";

		// The suffix includes the dot; a null, empty or dotless URL gives no suffix, so the file
		// name is the scoid alone.
		if(url != null && url.length()>0 && url.contains(".")){
			filetype = url.substring(url.lastIndexOf("."),url.length());
		}

		String fileName =  videoname+filetype;

		String target = "/sdcard/kstone_video/"+fileName;//本地保存路径
		String sn = courseInfoList.get(i).getScoid();
		// 添加下载任务
		if(downloadManager != null){
			try
			{
				// Runs on every call, including each getView bind and getItem, as well as the
				// loops in onViewCreated and initData.
				downloadInfo = downloadManager.addNewDownload(url, fileName, target,sn,true, false, null);
			}
			catch (DbException e)
			{
				LogUtils.e(e.getMessage(), e);
			}
		}

		return downloadInfo;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// 退出时保存下载信息
		try
		{
			// The list is backed up only when an adapter was built, that is when access was
			// granted and the view existed.
			if(downloadListAdapter != null&&downloadManager != null)
				downloadManager.backupDownloadInfoList();
		}
		catch (DbException e)
		{
			LogUtils.e(e.getMessage(), e);
		}
		super.onDestroy();
	}

}

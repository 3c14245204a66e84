/*
 * Start screen listing the user's games from a local database, with a banner gallery of promoted
 * items as the list header. onCreate starts GameMonitorService, registers an install listener,
 * builds the views and registers two cache requests: spread (banner) and my games. Answers arrive
 * in onCacheSuccess, keyed by notify ID. A my-games answer is saved to the database and then
 * triggers a request for updatable apps; that result, minus ignored packages, goes to
 * SohuApplication and a broadcast. onResume restores the banner from cache and rereads the games,
 * and tapping a game row posts a message to handler, which opens StartDialog for that App.
 */
package com.sohu.gamecenter.player.Start;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.SohuApplication;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.download.Ignores;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.db.NativeGameDao;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.service.GameMonitorService;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.BannerListAdapter;
import com.sohu.gamecenter.ui.NewCategoryAppListActivity;
import com.sohu.gamecenter.ui.dialog.StartDialog;
import com.sohu.gamecenter.ui.view.LowSpeedGallery;
import com.sohu.gamecenter.util.CacheManeger;
import com.sohu.gamecenter.util.DensityUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogUtil;
import com.sohu.gamecenter.util.NetUtil;

import java.util.ArrayList;

public final class StartActivity extends AbsEnhanceListActivity{

	private NativeGameDao dao;
	private StartListAdapter adapter;
	ArrayList<App> allGame;
	private int mGameCount = 0; 
	private TextView messageText;
	private LinearLayout processLL;
	private StartDialog startDialog;
	/**
	 * SHOOT_OFF_WINDOW is a handler message code. REQUEST_MY_GAMES, REQUEST_SPREAD and
	 * CACHE_ID_UPDATE are the notify IDs onCacheSuccess switches on.
	 */
	public final int SHOOT_OFF_WINDOW = 10033;
	public final int REQUEST_MY_GAMES = 10034;
	public final int REQUEST_SPREAD = 10035;
	final String REQUEST_SPREAD_TAG = "spreadTag";
	private static final int CACHE_ID_UPDATE = 1;	//获取用于正常更新的应用列表

	/** banner */
	private LowSpeedGallery mBannerGallery;
	private BannerListAdapter bannerAdapter;
	private LinearLayout mBannerIndicatorView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
			
		//启动
		Intent intent = new Intent(this, GameMonitorService.class);
		startService(intent);
		
		// Removed again in onDestroy. Any install calls getMyGames to refresh the list.
		getSohuApplication().registerOnAppInstallStateChangeListener(
				mOnInstallStateChangeListener);
		
		initView();
		
		dao = new NativeGameDao(getApplicationContext());
			
		getRecommedPhoto();
		
		UserInfoUtil.getUserInfo(this);
		// onResume follows and may call getMyGames a second time through initData, when the
		// database is empty and the login flag is 1.
		getMyGames();
	}
	
	private void initData() {
		// Runs on every resume. With games stored, the hint is hidden. With none and a login flag
		// of 1, the hint is hidden and the server is asked again; otherwise the hint keeps its
		// current state. The adapter is given the list in every case.
		int oauth = UserInfoUtil.getIsLoginout(getApplicationContext());
		allGame = dao.getAllGame();
		mGameCount = allGame.size();
		if(mGameCount!=0){
			//如果已经获取到数据，无需显示提示
			messageText.setVisibility(View.GONE);
		}else if(1 == oauth){
			messageText.setVisibility(View.GONE);
			getMyGames();
		}
		adapter.setData(allGame);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// spreadData starts as an empty list, so the first resume enters here. With no banner kept
		// yet it reads back null, and the banner is left to the spread answer; the games are
		// reread from the database on every resume.
		if(spreadData!=null){
			// spreadData becomes null when the cache or a spread parse yields nothing. Later
			// resumes then skip this block until a spread answer sets it again.
			spreadData = (ArrayList<App>) CacheManeger.getObjFromCache(this, spreadData.getClass(), REQUEST_SPREAD_TAG);
			// Kept when it exists, so an adapter built by a spread answer survives resumes.
			if(null == bannerAdapter) {
				bannerAdapter = new BannerListAdapter(this, new ArrayList<App>(), getGalleryAdaptive(), imageLoader);
			}
			
			if (spreadData != null) {
				setupBannerIndicatorView(spreadData.size());
				mBannerGallery.setAdapter(bannerAdapter);
				bannerAdapter.setData(spreadData);
				// Starting at size times 100 puts the gallery deep into its positions, so it can
				// scroll either way. Positions are mapped back with modulo: 3 banners start at
				// 300, and 300 % 3 = 0, the first banner.
				mBannerGallery.setSelection(spreadData.size() * 100);
			}
		}
		initData();
	}
	
	@Override
	protected void onDestroy() {
		getSohuApplication().removeOnAppInstallStateChangeListener(
				mOnInstallStateChangeListener);
		super.onDestroy();
	}

	private void getRecommedPhoto(){
		UserInfo user=UserInfoUtil.getUserInfo(getApplicationContext());
		RequestInfo request=RequestInfoFactory.getStartSpreadList(getApplicationContext(), user);
		mCacheManager.register(REQUEST_SPREAD,request,this);
	}

	private void getMyGames(){//从服务器获取我的游戏
		// Without a network nothing is requested. The progress view is shown only when the
		// database has no games to show meanwhile.
		if(NetUtil.checkNet(getApplicationContext())){
			allGame= dao.getAllGame();
			if(allGame==null||allGame.size()==0){
				messageText.setVisibility(View.GONE);
				processLL.setVisibility(View.VISIBLE);
			}
			UserInfo user = UserInfoUtil.getUserInfo(getApplicationContext());
			RequestInfo request=RequestInfoFactory.getMyGamesApp(getApplicationContext(), user,0,500);
			mCacheManager.register(REQUEST_MY_GAMES, request, this);
		}
	}
	
	private void initView() {
		ListView listView = (ListView) findViewById(R.id.start_listView);
		adapter = new StartListAdapter(getApplicationContext(), listView, handler);
		startDialog = new StartDialog(this,R.style.start_dialog);
		
		/** start banner */
		RelativeLayout mBannerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.banner_area, null);
		mBannerView.setBackgroundResource(R.color.background_default);
		
		messageText = (TextView) findViewById(R.id.message_txt);
		processLL = (LinearLayout) findViewById(R.id.start_process);
		
		// As the header, the banner takes list position 0, so game rows start at 1.
		listView.addHeaderView(mBannerView);
		
		// bannerview
		mBannerIndicatorView = (LinearLayout) mBannerView
				.findViewById(R.id.banner_indicator);
		mBannerGallery = (LowSpeedGallery) mBannerView
				.findViewById(R.id.banner_gallery);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getGalleryAdaptive());
		mBannerGallery.setLayoutParams(layoutParams);
		mBannerGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Highlights the dot for the shown banner. The position is reduced modulo
						// the banner count, so with 4 banners position 401 marks dot 1. An empty
						// adapter skips this and avoids a division by zero.
						if (((BannerListAdapter) mBannerGallery
								.getAdapter()).getItemCount() != 0) {
							int index = position
									% ((BannerListAdapter) mBannerGallery
											.getAdapter()).getItemCount();
							int count = mBannerIndicatorView
									.getChildCount();
							for (int i = 0; i < count; i++) {
								ImageView child = (ImageView) mBannerIndicatorView
										.getChildAt(i);
								if (i == index) {
									child.setImageResource(R.drawable.ic_point_checked);
								} else {
									child.setImageResource(R.drawable.ic_point_normal);
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int i, long id) {
						BannerListAdapter bannerListAdapter = (BannerListAdapter) parent
								.getAdapter();
						// Same modulo mapping as the selection listener. Type 2 opens the app
						// detail page, type 1 opens a category list using mGameId as the category
						// ID, and every type is reported by clickPoster.
						int position = i % bannerListAdapter.getItemCount();
						App item = bannerListAdapter.getItem(position);
						if (2 == item.mType) {
							GlobalUtil.startAppDetailActivity(
									StartActivity.this, item, 1,
									getString(R.string.menu_recommend), 101,
									getString(R.string.menu_recommend), 0, "",
									0);
						} else if (1 == item.mType) {
							Intent intent = new Intent(StartActivity.this,
									NewCategoryAppListActivity.class);
							intent.putExtra("extra_cid",
									item.mGameId);
							intent.putExtra("extra_show_header", true);
							intent.putExtra("extra_title", item.mName);
							StartActivity.this.startActivity(intent);
						}
						GlobalUtil.clickPoster(
								StartActivity.this, item, "play_banner_", position);
					}
				});
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try{
					// A tap on the header gives index -1 in the get below. The exception is caught
					// and nothing is shown.
					Message message = new Message();
					Bundle bundle = new Bundle();
					// position 0 is the banner header
					bundle.putSerializable("app", allGame.get(position - 1));
					message.what = SHOOT_OFF_WINDOW;
					message.setData(bundle);
					handler.sendMessage(message);
				}catch(Exception e){}
			}
			
		});
	}
	
	private int getGalleryAdaptive() { 
		// Banner height in pixels by display width: 720 gets 180 dp, 800 and 1080 get 185 dp, 1280
		// and wider get 190 dp, and any other width gets 165 dp. So 768 gets 165 dp and 1440 gets
		// 190 dp.
		int v_width = DensityUtil.getDisplay(this);
		int k = 0;
		switch (v_width) {
		case 720:
			k = DensityUtil.dip2px(this, 180);
			break;
		case 1080:
		case 800:
			k = DensityUtil.dip2px(this, 185);
			break;
		case 1280:
			k = DensityUtil.dip2px(this, 190);
			break;
		default:
			if (v_width > 1280) {
				k = DensityUtil.dip2px(this, 190);
			} else {
				k = DensityUtil.dip2px(this, 165);
			}
			break;
		}
		return k;
	}

	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOOT_OFF_WINDOW:
				App app=(App) msg.getData().getSerializable("app");
				showWindow(app);
				break;

			default:
				break;
			}
		}
	};
	
	private void showWindow(App app){
		startDialog.setApp(app);
		startDialog.setLocView(findViewById(R.id.start_listView));
		startDialog.showDialog();
		startDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * setupBannerIndicatorView
	 * 
	 * @param count
	 */
	private void setupBannerIndicatorView(int count) {
		// Old dots are removed so the count matches the new banner list. No image is set here;
		// onItemSelected sets the checked or normal one.
		mBannerIndicatorView.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) getResources().getDimension(
				R.dimen.indicator_padding);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			mBannerIndicatorView.addView(imageView, layoutParams);
		}
	}
	
	/**
	 * banner数据
	 */
	private ArrayList<App> spreadData = new ArrayList<App>();
	
	int count=0;
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		switch (notifyID) {
		case REQUEST_MY_GAMES:
			processLL.setVisibility(View.GONE);
			String respons=(String)response;
			ArrayList<App> serverGames = ApiParser.getMyPhoneGames(respons, this);
		
			if(serverGames==null||serverGames.size()==0){
					// An empty server answer leaves any games already shown. The hint appears only
					// when the list is empty.
					if(adapter.getCount()==0){
						messageText.setVisibility(View.VISIBLE);
						messageText.setText("暂未检测到已安装的游戏哦~");
					}
		
				break;
			}
			// Games are saved first and read back from the database, so the list shows the stored
			// rows.
			dao.saveAllMyGames(serverGames); //保存到本地
			messageText.setVisibility(View.GONE);
			allGame= dao.getAllGame();
			if(allGame!=null){
				adapter.setData(allGame);
			}
			// Marks the updatable-app list as loading. The flag is cleared when the update answer
			// is handled or fails.
			getSohuApplication().setUpdateAppLoading(true);
			// The update request is built on a background thread and registered back on the main
			// thread in onPostExecute.
			new AsyncTask<Void, Void, RequestInfo>() {
				@Override
				protected RequestInfo doInBackground(Void... params) {
					return RequestInfoFactory.getUpdateRequest(StartActivity.this);
				}
				@Override
				protected void onPostExecute(RequestInfo result) {
					mCacheManager.register(CACHE_ID_UPDATE, result, StartActivity.this);
				}
			}.execute();
			break;
		case REQUEST_SPREAD:
			String resp=(String)response;
			spreadData = ApiParser.getSpreadData(resp, this);
			// Only a non-empty list replaces the banner and is cached. An empty or null answer
			// leaves the current gallery in place.
			if (spreadData!=null&&spreadData.size() > 0) {
				setupBannerIndicatorView(spreadData.size());
				bannerAdapter = new BannerListAdapter(this, spreadData, getGalleryAdaptive(),
						imageLoader);
				mBannerGallery.setAdapter(bannerAdapter);
				mBannerGallery.setSelection(spreadData.size() * 100);
				CacheManeger.saveToCache(StartActivity.this, spreadData, REQUEST_SPREAD_TAG);
			}
		
			break;
		case CACHE_ID_UPDATE:
				getSohuApplication().setUpdateAppLoading(true);
				String resp1 = (String)response;
				ArrayList<IDataItem> items = ApiParser.getUpdateAppList(resp1, this);
				
				ArrayList<IDataItem> mIgnoreList = new ArrayList<IDataItem>();
				if (null != items && items.size() > 0) {
					// A package is ignored when the Ignores table has exactly one row for it. The
					// cursor is closed and cleared in that branch, so the later close runs only
					// for the other outcomes.
					for (IDataItem data : items) {
						App v = (App) data;
						String where = "package_name = ?";
						Cursor cur = getContentResolver().query(
								Ignores.CONTENT_URI, null, where,
								new String[] { v.mPackageName }, null);
						if (cur != null && cur.getCount() == 1) {
							cur.close();
							cur = null;
							// 不更新
							mIgnoreList.add(data);
						}
						if (null != cur) {
							cur.close();
						}
					}
				}
				
				// Ignored items are removed after the loop, because removing inside the for-each
				// over items would throw ConcurrentModificationException.
				for(IDataItem item: mIgnoreList) {
					items.remove(item);
				}
				
				SohuApplication sohuApplication = getSohuApplication();
				sohuApplication.addUpdateApp(items);
				sohuApplication.setUpdateAppLoading(false);
				// Listeners are told only when updates remain. The broadcast below is sent in
				// every case.
				if(null != items && items.size() > 0)
					sohuApplication.notifyUpdateAppChanged();
				//发送广播 强制刷新
				Intent intent = new Intent();
				intent.setAction("sohu.intent.action.ACTION_REFRESH_UPDATE_NUM");
				sendBroadcast(intent);
				// falls through to the default handling
		default:
			// Only the update answer and unknown IDs reach the parent handler; the other two cases
			// break first.
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}
	
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		processLL.setVisibility(View.GONE);//将动画隐藏
		
		LogUtil.showTAG_e("tag", error.toString());
		
		// Progress is hidden for any failure, but only a failed update request clears the loading
		// flag set before it was registered.
		if(notifyID == CACHE_ID_UPDATE){
			getSohuApplication().setUpdateAppLoading(false);	//更新界面状态
		}
	}
	
	private final SohuApplication.OnAppInstallStateChangeListener mOnInstallStateChangeListener = new SohuApplication.OnAppInstallStateChangeListener() {
		@Override
		public void onChange(boolean isInstall, String pkgName, boolean update) {
			// Uninstalls are ignored. An install refetches the game list from the server.
			if (isInstall) {
				getMyGames();
			}
		}
	};
}

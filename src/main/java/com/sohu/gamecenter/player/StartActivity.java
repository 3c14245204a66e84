/*
 * Shows a start screen that lists the user's locally stored games below a banner gallery of
 * promoted items. onCreate starts a monitor service and builds the views. It then registers two
 * requests with mCacheManager: the banner list under REQUEST_SPREAD, and the user's game list
 * under REQUEST_MY_GAMES when the stored user id is nonzero. Results come back in onCacheSuccess,
 * keyed by notify ID; game results are saved through NativeGameDao and read back into allGame,
 * which the list adapter shows. Taps on a row or its "more" icon reach handler as SHOOT_OFF_WINDOW
 * messages, and the handler opens the StartDialog.
 */
package com.sohu.gamecenter.player;

import android.content.Intent;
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
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.db.NativeGameDao;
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

public final class StartActivity extends AbsEnhanceListActivity {
	private StartListAdapter adapter;
	private StartDialog startDialog;
	private TextView messageText;
	
	private LinearLayout processLL;
	private LowSpeedGallery mBannerGallery;
	private LinearLayout mBannerIndicatorView;
	
	private BannerListAdapter bannerAdapter;
	
	private NativeGameDao dao;
	/**
	 * Latest game list read from dao; the row click listener indexes into it directly, offset by
	 * one for the banner header.
	 */
	ArrayList<App> allGame;
	private int mGameCount = 0;
	
	/**
	 * Must equal StartListAdapter.SHOOT_OFF_WINDOW, because the adapter posts its "more" clicks to
	 * this same handler.
	 */
	public final int SHOOT_OFF_WINDOW = 10033;
	/**
	 * Notify IDs passed to mCacheManager.register and matched in onCacheSuccess to tell the two
	 * responses apart.
	 */
	public final int REQUEST_MY_GAMES = 10034;
	public final int REQUEST_SPREAD = 10035;
	final String REQUEST_SPREAD_TAG = "spreadTag";
	
	/**
	 * Created on the thread that constructs the activity, so showWindow runs on the UI thread even
	 * though messages are posted from click callbacks.
	 */
	Handler handler = new Handler(){
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SHOOT_OFF_WINDOW:
			App app = (App)msg.getData().getSerializable("app");
			showWindow(app);
			break;
		default:
			break;
		}
	}
};
	
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		// 开启游戏监听服务
        Intent intent = new Intent(this, GameMonitorService.class);
        startService(intent);
        
		initView();
		
		dao = new NativeGameDao(getApplicationContext());
		// onResume, which follows onCreate, may register this same request again when the local
		// banner cache yields nothing.
		getRecommedPhoto();
		
		UserInfoUtil.getUserInfo(this);
		// An id of 0 is treated as logged out here, so the game request is skipped and a login
		// prompt is shown instead.
		if(UserInfoUtil.userInfo.mId != 0){
			getMyGames();
		}else{
			Toast.makeText(getApplicationContext(), R.string.please_login, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Refreshes the list from the local database. With any stored games the message is hidden.
	 * With none, a logged-in user with an isLoginout flag of 1 triggers a server fetch. A
	 * logged-out user sees the login prompt. For a logged-in user whose flag is not 1, the message
	 * visibility is left unchanged.
	 */
	private void initData() {

		UserInfoUtil.getUserInfo(getApplicationContext());
		int isLoginout = UserInfoUtil.getIsLoginout(getApplicationContext());

		allGame = dao.getAllGame();
		mGameCount = allGame.size();
		
		if(mGameCount!=0){
			messageText.setVisibility(View.GONE);
		}else if(UserInfoUtil.userInfo.mId != 0){
			/** 用户已登录且本地无数据时，从服务器获取游戏列表*/
			if(1 == isLoginout){
				messageText.setVisibility(View.GONE);
				getMyGames();
			}
		}else{
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(R.string.please_login);
		} 
		
		// Passed even when empty; setData also turns a null list into an empty one.
		adapter.setData(allGame);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Uses spreadData.getClass(), so spreadData must be non-null on entry. The field
		// initializer, the else branch below and the null check in onCacheSuccess keep it that way.
		spreadData = CacheManeger.getObjFromCache(this,
				spreadData.getClass(), REQUEST_SPREAD_TAG);
		// Created once and reused across resumes; onCacheSuccess replaces it when fresh banner
		// data arrives.
		if(bannerAdapter == null){
			bannerAdapter = new BannerListAdapter(this, new ArrayList<App>(), getGalleryAdaptive());
		}
		if(spreadData != null){
			setupBannerIndicatorView(spreadData.size());
			mBannerGallery.setAdapter(bannerAdapter);
			bannerAdapter.setData(spreadData);
			// Listeners reduce positions modulo the item count, so this lands on banner 0 with
			// room to scroll both ways: 4 banners select position 400, and 400 % 4 = 0.
			mBannerGallery.setSelection(spreadData.size() * 100);
		}else{
			spreadData = new ArrayList<App>();
			getRecommedPhoto();
		}
		// Runs on every resume, after banner handling, so rows changed while the activity was
		// hidden are reread from dao.
		initData();
	}
	
	/** 获取发散大图数据*/
	private void getRecommedPhoto() {
		// 获取本地的用户信息
		UserInfoUtil.getUserInfo(getApplicationContext());
		// 实例化RequestInfo对象，用于接口数据请求
		RequestInfo requestInfo = RequestInfoFactory.getStartSpreadList(this.getApplicationContext(), UserInfoUtil.userInfo);
		// 注册到缓存管理中发起请求
		mCacheManager.register(REQUEST_SPREAD, requestInfo, this);
	}

	/**
	 * 从服务器获取该用户下已安装到手机上、能检测到的应用 1.判断手机是否联网 2.生成请求对象 3.请求API
	 */
	private void getMyGames() {
		// 手机未链接网络，则不去取服务器数据
		if(NetUtil.checkNet(this.getApplicationContext())&&(UserInfoUtil.userInfo.mId != 0)){
			// With no local rows, the progress view replaces the message until onCacheSuccess or
			// onCacheFailed hides it again.
			allGame = dao.getAllGame();
			if((allGame == null) || (allGame.size() == 0)){ 
				messageText.setVisibility(View.GONE);
				processLL.setVisibility(View.VISIBLE);
			}
			UserInfoUtil.getUserInfo(getApplicationContext());
			RequestInfo requestInfo = RequestInfoFactory.getMyGamesApp(this.getApplicationContext(), UserInfoUtil.userInfo, 0, 500);
			mCacheManager.register(REQUEST_MY_GAMES, requestInfo, this);
		}
	}
	
	private void initView(){
		ListView listView = (ListView)findViewById(R.id.start_listView);
		adapter = new StartListAdapter(getApplicationContext(), listView, handler);
		startDialog = new StartDialog(this, R.style.start_dialog);
		
		// Inflated without a parent and added as the list header, which shifts every list position
		// by one.
		RelativeLayout mBannerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.banner_area, null);
		mBannerView.setBackgroundResource(R.color.background_default);
		
		messageText = (TextView) findViewById(R.id.message_txt);
		processLL = (LinearLayout)findViewById(R.id.start_process);
		
		listView.addHeaderView(mBannerView);
		
		this.mBannerIndicatorView = (LinearLayout) mBannerView.findViewById(R.id.banner_indicator);
		this.mBannerGallery = (LowSpeedGallery) mBannerView.findViewById(R.id.banner_gallery);
		this.mBannerGallery.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getGalleryAdaptive()));
		this.mBannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Guards against a modulo by zero while the gallery adapter has no items.
				if (((BannerListAdapter) mBannerGallery.getAdapter()).getItemCount() != 0) {
					// Maps the gallery position onto a dot index; with 3 banners, position 301
					// gives dot 1 checked and the rest normal. The dot count comes from
					// setupBannerIndicatorView.
					int pos = position % ((BannerListAdapter) mBannerGallery.getAdapter()).getItemCount();
					int size = mBannerIndicatorView.getChildCount();
					for (int i = 0; i < size; ++i) {
						ImageView imageView = (ImageView) mBannerIndicatorView.getChildAt(i);
						if (i == pos) {
							imageView.setImageResource(R.drawable.ic_point_checked);
						} else {
							imageView.setImageResource(R.drawable.ic_point_normal);
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		this.mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BannerListAdapter adapter = (BannerListAdapter) parent.getAdapter();
				int i = position % adapter.getItemCount();
				App item = (App) adapter.getItem(i);
				// Type 2 opens the app detail page, and type 1 opens a category list with mGameId
				// as its category id. Every type, including others, is still reported by
				// clickPoster below.
				if (2 == item.mType) {
					GlobalUtil.startAppDetailActivity(StartActivity.this, item, 1,
							getString(R.string.menu_recommend), 101,
							getString(R.string.menu_recommend), 0, "", 0);
				} else if (1 == item.mType) {
					Intent intent = new Intent(StartActivity.this, NewCategoryAppListActivity.class);
					intent.putExtra("extra_cid", item.mGameId);
					intent.putExtra("extra_show_header", true);
					intent.putExtra("extra_title", item.mName);
					StartActivity.this.startActivity(intent);
				}
				GlobalUtil.clickPoster(StartActivity.this, item, "play_banner_", i);
			}
		});
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the header gives position 0 and index -1; the resulting exception is
				// caught and ignored, so the header opens no dialog.
				try{
					Message message = new Message();
					Bundle bundle = new Bundle();
					// 列表有头部视图，需减去1
					bundle.putSerializable("app", allGame.get(position - 1));
					message.what = SHOOT_OFF_WINDOW;
					message.setData(bundle);
					handler.sendMessage(message);
				}catch(Exception e){
				}
			}
		});
	}

	/** 根据不同的设备，区别显示图片,并设置第一屏，可使ImageView能多展现一些 */
	private int getGalleryAdaptive() {
		// Picks a banner height in dp from DensityUtil.getDisplay. For example, 1080 gives 185 dp,
		// 1440 (above 1280) gives 190 dp, and 480 gives 165 dp. The result is converted to pixels.
		int galleryHeight = 0;
		switch (DensityUtil.getDisplay(this)) {
		case 720:
			galleryHeight = DensityUtil.dip2px(this, 180);
			break;
		case 800:
		case 1080:
			galleryHeight = DensityUtil.dip2px(this, 185);
			break;
		case 1280:
			galleryHeight = DensityUtil.dip2px(this, 190);
			break;
		default:
			if(DensityUtil.getDisplay(this) > 1280){
				galleryHeight = DensityUtil.dip2px(this, 190);
			}else{
				galleryHeight = DensityUtil.dip2px(this, 165);
			}
			break;
		}
		return galleryHeight;
	}
		
	private void showWindow(App app){
		// App and anchor view are set before showDialog so the dialog shows this row's data.
		startDialog.setApp(app);
		startDialog.setLocView(findViewById(R.id.start_listView));
		startDialog.showDialog();
		startDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * 添加指示点
	 */
	private void setupBannerIndicatorView(int size) {
		// Old dots are cleared so the count matches the new banner list; dots get images only when
		// onItemSelected runs.
		this.mBannerIndicatorView.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.indicator_padding);
		for (int i = 0; i < size; ++i) {
			ImageView imageView = new ImageView(this);
			this.mBannerIndicatorView.addView(imageView, layoutParams);
		}
	}
	
	// 缓存管理-注册缓存数据-获取缓存成功
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo, Object response) {
		switch (notifyID) {
		// 获取我的游戏列表成功
			case REQUEST_MY_GAMES:
				// Hidden whatever the result, so an empty or failed parse does not leave the
				// spinner showing.
				processLL.setVisibility(View.GONE);
				ArrayList<App> gamesList = ApiParser.getMyPhoneGames((String) response,this);
				if (gamesList == null || gamesList.size() == 0) {
					// Existing rows are kept when the server returns nothing; the "not detected"
					// text appears only if the list is already empty. The return skips the
					// database write.
					if(adapter.getCount() == 0){
						messageText.setVisibility(View.VISIBLE);
						messageText.setText("暂未检测到已安装的游戏哦~");
					}
					return;
				}
				// 将得到的游戏列表保存到数据库
				dao.saveAllMyGames(gamesList);
				messageText.setVisibility(View.GONE);
				// 从数据中重新获取数据
				allGame = dao.getAllGame();
				
				if (allGame != null) {
					adapter.setData(allGame);
				}
				break;
			case REQUEST_SPREAD:
				spreadData = ApiParser.getSpreadData((String) response, this);
				if(spreadData == null){
					spreadData = new ArrayList<App>();
				}
				// Only a non-empty result rebuilds the gallery and is written to the cache under
				// REQUEST_SPREAD_TAG, where onResume reads it next time.
				if(spreadData != null && spreadData.size() > 0){
					this.setupBannerIndicatorView(spreadData.size());
					bannerAdapter = new BannerListAdapter(this, spreadData, this.getGalleryAdaptive());
					mBannerGallery.setAdapter(bannerAdapter);
					mBannerGallery.setSelection(spreadData.size() * 100);
					CacheManeger.saveToCache(this, spreadData, REQUEST_SPREAD_TAG);
				}
				break;
			default:
				// IDs this screen did not register are left to the base activity.
				super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}
	
	// 缓存管理-获取缓存数据失败
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
		// Runs for a failure of either request, so the progress view hides even when only the
		// banner request failed.
		processLL.setVisibility(View.GONE);
		LogUtil.showTAG_e("tag", error.toString());
	}
	
	private ArrayList<App> spreadData = new ArrayList<App>();
}

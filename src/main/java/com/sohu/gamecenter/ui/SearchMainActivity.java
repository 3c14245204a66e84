/*
 * Builds the shared search screen: a search box with a clear button, a hot-word area, a result
 * list with a header, a loading guide and an error area. Subclasses fill in the search through
 * hooks that are empty here: setupData, clearSearchResult, refreshHotWordView and clickListItem. A
 * search from the search button or the keyboard key runs doSearch, which calls clearSearchResult
 * and then setupData in that order. The back button and the return text move between the hot-word
 * area and the results.
 */
package com.sohu.gamecenter.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.StringUtil;

public abstract class SearchMainActivity extends AbsEnhanceListActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Upper bound on how many hot words a subclass shows at once.
	 */
	public static final int MAX_SHOW_KEYWORDS = 8;
	public EditText	mSearchEdit;
	private ImageButton	mSearchClearButton;  
	public RelativeLayout	mHotKeyAeraView;
	public ListView		mKeywordView;
	public LinearLayout	mSearchResultAearView;
	public TextView		mSearchResultTextView;
	public EnhanceListView	mSearchResultView;
	public LinearLayout		mLabelView;
	public LinearLayout		mErrorView;
	private RelativeLayout	mRefreshImageView;
	public TextView		mRecommendTextView;
	public View						mRecommendGameHeaderView;
	public String		mSearch;
	
	/**
	 * Static, so all instances share it; it is set from getPageSize in setupViews.
	 */
	private static int mPageCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search);
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}




	protected void setupViews() {
		super.setupViews();
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.title_left_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalUtil.hideKeyboard(SearchMainActivity.this);
				// Back closes the screen from the hot-word or error view; from results it returns
				// to the hot words.
				if(mHotKeyAeraView.getVisibility()== View.VISIBLE || mErrorView.getVisibility()== View.VISIBLE) {
					finish();
				} else {
					backToHotSearch();
				}
			}
		});
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.addTextChangedListener(this);
		
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// On focus the clear button shows only when the stripped text is not empty.
					String textStr = StringUtil.strip(mSearchEdit.getText().toString());
					if (StringUtil.isNotEmpty(textStr)) {
						mSearchClearButton.setVisibility(View.VISIBLE);
					} else {
						mSearchClearButton.setVisibility(View.GONE);
					}
				} else {
					mSearchClearButton.setVisibility(View.GONE);
					GlobalUtil.hideKeyboard(SearchMainActivity.this);
				}
			}
		});
		
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			/**
			 * 点击键盘搜索键执行搜索
			 */
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					 doSearch();
				}
				// Returns false whatever the action, including after a search.
				return false;
			}
		});

		mSearchClearButton = (ImageButton) findViewById(R.id.search_clear_btn);
		mSearchClearButton.setOnClickListener(this);
		mSearchClearButton.setVisibility(View.GONE);

		Button mSearchButton = (Button) findViewById(R.id.search_btn);
		mSearchButton.setOnClickListener(this);

		mHotKeyAeraView = (RelativeLayout) findViewById(R.id.search_hot_aera);		
		mKeywordView = (ListView) findViewById(R.id.hot_keyword_listView);

		mRefreshImageView = (RelativeLayout) findViewById(R.id.search_refresh);
		mRefreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshHotWordView();
			}
		});

		mSearchResultAearView = (LinearLayout) findViewById(R.id.search_result_aera);
		mSearchResultAearView.setVisibility(View.GONE);
		mSearchResultTextView = (TextView) findViewById(R.id.search_result_txt);		
		((TextView) findViewById(R.id.return_txt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToHotSearch();
			}
		});
		
		mSearchResultView = (EnhanceListView) findViewById(android.R.id.list);
		mSearchResultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				clickListItem(position);
			}
		});
		
		// 推荐游戏列表头
		View headerParentView = LayoutInflater.from(this).inflate(R.layout.list_item_search_header, null);
		mRecommendGameHeaderView = headerParentView.findViewById(R.id.header_item);
		mRecommendTextView = (TextView) headerParentView.findViewById(R.id.header_text_view);
		// The header cannot be selected, and it shifts every result row's position by one.
		mSearchResultView.addHeaderView(headerParentView, null, false);
		
		mLabelView = (LinearLayout) findViewById(R.id.func_guide_frame);
		mErrorView = (LinearLayout) findViewById(R.id.fullscreen_error_area);
		
		mPageCount = this.getPageSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear_btn:
			mSearchEdit.setText(null);
			v.setVisibility(View.GONE);
			break;
		case R.id.search_btn:	{
			 doSearch();
			break;
		}
		default:
			break;
		}
	}

	private void doSearch() {
		// A blank or whitespace-only query is ignored, and the screen stays as it is.
		mSearch = StringUtil.strip(mSearchEdit.getText().toString());
		if (!StringUtil.isEmptyOrWhitespace(mSearch)) {
			mHotKeyAeraView.setVisibility(View.GONE);
			mSearchResultAearView.setVisibility(View.GONE);
			FuncGuide.show(mLabelView);
			mErrorView.setVisibility(View.GONE);
			// clearSearchResult runs first so that setupData starts from an empty list.
			clearSearchResult();
			setupData();
		}
	}



	private void backToHotSearch() {
		mHotKeyAeraView.setVisibility(View.VISIBLE);
		mSearchResultAearView.setVisibility(View.GONE);
		FuncGuide.hide(mLabelView);
		mErrorView.setVisibility(View.GONE);
	}

	protected int getPageCount() {
		return mPageCount;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows only while the box has text and has focus.
		if (s.length() > 0 && mSearchEdit.hasFocus()) {
			mSearchClearButton.setVisibility(View.VISIBLE);
		} else {
			mSearchClearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Called by the refresh button; a subclass supplies the behavior.
	 */
	protected void refreshHotWordView() { }
	
	@Override
	protected void setupData() { }
	
	protected void clickListItem(int position) { }

	protected void clearSearchResult() { }

}

/*
 * Reads the phone's contacts in the background and groups numbers that share a display name. It
 * sends the grouped list to the server for matching and shows the result in a letter-indexed list.
 * From that list the user can invite a contact by SMS or follow a matched member. onCreate shows
 * the wait dialog and starts the query. MyAsyncQueryHandler.onQueryComplete fills mPBInfoArrayList
 * and registers the match request. onCacheSuccess then shows the parsed server list, while
 * onCacheFailed falls back to the local list. Invite lookups always go back to mPBInfoArrayList by
 * each entry's mId, so that list must be filled before any row can be clicked.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.IDataItem;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.player.model.PBInfo;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.SingleChoiceDialog;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.ui.view.EnhanceListView;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

public class PlayerPhoneBookActivity extends AbsEnhanceListActivity{
	
	private static final String NUMBER = "number";
	private static final String SORT_KEY = "sort_key";
	private static final String NAME = "name";

	/**
	 * Token passed to startQuery; the handler ignores it in onQueryComplete.
	 */
	public final int QUERY_PHONE_BOOK_MSG = 0;
	/**
	 * Notify IDs for mCacheManager. CACHE_USER_PB_LIST shares the value 0 with
	 * QUERY_PHONE_BOOK_MSG, but the two reach different callbacks, so they do not clash.
	 */
	private static final int CACHE_SEND_ATTE = 1;
	private static final int CACHE_USER_PB_LIST = 0;
	
	/**
	 * Local contacts in query order, built in onQueryComplete. Each entry's mId equals its index
	 * here, which sendInviteDialog relies on. The list stays null until a query returns at least
	 * one row.
	 */
	private ArrayList<IDataItem> mPBInfoArrayList;
	private BaseAdapter mAdapter;
	private EnhanceListView mPbList;
	private WaitDialog mDialog;
	private AsyncQueryHandler asyncQuery; 
	
	/**
	 * Read once in onCreate. An mId of 0 is treated as not logged in when the user taps follow.
	 */
	private UserInfo userInfo;
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player_phonebook);
		
	    mPbList= (EnhanceListView)findViewById(android.R.id.list);
		
		mDialog = new WaitDialog(this);
		
		mDialog.setMessage(R.string.phonebook_sending_match_info);
		mDialog.setProgressVisibility(true);
		
		userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
		// 标题
		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
        View titleView = viewStub.inflate();
        
		TextView tv = (TextView) titleView.findViewById(android.R.id.title);
		tv.setText("通讯录邀请好友");
		
		View backBtn = (View) findViewById(R.id.title_left_button);
		 backBtn.setVisibility(View.VISIBLE);
		 backBtn.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		
		//先弹出提示框
		if (mDialog != null) {
			mDialog.show();
		}
		
		// The query reads phone data rows. onQueryComplete reads the columns by index: 1 is
		// display_name, 2 is data1 (the number) and 3 is sort_key. Sorting by sort_key keeps rows
		// with the same letter next to each other, which the adapter's header logic needs.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection = {"_id", "display_name", "data1", "sort_key"};
		asyncQuery.startQuery(QUERY_PHONE_BOOK_MSG, null, uri, projection, null, null,
				  "sort_key COLLATE LOCALIZED asc");
		
	}
	
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {

		switch(notifyID) {
		case CACHE_USER_PB_LIST:
			// Parses the server's match response into a new list. This list, not mPBInfoArrayList,
			// backs the adapter.
			ArrayList<IDataItem> tempPBInfoList = ApiParser.getPhoneBookList(this, (String)response);
			
			// When the server returns no entries, no adapter is set, but loading is still marked
			// finished and the dialog is closed.
			if(tempPBInfoList.size() > 0) {
				mAdapter = new PhoneBookAdapter(this, tempPBInfoList);
				mPbList.setAdapter(mAdapter);
				mPbList.setOnItemClickListener(this);
			}
			mPbList.onLoadFinish(true);
			closeWaitDialog();
			break;
		default:
			super.onCacheSuccess(notifyID, requestInfo, response);
			break;
		}
	}
	
	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		if(notifyID == CACHE_USER_PB_LIST) {
			// Fallback to the local list. Every entry there has mIsMember 0, so each row shows the
			// invite icon.
			mAdapter = new PhoneBookAdapter(this, mPBInfoArrayList);
			mPbList.setAdapter(mAdapter);
			mPbList.setOnItemClickListener(this);
			mPbList.onLoadFinish(true);
			closeWaitDialog();
		} else {
			super.onCacheFailed(notifyID, requestInfo, error);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item may come from the server list. Only its mId is used later, to find the local
		// entry.
		final PBInfo tmpInfo = (PBInfo)parent.getAdapter().getItem(position);
		if(tmpInfo != null) {
			sendInviteDialog(tmpInfo);
		}
	}
	
	private void sendInviteDialog(final PBInfo tempInfo) {
				// mId indexes the local grouped list. For example, a row whose mId is 3 resolves
				// to mPBInfoArrayList.get(3) and takes its numbers from there.
				final PBInfo info = (PBInfo)mPBInfoArrayList.get(tempInfo.mId);
				if(info != null) {
					// Several numbers open a picker titled with the contact name; a single number
					// sends straight away. Each local entry is created holding one number, so
					// get(0) exists for those entries.
					if(info.mNumberList.size() > 1) {
						String []itemsId = new String[info.mNumberList.size()];
						for(int i = 0; i < info.mNumberList.size(); i++) {
							itemsId[i] = (String)info.mNumberList.get(i);
						}		
						
						SingleChoiceDialog dialog = new SingleChoiceDialog(PlayerPhoneBookActivity.this);
						dialog.setTitle(info.mName);
						dialog.setItems(itemsId, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendInviteDirect(info.mNumberList.get(which));
							}
							
						});
						dialog.show();
						
					} else {
						sendInviteDirect(info.mNumberList.get(0));
					}
				}
	}
	
	private void sendInviteDirect(String number) {
		// An smsto: URI with ACTION_SENDTO opens an SMS composer for that number, with the body
		// taken from Constants.getSendText.
		Uri smsToUri = Uri.parse("smsto:"+number);
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", Constants.getSendText(this, null, true));
		startActivity(intent);
	}
	
	/**
	 * Called on every ending path: server success, server failure, and an empty or null cursor.
	 */
	private void closeWaitDialog() {
		// 取消掉提示框
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Linear scan for an exact name match. It returns the entry's own list instance, so when
	 * onQueryComplete adds to the result, that entry grows in place. It returns null when no name
	 * matches.
	 */
	private ArrayList<String> getNumberArrayListByName(String name) {
		ArrayList<String> strList = null;
		for(int i = 0; i < mPBInfoArrayList.size(); i++) {
			PBInfo info = (PBInfo)mPBInfoArrayList.get(i);
			if(info.mName.equals(name)) {
				strList = info.mNumberList;
				break;
			}
		}
		
		return strList;
	}
	
	/**
	 * Returns the first non-blank character in upper case if it is an ASCII letter, otherwise "#".
	 * For example, " zhang" gives "Z", while null, an empty string, a digit or a non-Latin first
	 * character all give "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
        
		if (str.trim().length() == 0) {
			return "#";
		}
        
		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]");
		if (pattern.matcher(c + "").matches()) {
			return  (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	
	/**
	 * Builds the letter index once from the list it is given. sections holds the distinct
	 * mSortAlpha values, sorted. alphaIndexer maps each value to its first position.
	 */
	private class PhoneBookAdapter extends ArrayAdapter<IDataItem> implements SectionIndexer {
		private LayoutInflater inflater;
		private HashMap<String, Integer> alphaIndexer;
		private ArrayList<IDataItem> pbList;
		private String[] sections;


		public PhoneBookAdapter(Context context, ArrayList<IDataItem> items) {
			super(context, 0, items);
			
			inflater = LayoutInflater.from(context);
			pbList = items;
			alphaIndexer = new HashMap<String, Integer>();
	        for (int i = 0; i < pbList.size(); i++) {
				PBInfo info = (PBInfo)pbList.get(i);
	            // Only the first occurrence is kept, so a section jump lands on the start of its
	            // group. For example, alphas A,A,B,# give {A:0,B:2,#:3} and sections
	            // ["#","A","B"], because '#' sorts before letters.
	            if (!alphaIndexer.containsKey(info.mSortAlpha)) {
	                alphaIndexer.put(info.mSortAlpha, i);
	            }
	        }
	        Set<String> sectionLetters = alphaIndexer.keySet();
	        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
	        Collections.sort(sectionList);
	        sections = new String[sectionList.size()];
	        sectionList.toArray(sections);
		}
		
		@Override
		public int getCount() {
			return pbList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are PlayerPhoneBookListItem views. Recycled rows reuse their cached
			// ViewHolder.
			if (convertView == null) {
				convertView = new PlayerPhoneBookListItem(getContext());
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.pb_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.pb_name);
				holder.nickname = (TextView) convertView.findViewById(R.id.pb_nick_name);
				holder.dec = (TextView) convertView.findViewById(R.id.pb_dec);
				holder.operbutton = (ImageView) convertView.findViewById(R.id.pb_operate_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PBInfo info = (PBInfo)pbList.get(position);
			holder.name.setText(info.mName);
			
			// A row shows its letter header only when its letter differs from the previous row's.
			// The single-space start value never equals anything getAlpha returns, so row 0 always
			// shows its header.
			String previewStr = " ";
			if(position > 0) {
				PBInfo preInfo = (PBInfo)pbList.get(position - 1);
				previewStr = preInfo.mSortAlpha;
			}
			
			if(!previewStr.equals(info.mSortAlpha)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(info.mSortAlpha);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			if(info.mIsMember != 0) {
				holder.nickname.setVisibility(View.VISIBLE);
				holder.nickname.setText(info.mNickName);	
				holder.dec.setVisibility(View.VISIBLE);
			} else {
				holder.nickname.setVisibility(View.GONE);
				holder.dec.setVisibility(View.GONE);
			}
			// Non-members get the invite icon. Members get an icon chosen by mAttendType: 0, 1, or
			// any other value.
			if(info.mIsMember == 0) {
				holder.operbutton.setImageResource(R.drawable.user_phonebook_invite);
			} else {
				if(info.mAttendType == 0) {
					holder.operbutton.setImageResource(R.drawable.user_fans_off_atten);
				} else if(1 == info.mAttendType) {
					holder.operbutton.setImageResource(R.drawable.user_fans_attens);
				} else {
					if(2 == info.mAttendType) {
						holder.operbutton.setImageResource(R.drawable.user_fans_n_attens);
					} else {
						holder.operbutton.setImageResource(R.drawable.user_fans_n_attens);
					}
				}
			}
			
			// Captured so that the click handler updates the icon on this row.
			final ViewHolder finalHolder = holder;
			holder.operbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A non-member starts the invite flow. A member whose mAttendType is neither 0
					// nor 1 triggers a follow request, but only when logged in. Types 0 and 1 do
					// nothing on click.
					if(info.mIsMember == 0) {
						sendInviteDialog(info);
					} else {
						if(info.mAttendType != 0 && 1 != info.mAttendType) {
							if(0 == userInfo.mId) {
								Toast.makeText(PlayerPhoneBookActivity.this, R.string.please_login, Toast.LENGTH_LONG).show();
							} else {
								RequestInfo requestInfo = RequestInfoFactory.addAttention(PlayerPhoneBookActivity.this, userInfo.mId, info.mUserId);
								// The request is registered with no callback. The icon and
								// mAttendType change at once, without waiting for the result: 2
								// becomes 1, and any other value becomes 0.
								mCacheManager.register(CACHE_SEND_ATTE, requestInfo, null);
								if(info.mAttendType == 2) {
									info.mAttendType = 1;
									finalHolder.operbutton.setImageResource(R.drawable.user_fans_attens);
								} else {
									info.mAttendType = 0;
									finalHolder.operbutton.setImageResource(R.drawable.user_fans_off_atten);
								}
								//同步关注状态到其他界面
								GlobalUtil.broadcastAtteStateChange(PlayerPhoneBookActivity.this, info.mUserId, info.mAttendType);
							}
						}
					}
				}
			});
			
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
	        // section must be within sections. The lookup always hits, because every entry in
	        // sections is a key of alphaIndexer.
	        String sectionLetter = sections[section];
	        return alphaIndexer.get(sectionLetter);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Linear search over sections. It returns 0 when the row's letter is not found.
			PBInfo info = (PBInfo)pbList.get(position);
			for (int i = 0; i < sections.length; i++) {
				if (sections[i].equals(info.mSortAlpha)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
	        return sections;
		}
		
		private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView nickname;
			TextView dec;
			ImageView operbutton;
		}
	}
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

		@Override   
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
			// A null or empty cursor goes straight to the empty state, and any non-null cursor is
			// closed first.
			if (null != cursor && cursor.getCount() > 0) {
				mPBInfoArrayList = new ArrayList<IDataItem>();
				// mId advances only when a new entry is created, which keeps mId equal to the
				// entry's index in mPBInfoArrayList.
				int mId = 0;
				cursor.moveToFirst();   
				for (int i = 0; i < cursor.getCount(); i++) {   
					cursor.moveToPosition(i);   
					//名字   
					String name = cursor.getString(1);
					//号码   
					String number = cursor.getString(2);
					// Rows with no number or only whitespace are skipped before grouping.
					if(number == null || StringUtil.isEmptyOrWhitespace(number)) {
						continue;
					}
					
					String sortKey = getAlpha(cursor.getString(3));
					
					// Contacts are grouped by exact name. For example, two rows named "Li Lei"
					// with numbers A and B become one entry with [A, B], and that entry's letter
					// comes from the first row.
					ArrayList<String> tmpStrArrList = getNumberArrayListByName(name);
					if(tmpStrArrList == null) {
		//对联系人实体类的赋值   
						PBInfo info = new PBInfo();
					
						tmpStrArrList = new ArrayList<String>();
						tmpStrArrList.add(number);
						
						info.mId = mId++;
						info.mName = name;
						info.mNickName = "";
						info.mSortAlpha = sortKey;
						info.mNumberList = tmpStrArrList;
						info.mUserId = 0;		//该字段为api返回数据，可能为匹配结果
						info.mAttendType = 0;	//该字段为api返回数据，可能为匹配结果
						info.mIsMember = 0;		//该字段为api返回数据，可能为匹配结果
						
						mPBInfoArrayList.add(info);
		//将实体类存放到队列   
						
					} else {
						tmpStrArrList.add(number);
					}
				}
				// The match request is sent only when at least one contact had a number. Otherwise
				// the empty state is shown.
				if(mPBInfoArrayList.size() > 0) {
					RequestInfo requestInfo = RequestInfoFactory.getPhoneBookListRequest(PlayerPhoneBookActivity.this,
					mPBInfoArrayList);
					mCacheManager.register(CACHE_USER_PB_LIST, requestInfo, PlayerPhoneBookActivity.this);	
				} else {
					closeWaitDialog();
					changeContentViewState(false); 
				}
			
				cursor.close();   
			} else {
				if (cursor != null) {
					cursor.close();
				}
				closeWaitDialog();
				changeContentViewState(false);
			}
		}
	}
}

/*
 * A transparent screen for editing an invite message. The keyboard starts hidden and is toggled
 * open 200 ms after creation, with the cursor placed after any existing text. Send closes the
 * keyboard and rejects text longer than 70 characters with a toast; otherwise it returns the text
 * to the caller under "message" with RESULT_OK. A touch above the bottom edge of the invite view
 * closes the screen, and every close goes through finish, which hides the keyboard first.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.SoftInputUtils;

import java.util.Timer;
import java.util.TimerTask;

public class InviteFriendsEditMessageActivity extends Activity {

	private LinearLayout inviteView;
	
	private Button sendButton;
	private EditText editMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden so the delayed toggle below can open it, and resizing keeps
		// the layout above it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTheme(R.style.Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_invite_message);
		initView();
		
		CharSequence text = editMessage.getText();
		// Moving the selection to text.length() puts the cursor after any pre-filled text instead
		// of at its start.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}		
		
		final Timer timer = new Timer();      

		// The task runs once on the timer's own thread after 200 ms; since the keyboard began
		// hidden the toggle opens it, and the timer then cancels itself so its thread ends.
		timer.schedule(new TimerTask() {  

		    public void run() {             

		        InputMethodManager inputManager =                

		                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);              

		        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		        timer.cancel();

		    }              

		}, 200); 		
	}

	private void initView() {
		inviteView = (LinearLayout) findViewById(R.id.invite_view);
		
		sendButton = (Button) findViewById(R.id.invite_message_button);
		editMessage = (EditText) findViewById(R.id.invite_message_edit);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float downY = event.getY();
	    Rect rect = new Rect();
	    inviteView.getHitRect(rect);
	    if (downY < rect.bottom) {
	      finish();
	    }
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		InputMethodManager inputManager =
	            (InputMethodManager) getBaseContext().getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
		
		if (getWindow().getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
					.getWindowToken(), 0);
		}
		super.finish();
	}	
	
	private void saveData() {
		SoftInputUtils.closeInput(getApplicationContext(), editMessage);
		String message = editMessage.getText().toString();
		// The limit is 70 chars: 71 shows the toast and keeps the screen open for editing, 70 or
		// fewer returns the text.
		if (message.length() > 70) {
			Toast.makeText(getApplicationContext(), "超出了字数限制！",
					Toast.LENGTH_LONG).show();
		} else {
			// The intent is only a carrier for the result extra; setResult hands it to whichever
			// activity started this one for a result.
			Intent intent = new Intent(this, InviteFriendsListActivity.class);
			intent.putExtra("message", message);
			setResult(RESULT_OK, intent);	
			finish();
		}
	}
	

}

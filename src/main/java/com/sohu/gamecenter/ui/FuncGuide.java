/*
 * Hands out strings from Constants.FUNC_GUIDE_ARRAY in shuffled order, so each of its first 27
 * entries appears once per cycle of 27 calls. show puts the next string into func_guide_dec and
 * makes the frame visible; hide sets the frame gone. The order state is static and shared by every
 * caller.
 */
package com.sohu.gamecenter.ui;

import android.view.View;
import android.widget.TextView;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;

import java.util.Random;

public class FuncGuide {
	
	private static int[] mRandArray = new int[27];
	private static int mRandNum = 0;
	
	public static String getRandString(){
		String ret ;
		if(mRandNum == 0 || mRandNum >= 27){
			randoms();
			mRandNum = 0;
		}
		ret = Constants.FUNC_GUIDE_ARRAY[mRandArray[mRandNum++]];
		return ret;
	}

	public static void randoms() {//生成随机排列
		Random r = new Random();
		int[] send = new int[27];
		int len = send.length;
		int mod;
		for (int i = 0; i < 27; i++) {
			send[i] = i;
		}

		for (int i = 0; i < 27; i++) {

			// Picks one of the len values not yet used and swaps it to the end, so it is never
			// picked again.
			mod = Math.abs(r.nextInt()) % len;
			mRandArray[i] = send[mod];
			int temp = send[mod];
			send[mod] = send[len - 1];
			send[len - 1] = temp;
			len--;
		}
	}
	
	public static void show(View frame_view){
		if(frame_view!=null){
			TextView dec = (TextView)frame_view.findViewById(R.id.func_guide_dec);
			if(dec!=null) dec.setText(getRandString());
			frame_view.setVisibility(View.VISIBLE);
		}		
	}
	
	public static void hide(View frame_view){
		if(frame_view!=null){
			frame_view.setVisibility(View.GONE);
		}			
	}
}

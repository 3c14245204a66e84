/*
 * A TextView that can show a new score and an old score side by side, with the old one struck
 * through in gray.
 */
package com.sohu.gamecenter.gifts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class GfitTextView extends TextView{

    public GfitTextView(Context context) {
        super(context);
    }
    
    public GfitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);        
    }
    
    /**
     * Drawing is left entirely to TextView.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }
    
    /**
     * Builds the text as the new score, a bar, then the old score, and puts the spans only on the
     * old score. setText(100, 80) gives "80 | 100", with gray strikethrough from index 5 to 8.
     */
    public void setText(int oldscore, int newscores){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(String.valueOf(newscores));
        ssb.append(" | ");
        int start = ssb.length();
        ssb.append(String.valueOf(oldscore));
        int end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new StrikethroughSpan(),start, end, 0);
        setText(ssb);
    }
}

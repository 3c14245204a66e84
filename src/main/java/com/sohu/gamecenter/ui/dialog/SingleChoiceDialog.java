/*
 * Dialog listing up to four choice rows supplied by setItems; onCreate reads mItems when the
 * dialog is first created. Each row that is shown gets this dialog as its click listener. onClick
 * maps the row id to an index, dismisses the dialog and then forwards the index to the
 * DialogInterface listener. mDownloadId is a value callers attach, and dismiss resets it to -1.
 */
package com.sohu.gamecenter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sohu.gamecenter.R;

public class SingleChoiceDialog extends Dialog implements android.view.View.OnClickListener {
    private CharSequence mTitle;

    private CharSequence[] mItems;

    private DialogInterface.OnClickListener mOnClickListener;
    
    /**
     * Set by callers through setDownloadId; dismiss resets it to -1, and onClick dismisses before
     * the listener runs.
     */
    private long mDownloadId;

    public SingleChoiceDialog(Context context) {
        super(context, R.style.Single_Choice_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_single_choice);

        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.title)).setText(mTitle);
        }
		
		        View itemArea = findViewById(R.id.item_area);

        // Rows and dividers are revealed in nested order, and items past the fourth are ignored.
        // For example, three items show rows 1–3 with dividers 1–2. A null or empty list hides
        // item_area.
        if ((mItems != null) && (mItems.length > 0)) {
            if (mItems.length > 0) {
                setTextForView(R.id.dialog_item1, mItems[0]);

                if (mItems.length > 1) {
                    setViewVisiable(R.id.dialog_divider1);
                    setTextForView(R.id.dialog_item2, mItems[1]);

                    if (mItems.length > 2) {
                        setViewVisiable(R.id.dialog_divider2);
                        setTextForView(R.id.dialog_item3, mItems[2]);

                        if (mItems.length > 3) {
                            setViewVisiable(R.id.dialog_divider3);
                            setTextForView(R.id.dialog_item4, mItems[3]);
                        }
                    }
                }
            }
        } else {
            itemArea.setVisibility(View.GONE);
        }
    }

    /**
     * Only rows given text become visible and clickable, so hidden rows never reach onClick.
     */
    private void setTextForView(int textViewId, CharSequence text) {
        TextView view = (TextView) findViewById(textViewId);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
    }

    private void setViewVisiable(int viewId) {
        findViewById(viewId).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing and the dialog stays open.
        if (mOnClickListener != null) {

            int which;

            switch (v.getId()) {
            case R.id.dialog_item1:
                which = 0;
                break;
            case R.id.dialog_item2:
                which = 1;
                break;
            case R.id.dialog_item3:
                which = 2;
                break;
            // The default branch covers dialog_item4, the only other view that registers this
            // listener.
            default:
                which = 3;
                break;
            }

            // Dismissal comes before the callback, so the listener sees a closed dialog and
            // mDownloadId already at -1.
            dismiss();

            mOnClickListener.onClick(SingleChoiceDialog.this, which);
        }
    }
    
    @Override
    public void dismiss(){
    	this.setDownloadId(-1);
    	super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    public void setTitle(int titleId) {
        mTitle = getContext().getResources().getText(titleId);
    }

    /**
     * Call before the dialog is first shown, because onCreate reads the items only once.
     */
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        mItems = items;
        mOnClickListener = onClickListener;
    }

    public void setItems(int itemsId, DialogInterface.OnClickListener onClickListener) {
        mItems = getContext().getResources().getTextArray(itemsId);
        mOnClickListener = onClickListener;
    }

	public void setDownloadId(long mDownloadId) {
		this.mDownloadId = mDownloadId;
	}

	public long getDownloadId() {
		return mDownloadId;
	}

}

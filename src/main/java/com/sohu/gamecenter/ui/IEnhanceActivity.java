package com.sohu.gamecenter.ui;

import android.app.Activity;

/**
 * Gives helpers the host activity and a way to run labelled tasks.
 */
public interface IEnhanceActivity {
    public Activity getActivity();
    
    /**
     * 处理 label 对应的任务。
     * 
     * @param label
     */
    public void doExecutory(int label);
    
}

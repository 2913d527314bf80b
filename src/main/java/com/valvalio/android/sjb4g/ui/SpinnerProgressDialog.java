/*
 * Shows an AlertDialog whose content is a custom layout with a single message TextView. The text
 * is kept in a field so it can be set with setInitMessage before the view exists and then applied
 * in onCreate. After that, setMessage updates the view directly.
 */
package com.valvalio.android.sjb4g.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvalio.android.sjb4g.R;

/**
* 与下拉框配合使用的进度条
*/
public class SpinnerProgressDialog extends AlertDialog {

    TextView messageView;
    String message;

	    public SpinnerProgressDialog(Context context, int theme) {
	        super(context, theme);
	    }

	    public SpinnerProgressDialog(Context context) {
	        super(context);
	    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_spinner_progress_dialog);

        // messageView stays null until onCreate runs, which is when the dialog is first shown.
        messageView = (TextView)findViewById(R.id.dialogMessage);
        // If no initial message was set, message is still null here.
        messageView.setText(message);
    }

    /*Dialog 的窗口位置*/
    public void setPosition(int x, int y) {
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = x;
        lp.y = y;
    }

    public void setMessage(String message) {
        // Before onCreate this call is ignored entirely: the text is neither stored nor shown
        // later.
        if(messageView != null) {
        	this.message = message;
            messageView.setText(message);
        }
    }

    /**
     * 主要为setContentView前设置Message使用<br>
     * setContentView后用此方法设置无效
     */
    public void setInitMessage(String message){
        this.message = message;
    }
}

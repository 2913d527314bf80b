/*
 * Wraps an AlertDialog built from a custom layout so that it behaves like a progress dialog, in a
 * spinner or a horizontal style. Title, cancelable flag and cancel listener go to the builder
 * until the dialog exists and to the dialog afterwards, so calls made before or after creation
 * both take effect. The horizontal layout adds number and percent views, which setProgress and
 * setMax refresh on the calling thread and updateHandler refreshes from other threads. A style
 * change inflates a new layout on the builder, and it only reaches the screen once a new dialog is
 * created, as reShow does.
 */
package com.valvalio.android.sjb4g.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.android.sjb4g.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * @name [ProgressDialogHelper.java]
 * @describe 进度条通用弹出窗体
 */
public class ProgressDialogHelper{
	
    /**
     * The normal horizontal style for new dialogs.
     */
    public final static int STYLE_HORIZONTAL = 1;
    public final static int STYLE_SPINNER = 0;
    
    private int progressStyle; 
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    
	private DecimalFormat sizeFormat;
	private NumberFormat percentFormat;

    /** Values kept while there is no progress bar. */
    private int pendingProgress;
    /**
     * Returned by getMax, and set by setMax only when the layout gave no progress bar.
     */
    private int pendingMax;
    

    /** HORIZONTAL Style **/
    private TextView progressNumberView;
    private TextView progressPercentView;
    private ProgressBar progressBar;
    private TextView messageView;
    
	/**
	 * Two %s slots for the formatted current and maximum sizes, giving text such as 1KB/4KB.
	 */
	private String progressFormat;	
	/**
	 * Any message sent here re-reads the bar and redraws the number and percent text on the
	 * handler's thread. It is usable only in the horizontal style, where those text views are
	 * bound.
	 */
	public Handler updateHandler;
    
	
	Context context;
	private Boolean cancelable;
	private String dialogTitle;
	private DialogInterface.OnCancelListener cancelListener;
	private String dialogMessage;
	
    public ProgressDialogHelper(Context context,String title,String message,
    		int style,Boolean cancelable) {
    	this(context, title, message, style, cancelable, null);
    }
    
    public ProgressDialogHelper(Context context,String title,String message,
    		int style,Boolean cancelable,DialogInterface.OnCancelListener l) {
    	// The base constructor runs first and builds the spinner view. setupDialog then builds
    	// a fresh layout for the style.
    	this(context);
    	progressStyle = style;
    	if(title != null) dialogTitle = title;
    	if(message != null) dialogMessage = message;
    	if(l  != null) cancelListener = l;
    	this.cancelable = cancelable;
    	// The fields above keep the values that reShow passes back into setupDialog; for this
    	// first build the arguments are used directly.
    	setupDialog(title,message,style,cancelable,l);
    }
    
	/**
	 * A fresh layout for the style is set on the builder before the dialog is created.
	 */
	private void setupDialog(String title, String message, 
    		int progressStyle, Boolean cancelable,
    		DialogInterface.OnCancelListener l) {
    	// 进度条样式 (start from the other style so that a fresh layout is inflated)
    	this.progressStyle = progressStyle == STYLE_HORIZONTAL ? STYLE_SPINNER : STYLE_HORIZONTAL;
    	// This must come before create, because the dialog takes the builder's view when it is
    	// made. Example: for HORIZONTAL the field is first set to SPINNER, so the inequality check
    	// in setProgressStyle passes and the horizontal layout is inflated.
    	setProgressStyle(progressStyle);
    	// 对话框创建
    	dialog = dialogBuilder.create();

    	// The dialog exists by now, so these setters reach the dialog rather than the builder.
    	if(title != null)
    		setTitle(title);
    	if(message != null)
    		setMessage(message);
    	if(l != null)
    		setOnCancelListener(l);
    	
    	// 设置是否可取消
    	setCancelable(cancelable);
	}

	/**
	 * Builds the spinner layout and the formatters; the dialog itself is created later, by show or
	 * setupDialog.
	 */
	public ProgressDialogHelper(Context context) {
        this.context = context;
		dialogBuilder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		progressStyle = STYLE_SPINNER;
		View vul = inflater.inflate(R.layout.view_progress_dialog, null);
		progressBar = (ProgressBar) vul.findViewById(R.id.progress);
		messageView = (TextView) vul.findViewById(R.id.message);
		dialogBuilder.setView(vul);

		progressFormat = "%s/%s";
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
		sizeFormat = new DecimalFormat();
		 updateHandler = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);
	                updateProgressText();
	            }	        	
	        };		
	}
    private void updateProgressText() {
    	int progress = progressBar.getProgress();
    	int max = progressBar.getMax();
        // Because this is double division, a max of 0 gives NaN or infinity rather than an
        // exception. Example: 512 of 2048 gives 0.25, shown as 25% with no fraction digits.
        double percent = (double) progress / max;

        String format = progressFormat;
        String strProgress = formatSize(progress);
        String strMax = formatSize(max);
		// Example: progress 1536 and max 4096 are shown as 1KB/4KB.
		progressNumberView.setText(String.format(format, strProgress, strMax));
				
        SpannableString tmp = new SpannableString(percentFormat.format(percent));
        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressPercentView.setText(tmp);  	
	}

	private void refreshProgress(){
		updateProgressText();
	}
	
    /**
     * Sets the current progress.
     * 
     * @param value the current progress.
     */
    public void setProgress(int value) {
        // In the spinner style the value is dropped, not stored.
        if (progressStyle == STYLE_HORIZONTAL) {
            progressBar.setProgress(value);
            refreshProgress();
        }
    }
	    
    /**
     * Sets the maximum allowed progress value.  Note that the default
     * maximum is 100.
     * 
     * @param max the maximum value.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            if (progressStyle == STYLE_HORIZONTAL) {
                refreshProgress();
            }
        } else {
            pendingMax = max;
        }
    }
    
	/**
	 * Values up to and including 1024 stay in bytes; above that, integer division cuts off
	 * fractions. Example: 1536 becomes 1KB, and 3,145,728 becomes 3072 KB and then 3M.
	 */
	private String formatSize(long sizeSrc) {  
		
		long size = sizeSrc;
		String strSize = "B";
		if(size > 1024)
		{
			strSize = "KB";
			size = size/1024;
			if(size >= 1024)
			{
				strSize = "M";
				size = size/1024;
			}
		}
		
		sizeFormat.setGroupingSize(3);
		return sizeFormat.format(size) + strSize;   
		
	}
	
    /** @return The current progress level */
    public int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        } else {
            return pendingProgress;
        }
    }
    
    /**
     * Gets the maximum allowed progress value.
     * 
     * @return The maximum value.
     */
    public int getMax() {
        if (progressBar != null) {
            return progressBar.getMax();
        } else {
            return pendingMax;
        }
    }  
    
    /**
     *@brief 80%透明度
     */
    public void show() {
    	// The 0.8 alpha is applied only when the dialog is created here; dialogs already made by
    	// setupDialog are shown without this change.
    	if(dialog == null)
    	{
    		dialog = dialogBuilder.create(); 
    		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
    		lp.alpha = 0.8f; // 透明度 
    		dialog.getWindow().setAttributes(lp); 
    	}
    	dialog.show();
    }    
    
    /**
     * Rebuilds the layout and the dialog from the stored title, message, style and cancel
     * settings, so that a style chosen earlier with setProgressStyle appears on screen.
     */
    public void reShow() {
    	dismiss();
    	setupDialog(dialogTitle,dialogMessage,progressStyle,cancelable,cancelListener);
    	show();
    }    

    public void setTitle(String title) {
    	if(dialog == null)
    		dialogBuilder.setTitle(title);
    	else
    		dialog.setTitle(title);
    }
    
    public void setCancelable(Boolean cancelable) {
    	if(dialog == null)
    		dialogBuilder.setCancelable(cancelable);
    	else
    		dialog.setCancelable(cancelable);
    }
    
    /**
     * Sets the message to be displayed in the dialog.
     * @param message
     */
    public void setMessage(CharSequence message) {
        // Writes to the message view of the most recently inflated layout, which after a style
        // change belongs to the new layout.
        if (messageView != null) {
        	messageView.setText(message);
        }
    }
    
	/**
	 * Sets the style of this <code>ProgressDialog</code>,
	 * either <code>STYLE_SPINNER</code> or
	 * <code>STYLE_HORIZONTAL</code>.
	 * 
	 * @param style
	 *            the style of this <code>ProgressDialog</code>, either
	 *            <code>STYLE_SPINNER</code> or
	 *            <code>STYLE_HORIZONTAL</code>
	 * @see #STYLE_SPINNER
	 * @see #STYLE_HORIZONTAL
	 */
	public void setProgressStyle(int style) {
		// Does nothing if the style is already current. Otherwise the progress bar and message
		// view are rebound to the new layout, and text or progress on the old views is not copied
		// over.
		if (progressStyle != style) {
			progressStyle = style;
			LayoutInflater inflater = LayoutInflater.from(context);
			if (progressStyle == STYLE_HORIZONTAL) {
				View view = inflater.inflate(
						R.layout.view_alert_dialog_progress, null);
			    messageView = (TextView) view.findViewById(R.id.message);

			    progressBar = (ProgressBar) view.findViewById(R.id.progress);
				progressBar.setIndeterminate(false);	
				progressNumberView = (TextView)view.findViewById(R.id.progress_number);
				progressPercentView= (TextView)view.findViewById(R.id.progress_percent);
				dialogBuilder.setView(view);
                }
			else{
				View vul = inflater.inflate(R.layout.view_progress_dialog, null);
				progressBar = (ProgressBar) vul.findViewById(R.id.progress);
				messageView = (TextView) vul.findViewById(R.id.message);
			
				dialogBuilder.setView(vul);			
			}
		}
	}  

    public void dismiss(){
    	if(dialog != null)
    		dialog.dismiss();
    }
    
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
    	if(dialog == null)
    		dialogBuilder.setOnCancelListener(onCancelListener);
    	else
    		dialog.setOnCancelListener(onCancelListener);
    }
    

}

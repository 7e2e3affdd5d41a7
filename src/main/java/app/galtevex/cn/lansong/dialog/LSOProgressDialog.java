/*
 * Wraps a non-cancelable spinner ProgressDialog that shows a fixed processing message, optionally
 * with a percentage. show replaces any earlier dialog, and release dismisses it.
 */
package app.galtevex.cn.lansong.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public  class LSOProgressDialog {
    ProgressDialog progressDialog;
    boolean isShowing =false;
    public  void  show(Activity  activity){
        // Cancels any dialog still open, so two spinners do not stack.
        release();
        progressDialog =new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        isShowing=true;
    }

    /**
     * Set the processing progress of the dialog  box.
     *
     * @param progress  0~100
     */
    public void setProgress(int progress){
        // Values outside 0 to 100 are ignored and the previous message stays.
        if(progress>=0&&progress<=100){
            progressDialog.setMessage("正在处理中..." + progress + "%");
        }
    }

    public  void  show(int progress,Activity  activity){
        // Creates the dialog on first use; later calls only update the text, so 45 appends 45%.
        if (progressDialog==null){
            show(activity);
        }
        progressDialog.setMessage("正在处理中..." + progress + "%");
    }

    public void  release(){
        if(progressDialog!=null){
            progressDialog.cancel();
            isShowing =false;
            progressDialog=null;
        }
    }


}

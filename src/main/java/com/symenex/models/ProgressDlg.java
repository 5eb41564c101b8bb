/*
 * Wraps an indeterminate, cancelable ProgressDialog with no title bar; construct it, then call
 * show, setText as needed, and close to dismiss it.
 */
package com.symenex.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class ProgressDlg {
    private ProgressDialog dialog;
    public ProgressDlg(String text, Context context){
        dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
    }

    public void setText(String text){
        dialog.setMessage(text);
    }

    public void show(){
        dialog.show();
    }
    public void close(){
        dialog.dismiss();
    }
}

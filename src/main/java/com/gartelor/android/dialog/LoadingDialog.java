/*
 * Shows a non-cancelable loading dialog with a spinning progress drawable and optional text.
 * onCreate, which the framework runs on the first show, inflates the layout, makes the window
 * background transparent with a light dim and builds the drawable; show then starts its animation
 * and dismiss stops it. The drawable is the shared state: it stays null until onCreate, and reset
 * stops and drops it. DialogControl lets a host expose one method that shows such a dialog and one
 * that hides it.
 */
package com.gartelor.android.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.gartelor.android.R;
import com.gartelor.android.view.MaterialProgressDrawable;

public class LoadingDialog extends AlertDialog {


    /**
     * Null until onCreate and again after reset, so show and dismiss check it before starting or
     * stopping.
     */
    private MaterialProgressDrawable materialProgressDrawable;
    private ImageView ivDialogLoading;
    private TextView tv_dialog_loading;
    private String message = null;


    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        reset();
    }



    public LoadingDialog(Context context, int themeResId,String message) {
        super(context, themeResId);
        this.message=message;
        setCancelable(false);
    }



    public LoadingDialog(Context context, String message) {
        super(context);
        this.message=message;
        setCancelable(false);
    }

    /**
     * Writes straight to the view; before onCreate the view is null, the call does nothing and the
     * text is not kept for later.
     */
    public void setMessage(String messsage) {
        if (tv_dialog_loading!=null){
            tv_dialog_loading.setText(messsage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_loading_dt);
        if (getWindow()!=null){
            // A ColorDrawable built with no color is fully transparent, so only the layout shows;
            // a dim of 0.2 darkens the screen behind lightly.
            getWindow().setBackgroundDrawable(new ColorDrawable());
            getWindow().getAttributes().dimAmount = 0.2f;
        }

        ivDialogLoading = findViewById(R.id.iv_dialog_loading);
        tv_dialog_loading=findViewById(R.id.tv_dialog_loading);
        if (!TextUtils.isEmpty(message)){
            tv_dialog_loading.setText(message);
        }
        materialProgressDrawable = new MaterialProgressDrawable(getContext(),ivDialogLoading);
        materialProgressDrawable.setColorSchemeColors(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        materialProgressDrawable.setAlpha(255);
        materialProgressDrawable.updateSizes(MaterialProgressDrawable.LARGE);
        ivDialogLoading.setImageDrawable(materialProgressDrawable);
    }



    @Override
    public void show() {
        super.show();
        if(materialProgressDrawable != null){
            materialProgressDrawable.start();
        }
        
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(materialProgressDrawable != null){
            materialProgressDrawable.stop();
        }
    }

    /**
     * onCreate runs once per dialog, so a later show after this has no drawable to start.
     */
    public void reset() {
        if (materialProgressDrawable!=null){
            materialProgressDrawable.stop();
            materialProgressDrawable=null;
        }
        
    }



    public interface DialogControl{
        LoadingDialog showLoadingDialog();

        void hideLoadingDialog();

    }


}

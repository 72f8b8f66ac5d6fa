/*
 * Title-less dialog that shows a single image from its layout and forwards clicks on that image to
 * a listener supplied by the caller; touching outside does not close it.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lantalix.zm.R;

public class NotityChange extends Dialog {
    Context context;

    public NotityChange(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifychang_alertdialog);
        setCanceledOnTouchOutside(false);
        img = (ImageView) findViewById(R.id.notify_img);
    }

    public NotityChange(Context context, int theme) {
        super(context, theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifychang_alertdialog);
        setCanceledOnTouchOutside(false);
        img = (ImageView) findViewById(R.id.notify_img);
    }

    ImageView img;

    /**
     * The image is looked up in both constructors, so this can be called any time after
     * construction. The listener decides what happens on a tap, including dismissing the dialog.
     */
    public void setclickListener(View.OnClickListener listener) {
        img.setOnClickListener(listener);
    }

}

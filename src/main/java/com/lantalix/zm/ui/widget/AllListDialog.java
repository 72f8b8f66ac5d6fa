/*
 * Shows a fixed list of options and decides which ones are clickable and which are greyed out,
 * using two Wifi_Close_Info records and the current time. Both constructors inflate the same
 * layout and look up the seven option views. setOnClick then runs a chain of checks in a fixed
 * order, and each later check can overwrite the clickable state and colour set by an earlier one.
 * The caller's single listener is attached to the options that stay enabled, so it must tell them
 * apart by view id.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.utils.Wifi_Close_Info;

import java.util.Date;

public class AllListDialog extends Dialog {
    /**
     * Used only to read a colour resource when the monthFree option is re-enabled.
     */
    private Context context;
    private TextView allFC;
    private TextView monthClose;
    private TextView monthFree;
    private TextView thirtyClose;
    private TextView thirtyFree;
    private TextView zeroFree;
    private TextView zreoClose;

    /**
     * Touching outside does not cancel the dialog. setOnClick must be called after construction,
     * because until then no option has a listener.
     */
    public AllListDialog(Context mContext) {
        super(mContext);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_list);
        setCanceledOnTouchOutside(false);

        zeroFree = (TextView) findViewById(R.id.list_zeroFree);
        zreoClose = (TextView) findViewById(R.id.list_zeroClose);
        thirtyFree = (TextView) findViewById(R.id.list_30free);
        thirtyClose = (TextView) findViewById(R.id.list_30close);
        monthFree = (TextView) findViewById(R.id.list_monthfree);
        monthClose = (TextView) findViewById(R.id.list_monthclose);
        allFC = (TextView) findViewById(R.id.list_all);

    }

    public AllListDialog(Context mContext, int theme) {
        super(mContext, theme);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_list);
        setCanceledOnTouchOutside(false);

        zeroFree = (TextView) findViewById(R.id.list_zeroFree);
        zreoClose = (TextView) findViewById(R.id.list_zeroClose);
        thirtyFree = (TextView) findViewById(R.id.list_30free);
        thirtyClose = (TextView) findViewById(R.id.list_30close);
        monthFree = (TextView) findViewById(R.id.list_monthfree);
        monthClose = (TextView) findViewById(R.id.list_monthclose);
        allFC = (TextView) findViewById(R.id.list_all);
    }

    /**
     * freeInfo drives zeroFree, thirtyFree and monthFree, closeInfo drives zreoClose, thirtyClose
     * and monthClose, and both drive allFC; neither may be null. Every time field is compared
     * against the one millisecond timestamp taken here.
     */
    public void setOnClick(View.OnClickListener onButtonClickListener,
                           Wifi_Close_Info freeInfo, Wifi_Close_Info closeInfo) {

        long nowCloseTime = new Date().getTime();
        // --------------找免流量--------------------------
        if ((nowCloseTime > freeInfo.monthCX_nextStart && nowCloseTime < freeInfo.monthCX_nextEnd)
                | (freeInfo.monthCX_nextStart == 0 | freeInfo.monthCX_nextEnd == 0)
                ) {
            // Reached when now lies strictly inside the next window or either window bound is 0.
            // For example, start 0 and end 0 make this branch run even though now is not inside
            // the window.
            zeroFree.setOnClickListener(onButtonClickListener);
            zeroFree.setClickable(true);
        } else {
            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);
        }

        // Together with the check above, zeroFree ends up clickable only when a bound is 0 and now
        // is not strictly inside the window. With start = now - 1000 and end = now + 1000 it is
        // greyed here, even though a listener was just attached.
        if ((nowCloseTime > freeInfo.monthCX_nextStart && nowCloseTime < freeInfo.monthCX_nextEnd)) {
            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);
        }

        // --------------找节省流量--------------------------
        if ((nowCloseTime > closeInfo.monthCX_nextStart && nowCloseTime < closeInfo.monthCX_nextEnd)
                | (closeInfo.monthCX_nextStart == 0 | closeInfo.monthCX_nextEnd == 0)
                ) {
            zreoClose.setOnClickListener(onButtonClickListener);
            zreoClose.setClickable(true);
        } else {
            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);
        }

        // Same rule as for zeroFree, applied to closeInfo's window.
        if ((nowCloseTime > closeInfo.monthCX_nextStart && nowCloseTime < closeInfo.monthCX_nextEnd)) {
            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);
        }

        // --------------找30免流量--------------------------
        thirtyFree.setOnClickListener(onButtonClickListener);

        // --------------找30省流量--------------------------
        thirtyClose.setOnClickListener(onButtonClickListener);

        // --------------包月省流量--------------------------
        if (closeInfo.monthBao_endTime > nowCloseTime) {
            // A monthly package on closeInfo whose end time is still in the future greys the three
            // close options and allFC.
            monthClose.setTextColor(Color.GRAY);
            monthClose.setClickable(false);

            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);

            thirtyClose.setTextColor(Color.GRAY);
            thirtyClose.setClickable(false);

            allFC.setTextColor(Color.GRAY);
            allFC.setClickable(false);

        } else {
            monthClose.setOnClickListener(onButtonClickListener);
            monthClose.setClickable(true);
        }

        // --------------包月免流量--------------------------

        if (freeInfo.monthBao_endTime > nowCloseTime) {
            // Same rule for freeInfo. The else branch restores the title colour but attaches no
            // listener; that happens in the final check.
            monthFree.setTextColor(Color.GRAY);
            monthFree.setClickable(false);

            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);

            thirtyFree.setTextColor(Color.GRAY);
            thirtyFree.setClickable(false);

            allFC.setTextColor(Color.GRAY);
            allFC.setClickable(false);

        } else {
            monthFree.setTextColor(context.getResources().getColor(R.color.bg_title_color));
            monthFree.setClickable(true);
        }

        // Runs last, so its result overrides the earlier checks. If either record has a double
        // package ending in the future, every option is greyed. Otherwise monthFree, monthClose
        // and allFC get the listener and become clickable even if a monthly check above greyed
        // them, while their text colour is left as it was set.
        if (freeInfo.doubleBao_endTime > nowCloseTime | closeInfo.doubleBao_endTime > nowCloseTime) {
            allFC.setTextColor(Color.GRAY);
            allFC.setClickable(false);

            monthClose.setTextColor(Color.GRAY);
            monthFree.setTextColor(Color.GRAY);
            monthFree.setClickable(false);
            monthClose.setClickable(false);

            thirtyFree.setTextColor(Color.GRAY);
            thirtyFree.setClickable(false);

            thirtyClose.setTextColor(Color.GRAY);
            thirtyClose.setClickable(false);

            zeroFree.setTextColor(Color.GRAY);
            zeroFree.setClickable(false);

            zreoClose.setTextColor(Color.GRAY);
            zreoClose.setClickable(false);
        } else {
            monthFree.setOnClickListener(onButtonClickListener);
            monthClose.setOnClickListener(onButtonClickListener);
            allFC.setOnClickListener(onButtonClickListener);

            monthFree.setClickable(true);
            monthClose.setClickable(true);
            allFC.setClickable(true);
        }

    }
}

/*
 * Loads the user's data packages from the server by IMSI, lists each one with its expiry date, and
 * lets the user apply for a package whose state allows it. Network work runs on plain threads, and
 * each thread reports back to one main-thread handler using message codes. Applying starts a
 * chain: the dialog's confirm button runs postFlowInfo, which sends message 1. That starts
 * changeFlowInfo to fetch the package's new state, which then sends message 2 to refresh the list.
 * mPosition, set by the row button, tells both threads which package to act on.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalix.zm.R;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.inter.OnChangListView;
import com.lantalix.zm.ui.widget.NotityChange;
import com.lantalix.zm.utils.Flow_Info;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.UUIDS;

import java.util.ArrayList;

public class FlowActionActivity extends Activity implements View.OnClickListener {
	ImageView back_img;
	TextView titleText;
	ListView changeListView;

	ChangeListAdapter changeListAdapter;
	ArrayList<Flow_Info> changeListDate;
	/**
	 * Values compared with Flow_Info.state: only "1" gives a clickable apply button, while "2" and
	 * "3" show disabled buttons.
	 */
	private String CHANGE = "1";
	private String CHANGE_ING = "2";
	private String CHANGE_ED = "3";
	NotityChange dialog;
	Context mContext;
	/**
	 * Set by a row's button and read by the postFlowInfo and changeFlowInfo threads.
	 */
	public int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_action);
		mContext = this;
		// When the stored IMSI is the literal "dervice_id", UUIDS.check runs before the list is
		// loaded.
		if(SharedUtil.getIMSI(mContext).equals("dervice_id")){
			UUIDS.buidleID(FlowActionActivity.this).check();
		}
		// The list is loaded only when isNoteIntent returns true; otherwise the layout stays
		// without data.
		if (HttpDownUtil.isNoteIntent(mContext)) {
		
			initView();

		}
	}

	private void initView() {

		titleText = (TextView) findViewById(R.id.title_text);
		back_img = (ImageView) findViewById(R.id.back_btn);
		changeListView = (ListView) findViewById(R.id.change_proft);
		titleText.setText("流量包");
		back_img.setOnClickListener(this);

		changeListDate = new ArrayList<Flow_Info>();
		new Thread(listFlowInfo).start();

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Message codes: -1 means loading failed, 0 means the list arrived, 1 means the apply request
	 * was sent, and 2 means one package's state was updated.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				setContentView(R.layout.activity_flow_action);

				Toast.makeText(mContext, "移动网络访问失败", Toast.LENGTH_SHORT)
						.show();
				break;

			case 0:

				// An empty result replaces the whole screen with the empty-message layout instead
				// of showing an empty list.
				if (changeListDate.size() == 0 || changeListDate == null) {
					setFlowNull();
				} else {
					changeListAdapter = new ChangeListAdapter();
					// The footer is added just before the adapter is set.
					setFooterList();
					changeListView.setAdapter(changeListAdapter);
				}

				break;
			case 1:
				new Thread(changeFlowInfo).start();

				break;
			case 2:
				changeListAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 获取服务器端的流量包的数据
	 */
	Runnable listFlowInfo = new Runnable() {

		@Override
		public void run() {
			try {
				// Replaces the empty list made in initView; any exception sends -1 instead of 0.
				changeListDate = HttpDownUtil.getDataByGet(SharedUtil.getIMSI(mContext));
				Log.e("list列表",changeListDate.size()+"");
				handler.sendEmptyMessage(0);
					
			} catch (Exception e) {

				handler.sendEmptyMessage(-1);

			}

		}
	};

	/**
	 * 获取所选流量包的最新状态
	 */
	Runnable changeFlowInfo = new Runnable() {

		@Override
		public void run() {
			// Overwrites only the state of the selected package, looked up by its wnumber, and
			// leaves the rest of the list unchanged.
			changeListDate.get(mPosition).state = HttpDownUtil.getDataByGet(
					SharedUtil.getIMSI(mContext),
					changeListDate.get(mPosition).wnumber);
			handler.sendEmptyMessage(2);

		}
	};

	/**
	 * 提交改变流量包状态的请求
	 */
	Runnable postFlowInfo = new Runnable() {

		@Override
		public void run() {

			// Sends the package's wnumber with "2", the same value as CHANGE_ING, and then sends
			// message 1 so the new state is fetched.
			HttpDownUtil.getDataByGet(SharedUtil.getIMSI(mContext),
					changeListDate.get(mPosition).wnumber, "2");
			handler.sendEmptyMessage(1);

		}
	};

	/**
	 * 列表的适配器，获取list列表中的数据
	 * 
	 */
	public class ChangeListAdapter extends BaseAdapter {

		OnChangListView onChangeListView;

		@Override
		public int getCount() {
			return changeListDate.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (view == null) {
				vHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.change_item, null);
				vHolder.img = (ImageView) view.findViewById(R.id.chang_img);
				vHolder.bt = (ImageView) view.findViewById(R.id.chang_bt_img);
				vHolder.tv = (TextView) view.findViewById(R.id.chang_tv);

				view.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) view.getTag();
			}

			// Expects text like year-month-day followed by a space and a time; only the date token
			// is split on '-' and its month and day are shown.
			String edatetime = changeListDate.get(position).edatetime;
			edatetime = edatetime.trim();
			String[] edateStrings = edatetime.split(" ");
			String[] edateArray = edateStrings[0].split("-");

			vHolder.tv.setText("有效日期截止到" + edateArray[1] + "月" + edateArray[2]
					+ "日");
			// Rows are recycled, so each state sets the button's clickability explicitly; only the
			// CHANGE state adds a listener, which records the row position and opens the dialog.
			if (changeListDate.get(position).state.equals(CHANGE)) {
				vHolder.img.setImageResource(R.drawable.change_item);
				vHolder.bt.setImageResource(R.drawable.change_bt);
				vHolder.bt.setClickable(true);
				vHolder.bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPosition = position;
						getDialog();

					}
				});

			} else if (changeListDate.get(position).state.equals(CHANGE_ING)) {

				vHolder.img.setImageResource(R.drawable.change_item);
				vHolder.bt.setImageResource(R.drawable.changing_bt);
				vHolder.bt.setClickable(false);

			} else if (changeListDate.get(position).state.equals(CHANGE_ED)) {

				vHolder.img.setImageResource(R.drawable.changed_img);
				vHolder.bt.setImageResource(R.drawable.changed_bt);
				vHolder.bt.setClickable(false);

			}

			return view;
		}

		/**
		 * 设置列表回调
		 */
		public void setOnChangeListView(OnChangListView onChangeListView) {
			this.onChangeListView = onChangeListView;
		}

		class ViewHolder {
			ImageView img;
			ImageView bt;
			TextView tv;
		}
	}

	/**
	 * 加载申请流量包的dialog
	 */
	public void getDialog() {

		// A new dialog is built on every call and stretched to the full display width.
		dialog = new NotityChange(mContext);
		Window window = dialog.getWindow();
		WindowManager winMa = getWindowManager();

		window.setWindowAnimations(R.style.share_dialog_sty);
		Display d = winMa.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.width = d.getWidth();

		dialog.getWindow().setAttributes(params);
		dialog.setclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The request thread starts before the dialog is dismissed, and the result comes
				// back through the handler.
				new Thread(postFlowInfo).start();
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * 设置listview的底部布局为流量包介绍
	 */
	public void setFooterList() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.change_text_img, null);

		changeListView.addFooterView(view);
	}

	/**
	 * 设置listview为空的时候显示的页面
	 */
	public void setFlowNull() {

		// Swaps the whole content view, so the list and title views from initView are no longer on
		// screen.
		setContentView(R.layout.chang_text_msg);

	}
}

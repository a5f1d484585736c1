/*
 * List adapter that draws one loan product row per map in the list, showing name, annual rate,
 * amount, months, a status badge and a funding progress bar. getView reuses recycled rows through
 * a ViewHolder kept in the view tag and rebinds every field from the map at that position. When a
 * listener was set with setItemOnclick before a row is bound, tapping the row's title area reports
 * its position.
 */
package com.dorsarix.miningcircle.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.custom.view.MyProgressBar;

import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {

	Context mContext;
	HomeListItemClick mListener;
	private LayoutInflater flater;
	private List<Map> mList;
	private int type;

	public HomeListAdapter(Context mContext, List<Map> list, int type) {

		this.mContext = mContext;
		flater = LayoutInflater.from(mContext);
		mList = list;
		this.type = type;
	}

	@Override
	public int getCount() {

		return mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;
		// Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.home_list_item, null);
			mHolder.itemIcon = (ImageView) convertView
					.findViewById(R.id.item_title_icon);
			mHolder.itemName = (TextView) convertView
					.findViewById(R.id.item_title_name);
			mHolder.item_body_one_name1 = (TextView) convertView
					.findViewById(R.id.item_body_one_name1);
			mHolder.item_body_two_name1 = (TextView) convertView
					.findViewById(R.id.item_body_two_name1);
			mHolder.item_body_three_name1 = (TextView) convertView
					.findViewById(R.id.item_body_three_name1);
			mHolder.progressBar1 = (MyProgressBar) convertView
					.findViewById(R.id.progressBar1);
			mHolder.item_title_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_title_layout);
			mHolder.programe = (TextView) convertView
					.findViewById(R.id.programe);
			mHolder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Map dataMap = mList.get(position);
		//根据类型判断图片加载
		if (Integer.valueOf("" + dataMap.get("prd_fmt")) == 10) {
			mHolder.itemIcon.setImageResource(R.drawable.person);
		} else {
			mHolder.itemIcon.setImageResource(R.drawable.businis);
		} 
		//初始化公用数据
		mHolder.itemName.setText("" + dataMap.get("prd_name"));
		mHolder.item_body_one_name1.setText(dataMap.get("loan_annual_rate") + "%");
		mHolder.item_body_two_name1.setText("" + dataMap.get("borrow_amount"));
		mHolder.item_body_three_name1.setText(dataMap.get("borrow_months") + "个月");
		//产品状态的展示
		if (dataMap.get("status").toString().equals("1")) {
			mHolder.status.setText(" 投标中 ");
			mHolder.status.setBackgroundResource(R.drawable.huankuanz);
		} else if (dataMap.get("status").toString().equals("3")) {
			mHolder.status.setText(" 已满标 ");
			mHolder.status.setBackgroundResource(R.drawable.bided);
		} else if (dataMap.get("status").toString().equals("4")) {
			mHolder.status.setText(" 还款中 ");
			mHolder.status.setBackgroundResource(R.drawable.complete);
		} else if (dataMap.get("status").toString().equals("9")) {
			mHolder.status.setText(" 已完标 ");
			mHolder.status.setBackgroundResource(R.drawable.complete);
		}else{
			mHolder.status.setText(" 未知 ");
			mHolder.status.setBackgroundResource(R.drawable.complete);
		}
		//设置进度条的数据
		float barValue = Float
				.parseFloat("" + dataMap.get("complete_loan"));
		float barAll = Float.parseFloat("" + dataMap.get("borrow_amount"));
		float progress = (barValue / barAll) * 100;
		mHolder.progressBar1.setProgress((int) progress);
		
		mHolder.programe.setText("进度" + mHolder.progressBar1.text_progress);
		
		// A fresh click listener is attached on each bind, so a recycled row reports its current
		// position; rows bound before setItemOnclick get none until rebound.
		if (mListener != null) {
			mHolder.item_title_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.ItemOnClick(position);

				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView itemIcon;
		TextView itemName;
		TextView item_body_one_name1, item_body_two_name1,
				item_body_three_name1, status;
		MyProgressBar progressBar1;
		RelativeLayout item_title_layout;
		TextView programe;
		
	}

	/**
	 * Callback for a tap on a row's title area, given the row position.
	 */
	public interface HomeListItemClick {
		public void ItemOnClick(int position);
	}

	public void setItemOnclick(HomeListItemClick itemListener) {
		mListener = itemListener;
	}

}

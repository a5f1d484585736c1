/*
 * Adapter listing one text row per category name in a String array. A tap on a row's layout
 * reports its position to the CatItemLvClick listener, which must be set with setCatItemOnclick
 * before rows are bound; a null array shows an empty list.
 */
package com.dorsarix.miningcircle.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.miningcircle.R;

public class ManagerTitleAdapter extends BaseAdapter {

	CatItemLvClick mListener;
	Context context;
	private LayoutInflater flater;
	private String[] catNameList;


	public ManagerTitleAdapter(Context context,String[] catNameList) {
		this.context = context;
		this.catNameList = catNameList;
		flater = LayoutInflater.from(context);
	}
	
	public interface CatItemLvClick{
		
		public void OnCatItemClick(int position);
		
	}
	
	public void setCatItemOnclick(CatItemLvClick itemListener){
		
		mListener = itemListener;
		
	}

	@Override
	public int getCount() {

		// A null array counts as zero rows, so the list asks for no positions.
		return catNameList == null?0:catNameList.length;
	}

	@Override
	public Object getItem(int position) {

		return catNameList[position];
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// The row layout and name view are found once per inflated row and kept in the tag for
		// recycled rows.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_manager_title_lv_item, null);

			mHolder.cat_lv_item_layout = (LinearLayout) convertView.findViewById(R.id.cat_lv_item_layout);
			mHolder.cat_secconed_name = (TextView) convertView.findViewById(R.id.cat_secconed_name);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.cat_secconed_name.setText(catNameList[position]);

		if(mListener != null){
			// A new listener per bind makes a recycled row report its current position.
			mHolder.cat_lv_item_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.OnCatItemClick(position);
				}
			});
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		LinearLayout cat_lv_item_layout;
		TextView cat_secconed_name;
	}

}

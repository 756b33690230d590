/*
 * Turns a list of PInfo records into rows built from R.layout.trrow, each showing the app's name,
 * size, icon and check image. The adapter keeps the list reference it is given, so a caller that
 * sorts or adds to that list and then calls notifyDataSetChanged sees the change.
 */
package com.welbetro;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppMAdapter extends BaseAdapter {

	/**
	 * Static, so every AppMAdapter instance reads the list passed to the most recently constructed
	 * one.
	 */
	private static ArrayList<PInfo> itemDetailsArrayList;

	private LayoutInflater l_Inflater;
	Typeface typeFace;
	
	ListActivity ac = new ListActivity();

	public AppMAdapter(Context context, ArrayList<PInfo> results) {
		typeFace = AppSize.typeface;
		itemDetailsArrayList = results;
		l_Inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PInfo item = (PInfo) getItem(position);
		ViewHolder holder;
		// With no recycled row, one is inflated and its four child views are looked up once and
		// stored in the tag. A recycled row reuses that holder, so every row handed back here must
		// have come from this method.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.trrow, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.itemname);
			holder.size = (TextView) convertView.findViewById(R.id.itemram);
			holder.icon = (ImageView) convertView.findViewById(R.id.itemicon);
			holder.checked = (ImageView) convertView.findViewById(R.id.itemchecked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(itemDetailsArrayList.get(position).appname);
		holder.name.setTypeface(typeFace);
		// appsize is in KB
		holder.size.setText(Long.toString(itemDetailsArrayList.get(position).appsize / 1024 + 2) + " MB");
		holder.size.setTypeface(typeFace);
		holder.icon.setImageDrawable(itemDetailsArrayList.get(position).icon);
		holder.checked.setImageDrawable(itemDetailsArrayList.get(position).checked);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView size;
		ImageView icon;
		ImageView checked;
	}

}

/*
 * Supplies the rows of a menu list, drawing each MenuList entry as an icon and a name from one row
 * layout. The constructor reads the screen size once to work out a square size in pixels. getView
 * then binds each row, reusing the child views stored in a row's tag when the list recycles that
 * row.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter{
	List <MenuList> menulist;
	Context context;
	int width;
	int height;
	LinearLayout.LayoutParams lp;
	
	public MenuAdapter(ArrayList<MenuList> menu_List, MainActivity context2) {
		menulist = menu_List;
		context = context2;
		DisplayMetrics metrics = context2.getResources().getDisplayMetrics();

		width = metrics.widthPixels;
		height = metrics.heightPixels;
		
		// Takes the shorter screen side so the square fits in either orientation; on a 1080 by
		// 1920 screen both sides of lp come out as 108 pixels.
		if(width < height)
			lp = new LinearLayout.LayoutParams(width/10, width/10);
		else
			lp = new LinearLayout.LayoutParams(height/10, height/10);
	}
	
	

	public final int getCount() {
		return menulist.size();
	}

	public final Object getItem(final int position) {
		return menulist.get(position);
	}

	public final long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A new row is inflated and its child views are looked up only once; recycled rows get
		// them back from the tag.
		if (view == null) {
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.menu_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.menu_icon_view);
			
			holder.name = (TextView) view.findViewById(R.id.menu_name_view);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.menu_list_item_linear);
			view.setTag(holder);
		}
		else 
			holder = (ViewHolder) view.getTag();

		MenuList info = menulist.get(position);
		// An icon of 0 shows no image, so a recycled row drops the icon it had before.
		if(info.icon != 0)
			holder.icon.setImageResource(info.icon);
		else
			holder.icon.setImageDrawable(null);
		
		holder.name.setText(info.funName);
		return holder.linearLayout;
	}
	
	
	class ViewHolder {
		ImageView icon;
		TextView name;
		LinearLayout linearLayout;
	}
	

}

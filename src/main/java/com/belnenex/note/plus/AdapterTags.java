/*
 * Backs a list of tags, where each row shows a tag's title and its note count, and filters the
 * rows by a case-insensitive substring of the title. listOriginal is the full set that every
 * filter scans, and listLocal is the set that getCount and getView read. The filter runs on a
 * worker thread, then publishResults swaps in the matching list and redraws. updateUI replaces
 * both lists with one new list.
 */
package com.belnenex.note.plus;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterTags extends BaseAdapter implements Filterable {

	/**
	 * Rows currently shown. It starts as a copy of the given tags and is later replaced by filter
	 * output or by updateUI, after which it may be the very same object as listOriginal.
	 */
	List<Tag> listLocal = new ArrayList<Tag>();
	List<Tag> listOriginal;
	Context context;

	public AdapterTags(Context context, List<Tag> listtags) {
		this.context = context;
		listOriginal = listtags;
		listLocal.addAll(listtags);
		Log.i("MainActivity", "listOriginal size = "+listOriginal.size());
	}

	public int getCount() {
		return listLocal.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated only when no recycled view is passed in. Its two TextViews are cached in a
	 * ViewHolder stored in the view's tag, so later binds skip findViewById.
	 */
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			Log.d("List showing", "adapter");
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_layout_tags, null);

			ViewHolder holder = new ViewHolder();

			holder.txtTagName = (TextView) view.findViewById(R.id.txtTagsTagName);
			holder.txtTotalNotes = (TextView) view.findViewById(R.id.txtTagsNoNotes);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.txtTagName.setText(listLocal.get(position).getTitle());
		// The count is joined to an empty String because setText with a bare int would be taken as
		// a string resource id.
		holder.txtTotalNotes.setText(""+listLocal.get(position).getNoOfNotes());

		return view;
	}

	public Filter getFilter() {
		if (filter == null)
            filter = new NameFilter();
        return filter;
	}
	
	  NameFilter filter;
	    private class NameFilter extends Filter {
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            Log.i("home", "Filter result constraint = "+constraint);
	            // Both sides are lower-cased, so matching ignores case: "wo" matches "Work". A null
	            // constraint stays null and shows every tag.
	            constraint = constraint == null ? null : constraint.toString().toLowerCase();
	            FilterResults result = new FilterResults();
	            // A null or empty constraint falls through to the else branch, which returns the
	            // full list unfiltered.
	            if(constraint != null && constraint.toString().length() >0)
	            {
	                ArrayList<Tag> filteredItems = new ArrayList<Tag>();
	                Tag item;
	                for(int i = 0, l = listOriginal.size(); i < l; i++) {
	                	item = listOriginal.get(i);
	                    if(item.getTitle().toLowerCase().contains(constraint))
	                        filteredItems.add(item);
	                }
	                result.count = filteredItems.size();
	                result.values = filteredItems;
	            }
	            else {
	                synchronized(this)
	                {
	                    result.values = listOriginal;
	                    result.count = listOriginal.size();
	                }
	            }
	            return result;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            Log.i("home", "publish result");
	            // The shown list is replaced, not changed in place. With an empty constraint this
	            // makes listLocal the same list object as listOriginal.
	            listLocal = (ArrayList<Tag>) results.values;
	            notifyDataSetChanged();
	        }
	    }


	class ViewHolder {
		TextView txtTagName;
		TextView txtTotalNotes;
        ImageView img;
	}

	synchronized public void updateUI(List<Tag> tags) {
		// The shown rows and the set the next filter runs against both become the given list.
		this.listLocal = tags;
		this.listOriginal = tags;
        notifyDataSetChanged();
	}

}

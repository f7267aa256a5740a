/*
 * Shows notebooks as rows of name and note count, and lets the list be narrowed by a
 * case-insensitive search on the name. It keeps two lists: listOriginal, the full set, and
 * listLocal, the one the rows are drawn from. Both start as the same list. The filter builds a
 * matching subset from listOriginal, and its publishResults swaps that subset into listLocal
 * before asking the list view to redraw.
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

public class MyNotebookListAdapter extends BaseAdapter implements Filterable {

	Context context;
	/**
	 * The list currently drawn; getCount and getView read only this one.
	 */
	List<Notebook> listLocal;
	List<Notebook> listOriginal;
	NameFilter filter;

	public MyNotebookListAdapter(Context context, List<Notebook> listOriginal) {
		this.context = context;
		this.listOriginal = listOriginal;
		listLocal = listOriginal;
		Log.i("MainActivity", "listOriginal size = " + listOriginal.size());
	}

	class ViewHolder {
		ImageView img;
		TextView txtNotebookName;
		TextView txtTotalNotes;
	}

	@Override
	public int getCount() {
		return listLocal.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.list_layout_notebook, null);
			holder = new ViewHolder();
			holder.txtNotebookName = (TextView) convertView.findViewById(R.id.NotebookName);
			holder.txtTotalNotes = (TextView) convertView.findViewById(R.id.TotalNotes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.txtNotebookName.setText(listLocal.get(position).getName());
			// Appending an empty string turns the count into text, so the CharSequence overload of
			// setText is used instead of the one taking a string resource id.
			holder.txtTotalNotes.setText(listLocal.get(position).getNoOfNotes()+"");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so successive searches share one filter.
		if (filter == null)
			filter = new NameFilter();
		return filter;
	}

	private class NameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.i("home", "Filter result constraint = " + constraint);
			constraint = constraint == null ? null : constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			// A null or empty search restores the full list. Otherwise only names containing the
			// text are kept: "wo" keeps "Work" and "Homework" but drops "Travel".
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Notebook> filterItems = new ArrayList<Notebook>();
				int count = listOriginal.size();
				for (int i = 0; i < count; i++) {
					Notebook notebook = listOriginal.get(i);
					if (notebook.getName().toLowerCase().contains(constraint)) {
						filterItems.add(notebook);
					}
				}
				results.count = filterItems.size();
				results.values = filterItems;
			} else {
				synchronized (this) {
					results.values = listOriginal;
					results.count = listOriginal.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			Log.i("home", "publish result");
			// Runs on the main thread after the background filtering step, so the list is swapped
			// only on the thread where the views read it.
			listLocal = (ArrayList<Notebook>) results.values;
			notifyDataSetChanged();
		}

	}

}

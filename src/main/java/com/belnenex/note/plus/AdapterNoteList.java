/*
 * Shows notes in a list view: each row has the note's name, a reminder icon and, when a reminder
 * is set, its time and day, under group headers. The constructor copies the given notes into a
 * separate displayed list, and getCount and getView read only that list. The name filter searches
 * the full list, replaces the displayed list with its result, then asks the view to redraw.
 * setSortingType picks the header key, but the adapter never reorders rows. A header appears at
 * each change of key between neighbouring rows, so a group forms one block only when the list is
 * already ordered by that key.
 */
package com.belnenex.note.plus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterNoteList extends BaseAdapter implements Filterable {
    Context context;
    /**
     * Full note list as passed in; filtering reads it but never changes it.
     */
    List<Note> listOriginal;
    /**
     * Rows actually shown; it starts as a copy of listOriginal and is replaced by each published
     * filter result.
     */
    List<Note> listFiltered;

    /**
     * Chooses the header key in getViewType: 0–1 creation day, 2–3 last-modified day, 4–5 first
     * letter of the name, 6–7 notebook name.
     */
    int sortingType;


    private NameFilter filter;

    class ViewHolder {

        TextView txtNoteName;
        TextView txtNoteDateTime;
        TextView txtStartWith;
        ImageView imgReminder;
        ImageView imgTriangle;
        RelativeLayout rltTop;
        TextView txtTotal;

    }

    public AdapterNoteList(Context context, List<Note> notes) {

        this.context = context;
        this.listOriginal = notes;
        this.listFiltered = new ArrayList<>();
        listFiltered.addAll(listOriginal);
        Log.i("MainActivity", "list size = " + notes.size());
    }


    @Override
    public int getCount() {
        return listFiltered.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Setting the type does not redraw; headers change only when rows are next bound, such as
     * after notifyDataSetChanged.
     */
    public void setSortingType(int type) {
        sortingType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Child views are looked up only when a row view is first inflated; recycled views reuse
        // the ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_layout_notes, null);
            ViewHolder holder = new ViewHolder();

            holder.txtNoteName = (TextView) convertView.findViewById(R.id.txtNotesNoteName);
            holder.txtNoteDateTime = (TextView) convertView.findViewById(R.id.textViewNotesDay);
            holder.imgReminder = (ImageView) convertView.findViewById(R.id.imageViewReminder);
            holder.imgTriangle =  (ImageView) convertView.findViewById(R.id.imageViewTriangle);
            holder.rltTop = (RelativeLayout) convertView.findViewById(R.id.rltTop);
            holder.txtStartWith = (TextView) convertView.findViewById(R.id.txtStartWith);
            holder.txtTotal = (TextView) convertView.findViewById(R.id.textTotal);
            // The total counter is hidden in every row this adapter builds.
            holder.txtTotal.setVisibility(View.GONE);


            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Example: if rows 0 and 1 share a day and row 2 has another, headers show on rows 0 and 2
        // and stay hidden on row 1.
        String viewType = getViewType(position);

        // Show the group header only for the first item of each group, whatever order rows bind in
        if (position == 0 || !TextUtils.equals(viewType, getViewType(position - 1))) {
            holder.txtStartWith.setText(viewType + "");
            holder.rltTop.setVisibility(View.VISIBLE);
        } else {
            holder.rltTop.setVisibility(View.GONE);
        }

        holder.txtNoteName.setText(listFiltered.get(position).getName());
        // Reminder time in milliseconds; only a value above zero counts as set and shows the time
        // and day text.
        long t = listFiltered.get(position).getReminder();
        holder.txtNoteDateTime.setText(getTimeInString(t)+" "+getDateInString(t));
        if(t>0){
            holder.imgReminder.setImageResource(R.drawable.ic_notebooks_reminders_on);
            holder.txtNoteDateTime.setVisibility(View.VISIBLE);
        }
        else {
            holder.imgReminder.setImageResource(R.drawable.ic_notebooks_reminders_off);
            holder.txtNoteDateTime.setVisibility(View.GONE);
        }

        // The triangle image is hidden in every row.
        holder.imgTriangle.setVisibility(View.GONE);

        return convertView;
    }


    /**
     * The group key of a row: its day, first letter or notebook, as sortingType says.
     */
    String getViewType(int position) {
        String viewType = null;

        switch (sortingType) {
            case 0:
            case 1:
                viewType = getDateInString(listFiltered.get(position).getDateCreated());
                break;
            case 2:
            case 3:
                viewType = getDateInString(listFiltered.get(position).getLastModified());
                break;
            case 4:
            case 5:
                // Only the first character of the upper-cased name is kept, so "apple" and
                // "Avocado" share the header "A".
                viewType = listFiltered.get(position).getName().toUpperCase().toCharArray()[0] + "";
                break;
            case 6:
            case 7:
                // Upper-casing puts notebook names that differ only in case into one group.
                viewType = listFiltered.get(position).getNotebookName().toUpperCase();
                break;
        }
        return viewType;
    }

    public String getDateInString(long time) {
        Date valueDate = new Date(time);
        // Weekday, day, month and year, in the default locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, d MMM yyyy");
        return sdfDate.format(valueDate);
    }

    public String getTimeInString(long time) {
        Date valueDate = new Date(time);
        // 24-hour clock, hours and minutes.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        return sdfTime.format(valueDate);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every caller gets the same filter.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }


    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i("home", "Filter result constraint = " + constraint);
            FilterResults result = new Filter.FilterResults();

            // Case-insensitive substring match: "Shop" becomes "shop" and keeps a note named
            // "Shopping list".
            if (constraint != null && constraint.toString().length() > 0) {
                constraint = constraint.toString().toLowerCase();
                ArrayList<Note> filteredItems = new ArrayList<Note>();
                for (int i = 0, l = listOriginal.size(); i < l; i++) {
                    Note item = listOriginal.get(i);
                    if (item.getName().toLowerCase().contains(constraint))
                        filteredItems.add(item);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // A null or empty constraint returns the full list, so clearing the search
                    // shows every note again.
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
            // Android's Filter runs performFiltering on a worker thread and this method on the UI
            // thread, so the displayed list is swapped only here, just before the redraw.
            listFiltered = (ArrayList<Note>) results.values;
            notifyDataSetChanged();
        }
    }
}

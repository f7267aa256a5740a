package com.belnenex.note.plus;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Adapter for the drag-and-drop list. Rows are inflated from the layout id passed in, and drag
 * starts from the given grab handle, or on long press if the flag is set.
 */
public class ItemAdapter extends DragItemAdapter<DraggableItem, ItemAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    ItemAdapter(ArrayList<DraggableItem> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setHasStableIds(true);
        // Items whose text is null, empty or a single newline are taken out of the list before it
        // is shown, as removing them while a row is bound would shift the other rows.
        for (int i = list.size() - 1; i >= 0; i--) {
            String text = list.get(i).getText();
            if (text == null || text.equals("") || text.equals("\n")) {
                Log.d("customclick","on next line ");
                list.remove(i);
            }
        }
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        String text = mItemList.get(position).getText();
        holder.mText.setText(text);
        // Items whose color is "conflict" get the blue background and all others the yellow one.
        // getColor() must not return null here, or equals throws.
        if(mItemList.get(position).getColor().equals("conflict")) {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#80d8ff"));
            holder.cardView.setBackgroundColor(Color.parseColor("#80d8ff"));
        }else {
            holder.parentLayout.setBackgroundColor(Color.parseColor("#f0f4c3"));
            holder.cardView.setBackgroundColor(Color.parseColor("#f0f4c3"));
        }
        Log.d("customclick","on click  ........ "+mItemList.get(position).getText());

        // Only a tap on the right-hand drawable removes the item. Other drawable positions do
        // nothing. Both removals take the row's position at the time of the tap, as a drag may
        // have moved it since it was bound.
        holder.mText.setDrawableClickListener(new DrawableClickListener() {

            public void onClick(DrawablePosition target) {
                Log.d("customclick", "on click   " + target);
                switch (target) {
                    case RIGHT:
                        removeItem(holder.getAdapterPosition());
                        notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }

        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(holder.getAdapterPosition());
                notifyDataSetChanged();
                Log.d("dragView","on click of remove item....");
            }
        });
        // The row's tag holds the bound item so code with only the view can reach it.
        holder.itemView.setTag(mItemList.get(position));
    }

    /**
     * The value must differ for every item, as the drag list tells items apart by it.
     */
    @Override
    public long getItemId(int position) {
        return mItemList.get(position).getId();
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        LinedTextView mText;
        LinearLayout parentLayout;
        ImageView imageView;
        CardView cardView;

        ViewHolder(final View itemView) {
            // Passes the grab handle id and long-press flag to the library's holder.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            Log.d("dragView", "in on view holder");
            // The inflated layout must contain text, parentview, removeitem and card views of
            // these types, or the casts fail.
            mText = (LinedTextView) itemView.findViewById(R.id.text);
            parentLayout = (LinearLayout)itemView.findViewById(R.id.parentview);
            imageView = (ImageView) itemView.findViewById(R.id.removeitem);
            cardView = (CardView) itemView.findViewById(R.id.card);
        }

        @Override
        public void onItemClicked(View view) {
            Toast.makeText(view.getContext(), "Item clicked", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            Toast.makeText(view.getContext(), "Item long clicked", Toast.LENGTH_SHORT).show();
            // Returning true marks the long click as handled.
            return true;
        }
    }
}

/*
 * Backs a RecyclerView list of note cards and lets the list be narrowed by a text search. The
 * constructor copies the notes into listFiltered, prepares shared bitmaps and six tinted
 * backgrounds, and opens a readable database. onBindViewHolder then queries the Attachments and
 * Notes tables for each row to pick a preview image and a sync badge, and it formats the
 * last-modified date. The filter swaps listFiltered and refreshes the whole list, so bind
 * positions, click positions and the item count all refer to listFiltered. A static listener
 * receives row clicks. An AsyncTask class builds attachment previews off the main thread and
 * checks on completion that the view still shows the same position.
 */
package com.belnenex.note.plus;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AdapterNoteSnippets extends RecyclerView.Adapter<AdapterNoteSnippets.ViewHolder> implements Filterable {

    /**
     * Static, so it is shared by every adapter instance, and setting it through any instance
     * replaces it for all. Click handlers read it when the click happens, so a listener set after
     * binding still receives clicks.
     */
    public static RecyclerItemClickListener recyclerItemClickListener;
    Cursor cursor;
    Cursor noteCursor;
    Context context;
    SQLiteDatabase sqldb;
    /**
     * note_bg is the untinted base for the coloured backgrounds. bitmap holds the last thumbnail
     * made in the default attachment case of onBindViewHolder.
     */
    Bitmap note_bg, bitmap, thumbImage;
    Bitmap imagepreview;
    int width;
    int height;
    SharedPreferences preferences;
    int color;
    LayoutInflater inflater;
    /**
     * listOriginal is the full set the filter searches. listFiltered is what the adapter shows and
     * what every position indexes.
     */
    List<Note> listOriginal, listFiltered;
    Bitmap video_snippet;
    String noteDate;
    Bitmap mbitmap;
    int widthrlt, heightrlt;
    RelativeLayout.LayoutParams lp;
    ViewHolder holder;
    String description;
    Bitmap filebitmap;
    List<Attachments> listAttachment;
    /**
     * Holds fourteen entries: the seven drawables listed twice in the same order.
     */
    ArrayList<Integer> personImages = new ArrayList<Integer>(Arrays.asList(
            R.drawable.person1, R.drawable.person2, R.drawable.person3,
            R.drawable.person4, R.drawable.person5, R.drawable.person6, R.drawable.person7,
            R.drawable.person1, R.drawable.person2, R.drawable.person3,
            R.drawable.person4, R.drawable.person5, R.drawable.person6, R.drawable.person7));
    String folderName = "evernote";
    /**
     * Built from the external storage root when the field is initialised. The constructor appends
     * folderName, so afterwards it ends in "evernote/".
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private NameFilter filter;
    float aspectRatio;
    List<String> viewTypeList = new ArrayList<>();
    int done = -1;
    /**
     * Six colours; the constructor builds one tinted background per entry, in this order, into
     * drawableArrayList.
     */
    String[] colorlist = new String[]{"#f3a799", "#e1abf1", "#b5eb92", "#a6cced", "#f4daa0","#f2eead"};
    ArrayList<Drawable> drawableArrayList = new ArrayList<>();
    Drawable drawablr_note_bg;
    Set<String> conflictList;
    int sortingType;
    View grid;

    /**
     * width and height drive every preview size below. For example, 1080 by 1920 gives 540-pixel
     * squares, 540 by 640 backgrounds and a 540 by 480 image placeholder.
     */
    public AdapterNoteSnippets(Context context, List<Note> listOriginal, int width, int height, Set<String> conflictList, List<Attachments> listAttachment) {
        super();
        Log.d("noteparams", "adapter notesnippet constriuctor ");
        Log.d("adapterNoteSnippet", "in constructor  " + listOriginal.size());
        sqldb = new MyDatabase(context).getReadableDatabase();
        this.context = context;
        this.listOriginal = listOriginal;
        listFiltered = new ArrayList<>();
        // This must run before the directory check below, so the folder created is the notes root
        // and not the bare storage root.
        path = path + folderName + "/";
        // Copies the current contents, so listFiltered is a separate list until the filter or
        // setListFiltered replaces it.
        this.listFiltered.addAll(listOriginal);
        this.conflictList = conflictList;
        File newFile = new File(path);
        if (!newFile.exists())
            newFile.mkdirs();
        this.listAttachment = listAttachment;
        Resources resources = context.getResources();
        thumbImage = BitmapFactory.decodeResource(resources, R.drawable.imagepreview);
        note_bg = BitmapFactory.decodeResource(resources, R.drawable.note_bg);
        Log.i("adapterNoteSnippet", "listOriginal size = " + listOriginal.size() + "   " + width + "   " + height);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference stores a colour resource id, not a colour value; getColor resolves it, so
        // any stored value must be a valid colour resource.
        color = context.getResources().getColor(preferences.getInt("theme_color_preference", R.color.blue_color_theme));
        video_snippet = BitmapFactory.decodeResource(resources, R.drawable.video_snippet);
        mbitmap = BitmapFactory.decodeResource(resources, R.drawable.audio1);
        inflater = LayoutInflater.from(context);
        this.width = width;
        // Square of half the width, shared by the video and default attachment cases. A width of
        // 1080 gives 540 by 540.
        lp = new RelativeLayout.LayoutParams(width / 2, width / 2);
        this.height = height;
        imagepreview = BitmapFactory.decodeResource(resources, R.drawable.imagepreview);
        // Height is half plus a quarter of a third of the height: for a height of 1920 that is 320
        // + 160 = 480, so the result is 540 by 480 when width is 1080.
        imagepreview = Bitmap.createScaledBitmap(imagepreview, width / 2, height / 3 / 2 + height / 3 / 4, true);
        // These size the tinted backgrounds below and the audio and video thumbnails.
        widthrlt = width / 2;
        heightrlt = height / 3;
        // Each pass rescales note_bg and tints the copy with SRC_IN, which keeps the base image's
        // alpha and replaces its colour with the list entry.
        for (int i = 0; i < colorlist.length; i++) {
            drawablr_note_bg = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(note_bg, widthrlt, heightrlt, true));
            drawablr_note_bg.setColorFilter(Color.parseColor(colorlist[i]), PorterDuff.Mode.SRC_IN);
            drawableArrayList.add(drawablr_note_bg);
        }
    }

    public static void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {

        AdapterNoteSnippets.recyclerItemClickListener = recyclerItemClickListener;
    }

    /**
     * getCount and getItem read listFiltered, so an index past its current size throws
     * IndexOutOfBoundsException.
     */
    public int getCount() {
        return listFiltered.size();
    }

    public Object getItem(int position) {
        return listFiltered.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout_ attributes, so the card takes
        // default layout params from the RecyclerView.
        View view = inflater.inflate(R.layout.layout_notsnippet, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listener removes itself on the first global layout and does nothing else.
        // removeOnGlobalLayoutListener needs API 16, which the annotation declares.
        ViewTreeObserver vt = holder.img.getViewTreeObserver();

        vt.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                holder.img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        holder.txtDescription.setText(listFiltered.get(position).getDescription());
        holder.txtNoteName.setText(listFiltered.get(position).getName());

        // The handler captures the position at bind time, so the listener receives the index into
        // listFiltered as it stood when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("adapterNoteSnippet", "on bind view   listemer is   " + recyclerItemClickListener);
                if (recyclerItemClickListener != null) {
                    recyclerItemClickListener.onRecyclerItemClick(position);
                }
            }
        });

        // Everything after the texts sits in one try. If any step throws, the rest is skipped, and
        // the image, badge and date keep whatever a recycled holder showed before.
        try {
            // The note id is concatenated into the where clause. Only the first attachment row
            // drives the preview, but every row is scanned for sync state further down.
            cursor = sqldb.query("Attachments", new String[]{"*"}, "noteID =" + listFiltered.get(position).getId(), null, null, null, null);
            Log.d("adapterNoteSnippet", "in on bind daspect cursor is   position..   " + listFiltered.get(position).getId() + "   " + cursor + "   " + position);
            holder.txtDescription.setTag(position);
            if (cursor != null && cursor.getCount() > 0) {
                holder.img.setVisibility(View.VISIBLE);
                // Moves to the first row and stays there, so the sync loop below starts from that
                // same first attachment.
                cursor.moveToNext();
                String attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                final int attachmentType = cursor.getInt(cursor.getColumnIndex("attachmentType"));
                Bitmap myBitmap;
                // Only the file name after the last '/' of the stored path is kept. It is
                // re-rooted under <path><noteId>/attachments/, so "/a/b/photo.jpg" for note 12
                // becomes <path>12/attachments/photo.jpg, and "photo.jpg" does the same.
                String filePath = path + listFiltered.get(position).getId() + "/attachments/" + attachment.substring(attachment.lastIndexOf("/") + 1);
                Log.d("adapterNoteSnippet", "on bind view ..  attachmenttype  " + attachmentType);
                switch (attachmentType) {

                    case Constants.IMAGE:
                        Log.d("adapterNoteSnippet", "on bind view ..  attachment height in db  " + cursor.getInt(cursor.getColumnIndex("height")));
                        // Stored width over height; for example, 4000 by 3000 gives 1.333, so a
                        // width of 1080 yields 540 by 405. A stored height of 0 makes the ratio
                        // infinite, and both dimensions at 0 give NaN; either way the int cast
                        // produces 0.
                        aspectRatio = (float) cursor.getInt(cursor.getColumnIndex("width")) * 1.0f / (float) cursor.getInt(cursor.getColumnIndex("height"));
                        int imgWidth = width / 2;
                        int imgHeight = (int) (imgWidth / aspectRatio);
                        // A zero height, including the two cases above, falls back to a fixed 480
                        // pixels.
                        if (imgHeight == 0) {
                            imgHeight = 480;
                        }
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                        holder.img.setLayoutParams(layoutParams);
                        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Log.d("adapterNoteSnippet", "in on bind daspect ratio  is   " + width + "    " +
                                imgWidth + "    " +
                                imgHeight + "   " +
                                aspectRatio);
                        // Glide decodes off the main thread, shows the placeholder until it
                        // finishes, and drops any earlier request on the same view, so a recycled
                        // holder does not receive an image meant for another row.
                        Glide.with(context)
                                .load(new File(filePath))
                                .asBitmap()
                                .placeholder(R.drawable.imagepreview)
                                .into(holder.img);
                        break;
                    case Constants.VIDEO:
                        holder.img.setLayoutParams(lp);
                        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Log.d("adapterNoteSnippet", "in on bindview video case    .." + lp.width + "    " + lp.height);
                        // Glide's shared bitmap pool backs the decoder, so the extracted frames
                        // reuse pooled bitmaps instead of always allocating new ones.
                        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
                        int microSecond = 1000000;  // frame at 1 second
                        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(microSecond);
                        FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder = new FileDescriptorBitmapDecoder(
                                videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);
                        Glide.with(context)
                                .load(new File(filePath))
                                .asBitmap()
                                .placeholder(R.drawable.imagepreview)
                                .videoDecoder(fileDescriptorBitmapDecoder)
                                .into(holder.img);
                        break;
                    default:
                        // This decodes the stored path as it is, not the re-rooted filePath.
                        // decodeFile returns null for files that are not images, and
                        // extractThumbnail passes that null on, which selects the audio icon
                        // below.
                        myBitmap = BitmapFactory.decodeFile(new File(attachment).getAbsolutePath());
                        // Centre-crops to a square of half the width, matching lp.
                        bitmap = ThumbnailUtils.extractThumbnail(myBitmap, width / 2, width / 2);

                        holder.img.setLayoutParams(lp);
                        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (bitmap != null) {
                            holder.img.setImageBitmap(bitmap);
                        } else {
                            holder.img.setImageResource(R.drawable.audio1);
                            Log.d("adapterNoteSnippet", "in on bindview audio bitmap is null   ");
                        }
                        break;
                }
            } else {
                Log.d("adapterNoteSnippet", "in else of cursor ");
                holder.img.setVisibility(View.GONE);
            }
            // Reads the note's own row to get its issync column, which decides the badge together
            // with the attachment rows still open in cursor.
            noteCursor = sqldb.query("Notes", new String[]{"*"}, "_id  =" + listFiltered.get(position).getId(), null, null, null, null);
            noteCursor.moveToNext();
            if (noteCursor != null && noteCursor.getCount() > 0) {
                Log.d("isSyncstate", "syn state of note  " + noteCursor.getInt(noteCursor.getColumnIndex("issync")) + "    " + position);
                // issync 0 leaves the badge to the attachments, 2 shows the conflict icon, and any
                // other value shows the sync icon.
                if (noteCursor.getInt(noteCursor.getColumnIndex("issync")) == 0) {
                    if (cursor != null && cursor.getCount() > 0) {
                        Log.d("isSyncstate", "note state is 0 before while  " + cursor.getPosition() + "    " + cursor.getCount());
                        // The loop starts at the first attachment, where cursor was left. The
                        // first row with a nonzero issync shows sync_on and stops the loop;
                        // otherwise the badge stays hidden. For example, attachments with issync 0
                        // then 1 hide the badge, then show it and break.
                        do {
                            Log.d("isSyncstate", "syn state of attachment ................ " + cursor.getInt(cursor.getColumnIndex("issync")));
                            if (cursor.getInt(cursor.getColumnIndex("issync")) != 0) {
                                holder.synbtn.setImageResource(R.drawable.sync_on);
                                holder.synbtn.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                holder.synbtn.setVisibility(View.GONE);
                            }
                        } while (cursor.moveToNext());
                    } else {
                        Log.d("isSyncstate", "syn state of note  in else part.. before..");
                        // A note with issync 0 and no attachments has its badge hidden.
                        if (cursor != null && (cursor.getCount() == 0)) {
                            Log.d("isSyncstate", "syn state of note  in else part.. ");

                            holder.synbtn.setVisibility(View.GONE);
                        }
                    }
                } else if (noteCursor.getInt(noteCursor.getColumnIndex("issync")) == 2) {
                    holder.synbtn.setVisibility(View.VISIBLE);
                    holder.synbtn.setImageResource(R.drawable.conflict_changed);
                } else {
                    holder.synbtn.setImageResource(R.drawable.sync_on);
                    holder.synbtn.setVisibility(View.VISIBLE);
                }
            } else {

                Log.d("isSyncstate", "syn state of iteem cursor is null  ");
            }
            // Both cursors are closed only after the sync check, because that check still reads
            // the attachment cursor.
            cursor.close();
            noteCursor.close();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.ENGLISH);
            // noteDate is stored in the field in the pattern "EEEE, dd/MM/yyyy" but is not what
            // the card displays.
            noteDate = sdf.format(new Long(listFiltered.get(position).getLastModified()));
            Date date = new Date(listFiltered.get(position).getLastModified());
            // Date.toString follows "EEE MMM dd HH:mm:ss zzz yyyy". Characters 4 to 10 give "MMM
            // dd", and the part from the last space gives " yyyy", so the card shows the month,
            // the day and the year.
            String nDate = date.toString().substring(4, 10) + date.toString().substring(date.toString().lastIndexOf(" "));
            holder.txtDay.setText(nDate);
        } catch (Exception e) {
            Log.d("isSyncstate", " in catch   " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads the sync flag held in the Note object, not the issync column that onBindViewHolder
     * queries.
     */
    public int getSyncState(int pos) {
        return listFiltered.get(pos).getIsSync();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever filtering moves a note.
        return position;
    }

    @Override
    public int getItemCount() {
        return listFiltered.size();
    }

    /**
     * Views are looked up once per holder. txtDescription and txtDescriptionwihoutattachment
     * resolve the same id, so both refer to one view; the fields not assigned in the constructor
     * stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewReminder;
        RelativeLayout rltTop;
        RelativeLayout rltmain;
        TextView txtDay, txtTime, txtStartWith, txtNoteName, txtDescription, txtDescriptionwihoutattachment;
        ImageView img, synbtn, shadow;
        RelativeLayout main_rel;

        public ViewHolder(View convertView) {
            super(convertView);
            Log.d("adapterNoteSnippet", "in viewHolder constructor   " + itemView);

            txtDay = (TextView) convertView.findViewById(R.id.date);
            txtNoteName = (TextView) convertView.findViewById(R.id.txtNotesNoteName);
            txtDescription = (TextView) convertView.findViewById(R.id.textViewNotesDescription);
            txtDescriptionwihoutattachment = (TextView) convertView.findViewById(R.id.textViewNotesDescription);
            img = (ImageView) convertView.findViewById(R.id.imageViewPic);
            synbtn = (ImageView) convertView.findViewById(R.id.synbtn);
            main_rel = (RelativeLayout) convertView.findViewById(R.id.mainrel);

        }
    }

    public void setSortingType(int sortingType) {
        this.sortingType = sortingType;
    }

    /**
     * Opens its own database and closes it before returning. Every occurrence of the note id is
     * removed from the text, then all newlines are removed. For example, "Note 12\nabc" with id
     * "12" becomes "Note abc". A null des throws at the String copy.
     */
    public String getTextOnly(String des, String noteId) {
        SQLiteDatabase sqldb = new MyDatabase(context).getReadableDatabase();
        Cursor cursor = sqldb.query("Notes", new String[]{"_id"}, "_id =" + noteId, null, null, null, null);
        String description = new String(des);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                description = description.replace(getToken(id), "");
            }
        }
        cursor.close();
        sqldb.close();
        description = description.replaceAll("\n", "");
        showLog("description = " + description);
        return description;
    }

    /**
     * Returns the id unchanged, so getTextOnly removes the id's literal digits.
     */
    public static String getToken(String id) {
        return id;
    }

    public List<Note> getListFiltered() {

        return listFiltered;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so callers must trigger a
     * refresh themselves.
     */
    public void setListFiltered(List<Note> listFiltered) {

        this.listFiltered = listFiltered;
    }

    /**
     * Takes a MINI_KIND thumbnail, crops it to half of the display size less 50 pixels, stretches
     * the video_snippet overlay to the same size, and draws both at the origin of a new canvas. It
     * returns null when no thumbnail can be made or when any step throws.
     */
    public Bitmap createBitmapForVideo(String filePath) {
        Bitmap bitmap, video_bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // These locals shadow the adapter's width and height fields for the rest of the
                // method.
                int width = display.getWidth() - 50;
                int height = display.getHeight() - 50;
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                while (width < bitmapWidth || height < bitmapHeight) {
                    bitmapHeight = bitmapHeight / 2;
                    bitmapWidth = bitmapWidth / 2;
                }
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width / 2, height / 2);
                // The field itself is overwritten, so each later call rescales the already-scaled
                // overlay, not the original resource.
                video_snippet = Bitmap.createScaledBitmap(video_snippet, bitmap.getWidth(), bitmap.getHeight(), true);
                // The canvas width is half of the display width less 50; the height is heightrlt.
                // With a 1080 by 1920 display and the same adapter size, the thumbnail is 515 by
                // 935 and the canvas is 515 by 640, so anything drawn below 640 pixels is cut off.
                video_bitmap = Bitmap.createBitmap(width / 2, heightrlt, Bitmap.Config.ARGB_8888);
                Canvas video_canvas = new Canvas(video_bitmap);
                video_canvas.drawBitmap(bitmap, 0, 0, null);
                video_canvas.drawBitmap(video_snippet, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            video_bitmap = null;
        }
        return video_bitmap;
    }


    public void showLog(String msg) {
        Log.i("AdapterNoteSnippets", msg);
    }


    /**
     * Creates the filter lazily and reuses it on every later call.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return (filter);
    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.i("home", "Filter result constraint = " + constraint);
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                List<Note> filteredItems = new ArrayList<>();
                int l = listOriginal.size();
                for (int i = 0; i < l; i++) {
                    Note item = listOriginal.get(i);
                    if (item.getName().toString().toLowerCase().contains(constraint)
                            || item.getDescription().toString().toLowerCase().contains(constraint)) {
                        filteredItems.add(item);
                    }
                }

                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = listOriginal;
                    result.count = listOriginal.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.i("home", "publish result");
            // Filter runs this on the main thread. The cast needs results.values to be an
            // ArrayList, which for an empty search means the list passed to the constructor must
            // be one.
            listFiltered = (ArrayList<Note>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Builds one attachment preview in the background from a cursor that the caller has already
     * moved onto an attachment row. onPostExecute applies the preview only if the image view's tag
     * still equals the position string passed to execute.
     */
    class LoadImage extends AsyncTask<String, Void, Bitmap> {
        private ImageView imv;
        private TextView txtwithoutattach, txtwithattach;
        private String noteID;
        private int position;
        private RelativeLayout shadow;
        private String positionstr;
        private String pos;
        Cursor cursor;

        public LoadImage(ImageView imv, int position, String noteID, TextView txtwithattach,
                         TextView txtwithoutattah, RelativeLayout shadow, Cursor mCursor) {
            this.imv = imv;
            this.txtwithattach = txtwithattach;
            this.txtwithoutattach = txtwithoutattah;
            this.noteID = noteID;
            this.position = position;
            this.shadow = shadow;
            this.positionstr = String.valueOf(position);
            this.cursor = mCursor;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // The first execute argument is the position string that onPostExecute compares
                // with the image view's tag.
                pos = params[0];
                Log.d("adapterNoteSnippet", "cursor is   " + cursor + "   " + position);
                if (cursor != null && cursor.getCount() > 0) {
                    String attachment = cursor.getString(cursor.getColumnIndex("attachment"));
                    int attachmentType = cursor.getInt(cursor.getColumnIndex("attachmentType"));
                    // The substring keeps the leading '/', so "/a/photo.jpg" becomes
                    // <path><noteID>/attachments/photo.jpg. An attachment with no '/' makes
                    // substring(-1) throw, which the catch turns into a null result.
                    String filePath = path + noteID + "/attachments" + attachment.substring(attachment.lastIndexOf("/"));
                    switch (attachmentType) {
                        case Constants.IMAGE:
                            File file = new File(filePath);
                            Log.d("adapterNoteSnippet", "attachment image .... " + filePath + "    " + file.exists());
                            Bitmap myBitmap = BitmapFactory.decodeFile(new File(attachment).getAbsolutePath());
                            // Half-size thumbnail of the image decoded from the stored path, not
                            // from filePath.
                            Bitmap image = ThumbnailUtils.extractThumbnail(myBitmap, myBitmap.getWidth() / 2, myBitmap.getHeight() / 2);
                            Log.d("adapterNoteSnippet", "file .....image   " + image);
                            return image;
                        case Constants.AUDIO:
                            // Audio uses the shared audio bitmap cropped to the background size,
                            // widthrlt by heightrlt.
                            return ThumbnailUtils.extractThumbnail(mbitmap, widthrlt, heightrlt);
                        case Constants.VIDEO:
                            return createBitmapForVideo(filePath);
                        default:
                            break;
                    }
                }
            } catch (Exception exc) {

                exc.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.d("Onpost", positionstr + " " + imv.getTag().toString() + " " + pos + " " + bitmap);
            // This check keeps a view that was recycled for another row while the task ran from
            // being updated. The caller must set a tag on the view, or getTag().toString() throws.
            if (imv.getTag().toString().equals(pos)) {
                Log.d("fileattachment", "in post   " + result + "    " + imv);
                if (imv.getTag().toString().equals(pos)) {
                    SQLiteDatabase sqldb = new MyDatabase(context).getReadableDatabase();
                    // Queries the attachments again on the main thread. Each listed type shows the
                    // image and the text, an unlisted type changes nothing, and no rows hides the
                    // image.
                    Cursor cursor = sqldb.query("Attachments", new String[]{"_id", "attachment", "attachmentType"}, "noteID =" + noteID, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        int attachmentType = cursor.getInt(cursor.getColumnIndex("attachmentType"));
                        switch (attachmentType) {
                            case Constants.IMAGE:
                                imv.setVisibility(View.VISIBLE);
                                txtwithattach.setVisibility(View.VISIBLE);
                                break;
                            case Constants.AUDIO:
                                imv.setVisibility(View.VISIBLE);
                                txtwithattach.setVisibility(View.VISIBLE);
                                break;
                            case Constants.FILE:
                                imv.setVisibility(View.VISIBLE);
                                txtwithattach.setVisibility(View.VISIBLE);
                                break;
                            case Constants.VIDEO:
                                imv.setVisibility(View.VISIBLE);
                                txtwithattach.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        imv.setVisibility(View.GONE);
                    }
                    if (result != null && imv != null) {
                        // The bitmap is applied only while listFiltered has entries, and position
                        // indexes listFiltered as it stands at completion, not at launch.
                        if (listFiltered.size() > 0) {
                            imv.setImageBitmap(result);
                            getTextOnly(listFiltered.get(position).getDescription(), listFiltered.get(position).getId());
                            Log.d("adapterNoteSnippet", "on bind view ..  img visible  . " + shadow.getHeight());
                        }
                    } else {
                        Log.d("adapterNoteSnippet", "on bind view ..  img not    visible   " + shadow.getHeight());
                    }
                }
            }
        }
    }
}

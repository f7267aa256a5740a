/*
 * Shows one note read from the local SQLite database by the id in the launching intent, and lets
 * the user delete it, open it in the editor, mail a copy, or change its tags and notebook.
 * onCreate wires the buttons and starts GetNoteDetail. That task queries the Notes row in the
 * background, then on the main thread fills the header fields, loads the note's active attachments
 * and hands the description to SetSpannableToTextView, which strips attachment ids from the text
 * and fills the attachment list. The fields noteId, notebookID, listAttachment and deleteList are
 * shared by these tasks, the two dialogs and the save methods. The static note_edited flag makes
 * onResume load the note again when it is true.
 */
package com.belnenex.note.plus;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenex.note.plus.sync.DatabaseDump;
import com.google.android.gms.common.AccountPicker;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen state lives in fields, and the task and adapter classes below are inner classes, so they
 * read and write those fields directly instead of receiving them as arguments.
 */
public class ShowNoteDetails extends Activity {
	 /**
	  * Loaded once in onCreate and started again each time the right-hand menu opens.
	  */
	 Animation slideup;
	ListView listView;
	TextView noAttachment;
	LinearLayout lltRightMenu, attachments_layout, lltBack;
	RelativeLayout image_attachment_layout_gal,text_attachments_layout;
	TextView image_attachment_name_gal;
	ImageView arrow;
	SharedPreferences preferences;
	/**
	 * Resolved theme colour applied to the top bar and the field labels. The preference holds a
	 * colour resource id, which getColor turns into an ARGB value.
	 */
	int color;
	TextView txtTitle, txtNotebook, txtTag, txtDescription, txtReminder,text_attachments;
	
	HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
	ProgressBar progressBar;
	ProgressDialog mDialog;
	DisplayMetrics displayMetrics;
	List<String> imageList=new ArrayList<String>();
	public static String TEXT_DELIMETER = "%%##%%";
	
    /**
     * Static, so one value is shared by every instance of this activity; onResume loads the note
     * again when it is true and then clears it.
     */
    static boolean note_edited=false;
	/**
	 * Active attachments of the current note. GetNoteDetail clears the list in onPreExecute and
	 * refills it in onPostExecute. The same list goes to Mail in sendMail and to the list adapter.
	 */
	List<Attachments> listAttachment = new ArrayList<Attachments>();
	/**
	 * Attachments whose id occurs in the description and whose file exists on disk.
	 * SetSpannableToTextView appends to this list and nothing in this class removes from it.
	 */
	List<Attachments> adapterListAttachment = new ArrayList<Attachments>();
	CustomExpandableListAdapter customExpandableListAdapter;

	String notebookname;
	String notebook1ID;


	/**
	 * The audio action values are final instance fields, so they must be assigned in the
	 * constructor. Their values 1 and 2 match the cases handled in audioPlayer.
	 */
	public ShowNoteDetails() {
		ACTION_AUDIO_START = 1;
		ACTION_AUDIO_STOP = 2;
	}

	String noteId;
	/**
	 * These codes are also sent as the ATTACHMENT_VALUE extra when an attachment row opens
	 * Display_Attachment.
	 */
	static final int ACTION_GAL_IMG = 1; // gallery pick
	static final int ACTION_CAM_IMG = 2;// camera pick
	static final int ACTION_AUDIO = 3;// audio pick
	static final int ACTION_FILE = 4;// file pick
	static final int ACTION_VIDEO = 9;// video pick

	final int ACTION_AUDIO_START;
	final int ACTION_AUDIO_STOP;

	/**
	 * Click listeners registered early in this method use mDialog, which is only created near the
	 * end. This works because no click can be delivered before onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_details);
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// When the preference has never been set, the blue theme resource is used.
		color = getResources().getColor(
				preferences.getInt("theme_color_preference",
						R.color.blue_color_theme));
		progressBar = (ProgressBar) findViewById(R.id.progress);
		slideup=AnimationUtils.loadAnimation(this, R.anim.anim_visibility);
		listView = (ListView) findViewById(R.id.attached_list);
		 displayMetrics = getResources().getDisplayMetrics();
		// getStringSet's returned set must not be modified, so a copy is kept. deleteRecursive
		// adds to this copy, and DeleteNote writes it back.
		deleteList=new HashSet<String>(preferences.getStringSet("DELETELIST", new HashSet<String>()));
		lltRightMenu = (LinearLayout) findViewById(R.id.lltRightMenu);
		lltRightMenu.setVisibility(View.GONE);
		noAttachment = (TextView) findViewById(R.id.noattachment);
	
		
		image_attachment_layout_gal=(RelativeLayout) findViewById(R.id.image_attachment_layout_gal);
		image_attachment_name_gal=(TextView) findViewById(R.id.image_attachment_name_gal);
		arrow = (ImageView) findViewById(R.id.imageView4);
		RelativeLayout rltTop = (RelativeLayout) findViewById(R.id.rltTop);
		rltTop.setBackgroundColor(color);
		
		
		titleLabel = (TextView) findViewById(R.id.textView1);
		titleLabel.setTextColor(color);
		notebookLabel = (TextView) findViewById(R.id.TextView01);
		notebookLabel.setTextColor(color);
		tagsLabel = (TextView) findViewById(R.id.TextView03);
		tagsLabel.setTextColor(color);
		reminderLabel = (TextView) findViewById(R.id.TextView05);
		reminderLabel.setTextColor(color);
		descriptionLabel = (TextView) findViewById(R.id.TextView07);
		descriptionLabel.setTextColor(color);
		text_attachments = (TextView) findViewById(R.id.text_attachments);
		text_attachments.setTextColor(color);
		text_attachments_layout=(RelativeLayout) findViewById(R.id.text_atachments_layout);
		attachments_layout=(LinearLayout) findViewById(R.id.attachments_layout);
		// Header tap toggles the attachment section, and the visibility field records whether it
		// is open. When the section opens with an empty listAttachment, the "no attachment" text
		// is shown in place of a list.
		text_attachments_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if(visibility)
				{
					Log.d("camerapic","camera pic attachment visibile is gone");
					attachments_layout.setVisibility(LinearLayout.GONE);
					arrow.setImageResource(R.drawable.arow);
					visibility=false;
				}
				else if(!visibility)
				{
					Log.d("camerapic","camera pic attachment visibile is visible");
					attachments_layout.setVisibility(LinearLayout.VISIBLE);
				arrow.setImageResource(R.drawable.arow2);
					if(listAttachment.size()<1)
						noAttachment.setVisibility(View.VISIBLE);
					else if(listAttachment.size()>=1)
						noAttachment.setVisibility(View.GONE);
					visibility=true;
				}
			}
			
		});

		// Sends the same result code as onBackPressed before closing the screen.
		findViewById(R.id.lltBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						setResult(FragmentNotes.NOTE_RESULT);
						finish();
					}
				});

		// Only the message text of mDialog is set here. The feedback the user sees is progressBar,
		// which DeleteNote hides in onPostExecute.
		findViewById(R.id.imageViewDelete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.setMessage("Deleting note");
						progressBar.setVisibility(View.VISIBLE);
						new DeleteNote().execute();

					}
				});
		// Opens the editor on this note. An OK result for REQUEST_CODE_EDIT closes this screen in
		// onActivityResult rather than loading the note again.
		findViewById(R.id.imageViewEdit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowNoteDetails.this,
								ActivityCreateNote.class);
						intent.putExtra("NoteType", MainActivity.CREATE_NOTE_EDIT);
						intent.putExtra("noteID", noteId);
						startActivityForResult(intent, REQUEST_CODE_EDIT);
					}
				});
		// A tap while the menu is showing hides it; otherwise the menu is shown with the slide
		// animation.
		findViewById(R.id.imageViewCreateNoteMenu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLog("ShowMenu");
						if (lltRightMenu.getVisibility() == View.VISIBLE) {
							lltRightMenu.setVisibility(View.GONE);
						} else {
							lltRightMenu.setVisibility(View.VISIBLE);
							slideup.start();
							lltRightMenu.setAnimation(slideup);
						}
					}
				});
		findViewById(R.id.textViewMeunTag).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLog("Change Tag");
						lltRightMenu.setVisibility(View.GONE);
						initializeTagDialog();
					}
				});
		findViewById(R.id.textViewMenuNotebook).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLog("Change Notebook");
						lltRightMenu.setVisibility(View.GONE);
						initializeNotebookDialog();
					}
				});
		// Asks the user to pick a Google account. Its name comes back in onActivityResult under
		// REQUEST_CODE_EMAIL and becomes the single recipient of the mailed copy.
		findViewById(R.id.textViewMenuEmailCopy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLog("Email Copy");
						lltRightMenu.setVisibility(View.GONE);
						try {
							Intent intent = AccountPicker
									.newChooseAccountIntent(null, null,
											new String[] { "com.google" },
											true, null, null, null, null);
							startActivityForResult(intent, REQUEST_CODE_EMAIL);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}

				});
		txtTitle = (TextView) findViewById(R.id.textViewTitle);
		txtNotebook = (TextView) findViewById(R.id.textViewNotebook);
		txtTag = (TextView) findViewById(R.id.textViewTags);
		txtReminder = (TextView) findViewById(R.id.textViewReminderTime);
		txtDescription = (TextView) findViewById(R.id.textViewDescription);
		// Lets a long description scroll inside its own TextView.
		txtDescription.setMovementMethod(new ScrollingMovementMethod());
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("Please wait..");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage("Collecting information");
		progressBar.setVisibility(View.VISIBLE);
		// getExtras() must return a bundle, so the launching intent has to carry a noteID extra;
		// every database query in this class binds this value.
		noteId = getIntent().getExtras().getString("noteID");
		Log.i("MainActivity", "note id = " + noteId);
		// This load serves the first resume too; a flag left by an earlier save would load twice.
		note_edited = false;
		new GetNoteDetail().execute();

	}

	/**
	 * The token searched for in a description is the attachment id itself, returned unchanged.
	 */
	public static String getToken(String id) {
		return id;
	}

	/**
	 * Types: 1 image, 2 audio, 3 file, 4 video. The extra sent to Display_Attachment is 1, 3 or
	 * 9, matching ACTION_GAL_IMG, ACTION_AUDIO and ACTION_VIDEO. uri is final because the click
	 * listeners capture it.
	 */
	private void displayattachment(final String uri, int type) {
		Log.d("camerapic", "camera pic case in ...displayattachment   "+type);

		switch (type) {
		case Constants.IMAGE:

			Log.d("Visibility_layout", " visi");
			Log.d("camerapic","camera pic case image in showNotesDetails...   "+uri);
			
		String file_name=new File(uri).getName();
		 
		image_attachment_layout_gal.setVisibility(LinearLayout.VISIBLE);
		image_attachment_name_gal.setText(file_name);
		text_attachments.setVisibility(View.VISIBLE);
		attachments_layout.setVisibility(View.VISIBLE);
		// The section is now open, so the next header tap collapses it instead of opening it
		// again.
		visibility=true;
		text_attachments_layout.setVisibility(View.VISIBLE);
		
			
			// Each call replaces the listener, so the row opens the uri from the latest call.
			image_attachment_layout_gal.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					
					Intent disp_intent = new Intent(ShowNoteDetails.this,
							Display_Attachment.class);
					disp_intent.putExtra("ATTACHMENT_VALUE", ACTION_GAL_IMG);
					disp_intent.putExtra("URI", uri);
					disp_intent.putExtra("note_id", noteId);
					startActivity(disp_intent);
				}
				
			});
		
			break;

		case Constants.AUDIO:

			TextView audio_name=(TextView) findViewById(R.id.audio_name);
			audio_name.setText(new File(uri).getName());
			
		RelativeLayout audio_layout=(RelativeLayout) findViewById(R.id.audio_attachment_layout);
		 visibility=true;
		 text_attachments_layout.setVisibility(View.VISIBLE);
		 audio_layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					
					Intent disp_intent = new Intent(ShowNoteDetails.this,
							Display_Attachment.class);
					disp_intent.putExtra("ATTACHMENT_VALUE", ACTION_AUDIO);
					disp_intent.putExtra("URI", uri);
					disp_intent.putExtra("note_id", noteId);
					startActivity(disp_intent);
				
				}
				
			});
			break;

		case Constants.FILE:

			String file_name2=new File(uri).getName();
			
			RelativeLayout file_layout=(RelativeLayout) findViewById(R.id.file_attachment_layout);
			file_layout.setVisibility(RelativeLayout.VISIBLE);
		
			
			text_attachments.setVisibility(View.VISIBLE);
			attachments_layout.setVisibility(View.VISIBLE);
			visibility=true;
			text_attachments_layout.setVisibility(View.VISIBLE);
			
			
			TextView file_attachment_name=(TextView) findViewById(R.id.file_attachment_name);
			file_attachment_name.setText(file_name2);
			
			
			break;

		case Constants.VIDEO:

			ImageView videoImage=(ImageView) findViewById(R.id.video_attachment);
			TextView video_attachment_name=(TextView) findViewById(R.id.video_attachment_name);
			video_attachment_name.setText(new File(uri).getName());
			
			RelativeLayout video_attach_layout=(RelativeLayout) findViewById(R.id.video_attachment_layout);
			RelativeLayout layout=(RelativeLayout) findViewById(R.id.video_disp_layout);
			video_attach_layout.setVisibility(RelativeLayout.VISIBLE);
		
			text_attachments.setVisibility(View.VISIBLE);
			attachments_layout.setVisibility(View.VISIBLE);
			visibility=true;
			text_attachments_layout.setVisibility(View.VISIBLE);
			
			video_attach_layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					
					Intent disp_intent = new Intent(ShowNoteDetails.this,
							Display_Attachment.class);
					disp_intent.putExtra("ATTACHMENT_VALUE", ACTION_VIDEO);
					disp_intent.putExtra("URI", uri);
					disp_intent.putExtra("note_id", noteId);
					startActivity(disp_intent);
				}
				
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the player between a start call and a stop call in audioPlayer.
	 */
	MediaPlayer mp;

	/**
	 * Action 1 plays path on a new MediaPlayer, and action 2 stops and releases the one playing.
	 * Actions other than 1 and 2 do nothing.
	 */
	public void audioPlayer(String path, int action) {
		switch (action) {
		case 1:

			try {
				// set up MediaPlayer
				mp = new MediaPlayer();
				// prepare() is synchronous and blocks the calling thread until the source is
				// ready; any failure in this block is only logged and nothing plays.
				mp.setDataSource(path);
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			try {
				mp.stop();
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes a micro-size thumbnail from the video file and returns it scaled to the display size
	 * minus 50 pixels on each side. Returns null when no thumbnail can be made or when any
	 * exception is thrown.
	 */
	public Bitmap createBitmapForVideo(String filePath) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
					Thumbnails.MICRO_KIND);
			if (bitmap != null) {
				/* Reduceing the height according to the screen height */

				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int displayWidth = display.getWidth() - 50;
				int displayHeight = display.getHeight() - 50;
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				while (displayWidth < width || displayHeight < height) {
					height = height / 2;
					width = width / 2;
				}

				return Bitmap.createScaledBitmap(bitmap, displayWidth,
						displayHeight, false);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Decodes the file, then halves both sides until they fit within the display minus 50 pixels,
	 * which keeps the aspect ratio. Example: a 4000x3000 image on a 1080x1920 display has limits
	 * of 1030x1870; it goes to 2000x1500, then to 1000x750, which fits, so the result is 1000x750.
	 */
	public Bitmap createBitmapForImage(File file) {
		Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth() - 50;
		int displayHeight = display.getHeight() - 50;
		int width = myBitmap.getWidth();
		int height = myBitmap.getHeight();

		while (displayWidth < width || displayHeight < height) {
			height = height / 2;
			width = width / 2;
		}

		return Bitmap.createScaledBitmap(myBitmap, width, height, false);
	}

	/**
	 * Returns the note's tagId column as stored, a comma-joined list of ids, or an empty string
	 * when no row matches noteId.
	 */
	public String getIds(String noteId) {
		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqldb = myDatabase.getReadableDatabase();
		// gettings from Notes
		Cursor cursor = sqldb.query("Notes", new String[] { "_id", "tagId" },
				"_id = ?", new String[] { String.valueOf(noteId) }, null,
				null, null);
		String ids = new String();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			ids = cursor.getString(cursor.getColumnIndex("tagId"));

		}
		sqldb.close();
		return ids;

	}

	/**
	 * Splits on commas. A string with no comma, including the empty string, becomes a single
	 * element: "4,7" gives ["4","7"] and "" gives [""], for which getTags then finds no row.
	 */
	public ArrayList<String> getIDsArray(String ids) {
		ArrayList<String> list = new ArrayList<String>();
		if (ids.contains(",")) {
			// Split
			String[] idArr = ids.split(",");
			for (String id : idArr) {
				list.add(id);
			}
		} else {
			list.add(ids);
		}
		return list;
	}

	/**
	 * Current notebook of the note. The initial value is the id that getNoteBookName maps to
	 * "Default". GetNoteDetail replaces it, a pick in the notebook dialog overwrites it, and
	 * DeleteNote and saveNotebookToDatabase read it.
	 */
	String notebookID = "222";

	/**
	 * Besides returning the id, this stores it in the notebookID field. Returns null when the note
	 * row is missing.
	 */
	public String getNotebookId(String noteID) {
		String notebookIdResult = null;
		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqldb = myDatabase.getReadableDatabase();
		Cursor cursor = sqldb.query("Notes", new String[] { "_id",
				"notebookID" }, "_id = ?",
				new String[] { String.valueOf(noteID) }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			notebookID = cursor.getString(cursor.getColumnIndex("notebookID"));
			notebookIdResult = notebookID;
		}
		cursor.close();
		sqldb.close();
		return notebookIdResult;

	}

	/**
	 * Runs one query per id. Ids with no Tags row are skipped, so the result can be shorter than
	 * the input and keeps the input order.
	 */
	public List<String> getTags(ArrayList<String> listOfTagId) {
		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqldb = myDatabase.getReadableDatabase();
		Cursor cursor;
		List<String> tagList = new ArrayList<String>();
		for (int i = 0; listOfTagId.size() > i; i++) {
			// The single string "_id,name" is placed into the SELECT column list as given, so
			// SQLite reads it as two columns.
			cursor = sqldb.query("Tags", new String[] { "_id,name" },
					"_id = ?", new String[] { listOfTagId.get(i) }, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				tagList.add(cursor.getString(cursor.getColumnIndex("name")));

			}
			cursor.close();
		}
		sqldb.close();
		return tagList;

	}

	/**
	 * An id of "222" gives "Default" without a lookup, compared ignoring case. Any other id is
	 * looked up in Notebooks, and an id with no row gives null. notebookID must not be null.
	 */
	public String getNoteBookName(String notebookID) {
		String notebookNameResult = null;

		if (notebookID.equalsIgnoreCase("222")) {

			notebookNameResult = "Default";
		}

		else {
			Log.d("notebookid", "notebook id is.... in get notebook name   "
					+ notebookID + "     ");
			
			MyDatabase myDatabase = new MyDatabase(this);
			SQLiteDatabase sqldb = myDatabase.getReadableDatabase();
			Cursor cursor = sqldb.query("Notebooks",
					new String[] { "_id,name" }, "_id = ?",
					new String[] { notebookID }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				Log.d("getnotebookname",
						"notebookname is  "
								+ cursor.getString(cursor
										.getColumnIndex("name")));
				notebookNameResult = cursor.getString(cursor
						.getColumnIndex("name"));
			}
			cursor.close();
			sqldb.close();
		}
		return notebookNameResult;

	}

	/**
	 * Draws an audio card. The bg resource is stretched to the display width plus 200 pixels and
	 * made 20 pixels taller, the audio icon goes at (10,10), and from x=100 the name with the
	 * current time is drawn at baseline 40 and the readable size at baseline 70. On an exception
	 * it returns whatever bitmap holds, which is null once the copy has been taken.
	 */
	public Bitmap createBitmapForAudio(String filePath) {
		Bitmap resultBitmap = null;
		Bitmap bitmap = null;
		try {

			File file = new File(filePath);
			long audioFileSize = file.length();
			String audioName = file.getName();
			String readableAudioFileSize = readableFileSize(audioFileSize);
			Date date = new Date();
			// The time drawn on the card is the moment of drawing, not a date read from the file.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String strDate = sdf.format(date);
			showLog(strDate + "");

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int displayWidth = display.getWidth();
			displayWidth += 200;

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg);
			bitmap = Bitmap.createScaledBitmap(bitmap, displayWidth,
					bitmap.getHeight() + 20, false);
			// Canvas only draws into a mutable bitmap, hence the copy with mutable=true; the
			// scaled source is recycled right after.
			resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = null;
			Canvas canvas = new Canvas(resultBitmap);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_attachment_audio);
			canvas.drawBitmap(icon, 10, 10, null);
			Paint paintBigSize = new Paint();
			paintBigSize.setColor(Color.BLACK);
			paintBigSize.setTextSize(getResources().getDimension(R.dimen.large));
			paintBigSize.setTypeface(Typeface.DEFAULT);
			canvas.drawText(audioName + " " + strDate + "   ", 100, 40,
					paintBigSize);

			Paint paintSmallSize = new Paint();
			paintSmallSize.setColor(Color.DKGRAY);
			paintSmallSize.setTextSize(getResources().getDimension(
					R.dimen.bigToNormal));
			paintSmallSize.setTypeface(Typeface.DEFAULT);
			canvas.drawText(readableAudioFileSize, 100, 70, paintSmallSize);

		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		return resultBitmap;
	}

	/**
	 * Same card layout and failure behaviour as createBitmapForAudio, but with the file icon and
	 * smaller text sizes for the name line and the size line.
	 */
	public Bitmap createBitmapForFile(String filePath) {
		Bitmap resultBitmap = null;
		Bitmap bitmap = null;
		try {

			File file = new File(filePath);
			long fileSize = file.length();
			String fileName = file.getName();
			String readableSize = readableFileSize(fileSize);
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String strDate = sdf.format(date);
			showLog(strDate + "");

			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int displayWidth = display.getWidth();
			displayWidth += 200;

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg);
			bitmap = Bitmap.createScaledBitmap(bitmap, displayWidth,
					bitmap.getHeight() + 20, false);
			resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = null;
			Canvas canvas = new Canvas(resultBitmap);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_attachment_file);
			canvas.drawBitmap(icon, 10, 10, null);
			Paint paintBigSize = new Paint();
			paintBigSize.setColor(Color.BLACK);
			paintBigSize.setTextSize(getResources().getDimension(
					R.dimen.bigToNormal));

			paintBigSize.setTypeface(Typeface.DEFAULT);
			canvas.drawText(fileName + " " + strDate + "   ", 100, 40,
					paintBigSize);

			Paint paintSmallSize = new Paint();
			paintSmallSize.setColor(Color.DKGRAY);
			paintSmallSize.setTextSize(getResources().getDimension(
					R.dimen.small));
			paintSmallSize.setTypeface(Typeface.DEFAULT);
			canvas.drawText(readableSize, 100, 70, paintSmallSize);

		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		return resultBitmap;
	}

	/**
	 * digitGroups is the largest power of 1024 not above size. Example: for 1536,
	 * log10(1536)/log10(1024) is about 1.06, which truncates to 1, and 1536/1024 = 1.5 gives "1.5
	 * KB". For 1023 the power is 0 and the result is "1,023 B". Zero or a negative size gives "0".
	 * The units run up to TB, so size must be below 1024^5.
	 */
	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	final static int REQUEST_CODE_EMAIL = 101;
	final static int REQUEST_CODE_EDIT = 111;

	/**
	 * Only RESULT_OK results are handled, so a cancelled account pick or a cancelled edit leaves
	 * this screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_EMAIL:
				String accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				showLog("Email Copy result activity");
				Log.d("Emailname", accountName + " ");
				// The progress bar, not mDialog, is what the user sees; SendMail hides it when it
				// finishes.
				new SendMail().execute(accountName);
				mDialog.setTitle("Please wait");
				mDialog.setMessage("Sending email...");
				mDialog.setCanceledOnTouchOutside(false);
				progressBar.setVisibility(View.VISIBLE);
				break;
			case REQUEST_CODE_EDIT:
				finish();
				break;
			}
		}
	}

	/**
	 * Runs sendMail off the main thread and reports the outcome with a toast; the first parameter
	 * is the recipient account name.
	 */
	class SendMail extends AsyncTask<String, Void, Boolean> {


		@Override
		protected Boolean doInBackground(String... params) {
			return sendMail(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if (result)
				ShowMyToast.showToast(ShowNoteDetails.this,
						"Email send successfully.");
			else
				ShowMyToast.showToast(ShowNoteDetails.this,
						"Operation failed.");
		}
	}

	/**
	 * Takes the subject and body from the visible TextViews, so the body is the description after
	 * SetSpannableToTextView removed the attachment ids, if that task has finished. Returns false
	 * when send() returns false or throws.
	 */
	public boolean sendMail(String accountName) {
		String body = txtDescription.getText().toString();
		String subject = "Ever Note : " + txtTitle.getText().toString();
		Log.d("Emails sent", "body" + body + "sub" + subject);
		// The sending account is a setting of the machine, beside mail.smtp.host and mail.smtp.port.
		Mail mail = new Mail(System.getProperty("mail.smtp.user"),
				System.getProperty("mail.smtp.password"), body, subject, listAttachment,
				new String[] { accountName });
		boolean send = false;
		try {
			if (mail.send())
				send = true;
			else
				send = false;
		} catch (Exception e) {

			e.printStackTrace();
			send = false;
		}
		return send;
	}

	public void showToast(String msg) {
		ShowMyToast.showToast(this, msg);
	}

	/**
	 * Empty, so every showLog call in this class has no effect.
	 */
	public void showLog(String msg) {
	}

	/**
	 * Joins names with ", " and no trailing separator, so [a, b, c] gives "a, b, c". An empty list
	 * sets empty text.
	 */
	public void setTags(List<String> tagList, TextView txtT) {
		StringBuilder tags = new StringBuilder();
		String prefix = "";
		for (int i = 0; tagList.size() > i; i++) {
			tags.append(prefix);
			prefix = ", ";
			tags.append(tagList.get(i));
		}
		txtT.setText(tags);

	}

	/**
	 * Background pass over the description. Each attachment whose id occurs in the text is added
	 * to adapterListAttachment when its file exists, and then every attachment id is removed from
	 * the text. The stripped text is passed in the desc field; doInBackground returns null, so
	 * onPostExecute does not use its argument.
	 */
	class SetSpannableToTextView extends
	AsyncTask<String, SpannableStringBuilder, SpannableStringBuilder> {
		String desc;

		@Override
		protected SpannableStringBuilder doInBackground(String... params) {
			String description = params[0];

			showLog("class SetSpannableToText");
			SpannableStringBuilder builder= new SpannableStringBuilder(description);

			int i = 0;
			while (listAttachment.size() > i) {
				Log.d("listView", "camera pic show notes in while start i is   "+i);
				
				String token = getToken(listAttachment.get(i).getId());

				// An attachment whose id does not appear in the text is not checked on disk.
				if (description.contains(token)) {
					Log.d("camerapic","camera pic show notes in while contains token");
					
					try {
						Log.d("Insidedet", "det");
						String uri = listAttachment.get(i).getAttachment();

						int start = description.indexOf(token);
						int end = start + token.length();
						Log.d("listView","camera pic show notes in while uri of file is...   "+uri);
						Log.d("Uri_details", " " + uri);
						final File file = new File(uri);
						file.exists();
						if (file.exists()){	
						adapterListAttachment.add(listAttachment.get(i));
						Log.d("listView","camera pic show notes in while file exist and added in adapter");
					}
					
						else
							Log.d("listView","camera pic show notes in while file does not exist");
						}
					catch (Exception e) {
				
						e.printStackTrace();
					}
				}
				else
					Log.d("listView", "camera pic show notes in while does not contains token");
				Log.d("listView","camera pic show notes in while i is     "+i);
				i++;
			}

			desc = description;

			// to set description text
			i = 0;
			while (listAttachment.size() > i) {
				String token = getToken(listAttachment.get(i).getId());
				if (desc.contains(token))
					desc = desc.replaceAll(token, "");
				i++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(SpannableStringBuilder result) {
			// Replaces the raw description that GetNoteDetail showed with the stripped text.
			txtDescription.setText(desc);
			text_attachments.setVisibility(View.VISIBLE);
			text_attachments_layout.setVisibility(View.VISIBLE);
			
			// The adapter gets all active attachments in listAttachment, whether or not their id
			// appears in the text.
			customExpandableListAdapter = new CustomExpandableListAdapter(ShowNoteDetails.this,
					listAttachment, false);
			Log.d("listView","list size ....in post listview and adapter are   "+listView+"   "+customExpandableListAdapter);
			
					// The ListView is sized to show every row without scrolling inside the page:
					// row count times the listview_height dimension. For example, 3 attachments at
					// 60 px each give a height of 180 px.
					int listcount=listAttachment.size();
					int listview_height=(int) (listcount*getResources().getDimension(R.dimen.listview_height));
					
					Log.d("listView","list size in postexecute  "+listcount+"  .. "+listview_height+"    "+ getResources().getDimension(R.dimen.listview_height));
					listView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, listview_height));
					listView.setAdapter(customExpandableListAdapter);
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(SpannableStringBuilder... values) {
			super.onProgressUpdate(values);

		}
	}


	/**
	 * Loads the Notes row in the background. onPostExecute fills the views and then runs further
	 * queries on the main thread (notebook name, tags, attachments) before chaining
	 * SetSpannableToTextView. When no row matches, the views stay empty and the progress bar stays
	 * visible.
	 */
	class GetNoteDetail extends AsyncTask<Void, Void, Note> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the query so that a second load from onResume does not add the same
			// attachments twice.
			listAttachment.clear();
		}

		@Override
		protected Note doInBackground(Void... params) {
			Note note = null;
			MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
			SQLiteDatabase sqlDB = myDatabase.getReadableDatabase();
			Cursor cursor;
			Log.i("MainActivity", "note id = " + noteId);
			cursor = sqlDB.rawQuery("SELECT * FROM Notes where _id= ?",
					new String[] { String.valueOf(noteId) });

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToNext();
				// Columns are read by name, so the column order in Notes does not matter.
				note = new Note(
						cursor.getString(cursor
								.getColumnIndex("_id")),

						cursor.getString(cursor
								.getColumnIndex("name")),

						cursor.getLong(cursor
								.getColumnIndex("lastModified")),

						cursor.getLong(cursor
								.getColumnIndex("dateCreated")),

						cursor.getString(cursor
								.getColumnIndex("description")),

						cursor.getInt(cursor
								.getColumnIndex("NoteAlarmId")),

						cursor.getString(cursor
								.getColumnIndex("notebookID")),

						cursor.getString(cursor
								.getColumnIndex("tagId")),

						cursor.getLong(cursor
								.getColumnIndex("reminder")));
			}

			sqlDB.close();
			return note;

		}

		@Override
		protected void onPostExecute(Note result) {

			super.onPostExecute(result);
			if (result != null) {
				txtTitle.setText(result.getName());
				txtNotebook.setText(getNoteBookName(result.getNotebookID()));
				// Keeps the loaded notebook id so that the notebook dialog, DeleteNote and
				// saveNotebookToDatabase work on this note's notebook.
				notebookID = result.getNotebookID();
				txtDescription.setText(result.description);

				// Tag names come from a second read of the Notes row for its tagId, then one Tags
				// query per id.
				List<String> tagList = getTags(getIDsArray(getIds(result.getId())));

				setTags(tagList, txtTag);

				long reminder = result.getReminder();
				// A positive value is a millisecond time and is shown as weekday, day, month, year
				// and 24-hour time. 0 and -1 get fixed text, and any other negative value leaves
				// txtReminder unchanged.
				if (reminder > 0) {
					SimpleDateFormat sdfDate = new SimpleDateFormat(
							"EEE, d MMM yyyy HH:mm");
					Date date = new Date(result.getReminder());
					txtReminder.setText(sdfDate.format(date));
					txtReminder.setVisibility(View.VISIBLE);
				} else if (reminder == 0) {
					txtReminder.setText("Reminder not set");
					txtReminder.setVisibility(View.VISIBLE);
				} else if (reminder == -1) {
					txtReminder.setText("Reminder set");
					txtReminder.setVisibility(View.VISIBLE);
				}

				MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
				SQLiteDatabase sqlDB = myDatabase.getReadableDatabase();
				Cursor cursor = sqlDB.query("Attachments",
						new String[] { "*" }, "noteID = ?",
						new String[] { String.valueOf(noteId) }, null,
						null, null);
				
				Log.d("camerapic", "camera pic in show details in post execute attachment size and count   "+listAttachment.size()+"   "+cursor.getCount());
				Log.d("Cursor_Count", listAttachment.size() + "size"
						+ cursor.getCount());
				if (cursor != null && cursor.getCount() > 0) {
					Log.d("Detailsclasscur", listAttachment.size() + "size"
							+ cursor.getCount());
					while (cursor.moveToNext()) {
						Log.d("activestatus", "stutuswhile inserting   "+cursor.getString(cursor
								.getColumnIndex("status"))
								+ "            ");
						// Only rows whose status is exactly "active" are kept; rows with any other
						// status, such as "inactive", are left out.
						if (cursor
								.getString(
										cursor.getColumnIndex("status"))
										.equals("active")) {
							String attachmentId = cursor.getString(cursor
									.getColumnIndex("_id"));
							String attachment = cursor.getString(cursor
									.getColumnIndex("attachment"));
							int attachmentType = cursor.getInt(cursor
									.getColumnIndex("attachmentType"));
							int issync = cursor.getInt(cursor
									.getColumnIndex("issync"));
							listAttachment.add(new Attachments(attachmentId,
									attachment, attachmentType, noteId, issync));

							Log.d("Detailsclass", listAttachment.size()
									+ "size" + attachment);
						}
					}

				}
				cursor.close();
				sqlDB.close();
				String description = result.getDescription();

		
				// The description is processed in the background, so txtDescription shows the raw
				// text until that task finishes.
				new SetSpannableToTextView().execute(description);

			}

		}

	}





	/**
	 * View holder shared by both dialog adapters. It is stored as the row's tag so that
	 * findViewById runs only once for each inflated row.
	 */
	class HolderAdapter {
		ImageView imgSelected;
		TextView txtNotebookName;

	}

	/**
	 * When the menu is open, the first back press only closes it; otherwise the result is set and
	 * the screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (lltRightMenu.getVisibility() == View.VISIBLE) {
			lltRightMenu.setVisibility(View.GONE);
		} else {
			setResult(FragmentNotes.NOTE_RESULT);
			super.onBackPressed();
		}
	}

	/**
	 * Marks the note as inactive instead of removing the row, then lowers its notebook's
	 * numberOfNotes by one. Returns true whenever no exception is thrown, even when the update
	 * matched no row, and false only after an exception.
	 */
	class DeleteNote extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
			SQLiteDatabase sqlDB = myDatabase.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("status", "inactive");
				Log.d("dltstatus",
						"detele status is   "
								+ values.getAsString("status"));
				int updatedRows = sqlDB.update("Notes",
						values, " _id= ?",
						new String[] { String.valueOf(noteId) });
				// The notebook counter is changed only when the Notes update touched at least one
				// row.
				if (updatedRows > 0) {
					// notebookID is the field set by GetNoteDetail or by a pick in the notebook
					// dialog.
					Cursor cursor = sqlDB.query(
							"Notebooks", new String[] {
									"_id",
									"name",
									"numberOfNotes" },
							" _id = ?",
							new String[] { String.valueOf(notebookID) },
							null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToNext();
						int noOfNotes = cursor
								.getInt(cursor
										.getColumnIndex("numberOfNotes"));
						Log.i("ShotNoteDetails", "no of notes = " + noOfNotes);
						noOfNotes = noOfNotes - 1;
						values.clear();
						values.put("numberOfNotes",
								noOfNotes);
						updatedRows = sqlDB.update(
								"Notebooks", values, " _id = ?",
								new String[] { String.valueOf(notebookID) });
						if (updatedRows > 0)
							Log.i("ShotNoteDetails",
									"successfully notes decreminted");
						else
							Log.i("ShotNoteDetails",
									"successfully notes not decreminted ");
					}
				}
				Log.i("ShowNoteDetail",
						"cursor length after deleting rows = " + updatedRows);
				sqlDB.close();
				Log.d("Messager", "true return");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("Messager", "false return");
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if (result) {
				// The note's attachment files sit in a folder named after noteId under external
				// storage, and the whole folder is removed.
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/evernote/"
						+ noteId + "/";
				// Deleted file names are added to deleteList before the list is saved just below,
				// so the saved set includes them.
				deleteRecursive(new File(path));
				
				Log.d("getattachmentaction", "directory    " + path);
				
				for(String s:deleteList)
				{
					Log.d("deletelist", "delete file name is   "+s);
				}
				// apply() writes the preferences asynchronously, so the screen can finish right
				// away.
				preferences.edit().putStringSet("DELETELIST", deleteList).apply();
				setResult(FragmentNotes.NOTE_RESULT);
				finish();
			}
			else
			ShowMyToast.showToast(ShowNoteDetails.this,
					"Operation failed.");
		}
		
		/**
		 * Depth first: children are removed before their folder, because a folder has to be empty
		 * before it can be deleted. Only names containing a dot are recorded in deleteList, so
		 * "photo.jpg" is recorded and a folder named "42" is not.
		 */
		public void deleteRecursive(File fileOrDirectory) {
			if (fileOrDirectory.isDirectory()){
		        for (File child : fileOrDirectory.listFiles())
		            deleteRecursive(child);
			}
			if(fileOrDirectory.getName().contains(".")){
			deleteList.add(fileOrDirectory.getName());
			}
			fileOrDirectory.delete();
			
		}
		
	}


	/**
	 * Shows each tag's title and the check image when isSelected is true, reusing the notebook row
	 * layout. getItem returns the position rather than the Tag.
	 */
	class MyTagAdapter extends BaseAdapter {
		List<Tag> list = new ArrayList<Tag>();
		Context context;

		public MyTagAdapter(Context context, List<Tag> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			HolderAdapter holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_notebook_list_layout, null);
				holder = new HolderAdapter();
				holder.txtNotebookName = (TextView) convertView
						.findViewById(R.id.textViewNotebookName);
				holder.imgSelected = (ImageView) convertView
						.findViewById(R.id.imageViewNotebookSelected);
				convertView.setTag(holder);

			} else {
				holder = (HolderAdapter) convertView.getTag();
			}
			holder.txtNotebookName.setText(list.get(position).getTitle());

			if (list.get(position).isSelected()) {

				holder.imgSelected.setVisibility(View.VISIBLE);
			} else
				holder.imgSelected.setVisibility(View.INVISIBLE);

			return convertView;

		}

	}
	/**
	 * Titles picked in the tag dialog. The list is cleared each time the dialog opens, and
	 * changeTagInUI shows it after a save.
	 */
	List<String> selectedTags = new ArrayList<String>();
	/**
	 * The tagId value that saveTagToDatabase writes. setTags recomputes it from the picks, and
	 * Cancel resets it to "111".
	 */
	String tagDefualtID = "111";
	/**
	 * The dialog opens only when at least one tag exists; otherwise the cursor and database are
	 * closed and a message is shown.
	 */
	public void initializeTagDialog() {

		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqlDB = myDatabase.getReadableDatabase();
		Cursor tagCursor = sqlDB.query("Tags", new String[] {
				"*" }, null, null, null, null, "name ASC");
		if (tagCursor != null && tagCursor.getCount() > 0) {
			final Dialog dialog = new Dialog(ShowNoteDetails.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_add_tag);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			// Square dialog sized from the screen width: a 1080 px wide screen gives 1080*3/4+100
			// = 910 px per side.
			dialog.getWindow().setLayout(width * 3 / 4 + 100,
					width * 3 / 4 + 100);
			dialog.show();
			selectedTags.clear();
			// Populating data in edittext
			final EditText edtTags = (EditText) dialog
					.findViewById(R.id.edittextTags);
			String id, tag;
			final List<Tag> tagList = new ArrayList<Tag>();
			while (tagCursor.moveToNext()) {
				id = tagCursor.getString(tagCursor
						.getColumnIndex("_id"));
				tag = tagCursor.getString(tagCursor
						.getColumnIndex("name"));
				// Every tag starts unselected, whatever tags the note already has.
				tagList.add(new Tag(id, tag, 0, false));
			}
			tagCursor.close();
			sqlDB.close();
			TextView btnCancel = (TextView) dialog
					.findViewById(R.id.buttonCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLog("Cancel");
					tagDefualtID = "111";
					dialog.dismiss();
				}
			});
			TextView btnOK = (TextView) dialog.findViewById(R.id.buttonOK);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLog("OK");
					saveTagToDatabase();
					dialog.dismiss();
				}
			});
			ListView listView = (ListView) dialog.findViewById(R.id.listViewTag);

			final MyTagAdapter adapter = new MyTagAdapter(ShowNoteDetails.this,
					tagList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// A tap toggles the tag and keeps selectedTags in step with the isSelected
					// flags; titles are added in tap order.
					if (tagList.get(position).isSelected()) {
						tagList.get(position).setSelected(false);
						selectedTags.remove(tagList.get(position).getTitle());
					} else {
						selectedTags.add(tagList.get(position).getTitle());
						tagList.get(position).setSelected(true);
					}
					// Rebuilds the chip text and recomputes tagDefualtID after each tap, so OK
					// saves the picks as they stand after the last tap.
					setTags(selectedTags, edtTags, tagList);
					adapter.notifyDataSetChanged();
				}
			});
			listView.setAdapter(adapter);
		} else {
			tagCursor.close();
			sqlDB.close();
			new ShowMyToast(ShowNoteDetails.this,
					"Please create at least one tag");
		}
	}

	/**
	 * Writes tagDefualtID as the note's tagId and sets lastModified to now. When a row is updated,
	 * it exports the row with DatabaseDump and redraws txtTag from selectedTags; otherwise it
	 * shows a failure toast.
	 */
	public void saveTagToDatabase() {
		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqldb = myDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("tagId", tagDefualtID);
		values.put("lastModified", System.currentTimeMillis());
		// A local edit, as the editor saves one: the note's file is written again for sync.
		values.put("editstate", 1);
		values.put("issync", 1);
		if (sqldb.update("Notes", values, " _id = ?",
				new String[] { String.valueOf(noteId) }) > 0) {
			// The export gets the open database, so it runs before sqldb.close().
			new DatabaseDump(sqldb, null, false, "Notes", noteId).exportData();
			ShowMyToast.showToast(ShowNoteDetails.this, "Successfully updated");
			changeTagInUI(selectedTags);
		} else
			ShowMyToast.showToast(ShowNoteDetails.this, "Operation Failed");
		sqldb.close();
	}

	/**
	 * Builds chip-style text: each name becomes a span drawing a tag_show_detail view, followed by
	 * the comma tokenizer's ", " terminator, so two names show as "a, b, ". The local
	 * MultiAutoCompleteTextView is never added to a layout; it only holds the tokenizer and the
	 * adapter.
	 */
	public void changeTagInUI(List<String> selectedList) {
		int i = 0;
		StringBuilder tags = new StringBuilder();
		for (; selectedList.size() > i; i++) {
			tags.append(selectedList.get(i));

		}
		ArrayAdapter<Spanned> tagAdapter = new ArrayAdapter<Spanned>(this,
				android.R.layout.simple_dropdown_item_1line);
		// Convert the list to array
		String[] names = new String[selectedList.size()];
		i = 0;
		for (String selectedName : selectedList) {
			names[i] = selectedName;
			i++;
		}
		// Filling array
		for (String name : names)
			tagAdapter.add(getSpanned(name));

		// AutoCompleteTextView initialize
		MultiAutoCompleteTextView mactv = new MyMultiAutoCompleteTextView(this);
		MultiAutoCompleteTextView.Tokenizer tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
		mactv.setTokenizer(tokenizer);
		mactv.setAdapter(tagAdapter);
		mactv.setThreshold(1);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i1 = 0; i1 < names.length; i1++)
			sb.append(tokenizer.terminateToken(tagAdapter.getItem(i1)));
		// To change selected values
		txtTag.setText(sb);
	}

	/**
	 * Writes the notebookID field into the note with the same sync flags as saveTagToDatabase, and
	 * exports the row when the update succeeds. notebookID must already hold the new choice.
	 */
	public void saveNotebookToDatabase() {
		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqldb = myDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("notebookID", notebookID);
		values.put("lastModified", System.currentTimeMillis());
		values.put("editstate", 1);
		values.put("issync", 1);
		if (sqldb.update("Notes", values, " _id = ?",
				new String[] { String.valueOf(noteId) }) > 0) {
			new DatabaseDump(sqldb, null, false, "Notes", noteId).exportData();
			ShowMyToast.showToast(ShowNoteDetails.this, "Successfully updated");
		} else
			ShowMyToast.showToast(ShowNoteDetails.this, "Operation Failed");
		sqldb.close();
	}

	/**
	 * Lists every notebook by name. A tap sets selected=1 on the picked notebook, clears the flag
	 * on the one the adapter marked as current, saves the note's new notebookID and closes the
	 * dialog.
	 */
	public void initializeNotebookDialog() {

		MyDatabase myDatabase = new MyDatabase(ShowNoteDetails.this);
		SQLiteDatabase sqlDB = myDatabase.getReadableDatabase();
		Cursor notebookCursor = sqlDB.query("Notebooks",
				new String[] { "*" }, null, null, null, null,
				"name ASC");
		if (notebookCursor != null && notebookCursor.getCount() > 0) {
			final Dialog dialog = new Dialog(ShowNoteDetails.this);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_choose_note_book);
			dialog.getWindow().setLayout(width * 3 / 4 + 100,
					width * 3 / 4 + 100);
			dialog.show();

			@SuppressWarnings("unused")
			SharedPreferences sharedPreferences = getSharedPreferences(
					"Settings", 0);
			showLog(notebook1ID);
			String id, notebook;
			int selected;
			final List<Notebook> notebookList = new ArrayList<Notebook>();
			while (notebookCursor.moveToNext()) {
				id = notebookCursor.getString(notebookCursor
						.getColumnIndex("_id"));
				notebook = notebookCursor.getString(notebookCursor
						.getColumnIndex("name"));
				selected = notebookCursor.getInt(notebookCursor
						.getColumnIndex("selected"));

				// The stored selected flag becomes the Notebook's boolean, but the adapter marks
				// the current row by comparing names instead.
				notebookList.add(new Notebook(id, notebook, 0, selected == 1)); 
			}
			notebookCursor.close();
			sqlDB.close();
			final TextView listViewRecentNotebookt = (TextView) dialog.findViewById(R.id.listViewRecentNotebookt);
			// The field holds the current notebook's name, so the adapter marks its row.
			notebookname = getNoteBookName(notebookID);
			listViewRecentNotebookt.setText(notebookname);
			ListView listView = (ListView) dialog
					.findViewById(R.id.listViewNotebook);

			final MyNotebookAdapter adapter = new MyNotebookAdapter( 
					ShowNoteDetails.this, notebookList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// notebookID has to be set before saveNotebookToDatabase runs, because that
					// method reads the field.
					notebookID = notebookList.get(position).getId();
					getNoteBookName(notebookID);
					txtNotebook.setText(notebookList.get(position).getName());
					// selected = 1,token note book
					try {
						SQLiteDatabase sqlDB = new MyDatabase(
								ShowNoteDetails.this).getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("selected", 1);
						if (sqlDB.update("Notebooks",
								values, "_id = ?",
								new String[] { String.valueOf(notebookID) }) > 0)
							showLog("successfully updated");
						else
							showLog("not succesfully updated");
						values.clear();
						// selected =0
						String idPreviousSelectedItem;
						// This is the id the adapter recorded while drawing the row whose name
						// matched notebookname; it is null if no such row was drawn.
						idPreviousSelectedItem = adapter
								.getSelectedNotebookId();
						if (idPreviousSelectedItem != null) {
							values.put("selected", 0);
							if (sqlDB.update("Notebooks",
									values, "_id = ?",
									new String[] { idPreviousSelectedItem }) > 0)
								showLog("successfully updated");
							else
								showLog("not succesfully updated");
							sqlDB.close();
						}
						sqlDB.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					saveNotebookToDatabase();
					dialog.dismiss();
				}
			});
			listView.setAdapter(adapter);
		} else {
			notebookCursor.close();
			sqlDB.close();
			new ShowMyToast(ShowNoteDetails.this,
					"Please create at least one notebook");
		}
	}

	/**
	 * Builds the same chip text as changeTagInUI, but shows it in the dialog's EditText and also
	 * recomputes tagDefualtID from the picked names.
	 */
	public void setTags(List<String> selectedList, EditText edtTags,
			List<Tag> tag) {

		int i = 0;
		StringBuilder tags = new StringBuilder();
		for (; selectedList.size() > i; i++) {
			tags.append(selectedList.get(i));

		}
		ArrayAdapter<Spanned> tagAdapter = new ArrayAdapter<Spanned>(this,
				android.R.layout.simple_dropdown_item_1line);
		// Convert the list to array
		String[] names = new String[selectedList.size()];
		i = 0;
		for (String selectedName : selectedList) {
			names[i] = selectedName;
			i++;
		}
		// Filling array
		for (String name : names)
			tagAdapter.add(getSpanned(name));

		// AutoCompleteTextView initialize
		MultiAutoCompleteTextView mactv = new MyMultiAutoCompleteTextView(this);
		MultiAutoCompleteTextView.Tokenizer tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
		mactv.setTokenizer(tokenizer);
		mactv.setAdapter(tagAdapter);
		mactv.setThreshold(1);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i1 = 0; i1 < names.length; i1++)
			sb.append(tokenizer.terminateToken(tagAdapter.getItem(i1)));
		// To change selected values
		tagDefualtID = getAppendedTagIDs(names, tag);
		Log.i("CreateNote", "tagDefualtID = " + tagDefualtID);
		edtTags.setText(sb);
	}

	/**
	 * Joins with commas the ids of the tags whose names were picked, in list order. With tags
	 * a(1), b(2), c(3) and only "c" picked, the result is "3". An empty selection gives "". Names
	 * match case-insensitively.
	 */
	public String getAppendedTagIDs(String[] names, List<Tag> tagList) {
		StringBuilder ids = new StringBuilder();
		if (names.length > 0) {
			for (int i = 0; tagList.size() > i; i++) {
				for (String name : names) {
					if (name.equalsIgnoreCase(tagList.get(i).getTitle()))
						ids.append((ids.length() > 0 ? "," : "") + tagList.get(i).getId());
				}
			}
		}
		return ids.toString();
	}

	/**
	 * Marks the row whose name equals notebookname and remembers its id. Because this happens in
	 * getView, the id is known only once that row has been drawn, and if two notebooks share the
	 * name, the one drawn last is remembered.
	 */
	class MyNotebookAdapter extends BaseAdapter {
		List<Notebook> list = new ArrayList<Notebook>();
		Context context;
		String id = null;

		public MyNotebookAdapter(Context context,
				List<Notebook> list) {
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {

			HolderAdapter holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_notebook_list_layout, null);
				holder = new HolderAdapter();
				holder.txtNotebookName = (TextView) convertView
						.findViewById(R.id.textViewNotebookName);
				holder.imgSelected = (ImageView) convertView
						.findViewById(R.id.imageViewNotebookSelected);
				convertView.setTag(holder);

			} else {
				holder = (HolderAdapter) convertView.getTag();

			}
			holder.txtNotebookName.setText(list.get(position).getName());

			if ((list.get(position).getName()).equals(notebookname)) {

				setSelectedNotebookId(list.get(position).getId());

				holder.imgSelected.setVisibility(View.VISIBLE);
			} else
				holder.imgSelected.setVisibility(View.INVISIBLE);

					
			return convertView;
		}
		public void setSelectedNotebookId(String id) {
			this.id = id;
		}

		public String getSelectedNotebookId() {
			return id;

		}

	}

	/**
	 * Create Spanning which will be used for Multi Auto Complete Editext
	 */
	private Spanned getSpanned(String name) {
		// The inflated TextView has no parent; ViewReplacementSpan measures it and lays it out
		// itself so it can be drawn as an image inside the text.
		TextView tv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.tag_show_detail, null);
		tv.setText(name);
		SpannableStringBuilder sb = new SpannableStringBuilder(name);
		sb.setSpan(new ViewReplacementSpan(tv), 0, sb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * Replaces the spanned characters with a drawing of a View. The view is measured with
	 * UNSPECIFIED so it takes its natural size, laid out at (0,0), and drawn through SpanDrawable,
	 * whose bounds are set to that size.
	 */
	class ViewReplacementSpan extends DynamicDrawableSpan {

		private Drawable drawable;
		private View v;

		public ViewReplacementSpan(View v) {
			super(DynamicDrawableSpan.ALIGN_BOTTOM);
			this.v = v;
			int spec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			v.measure(spec, spec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			drawable = new SpanDrawable();
			drawable.setBounds(0, 0, v.getMeasuredWidth(),
					v.getMeasuredHeight());
		}

		/**
		 * @see DynamicDrawableSpan#getDrawable()
		 */
		@Override
		public Drawable getDrawable() {
			return this.drawable;
		}

		class SpanDrawable extends Drawable {

			/**
			 * Clips to the bounds so the view cannot paint outside its slot, then draws the view
			 * each time the span is drawn.
			 */
			@Override
			public void draw(Canvas canvas) {
				canvas.clipRect(getBounds());
				v.draw(canvas);
			}

			@Override
			public int getOpacity() {
				return android.graphics.PixelFormat.TRANSLUCENT;
			}

			/**
			 * setAlpha and setColorFilter are ignored, so the span always draws the view as it is.
			 */
			@Override
			public void setAlpha(int arg0) {

			}

			@Override
			public void setColorFilter(ColorFilter cf) {

			}

		}

	}

	/**
	 * When a suggestion is chosen, the inserted text goes through getSpanned, so it appears as a
	 * chip instead of plain text.
	 */
	class MyMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

		public MyMultiAutoCompleteTextView(Context context) {
			super(context);
		}

		@Override
		protected void replaceText(CharSequence text) {
			Log.d("TAG", "replaceText " + text.getClass() + " " + text);
			super.replaceText(getSpanned(text.toString()));
		}

	}

	TextView titleLabel,notebookLabel,tagsLabel,reminderLabel,descriptionLabel;
    /**
     * Whether the attachment section is open. The header listener reads and flips it, and
     * displayattachment sets it to true.
     */
    boolean visibility=false;
	Dialog dialog;
	/**
	 * Names of deleted attachment files, saved under the DELETELIST preference. onCreate builds
	 * it, deleteRecursive adds to it, and DeleteNote writes it back.
	 */
	public Set<String> deleteList;
	
	
	/**
	 * Loads the note again only when note_edited is set, then clears the flag, so each setting of
	 * the flag causes a single reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Resume","DETIAL");
		if(note_edited){
			new GetNoteDetail().execute();
			}
		note_edited=false;
	}

}

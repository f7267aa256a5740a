/*
 * Runs the app's main screen: a pager of four fragments (notes, notebooks, tags, settings), a left
 * drawer menu, and one colored top bar shown at a time. onCreate wires the views, builds the
 * drawer entries from the parallel menuIcon and menuNames arrays, and sends toolbar taps to the
 * fragment instances held in list and the fg fields. The drawer's item click switches pages, opens
 * the theme dialog or opens the promo pages. The theme is stored as a color resource id under
 * THEME_COLOR_PREF and turned into the color field whenever bars are painted. SyncService is
 * started in onCreate, bound in onStart and unbound in onStop, and while bound it receives this
 * activity as its ServiceCallback for startAnim and stopAnim.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advert.util.RateApp;
import com.belnenex.note.plus.SyncService.LocalBinder;
import com.wrapper.Promo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		Animation.AnimationListener, OnGestureListener, ServiceCallback {

	/**
	 * Values sent as the "NoteType" extra to ActivityCreateNote; the four create entries in
	 * onCreate send 0 to 3.
	 */
	static final int CREATE_NOTE = 0;
	static final int CREATE_NOTE_CAMERA = 1;
	static final int CREATE_NOTE_AUDIO = 2;
	static final int CREATE_NOTE_ATTACHMENT = 3;
	static final int CREATE_NOTE_EDIT = 4;

	public static String currentAccountName;

	/**
	 * Created once in onCreate and reused for every theme commit in setActionandtheme, so
	 * preferences must be read before any theme action runs.
	 */
	SharedPreferences.Editor pref_Editor;
	SharedPreferences preferences;
	/**
	 * ImageView for right button on top bar.
	 */
	ImageView btnmenu;
	/**
	 * ImageView for back button on Top bar of Menu view.
	 */
	ImageView btnSlidedrawer;
	/**
	 * ImageView for sync button on Top bar of all View.
	 */
	ImageView syncBtn;

	/**
	 * Defining and initializing all the root layout.
	 */
	LinearLayout lltMenu;
	/**
	 * an empty layout which is used to collapsed the menu when we clicked on
	 * any where on the screen except menu is open
	 */
	LinearLayout lltExtra;
	RelativeLayout rltNotes;
	RelativeLayout rltNotebooks;
	RelativeLayout rltTopNote;
	LinearLayout lltPagerOverlap;
	RelativeLayout rltTopNotebooks;
	RelativeLayout rltTopTags;
	RelativeLayout lltrelativeLayoutTop;
	RelativeLayout rltTags;
	RelativeLayout rltCreateNote;
	RelativeLayout rltTakeSnap;
	RelativeLayout rltRecordAudio;
	RelativeLayout rltAttachment;
	RelativeLayout topLayout;
	RelativeLayout rltLayoutTop;
	RelativeLayout rltTopSetting;
	SyncService mService;
	/**
	 * Holds the resolved ARGB value, not the resource id; it is re-read from preferences by
	 * setColor and by the drawer click handler before bars are painted.
	 */
	int color;
	RelativeLayout rltMenuTag;
	RelativeLayout rltMenuNotebook;
	RelativeLayout rltMenuNote;
	RelativeLayout rltSearchTag;
	RelativeLayout rltSearchNote;
	RelativeLayout rltSearchNotebook;

	TextView txtTotalNotebooks;
	TextView txtTotalNoOfNotes;
	TextView txtTagsTotalTag;

	TextView textViewNoOfTags;
	TextView textViewNoOfNotebooks;
	TextView textViewNoOfNotes;
	/**
	 * For showing a left side menu on top.
	 */
	DrawerLayout drawerLayout;
	/**
	 * A layout contain left side menu.
	 */
	LinearLayout drawerleft;
	/**
	 * All fragments are collected in the list.
	 */
	List<BaseFragment> list = new ArrayList<BaseFragment>();
	/**
	 * Theme resource id saved when the theme dialog opens; ACTION_CANCEL writes it back to
	 * preferences.
	 */
	int current_color;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Context context;
	String[] dr = { "b", "g", "d", "e" };
	String[] db = { "e", "b", "b", "c" };
	Animation animSideLtoRTemp;
	Animation animSideRtoLTemp;
	MyPagerAdapter myPagerAdapter;
	CustomViewPager pager;

	static final String THEME_COLOR_PREF = "theme_color_preference";
	/**
	 * Index-aligned with menuNames: onCreate reads menuIcon[i] for each index of menuNames, so
	 * both arrays must keep the same length (eight entries).
	 */
	int[] menuIcon = { R.drawable.note_menu, R.drawable.notebook_menu,
			R.drawable.tag_menu, R.drawable.theme_menu, R.drawable.settings_menu ,0,0,0};

	/**
	 * Drawer positions matter: the click handler treats 0 to 2 as pages, 3 as the theme dialog, 4
	 * as settings, 6 as the privacy page and 7 as the rate page; position 5 has no branch.
	 */
	String[] menuNames = { "Notes", "Notebooks", "Tags", "Themes", "Setting","","Privacy Policy","Rate App"};
	ListView menu_view;
	MenuAdapter menuadapter;
	ArrayList<MenuList> funLists = new ArrayList<MenuList>();
	GestureDetector gdt;
	/**
	 * keep track of which fragment are selected
	 */
	int currentSelectedFragment = 0;
	Promo promo;
	ArrayList<String> orderedList;
	ArrayList<String> orderedColorList;

	FragmentNotes fgNote;
	FragmentNotebooks fgNotebook;
	FragmentTags fgTags;
	FragmentSetting fgSetting;
	/**
	 * Codes for setActionandtheme: 1 to 5 pick a theme color, and 6 restores the color saved when
	 * the dialog opened.
	 */
	final int ACTION_1_THEME = 1;
	final int ACTION_2_THEME = 2;
	final int ACTION_3_THEME = 3;
	final int ACTION_4_THEME = 4;
	final int ACTION_5_THEME = 5;
	final int ACTION_CANCEL = 6;
	/**
	 * The theme action last applied; the dialog's OK button replays it.
	 */
	int action_global = ACTION_1_THEME;
	boolean menuOut = false;
	SyncFile syncFile;
	ArrayList<String> dbTxtList;
	ArrayList<String> driveTxtList;

	List<Note> notesList = new ArrayList<Note>();
	public final String TAG = "MAinActivity";
	boolean DEBUG = true;

	boolean isFound = false;
	/**
	 * 360 * 120 = 43200 degrees, which is 120 full turns, used as the end angle of wheelRotation.
	 */
	float mAngleToRotate=360*120;

	RotateAnimation rotate;
	RotateAnimation wheelRotation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Ad loading starts before the layout is wired; the same promo object later serves the
		// privacy-policy drawer entry.
		promo = new Promo(this);
		promo.loadFBAdManager(4, null);
		promo.loadAdmobInterstitial();
		promo.loadFBInterstitialAd();

		Log.i("LifeCycle", "MainActivity onCreat");
		context = this;

		// The default shared preferences hold the theme resource id, and the editor is kept for
		// the commits made by setActionandtheme.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		pref_Editor = preferences.edit();
		// This local detector forwards touches to this activity's OnGestureListener methods, all
		// of which return false and take no action.
		final GestureDetector gdt = new GestureDetector(this);

		// Must run before any listener or the pager adapter is set up, because they use fgNote,
		// fgTags, fgNotebook and list.
		addAllFragmentsIntoList();

		// The same intent is started here and again on each sync button tap; a running service
		// gets a new start command rather than a second instance.
		final Intent intent = new Intent(MainActivity.this, SyncService.class);
		startService(intent);

		syncBtn = (ImageView) findViewById(R.id.synfiles);
		syncBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startService(intent);

			}
		});

		// Two full turns (720 degrees) every 900 ms, centered on the button, repeating until
		// stopAnim cancels it.
		rotate = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(900);
		rotate.setRepeatCount(Animation.INFINITE);

		// Its pivot is given in absolute pixels taken from the button's current size, and
		// mAngleToRotate is its end angle.
		wheelRotation = new RotateAnimation(0f, mAngleToRotate,
				syncBtn.getWidth()/2f,syncBtn.getHeight()/2f);
		wheelRotation.setInterpolator(this,
				android.R.interpolator.accelerate_decelerate);

		// One MenuList per drawer position, in the order the drawer click handler expects.
		for (int i = 0; i < menuNames.length; i++) {
			funLists.add(new MenuList(menuIcon[i], menuNames[i]));

		}

		// topLayout and rltTopSetting are both found by R.id.rltTopSetting, so they are the same
		// view; the theme dialog's cancel button repaints it through topLayout.
		topLayout = (RelativeLayout) findViewById(R.id.rltTopSetting);
		topLayout.setBackgroundColor(color);

		txtTotalNotebooks = (TextView) findViewById(R.id.totalNotebooks);
		txtTotalNoOfNotes = (TextView) findViewById(R.id.totalNoOfNotes);
		txtTagsTotalTag = (TextView) findViewById(R.id.textViewTagsTotalTag);

		// for getting total noof tags,notebooks,notes from below view

		textViewNoOfTags = (TextView) findViewById(R.id.textViewNoOfTags);
		textViewNoOfNotebooks = (TextView) findViewById(R.id.textViewNoOfNotebooks);
		textViewNoOfNotes = (TextView) findViewById(R.id.textViewNoOfNotes);

		lltPagerOverlap = (LinearLayout) findViewById(R.id.lltPagerOverlap);
		// The overlay starts hidden; its touch and click listeners only act while it is visible.
		lltPagerOverlap.setVisibility(View.GONE);
		lltrelativeLayoutTop = (RelativeLayout) findViewById(R.id.lltrelativeLayoutTop);
		lltExtra = (LinearLayout) findViewById(R.id.lltExtra);

		// hideMenu only logs view visibility, so tapping this layout changes nothing on screen.
		lltExtra.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideMenu();

			}
		});

		// Forward touches on the overlay to the gesture detector
		lltPagerOverlap.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				gdt.onTouchEvent(arg1);
				return true;
			}
		});

		lltPagerOverlap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideMenu();

			}
		});

		pager = (CustomViewPager) findViewById(R.id.pager);
		// Touches on the pager also go to the gesture detector, and returning true marks them as
		// handled by this listener.
		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				gdt.onTouchEvent(arg1);
				return true;
			}
		});
		lltMenu = (LinearLayout) findViewById(R.id.lltMenu);

		btnmenu = (ImageView) findViewById(R.id.imageViewMenu);

		/**
		 * Defining click listener on menu of create a new note
		 */
		rltCreateNote = (RelativeLayout) findViewById(R.id.rltCreateNote);
		// Each create entry launches ActivityCreateNote through fgNote, so the result goes to that
		// fragment under FragmentNotes.NOTE_RESULT; super.onActivityResult in this activity passes
		// it on to the fragment.
		rltCreateNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hideMenu();
				Intent intent = new Intent(MainActivity.this,
						ActivityCreateNote.class);

				intent.putExtra("NoteType", CREATE_NOTE);
				intent.putExtra("noteID", "");
				// Both extras are always set; the type picks the create mode, and the noteID is an
				// empty string for each of the four create entries.
				fgNote.startActivityForResult(intent, FragmentNotes.NOTE_RESULT);

			}
		});

		/**
		 * Defining click listener on menu of create a new note with image
		 */
		rltTakeSnap = (RelativeLayout) findViewById(R.id.rltTakeSnap);
		rltTakeSnap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hideMenu();
				Intent intent = new Intent(MainActivity.this,
						ActivityCreateNote.class);
				intent.putExtra("NoteType", CREATE_NOTE_CAMERA);
				intent.putExtra("noteID", "");
				fgNote.startActivityForResult(intent, FragmentNotes.NOTE_RESULT);
			}
		});

		/**
		 * Defining click listener on menu of create a new note with audio
		 */
		rltRecordAudio = (RelativeLayout) findViewById(R.id.rltRecordAudio);
		rltRecordAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hideMenu();
				Intent intent = new Intent(MainActivity.this,
						ActivityCreateNote.class);

				intent.putExtra("NoteType", CREATE_NOTE_AUDIO);

				intent.putExtra("noteID", "");
				fgNote.startActivityForResult(intent, FragmentNotes.NOTE_RESULT);
			}
		});

		/**
		 * Defining click listener on menu of create a new note with file
		 * attachment
		 */
		rltAttachment = (RelativeLayout) findViewById(R.id.rltAttachment);
		rltAttachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				hideMenu();
				Intent intent = new Intent(MainActivity.this,
						ActivityCreateNote.class);
				intent.putExtra("NoteType", CREATE_NOTE_ATTACHMENT);
				intent.putExtra("noteID", "");
				fgNote.startActivityForResult(intent, FragmentNotes.NOTE_RESULT);
			}
		});

		/**
		 * Defining click listener on the top menu of tags
		 */
		rltMenuTag = (RelativeLayout) findViewById(R.id.rltMenuTag);
		// Each top-bar spinner and search button hands off to the fragment for its page, so the fg
		// fields must still refer to the fragments shown in the pager.
		rltMenuTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("topspinner", "tag spinner");
				fgTags.topSpinnerEvent();

			}
		});

		/**
		 * Defining click listener on the top menu of notes
		 */
		rltMenuNote = (RelativeLayout) findViewById(R.id.rltMenuNote);
		rltMenuNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fgNote.topSpinnerEvent();

			}
		});

		/**
		 * Defining click listener on the top menu of notebooks
		 */
		rltMenuNotebook = (RelativeLayout) findViewById(R.id.rltMenuNotebook);
		rltMenuNotebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fgNotebook.topSpinnerEvent();

			}
		});

		/**
		 * Defining click listener on menu of search
		 */
		rltSearchNote = (RelativeLayout) findViewById(R.id.rltSearchNote);
		rltSearchNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				fgNote.searchevent();
			}
		});

		// MENU SEARCH TAG
		rltSearchTag = (RelativeLayout) findViewById(R.id.rltSearchTag);
		rltSearchTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				fgTags.searchevent();

			}
		});

		// MENU SEARCH NOTEBOOK
		rltSearchNotebook = (RelativeLayout) findViewById(R.id.rltSearchNotebook);
		rltSearchNotebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				fgNotebook.searchevent();
			}
		});

		rltLayoutTop = (RelativeLayout) findViewById(R.id.relativeLayoutTop);
		rltLayoutTop.setVisibility(View.GONE);
		// The preference stores a color resource id, which getColor turns into ARGB; when nothing
		// is saved, the blue theme is used.
		color = context.getResources().getColor(
				preferences.getInt(THEME_COLOR_PREF, R.color.blue_color_theme));
		// Only the notes bar is visible at start, which matches the setFragment(0) call below.
		rltTopNote = (RelativeLayout) findViewById(R.id.rltTopNote);
		rltTopNote.setVisibility(View.VISIBLE);
		rltTopNote.setBackgroundColor(color);

		lltrelativeLayoutTop.setBackgroundColor(color);
		rltTopSetting = (RelativeLayout) findViewById(R.id.rltTopSetting);
		rltTopSetting.setBackgroundColor(color);
		rltTopNotebooks = (RelativeLayout) findViewById(R.id.rltTopNotebooks);
		rltTopNotebooks.setVisibility(View.GONE);
		rltTopTags = (RelativeLayout) findViewById(R.id.rltTopTags);
		rltTopTags.setVisibility(View.GONE);

		// Both slide animations report to this activity, whose AnimationListener methods are
		// empty.
		animSideLtoRTemp = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_to_right);
		animSideLtoRTemp.setAnimationListener(this);
		animSideRtoLTemp = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_to_left);
		animSideRtoLTemp.setAnimationListener(this);

		(btnmenu).setOnClickListener(mMenuListener);
		(findViewById(R.id.imageViewTagsMenu))
				.setOnClickListener(mMenuListener);
		(findViewById(R.id.imageViewSettingMenu))
				.setOnClickListener(mMenuListener);
		(findViewById(R.id.imageViewNotesMenu))
				.setOnClickListener(mMenuListener);
		(findViewById(R.id.imageViewNotebookMenu))
				.setOnClickListener(mMenuListener);
		// The back arrow inside the drawer only closes the drawer; the menu icons on every top bar
		// open it through mMenuListener.
		btnSlidedrawer = (ImageView) findViewById(R.id.BtnSlidedrawer);
		btnSlidedrawer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawer(drawerleft);
			}
		});
		// The drawer list shows funLists, built above from menuIcon and menuNames.
		menu_view = (ListView) findViewById(R.id.menu_list);
		menuadapter = new MenuAdapter(funLists, MainActivity.this);
		menu_view.setAdapter(menuadapter);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawerleft = (LinearLayout) findViewById(R.id.drawerlinear);
		// The adapter reads list, so addAllFragmentsIntoList must already have run; setFragment(0)
		// then shows the notes page.
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(myPagerAdapter);
		setFragment(0);

		menu_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Runs for every position before the branches below; the theme branch then moves
				// the pager back to page 0.
				pager.setCurrentItem(position);
				drawerLayout.closeDrawer(drawerleft);
				currentSelectedFragment = position;
				// Re-read on each click, so bars shown by the branches below get the latest saved
				// theme.
				color = context
						.getResources()
						.getColor(
								preferences.getInt(THEME_COLOR_PREF,
										R.color.blue_color_theme));
				// Each page branch shows exactly one top bar and paints it; for example, position
				// 1 hides the notes, tags and settings bars and shows rltTopNotebooks.
				if (currentSelectedFragment == 0) {
					rltLayoutTop.setVisibility(View.GONE);
					rltTopNote.setVisibility(View.VISIBLE);
					rltTopSetting.setVisibility(View.GONE);
					rltTopNote.setBackgroundColor(color);
					rltTopNotebooks.setVisibility(View.GONE);
					rltTopTags.setVisibility(View.GONE);
				} else if (currentSelectedFragment == 1) {

					rltTopNote.setVisibility(View.GONE);
					rltLayoutTop.setVisibility(View.GONE);
					rltTopNotebooks.setVisibility(View.VISIBLE);
					rltTopSetting.setVisibility(View.GONE);
					rltTopNotebooks.setBackgroundColor(color);
					rltTopTags.setVisibility(View.GONE);

				} else if (currentSelectedFragment == 2) {
					rltTopNote.setVisibility(View.GONE);
					rltTopNotebooks.setVisibility(View.GONE);
					rltLayoutTop.setVisibility(View.GONE);
					rltTopTags.setVisibility(View.VISIBLE);
					rltTopSetting.setVisibility(View.GONE);
					rltTopTags.setBackgroundColor(color);

				}

				else if (currentSelectedFragment == 3) {
					// The theme dialog opens over the notes page, so the notes bar is shown and
					// the pager returns to page 0.
					rltTopSetting.setVisibility(View.GONE);
					rltTopNote.setVisibility(View.VISIBLE);
					rltTopNotebooks.setVisibility(View.GONE);
					rltTopTags.setVisibility(View.GONE);
					pager.setCurrentItem(0);
					rltLayoutTop.setVisibility(View.GONE);
					// Kept as a resource id, not ARGB, because ACTION_CANCEL writes it straight
					// back into THEME_COLOR_PREF.
					current_color = preferences.getInt(THEME_COLOR_PREF,
							R.color.blue_color_theme);
					// Until a tile is tapped, OK writes back this saved theme, as Cancel does.
					action_global = ACTION_CANCEL;
					Log.d("Colorvalue", current_color + " ");
					// No title and no dismissal by outside touch, so the dialog closes only
					// through OK or Cancel; the transparent window leaves only the layout's own
					// background visible.
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setContentView(R.layout.themedialog);
					final LinearLayout btnok = (LinearLayout) dialog
							.findViewById(R.id.btnok);
					final Button theme_ok = (Button) dialog
							.findViewById(R.id.theme_ok);
					final LinearLayout btncancel = (LinearLayout) dialog
							.findViewById(R.id.btnCancel);
					final RelativeLayout themeheader = (RelativeLayout) dialog
							.findViewById(R.id.header_themes);
					themeheader.setBackgroundColor(color);
					theme_ok.setTextColor(color);
					// Cancel restores the theme saved when the dialog opened; setColor has already
					// refreshed color, so the header, OK text and topLayout are repainted with it.
					btncancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							setActionandtheme(ACTION_CANCEL);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);
							topLayout.setBackgroundColor(color);
							dialog.dismiss();

						}
					});

					// Each tile icon is tinted with the theme color it selects; mutate gives the
					// drawable its own state, so the tint does not carry over to other users of
					// the same image.
					ImageView theme1 = (ImageView) dialog
							.findViewById(R.id.theme1_img);
					Drawable themeclr = theme1.getDrawable();
					if (themeclr != null) {
						themeclr = themeclr.mutate();
						themeclr.setColorFilter(getResources().getColor(
								R.color.blue_color_theme),
								PorterDuff.Mode.SRC_IN);
					}
					theme1.setImageDrawable(themeclr);

					ImageView theme2 = (ImageView) dialog
							.findViewById(R.id.theme2_img);
					Drawable themeclr2 = theme2.getDrawable();
					if (themeclr2 != null) {
						themeclr2 = themeclr2.mutate();
						themeclr2.setColorFilter(getResources().getColor(
								R.color.teal_theme), PorterDuff.Mode.SRC_IN);

					}
					theme2.setImageDrawable(themeclr2);

					ImageView theme3 = (ImageView) dialog
							.findViewById(R.id.theme3_img);
					Drawable themeclr3 = theme3.getDrawable();
					if (themeclr3 != null) {
						themeclr3 = themeclr3.mutate();
						themeclr3.setColorFilter(getResources().getColor(
								R.color.pink_new_theme), PorterDuff.Mode.SRC_IN);

					}
					theme3.setImageDrawable(themeclr3);

					ImageView theme4 = (ImageView) dialog
							.findViewById(R.id.theme4_img);
					Drawable themeclr4 = theme4.getDrawable();
					if (themeclr4 != null) {
						themeclr4 = themeclr4.mutate();

						themeclr4.setColorFilter(getResources().getColor(
								R.color.sblue_theme), PorterDuff.Mode.SRC_IN);

					}

					theme4.setImageDrawable(themeclr4);
					ImageView theme5 = (ImageView) dialog
							.findViewById(R.id.theme5_img);
					Drawable themeclr5 = theme5.getDrawable();
					if (themeclr5 != null) {
						themeclr5 = themeclr5.mutate();
						themeclr5.setColorFilter(getResources().getColor(
								R.color.indigo_fade_theme),
								PorterDuff.Mode.SRC_IN);
					}
					theme5.setImageDrawable(themeclr5);

					final LinearLayout themel1 = (LinearLayout) dialog
							.findViewById(R.id.theme1);
					// A tile tap commits its theme at once; setColor updates color first, so the
					// header and OK text below show the picked color.
					themel1.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {

							setActionandtheme(ACTION_1_THEME);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);

						}
					});

					final LinearLayout themel2 = (LinearLayout) dialog
							.findViewById(R.id.theme2);
					themel2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							setActionandtheme(ACTION_2_THEME);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);
						}
					});

					final LinearLayout themel3 = (LinearLayout) dialog
							.findViewById(R.id.theme3);
					themel3.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							setActionandtheme(ACTION_3_THEME);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);
						}
					});

					final LinearLayout themel4 = (LinearLayout) dialog
							.findViewById(R.id.theme4);
					themel4.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							setActionandtheme(ACTION_4_THEME);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);
						}
					});

					final LinearLayout themel5 = (LinearLayout) dialog
							.findViewById(R.id.theme5);
					themel5.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							setActionandtheme(ACTION_5_THEME);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);

						}
					});
					// OK reapplies action_global: the tile last tapped in this dialog, or the
					// theme the dialog opened with if none was tapped.
					btnok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {

							// For example, after a tap on the teal tile, action_global is
							// ACTION_2_THEME, and OK commits teal again before closing.
							setActionandtheme(action_global);
							themeheader.setBackgroundColor(color);
							theme_ok.setTextColor(color);

							dialog.dismiss();

						}
					});
					dialog.show();

				}

				else if (currentSelectedFragment == 4) {

					// Shows only the settings bar; it keeps whatever color setColor last painted
					// on it.
					Log.d("settingfrag", "setting frag opend   ");
					rltTopNote.setVisibility(View.GONE);
					rltTopNotebooks.setVisibility(View.GONE);
					rltLayoutTop.setVisibility(View.GONE);
					rltTopTags.setVisibility(View.GONE);
					rltTopSetting.setVisibility(View.VISIBLE);
					rltTopTags.setBackgroundColor(color);

				}

				else if (currentSelectedFragment == 6) {
					// The privacy and rate entries open external pages and leave the pager and
					// bars unchanged.
					promo.showPrivacyPolicy("http://www.notes-host.example/privacy/index.html");
				}
				else if (currentSelectedFragment == 7) {					
					RateApp.showRatePage(MainActivity.this);
				}
				
			}
		});
		Log.d("searchvisibility", "on main activity on create..   "
				+ lltMenu.getVisibility() + "   "
				+ lltPagerOverlap.getVisibility() + "       "
				+ lltExtra.getVisibility());
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list are seen
	 * through notesList.
	 */
	public void setList(List<Note> notes) {

		notesList = notes;
		Log.d("setlist", "setLis    " + notesList.size());

	}

	/**
	 * Reads the saved theme id, resolves it and paints all six top-bar layouts, hidden ones
	 * included, so switching pages later shows the right color.
	 */
	void setColor() {
		color = context.getResources().getColor(
				preferences.getInt(THEME_COLOR_PREF, R.color.blue_color_theme));
		rltLayoutTop.setBackgroundColor(color);
		rltTopTags.setBackgroundColor(color);
		rltTopNotebooks.setBackgroundColor(color);
		rltTopNote.setBackgroundColor(color);
		rltTopSetting.setBackgroundColor(color);
		lltrelativeLayoutTop.setBackgroundColor(color);

	}

	
	/**
	 * Does nothing until onServiceConnected has set mService; otherwise it asks the service to
	 * connect to Drive with the flag set to true.
	 */
	public void switchAccount() {
		Log.d("settingfrag", " in switchaccount in mainactivity     "+mService);
		if(mService!=null){
		mService.connectedToDrive(true);
		}
		
	}

	/**
	 * Each theme choice commits its color resource id at once and recolors every top bar, so
	 * tapping a tile in the dialog already persists the theme. Only the theme actions update
	 * action_global, which the dialog sets to ACTION_CANCEL when it opens; cancel writes back
	 * current_color, the resource id saved when the dialog opened.
	 */
	private void setActionandtheme(int action) {
		switch (action) {
		case ACTION_1_THEME: {
			action_global = ACTION_1_THEME;

			pref_Editor.putInt(THEME_COLOR_PREF, R.color.blue_color_theme);
			pref_Editor.commit();

			setColor();

			break;
		}

		case ACTION_2_THEME: {

			action_global = ACTION_2_THEME;
			pref_Editor.putInt(THEME_COLOR_PREF, R.color.teal_theme);
			pref_Editor.commit();
			setColor();
			break;
		}

		case ACTION_3_THEME: {
			action_global = ACTION_3_THEME;
			pref_Editor.putInt(THEME_COLOR_PREF, R.color.pink_new_theme);
			pref_Editor.commit();
			setColor();
			break;
		}

		case ACTION_4_THEME: {
			action_global = ACTION_4_THEME;
			pref_Editor.putInt(THEME_COLOR_PREF, R.color.sblue_theme);
			pref_Editor.commit();
			setColor();
			break;
		}

		case ACTION_5_THEME: {
			action_global = ACTION_5_THEME;
			pref_Editor.putInt(THEME_COLOR_PREF, R.color.indigo_fade_theme);
			pref_Editor.commit();
			setColor();
			break;
		}
		case ACTION_CANCEL: {
			pref_Editor.putInt(THEME_COLOR_PREF, current_color);
			pref_Editor.commit();
			setColor();
			break;
		}

		// Any other code leaves the preferences and colors unchanged.
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("LifeCycle", "MainActivity onPause");
	}

	/**
	 * On connect it keeps the service and gives it this activity as context and callback; on
	 * disconnect only mBound is cleared, and mService keeps its last value.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			LocalBinder binder = (LocalBinder) service;

			mService = binder.getService();

			mService.setContext(MainActivity.this);
			mService.setCallBack(MainActivity.this);

			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};
	boolean mBound = false;

	@Override
	protected void onStart() {
		super.onStart();

		final Intent intent = new Intent(this, SyncService.class);
		// Paired with the unbind in onStop; BIND_AUTO_CREATE creates the service if it is not
		// already running.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Log.i("LifeCycle", "MainActivity onStart");

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The callback is cleared before unbinding, so the service holds no reference back to this
		// activity's views while it is stopped.
		if (mService != null) {
			mService.setCallBack(null);
		}
		if (mConnection != null)
			unbindService(mConnection);
		mBound = false;
		Log.i("LifeCycle", "MainActivity onStop");
	}

	/**
	 * Shared by the menu icon on each top bar; it opens the left drawer.
	 */
	protected View.OnClickListener mMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			hideMenu();
			drawerLayout.openDrawer(drawerleft);

		}
	};

	/**
	 * Only logs the visibility of the menu and the overlay; callers such as onBackPressed and the
	 * create entries get no other effect from it.
	 */
	public void hideMenu() {
		Log.d("searchvisibility",
				"on hide menuu..//  " + lltMenu.getVisibility() + "  "
						+ lltPagerOverlap.getVisibility());

	}

	/**
	 * Only a non-null, non-empty map is passed to the notes fragment; null or empty input only
	 * logs.
	 */
	public void refreshNote(HashMap<String, String> conflictList) {
		if (conflictList != null && conflictList.size() > 0)
			fgNote.setConflictList(conflictList);
		Log.d("datainsert", "data refreshnote");
	}

	public void importingConflictFile() {

	}

	/**
	 * The table and column names are joined into the SQL text and only the key is bound as an
	 * argument; for example ("Notes", "status", "active") runs "Select * from Notes where status =
	 * ?" and returns true if any row matches, false for none.
	 */
	public boolean dbHasData(SQLiteDatabase sqlDB, String searchTable,
			String searchColumn, String searchKey) {
		String query = "Select *" + " from " + searchTable + " where "
				+ searchColumn + " = ?";
		Cursor cursor = sqlDB.rawQuery(query, new String[] { searchKey });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/**
	 * 
	 * @return true if file is deleted successfully
	 */

	public Boolean deleteInternalFile(String deletedFileName) {

		// Builds <external storage>/<app_name>/sync/notes/<name>.xml; for the name "abc" the file
		// is .../sync/notes/abc.xml. It returns false when the file is missing or the delete
		// fails, and never returns null.
		String folderpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/";
		String appName = getResources().getString(R.string.app_name);
		folderpath = folderpath + appName + "/sync/notes/";
		File deleteFile = new File(folderpath + deletedFileName + ".xml");
		Log.d(TAG, "file path: " + deleteFile.getPath());
		if (deleteFile.exists()) {
			if (deleteFile.delete()) {
				Log.d(TAG, "file deleted");
				return true;
			} else {
				if (DEBUG)
					Log.d(TAG, "file not deleted");
			}
		} else {
			Log.d(TAG, "file does not exist");
		}
		return false;
	}

	/**
	 * Only logs the flag; it keeps no sync state.
	 */
	public void setAlreadySynced(boolean isAlreadySynced) {
		Log.d(TAG, "setAlreadySynced: "+isAlreadySynced);
	}

	@Override
	public void startAnim() {
		Log.d("stopanim", "in main  staranim");

		// Starts the endless rotate animation on the sync button while a sync runs.
		syncBtn.startAnimation(rotate);

	}

	@Override
	public void stopAnim() {

		Log.d("stopanim", "in main  stopanim");

		// cancel stops the repeating animation, and reset returns it to 0 degrees, so the next
		// startAnim begins from the start.
		rotate.cancel();
		rotate.reset();

	}

	public void setFragment(int fragment_position) {
		showLog("set fragment");
		// The index is a position in list: 0 notes, 1 notebooks, 2 tags, 3 settings.
		pager.setCurrentItem(fragment_position);
	}

	/**
	 * The order of adds sets the pager positions, which getItem and onBackPressed read by index;
	 * the fg fields keep the same instances for the toolbar handlers.
	 */
	public void addAllFragmentsIntoList() {
		fgTags = new FragmentTags();
		fgNote = new FragmentNotes();
		fgNotebook = new FragmentNotebooks();
		fgSetting = new FragmentSetting();
		list.add(fgNote);
		list.add(fgNotebook);
		list.add(fgTags);
		list.add(fgSetting);
		showLog("size after adding all the fragments into list = " + list.size());
	}

	public void showToast(String msg) {
		// The ShowMyToast object is built only for the toast it shows.
		new ShowMyToast(this, msg);
	}

	public void showLog(String msg) {
		Log.i("MainActivity", msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super first lets FragmentActivity pass results from fgNote's requests on to that
		// fragment.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("foldercallback",
				"onActivityResult: in main   " + requestCode + " "
						+ resultCode + "     " + mService);
		// For REQUEST_PERMISSION, the service is told connectedToDrive(false) only when the result
		// is OK and the service is bound; every other outcome shows the toast. For
		// REQUEST_CODE_RESOLUTION, a non-OK result shows the toast, while an OK result with no bound
		// service does nothing.
		switch (requestCode) {
		case SyncService.REQUEST_PERMISSION:
			if (mService != null && resultCode == Activity.RESULT_OK) {
				mService.connectedToDrive(false);
			} else {

				showToast("check internet connection");

			}
			break;
		case SyncService.REQUEST_CODE_RESOLUTION:
			Log.d("foldercallback", "mService: " + mService);
			if (resultCode == Activity.RESULT_OK) {
				if (mService != null) {
					mService.reConnect();
				}
			} else {
				showToast("check internet connection");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d("comparing", "adding in calling comparing on reume");

		// Runs on every resume, so counts change after returning from ActivityCreateNote or other
		// screens.
		setTotalCountTagsNotesNotebook();

		Log.i("LifeCycle", "MainActivity onResume");
	}

	/**
	 * queryNumEntries returns the row count of each table; notes count only while active, since a
	 * deleted note stays as an inactive row. The database is closed before the
	 * counts reach any view, and the long counts are narrowed to int for the top-bar setters.
	 */
	public void setTotalCountTagsNotesNotebook() {

		// A new helper is opened on each call and its database closed before the views are
		// touched; Notebooks and Tags count every row.
		MyDatabase db = new MyDatabase(this);
		SQLiteDatabase sqlDB = db.getReadableDatabase();
		long countNotes = DatabaseUtils.queryNumEntries(sqlDB,
				"Notes", "status = ?", new String[] { "active" });
		long countNotebook = DatabaseUtils.queryNumEntries(sqlDB,
				"Notebooks");
		long countTag = DatabaseUtils.queryNumEntries(sqlDB,
				"Tags");
		sqlDB.close();
		// A count of 12 is shown as the text "12" through string concatenation.
		textViewNoOfNotes.setText("" + countNotes);
		textViewNoOfNotebooks.setText("" + countNotebook);
		textViewNoOfTags.setText("" + countTag);

		// These setters only log the counts; the int casts would wrap only above 2,147,483,647
		// rows.
		setTopTotalCountsNotes((int) countNotes);
		setTopTotalCountsNotebook((int) countNotebook);
		setTopTotalCountsTag((int) countTag);

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	
	public void visibleMenu() {

	}

	@Override
	public void onBackPressed() {
		Log.d("searchvisibility",
				"on main activity backpressed   " + lltMenu.getVisibility()
						+ "   " + lltPagerOverlap.getVisibility() + "   "
						+ lltExtra.getVisibility() + "    ");

		// Back first closes an open drawer. Otherwise, on the notes page the fragment's
		// myOnBackPressed decides what happens, and on any other page the notes bar is shown and
		// the pager returns to page 0.
		if (drawerLayout.isDrawerOpen(drawerleft)) {
			drawerLayout.closeDrawer(drawerleft);
			hideMenu();

		} else {

			int x = pager.getCurrentItem();
			// The pager position indexes list directly, so pager positions and list order must
			// stay the same.
			BaseFragment bfg = list.get(x);
			Log.d("searchvisibility",
					"on main activity backpressed  in else   " + x);
			if (pager.getCurrentItem() == 0) {

				bfg.myOnBackPressed(this);

			} else {
				rltTopNote.setVisibility(View.VISIBLE);
				rltTopNotebooks.setVisibility(View.GONE);
				rltTopSetting.setVisibility(View.GONE);
				rltTopTags.setVisibility(View.GONE);
				pager.setCurrentItem(0);

			}
		}
		Log.d("searchvisibility",
				"on main activity backpressed  after else    "
						+ drawerLayout.isDrawerOpen(drawerleft));
	}

	/**
	 * The three top-count setters only write to the log through showLog.
	 */
	public void setTopTotalCountsNotes(int count) {
		showLog("notes count = " + count);
	}

	public void setTopTotalCountsNotebook(int count) {
		showLog("notebook count = " + count);
	}

	public void setTopTotalCountsTag(int count) {
		showLog("tags count = " + count);
	}

	/**
	 * Every gesture callback returns false or does nothing, so the detector fed by the pager and
	 * overlay triggers no action.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * Page count and order come straight from list, so its four entries bound the pager.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for pages it has not yet added to the
			// FragmentManager, and it returns the instance created in addAllFragmentsIntoList.
			return list.get(position);
		}

		@Override
		public int getCount() {

			return list.size();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {

		return false;

	}
}

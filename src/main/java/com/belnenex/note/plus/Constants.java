/*
 * Shared-preference file and key names, plus the attachment type codes 1 to 4 that the attachment
 * adapter switches on to pick an icon and an action.
 */
package com.belnenex.note.plus;

public class Constants {
	final static String SHRD_SETTINGS = "Settings";
	final static String SETTINGS_LIST_TYPE = "ListType";
	final static String SETTINGS_RECENT_PICK_FILE_ACTION = "PickFileAction";
	final static String SETTINGS_SORTING_TYPE = "SortingType";
	final static String SETTINGS_RECENT_NOTEBOOK1 = "Notebook1";
	
    public static final int VIDEO = 4;
    public static final int FILE = 3;
    public static final int AUDIO = 2;
    public static final int IMAGE = 1;
}

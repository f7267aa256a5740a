/*
 * Holds one menu row's icon resource id and display name.
 */
package com.belnenex.note.plus;

public class MenuList  {
	int icon;
	String funName;
	MenuList(int ic, String name){
		icon = ic;
		funName = name;
		
	}

}

/*
 * Holds a notebook's id, name, note count and selection flag, and supplies orderings for sorting
 * notebooks. The instance compare orders by name case-sensitively, while four static comparators
 * order by name ignoring case or by note count, each ascending or descending. Every name
 * comparison calls a method on getName(), so names must be non-null.
 */
package com.belnenex.note.plus;

import java.util.Comparator;

public class Notebook implements Comparator<Notebook> {
    String id, name;
    boolean selected;
    int noOfNotes;

    public Notebook(String id, String name, int noOfNotes, boolean selected) {
        this.id = id;
        this.name = name;
        this.noOfNotes = noOfNotes;
        this.selected = selected;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNoOfNotes() {
        return noOfNotes;
    }

    public void setNoOfNotes(int noOfNotes) {
        this.noOfNotes = noOfNotes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compare(Notebook object1, Notebook object2) {
        String title1 = object1.getName();
        String title2 = object2.getName();
        return title1.compareTo(title2);
    }

    public static Comparator<Notebook> getNameAscendComparator() {
        return NameAscendComparator;
    }

    public static Comparator<Notebook> getNameDecendComparator() {
        return NameDescendComparator;
    }

    public static Comparator<Notebook> getTitleCountAscendComparator() {
        return TitleCountAscendComparator;
    }

    public static Comparator<Notebook> getTitleCountDecendComparator() {
        return TitleCountDescendComparator;
    }

    public static Comparator<Notebook> NameAscendComparator = new Comparator<Notebook>() {
        public int compare(Notebook object1, Notebook object2) {
            // Both names are upper-cased before comparing, so apple and Apple compare as equal.
            String itemName1 = object1.getName().toUpperCase();
            String itemName2 = object2.getName().toUpperCase();
            return itemName1.compareTo(itemName2);
        }
    };
    public static Comparator<Notebook> NameDescendComparator = new Comparator<Notebook>() {
        public int compare(Notebook object1, Notebook object2) {

            String itemName1 = object1.getName().toUpperCase();
            String itemName2 = object2.getName().toUpperCase();

            // Arguments are swapped relative to the ascending comparator, which reverses the
            // order.
            return itemName2.compareTo(itemName1);
        }
    };
    public static Comparator<Notebook> TitleCountAscendComparator = new Comparator<Notebook>() {

        public int compare(Notebook object1, Notebook object2) {

            int noteCount1 = object1.getNoOfNotes();
            int noteCount2 = object2.getNoOfNotes();
            // A three-way test instead of subtraction, so large or negative counts cannot overflow
            // into the wrong sign.
            return noteCount1 == noteCount2 ? 0 : noteCount1 > noteCount2 ? 1 : -1;
        }
    };
    public static Comparator<Notebook> TitleCountDescendComparator = new Comparator<Notebook>() {
        public int compare(Notebook object1, Notebook object2) {
            int noteCount1 = object1.getNoOfNotes();
            int noteCount2 = object2.getNoOfNotes();

            // Reversed test: compare(5, 3) finds 3 > 5 false and returns -1, so the notebook with
            // 5 notes sorts first.
            return noteCount1 == noteCount2 ? 0 : noteCount2 > noteCount1 ? 1 : -1;

        }
    };
}

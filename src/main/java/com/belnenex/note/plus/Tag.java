/*
 * Model for a tag with its note count and selection flag, plus comparators that sort tag lists by
 * title or by count in either direction. The static comparators are exposed through getters. The
 * class's own compare ignores the instance it is called on and orders by title case-sensitively.
 */
package com.belnenex.note.plus;

import java.util.Comparator;

public class Tag implements Comparator<Tag> {

    String id;
    String title;
    int noOfNotes;
    boolean selected;

    public Tag(String id, String title, int noOfNotes, boolean selected) {
        this.id = id;
        this.title = title;
        this.noOfNotes = noOfNotes;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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


    /**
     * Title comparisons upper-case both titles first, so 'apple' sorts before 'Banana'; a null
     * title throws.
     */
    public static Comparator<Tag> TitleAscendComparator = new Comparator<Tag>() {

        @Override
        public int compare(Tag object1, Tag object2) {
            //ascending order
            String oneTitle = object1.getTitle().toUpperCase();
            String twoTitle = object2.getTitle().toUpperCase();

            return oneTitle.compareTo(twoTitle);
        }
    };

    /**
     * Swapping the operands reverses the order; titles that are equal ignoring case still compare
     * as 0.
     */
    public static Comparator<Tag> TitleDescendComparator = new Comparator<Tag>() {

        @Override
        public int compare(Tag object1, Tag object2) {
            String title1 = object1.getTitle().toUpperCase();
            String title2 = object2.getTitle().toUpperCase();

            //descending order
            return title2.compareTo(title1);
        }
    };

    /**
     * Compares counts with explicit tests rather than subtraction, so it returns only -1, 0 or 1;
     * for example counts 3 and 5 give -1, placing 3 first.
     */
    public static Comparator<Tag> TagCountAscendComparator = new Comparator<Tag>() {

        @Override
        public int compare(Tag object1, Tag object2) {
            //ascending order
            int tagCount1 = object1.getNoOfNotes();
            int tagCount2 = object2.getNoOfNotes();
            return tagCount1 == tagCount2 ? 0 : tagCount1 > tagCount2 ? 1 : -1;

        }
    };
    /**
     * Same three-way test with the roles swapped: counts 3 and 5 give 1, placing 5 first.
     */
    public static Comparator<Tag> TagCountDescendComparator = new Comparator<Tag>() {

        @Override
        public int compare(Tag object1, Tag object2) {
            //descending order
            int tagCount1 = object1.getNoOfNotes();
            int tagCount2 = object2.getNoOfNotes();
            return tagCount1 == tagCount2 ? 0 : tagCount2 > tagCount1 ? 1 : -1;

        }
    };

    /**
     * Unlike TitleAscendComparator this is case-sensitive: 'Banana' sorts before 'apple' because
     * upper-case letters come first in Unicode order.
     */
    @Override
    public int compare(Tag object1, Tag object2) {
        String name1 = object1.getTitle();
        String name2 = object2.getTitle();
        return name1.compareTo(name2);
    }


    public static Comparator<Tag> getTitleAscendComparator() {
        return TitleAscendComparator;
    }

    public static Comparator<Tag> getTitleDecendComparator() {
        return TitleDescendComparator;
    }

    public static Comparator<Tag> getTagCountAscendComparator() {
        return TagCountAscendComparator;
    }

    public static Comparator<Tag> getTagCountDecendComparator() {
        return TagCountDescendComparator;
    }
}

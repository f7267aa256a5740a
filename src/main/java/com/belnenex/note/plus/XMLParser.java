/*
 * Reads an XML export made of row elements into a list of XMLParserObject; each row holds col
 * elements whose name attribute selects a field. parse pulls events one by one, creates a new
 * object at each row start, fills it from each col's text and adds it to rows at the row's end.
 */
package com.belnenex.note.plus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

    private XMLParserObject row;
    /**
     * A field rather than a local, so calling parse again on the same instance appends to the same
     * list that an earlier call returned.
     */
    List<XMLParserObject> rows = new ArrayList<XMLParserObject>();

    public List<XMLParserObject> parse(InputStream inputStream) {

        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the input.
            xpp.setInput(inputStream, null);

            int eventType = xpp.getEventType();


            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for text events, but it is only read in the start-tag and
                // end-tag cases.
                String tagname = xpp.getName();


                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("row")) {
                            row = new XMLParserObject();
                        }
                        // A col is only valid inside a row, since row is set when a row starts,
                        // and it must carry a name attribute, whose value is dereferenced
                        // directly.
                        if (tagname.equalsIgnoreCase("col")) {
                            if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("_id")) {
                                // nextText reads the col's text and leaves the parser on its end
                                // tag, so the next() call below moves past the col.
                                row.setId(xpp.nextText());
                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("name")) {
                                row.setName(xpp.nextText());
                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("description")) {
                                row.setDescription(xpp.nextText());
                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("lastModified")) {
                                // Numeric columns are parsed directly; non-numeric text throws
                                // NumberFormatException, which the catch blocks below do not
                                // handle.
                                row.setLastmodified(Long.parseLong(xpp.nextText()));
                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("dateCreated")) {
                                row.setDateCreated(Long.parseLong(xpp.nextText()));
                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("notebookID")) {
                                row.setNootebookId(xpp.nextText());
                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("tagId")) {
                                row.setTagId(xpp.nextText());

                            } else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("reminder")) {
                                row.setReminder(Long.parseLong(xpp.nextText()));
                            }else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("NoteAlarmId")) {
                                row.setNoteAlarmId(Integer.parseInt(xpp.nextText()));
                            }else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("status")) {
                                row.setStatus(xpp.nextText());
                            }else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("version")) {
                                row.setVersion(Integer.parseInt(xpp.nextText()));
                            }else if (xpp.getAttributeValue(null, "name").equalsIgnoreCase("editstate")) {
                                row.setEditState(Integer.parseInt(xpp.nextText()));
                            } else {
                                // Any other column name is read as a boolean: 'true' in any letter
                                // case gives true, anything else gives false.
                                row.setSyncValue(Boolean.parseBoolean(xpp.nextText()));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagname.equalsIgnoreCase("row")) {
                            rows.add(row);
                        }
                        break;

                }
                eventType = xpp.next();
            }


        } catch (XmlPullParserException e) {
            // On a malformed document or a read error, the rows collected so far are still
            // returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }


        return rows;
    }


}

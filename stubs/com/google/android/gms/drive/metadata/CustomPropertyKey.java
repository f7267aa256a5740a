/*
 * Stand-in for Google Play services' CustomPropertyKey (Play services are not on these machines):
 * a custom property's name and visibility (0 public, as the REST API's properties; 1 private, as
 * its appProperties).
 */
package com.google.android.gms.drive.metadata;

public class CustomPropertyKey {
    public static final int PUBLIC = 0;
    public static final int PRIVATE = 1;
    final String key;
    final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPropertyKey && ((CustomPropertyKey) o).key.equals(key)
                && ((CustomPropertyKey) o).visibility == visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }

    @Override
    public String toString() {
        return key + "(" + visibility + ")";
    }
}

/*
 * Stand-in for Google Play services' MetadataChangeSet (Play services are not on these machines):
 * the title, MIME type and custom properties a new file gets.
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MetadataChangeSet {
    final String title;
    final String mimeType;
    final Map<CustomPropertyKey, String> customProperties;

    MetadataChangeSet(Builder b) {
        title = b.title;
        mimeType = b.mimeType;
        customProperties = new LinkedHashMap<>(b.customProperties);
    }

    public static class Builder {
        String title;
        String mimeType;
        final Map<CustomPropertyKey, String> customProperties = new LinkedHashMap<>();

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            customProperties.put(key, value);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}

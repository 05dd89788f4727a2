/*
 * Stand-in for Google+ services' Person (GoogleApiClient era), written for this project from its
 * callers; not Google's code. A stand-in person has a display name, which is also its formatted
 * name, no nickname, and a picture when an address is given.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Name {
        private final String formatted;

        public Name(String formatted) {
            this.formatted = formatted;
        }

        public String getFormatted() {
            return formatted;
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final String imageUrl;

    public Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasName() {
        return hasDisplayName();
    }

    public Name getName() {
        return new Name(displayName);
    }

    public boolean hasNickname() {
        return false;
    }

    public String getNickname() {
        return null;
    }

    public boolean hasImage() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public Image getImage() {
        return new Image(imageUrl);
    }
}

// Stands in for the Facebook SDK's Profile: the signed-in user's names, as a test sets them.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    final String id;
    final String firstName;
    final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}

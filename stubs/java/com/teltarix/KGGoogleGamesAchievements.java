// Stand-in for the Kakao game SDK (com.teltarix.KG*): Google Play Games achievements.
package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class KGGoogleGamesAchievements {
    public static final Set<String> unlocked = new LinkedHashSet<>();

    public static void unlock(String id) {
        if (KGGoogleGames.loggedIn)
            unlocked.add(id);
    }

    public static void showAchievementView(Activity activity) {
        // A plain list dialog here, not the Play Games achievements screen.
        new AlertDialog.Builder(activity).setTitle("Achievements")
                .setItems(unlocked.toArray(new String[0]), null).show();
    }
}

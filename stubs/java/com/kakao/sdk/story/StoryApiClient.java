// Stand-in for the Kakao story SDK (com.kakao.sdk.story): a Story user is a player signed in with
// Kakao in the Kakao game SDK stand-in; uploads and posts are kept while the app runs.
package com.kakao.sdk.story;

import com.kakao.sdk.story.model.StoryPostResult;
import com.teltarix.KGIdpProfile;
import com.teltarix.KGLocalPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class StoryApiClient {
    private static final StoryApiClient instance = new StoryApiClient();
    public final List<String> posts = new ArrayList<>();

    public static StoryApiClient getInstance() {
        return instance;
    }

    public void isStoryUser(Function2<Boolean, Throwable, Unit> callback) {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        // Answers at once on the caller's thread, whereas the Kakao SDK answers after a network
        // request.
        callback.invoke(player != null && player.getIdpProfile().getIdpCode() == KGIdpProfile.KGIdpCode.Kakao, null);
    }

    public void postNote(String content, Function2<StoryPostResult, Throwable, Unit> callback) {
        posts.add(content);
        callback.invoke(new StoryPostResult("story_" + posts.size()), null);
    }

    public void upload(List<File> images, Function2<List<String>, Throwable, Unit> callback) {
        List<String> paths = new ArrayList<>();
        for (File f : images) {
            // The first path that is not a regular file ends the upload with FileNotFoundException
            // and no paths; nothing is sent anywhere.
            if (!f.isFile()) {
                callback.invoke(null, new FileNotFoundException(f.getPath()));
                return;
            }
            paths.add("story/" + f.getName());
        }
        callback.invoke(paths, null);
    }

    public void postPhoto(List<String> images, String content, Function2<StoryPostResult, Throwable, Unit> callback) {
        posts.add(content + " " + images);
        callback.invoke(new StoryPostResult("story_" + posts.size()), null);
    }
}

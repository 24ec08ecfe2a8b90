// Stand-in for the Kakao story SDK (com.kakao.sdk.story): a posted story.
package com.kakao.sdk.story.model;

public class StoryPostResult {
    private final String id;

    public StoryPostResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

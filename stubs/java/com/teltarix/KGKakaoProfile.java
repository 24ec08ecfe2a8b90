// Stand-in for the Kakao game SDK (com.teltarix.KG*): a Kakao profile and its invitable friends.
package com.teltarix;

import java.util.ArrayList;
import java.util.List;

public class KGKakaoProfile extends KGIdpProfile {
    /** Kakao friends of the signed-in user that are not players of the game. */
    public static final List<KGKakaoProfile> invitableFriends = new ArrayList<>();

    private final String nickname;
    private final String thumbnailImageUrl;

    public KGKakaoProfile(String uuid, String nickname, String thumbnailImageUrl) {
        super(KGIdpCode.Kakao, uuid);
        this.nickname = nickname;
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public static class KGKakaoFriendsResponse {
        private final int totalCount;
        private final List<KGKakaoProfile> friendList;

        KGKakaoFriendsResponse(int totalCount, List<KGKakaoProfile> friendList) {
            this.totalCount = totalCount;
            this.friendList = friendList;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public List<KGKakaoProfile> getFriendList() {
            return friendList;
        }
    }

    public static void loadInvitableFriendProfiles(int offset, int limit, KGResultCallback<KGKakaoFriendsResponse> callback) {
        if (!KGSession.isKakao()) {
            KGSession.post(callback, KGResult.INVALID_STATE, "not a Kakao session", null);
            return;
        }
        int from = Math.min(offset, invitableFriends.size());
        // Paging is done locally over invitableFriends; an offset past the end gives an empty page
        // with the full count, and a negative offset or limit throws from subList.
        List<KGKakaoProfile> page = new ArrayList<>(invitableFriends.subList(from, Math.min(from + limit, invitableFriends.size())));
        KGSession.post(callback, KGResult.SUCCESS, "success", new KGKakaoFriendsResponse(invitableFriends.size(), page));
    }
}

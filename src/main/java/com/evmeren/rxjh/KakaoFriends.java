/*
 * Keeps a list of friend entries behind a small state machine guarded by the list's own lock. A
 * fill cycle runs StartRetrieveFriend, then AddFriend for each friend, then EndRetrieveFriend. A
 * read cycle runs StartGameGetFriend, then GetFriendNum and GameGetFriend, then EndGameGetFriend.
 * Each Start call succeeds only from idle, and AddFriend and GameGetFriend each need a different
 * state, so filling and reading never succeed within the same cycle.
 */
package com.evmeren.rxjh;

import android.util.Log;

import com.teltarix.KGKakaoProfile;

import java.util.ArrayList;

public class KakaoFriends {
	
    protected class KFriend
    {
    	public String nickName;
    	public String id;
    	public String pathImg;
    	public KGKakaoProfile kakaoProfile;
    }
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_RETRIEVE_FRIEND = 1;
    private static final int STATE_GAME_GET_FRIEND = 2;
    private String mSuccInviteNum = null;
    private boolean mbInitialized;
    private int mState;
    private ArrayList<KFriend> mFriendList;
    
    public KakaoFriends() {
    	mState = STATE_IDLE;
    	mFriendList = new ArrayList<KFriend>();
    	mbInitialized = false;
    }
    
    public void ResetData( ) {
    	synchronized (mFriendList) {
			mState = STATE_IDLE;
			mbInitialized = false;
			mFriendList.clear();
		}
    }
    
    public boolean StartRetrieveFriend( ) {
    	synchronized (mFriendList) {
    		// The flag is set even when the call fails below, so GetFriendNum only needs one
    		// attempt to have been made.
    		mbInitialized = true;
			if (mState != STATE_IDLE) {
				return false;
			}
			
			mFriendList.clear();
			mState = STATE_RETRIEVE_FRIEND;
			return true;
		}
    }
    
	public void SetSuccInviteNum(String succInviteNum){
		// Stored without taking the lock, unlike the list and its state.
		mSuccInviteNum = succInviteNum;
	}
	public String GetSuccInviteNum(){
		return mSuccInviteNum;
	}
    public boolean AddFriend(String id, String nickName, String pathImg, KGKakaoProfile kakaoProfile) {
    	synchronized (mFriendList) {
			if (mState != STATE_RETRIEVE_FRIEND) {
				return false;
			}
			KFriend element = new KFriend();
			element.id = id;
			element.nickName = nickName;
			element.pathImg = pathImg;
			element.kakaoProfile = kakaoProfile;
			mFriendList.add(element);
			return true;
		}
    }
    
    public boolean EndRetrieveFriend( ) {
    	synchronized (mFriendList) {
			if (mState != STATE_RETRIEVE_FRIEND) {
				return false;
			}
			mState = STATE_IDLE;
			return true;
		}
    }
    
    public boolean StartGameGetFriend( ) {
    	synchronized (mFriendList) {
			if (mState != STATE_IDLE) {
				return false;
			}
			mState = STATE_GAME_GET_FRIEND;
			return true;
		}
    }
    
    public KFriend GameGetFriend( int idx ) { 	 
    	synchronized (mFriendList) {
			if (mState != STATE_GAME_GET_FRIEND) {
				return null;
			}
			// An idx outside 0 to size-1 throws IndexOutOfBoundsException from ArrayList.get.
			return mFriendList.get(idx);
		}
    }
    
    public boolean EndGameGetFriend( ) {
    	synchronized (mFriendList) {
			if (mState != STATE_GAME_GET_FRIEND) {
				return false;
			}
			mState = STATE_IDLE;
			return true;
		}
    }
    
    public int GetFriendNum() {
    	synchronized (mFriendList) {
			// -1 means not ready, so callers can tell it apart from an empty list, which returns
			// 0.
			if (!mbInitialized || mState != STATE_GAME_GET_FRIEND) {
				Log.i(GameView.TAG, "KakaoFriends.GetFriendNum.Not Ready!!! state=" + mState);
				return -1;
			}	
			return mFriendList.size();
		}
    }
}

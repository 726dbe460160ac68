package com.prinodor.freemusic.mp3downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.prinodor.freemusic.mp3downloader.interfaces.PlayerSurfaceTouchEvent;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.Constants;

/**
 * Container of the video views and the player controls. While the player is the mini bubble
 * (FloatingPlayerService.sPlayerType 0) every touch goes to the mini listener, which drags, opens
 * or closes the bubble, and none reaches the children. In the other modes touches reach the
 * children as usual.
 */
public class PlayerSurface extends RelativeLayout {

    private PlayerSurfaceTouchEvent mTouchEvent_mini;

    public PlayerSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEvent_mini(PlayerSurfaceTouchEvent touchEvent) {
        mTouchEvent_mini = touchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (FloatingPlayerService.sPlayerType == Constants.PlayerType.PLAYER_TYPE_MINI && mTouchEvent_mini != null) {
            mTouchEvent_mini.onEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}

package com.common.android.moregame.moregameanimation;

/**
 * How the more-games page comes on screen; callers pass {@code ordinal()}.
 * Only the bounce is used (InternalInterfaceManager.showMoreGame).
 */
public enum MoreGameAnimation {
    /**
     * Ordinal 0, the value MoreGames.show compares the passed int with.
     */
    MGAT_BOUNCE
}

/*
 * Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity (the engine is not in this repository).
 * Only what the project uses: it is the activity base that com.zentalia.game.GZCocos2dxActivity extends;
 * the GL view, the GL thread hand-off and the dialogs are the project's own (GZCocos2dxActivity).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
}

/*
 * A Cocos2dxGLSurfaceView subclass that adds nothing, passing only the context to its parent.
 */
package com.zentalia.game;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// Lua 游戏的 GL 视图
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

    public LuaGLSurfaceView(Context context) {
        super(context);
    }
}

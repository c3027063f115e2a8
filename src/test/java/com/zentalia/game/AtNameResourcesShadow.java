package com.zentalia.game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * What a phone's resources do and Robolectric's legacy resources don't: getIdentifier("@drawable/x", ...) finds x
 * (MainActivity looks its splash up that way). Everything else is Robolectric's own ShadowResources.
 */
@Implements(Resources.class)
public class AtNameResourcesShadow extends ShadowResources {
    @RealObject
    private Resources real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // "@drawable/x" becomes "drawable/x", a form the lookup resolves to x.
        if (name != null && name.startsWith("@")) name = name.substring(1);
        // @Direct calls the real Resources.getIdentifier, so the call does not recurse into this
        // shadow.
        return reflector(ResourcesReflector.class, real).getIdentifier(name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}

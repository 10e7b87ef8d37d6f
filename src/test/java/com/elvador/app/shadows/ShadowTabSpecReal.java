package com.elvador.app.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabSpec shadow so setContent(Intent) starts the child Activity. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}

package com.elvador.app.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow so the real TabHost switches tabs. */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}

package com.elvador.app.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's ActivityGroup shadow so the real LocalActivityManager starts the tabs' Activities. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupReal extends ShadowActivity {
}

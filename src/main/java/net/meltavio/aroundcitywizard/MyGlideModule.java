package net.meltavio.aroundcitywizard;

import com.bumptech.glide.n.a;

/**
 * Adds nothing to its superclass, so its defaults apply unchanged.
 */
public final class MyGlideModule
  extends a
{}

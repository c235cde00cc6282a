/*
 * An empty AppGlideModule subclass that adds no Glide options or components.
 */
package net.meltavio.aroundcitywizard;

import com.bumptech.glide.module.AppGlideModule;

public final class MyGlideModule
  extends AppGlideModule
{}

package io.reactivex.y.a;

/**
 * Joins d_2 with e.a.c_2 and declares no members of its own.
 */
public abstract interface e_2<T>
  extends d_2<T>, e.a.c_2
{}

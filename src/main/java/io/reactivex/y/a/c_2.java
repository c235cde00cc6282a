package io.reactivex.y.a;

/**
 * Adds Disposable to d_2, so instances can also be disposed.
 */
public abstract interface c_2<T>
  extends d_2<T>, io.reactivex.disposables.Disposable
{}

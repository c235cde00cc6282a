package io.reactivex.y.a;

import io.reactivex.Observable;

public abstract interface b<T>
{
  /**
   * Implementers hand out their values as an Observable of the same type.
   */
  public abstract Observable<T> a();
}

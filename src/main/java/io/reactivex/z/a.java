package io.reactivex.z;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.observable.ObservableRefCount;

public abstract class a<T>
  extends Observable<T>
{
  public Observable<T> d()
  {
    // Shares this source through ObservableRefCount, which connects on the first subscriber.
    return io.reactivex.a0.a.n(new ObservableRefCount<>(this));
  }
  
  public abstract void c(Consumer<? super Disposable> consumer);
}

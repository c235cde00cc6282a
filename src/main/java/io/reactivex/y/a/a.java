package io.reactivex.y.a;

public interface a<T>
  extends io.reactivex.f<T>
{
  /**
   * The boolean result is decided by each implementation for the given value.
   */
  public abstract boolean a(T value);
}

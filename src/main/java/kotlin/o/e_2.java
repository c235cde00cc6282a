package kotlin.o;

import java.util.List;

import kotlin.jvm.b.l;

/**
 * Every method forwards to j, except a, which forwards to h instead.
 */
public final class e_2
  extends j
{
  public static <T> d_2<T> a(kotlin.jvm.b.a<? extends T> supplier, l<? super T, ? extends T> function)
  {
    return h.a(supplier, function);
  }
  
  public static <T> Iterable<T> b(d_2<? extends T> source)
  {
    return j.b(source);
  }
  
  public static <T> d_2<T> c(d_2<? extends T> source, int count)
  {
    return j.c(source, count);
  }
  
  /**
   * All nine arguments, including mask and marker, pass through unchanged.
   */
  public static String f(d_2 source, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, l transform, int mask, Object marker)
  {
    return j.f(source, separator, prefix, postfix, limit, truncated, transform, mask, marker);
  }
  
  public static <T, R> d_2<R> g(d_2<? extends T> source, l<? super T, ? extends R> function)
  {
    return j.g(source, function);
  }
  
  public static <T> List<T> i(d_2<? extends T> source)
  {
    return j.i(source);
  }
}

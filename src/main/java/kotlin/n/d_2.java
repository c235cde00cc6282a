package kotlin.n;

/**
 * Every method forwards its arguments unchanged to the same-named static method in f.
 */
public final class d_2
  extends f
{
  public static int b(int first, int second)
  {
    return f.b(first, second);
  }
  
  public static int c(int first, int second)
  {
    return f.c(first, second);
  }
  
  public static int d(int first, int second, int third)
  {
    return f.d(first, second, third);
  }
  
  public static a e(int first, int second)
  {
    return f.e(first, second);
  }
  
  public static a f(a range, int value)
  {
    return f.f(range, value);
  }
  
  public static c_2 g(int first, int second)
  {
    return f.g(first, second);
  }
}

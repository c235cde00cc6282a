package kotlin.jvm.internal;

public class j
{
  /**
   * Assigned once when the class loads and never null after the static block.
   */
  private static final k a;
  
  // Uses the full reflection implementation when it is on the classpath, else the plain factory.
  static
  {
    k impl = null;
    try
    {
      impl = (k)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
    }
    catch (ClassNotFoundException notFound) {}
    catch (InstantiationException instantiation) {}
    catch (IllegalAccessException illegalAccess) {}
    catch (ClassCastException classCast) {}
    a = impl == null ? new k() : impl;
  }
  
  public static kotlin.reflect.e_2 a(FunctionReference reference)
  {
    // The factory's result is ignored; the given reference itself is returned to the caller.
    a.a(reference);
    return reference;
  }
  
  public static kotlin.reflect.c_2 b(Class c)
  {
    return a.b(c);
  }
  
  public static kotlin.reflect.g c(MutablePropertyReference0 reference)
  {
    a.c(reference);
    return reference;
  }
  
  public static kotlin.reflect.j d(PropertyReference1 reference)
  {
    a.d(reference);
    return reference;
  }
  
  public static String e(Lambda lambda)
  {
    return a.f(lambda);
  }
}

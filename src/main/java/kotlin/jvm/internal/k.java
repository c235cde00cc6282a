package kotlin.jvm.internal;

public class k
{
  public kotlin.reflect.c_2 b(Class c)
  {
    return new d_2(c);
  }
  
  public String e(g function)
  {
    // Reads the first generic interface and throws if the class implements none.
    String str = function.getClass().getGenericInterfaces()[0].toString();
    if (str.startsWith("kotlin.jvm.functions.")) {
      // Example: "kotlin.jvm.functions.Function0<java.lang.String>" becomes
      // "Function0<java.lang.String>".
      return str.substring("kotlin.jvm.functions.".length());
    }
    return str;
  }
  
  public String f(Lambda lambda)
  {
    return e(lambda);
  }
  
  public kotlin.reflect.e_2 a(FunctionReference reference)
  {
    return reference;
  }
  
  public kotlin.reflect.g c(MutablePropertyReference0 reference)
  {
    return reference;
  }
  
  public kotlin.reflect.j d(PropertyReference1 reference)
  {
    return reference;
  }
}

// Stand-in for DBFlow's TypeConverter (com.raizlabs.android.dbflow.converter, not served), under the name its caller
// uses: a(model) gives the database value, c(data) the model value.
package d.c.a.a.b;

public abstract class h<DataClass, ModelClass> {

    public abstract DataClass a(ModelClass model);

    public abstract ModelClass c(DataClass data);
}

package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.k;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Calendar;

/**
 * Maps Place objects to the `User` table. Columns 1 to 11 keep the same order in the INSERT of v,
 * the bindings in c and a, and the SET list of D, so changing one list means changing all of them.
 */
public final class UserTable extends ModelAdapter<Place>
{
    public static final Property<Integer> userId;

    public static final Property<String> userName;

    public static final Property<String> userInfo;

    public static final Property<String> name;

    public static final com.raizlabs.android.dbflow.sql.language.q.c_2<Long, Calendar> expireDate;

    public static final Property<String> token;

    public static final Property<String> mobile1;

    public static final Property<String> mobile;

    public static final Property<String> telephone;

    public static final Property<Integer> userType;

    public static final Property<Integer> isLogin;

    private final d.c.a.a.b.d_2 dateConverter;

    /**
     * Every column name here must match the names in the SQL strings below and the names read in
     * o.
     */
    static
    {
        userId = new Property(Place.class, "user_id");
        userName = new Property(Place.class, "user_name");
        userInfo = new Property(Place.class, "user_info");
        name = new Property(Place.class, "name");
        // The Calendar column is read through the converter of the registered adapter.
        expireDate = new com.raizlabs.android.dbflow.sql.language.q.c_2(Place.class, "expireDate", true, new com.raizlabs.android.dbflow.sql.language.q.c_2.a() {
            @Override
            public d.c.a.a.b.h a(Class<?> cls) {
                return ((UserTable) FlowManager.e(cls)).dateConverter;
            }
        });
        token = new Property(Place.class, "token");
        mobile1 = new Property(Place.class, "mobile1");
        mobile = new Property(Place.class, "mobile");
        telephone = new Property(Place.class, "telephone");
        userType = new Property(Place.class, "user_type");
        isLogin = new Property(Place.class, "is_login");
    }

    public UserTable(com.raizlabs.android.dbflow.config.d_2 config, DatabaseDefinition databaseHolderDefinition) {
        super(databaseHolderDefinition);
        // The cast requires the converter registered for Calendar to be a d.c.a.a.b.d_2; any other
        // type throws ClassCastException when the adapter is built.
        this.dateConverter = (d.c.a.a.b.d_2) config.getTypeConverterForClass(Calendar.class);
    }

    /**
     * Binds the eleven columns at start+1 to start+11 in INSERT order; with start 0 they land on
     * indices 1 to 11, and with start 3 on 4 to 14.
     */
    @Override
    public final void c(DatabaseStatement wrapper, Place model, int start) {
        wrapper.g(start + 1, model.userId);
        wrapper.d(start + 2, model.userName);
        wrapper.d(start + 3, model.userInfo);
        wrapper.d(start + 4, model.name);
        // A null expireDate is bound as null without calling the converter.
        wrapper.e(start + 5, model.expireDate != null ? dateConverter.a(model.expireDate) : null);
        wrapper.d(start + 6, model.token);
        wrapper.d(start + 7, model.mobile1);
        wrapper.d(start + 8, model.mobile);
        wrapper.d(start + 9, model.telephone);
        wrapper.g(start + 10, model.userType);
        wrapper.g(start + 11, model.isLogin);
    }

    /**
     * Binds twelve values for the UPDATE in D: the eleven SET columns, then userId again at index
     * 12 for the WHERE clause.
     */
    @Override
    public final void a(DatabaseStatement wrapper, Place model) {
        wrapper.g(1, model.userId);
        wrapper.d(2, model.userName);
        wrapper.d(3, model.userInfo);
        wrapper.d(4, model.name);
        wrapper.e(5, model.expireDate != null ? dateConverter.a(model.expireDate) : null);
        wrapper.d(6, model.token);
        wrapper.d(7, model.mobile1);
        wrapper.d(8, model.mobile);
        wrapper.d(9, model.telephone);
        wrapper.g(10, model.userType);
        wrapper.g(11, model.isLogin);
        wrapper.g(12, model.userId);
    }

    @Override
    public final boolean g(Place model, DatabaseWrapper wrapper) {
        // Rows are matched only on the userId condition built by l.
        return SQLite.b().b(Place.class).n(l(model)).e(wrapper);
    }

    /**
     * userId alone identifies a row because it is the only primary key column in w.
     */
    @Override
    public final k l(Place model) {
        k clause = k.o();
        clause.m(userId.b(model.userId));
        return clause;
    }

    /**
     * Fields are read by column name, so the cursor's column order does not matter.
     */
    @Override
    public final void o(FlowCursor cursor, Place model) {
        model.userId = cursor.c("user_id");
        model.userName = cursor.e("user_name");
        model.userInfo = cursor.e("user_info");
        model.name = cursor.e("name");
        // A missing column (index -1) and a SQL NULL are handled the same way: the converter gets
        // null and decides the resulting Calendar.
        int columnIndex = cursor.getColumnIndex("expireDate");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.expireDate = dateConverter.c(null);
        } else {
            model.expireDate = dateConverter.c(cursor.getLong(columnIndex));
        }
        model.token = cursor.e("token");
        model.mobile1 = cursor.e("mobile1");
        model.mobile = cursor.e("mobile");
        model.telephone = cursor.e("telephone");
        model.userType = cursor.c("user_type");
        model.isLogin = cursor.c("is_login");
    }

    @Override
    public final Place r() {
        return new Place();
    }

    @Override
    public final Class<Place> i() {
        return Place.class;
    }

    @Override
    public final String D() {
        return "UPDATE `User` SET `user_id`=?,`user_name`=?,`user_info`=?,`name`=?,`expireDate`=?,`token`=?,`mobile1`=?,`mobile`=?,`telephone`=?,`user_type`=?,`is_login`=? WHERE `user_id`=?";
    }

    @Override
    public final String b() {
        return "`User`";
    }

    @Override
    public final String v() {
        return "INSERT INTO `User`(`user_id`,`user_name`,`user_info`,`name`,`expireDate`,`token`,`mobile1`,`mobile`,`telephone`,`user_type`,`is_login`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String w() {
        // expireDate is stored as INTEGER, the Long side of the converter.
        return "CREATE TABLE IF NOT EXISTS `User`(`user_id` INTEGER, `user_name` TEXT, `user_info` TEXT, `name` TEXT, `expireDate` INTEGER, `token` TEXT, `mobile1` TEXT, `mobile` TEXT, `telephone` TEXT, `user_type` INTEGER, `is_login` INTEGER, PRIMARY KEY(`user_id`))";
    }
}

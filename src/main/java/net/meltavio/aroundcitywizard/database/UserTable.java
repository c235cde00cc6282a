/*
 * Adapts Place objects to a DBFlow SQLite table. The static Property fields name each column for
 * building queries. The insert and update paths bind the model's fields into prepared statements
 * in column order, and loadFromCursor reads a row back by column name. Calendar expiry dates pass
 * through the CalendarConverter taken from the database holder in the constructor: they are
 * written as an INTEGER and rebuilt into a Calendar on read. Both exists and the UPDATE statement
 * match rows by user_id alone.
 */
package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.CalendarConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Calendar;

/**
 * Maps Place objects to the `User` table. Columns 1 to 11 keep the same order in the INSERT of
 * getCompiledStatementQuery, the bindings in bindToInsertStatement and bindToUpdateStatement, and
 * the SET list of getUpdateStatementQuery, so changing one list means changing all of them.
 */
public final class UserTable extends ModelAdapter<Place>
{
    /**
     * The only primary-key column, and the one column every row lookup in this adapter compares.
     */
    public static final Property<Integer> userId;

    public static final Property<String> userName;

    public static final Property<String> userInfo;

    public static final Property<String> name;

    /**
     * Typed Long on the SQL side and Calendar on the model side, so comparisons built from it go
     * through the converter returned by the getter below.
     */
    public static final TypeConvertedProperty<Long, Calendar> expireDate;

    public static final Property<String> token;

    public static final Property<String> mobile1;

    public static final Property<String> mobile;

    public static final Property<String> telephone;

    public static final Property<Integer> userType;

    public static final Property<Integer> isLogin;

    /**
     * Set once in the constructor. The static expireDate getter reads it through whichever adapter
     * FlowManager returns, so that field works only after an adapter instance is registered.
     */
    private final CalendarConverter dateConverter;

    /**
     * Every column name here must match the names in the SQL strings below and the names read in
     * loadFromCursor.
     */
    static
    {
        userId = new Property(Place.class, "user_id");
        userName = new Property(Place.class, "user_name");
        userInfo = new Property(Place.class, "user_info");
        name = new Property(Place.class, "name");
        // The Calendar column is read through the converter of the registered adapter.
        expireDate = new TypeConvertedProperty(Place.class, "expireDate", true, new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> cls) {
                // The lookup runs each time a converter is requested, not when the static block
                // runs. The cast holds only while the adapter registered for cls is a UserTable.
                return ((UserTable) FlowManager.getModelAdapter(cls)).dateConverter;
            }
        });
        token = new Property(Place.class, "token");
        mobile1 = new Property(Place.class, "mobile1");
        mobile = new Property(Place.class, "mobile");
        telephone = new Property(Place.class, "telephone");
        userType = new Property(Place.class, "user_type");
        isLogin = new Property(Place.class, "is_login");
    }

    public UserTable(DatabaseHolder config, DatabaseDefinition databaseHolderDefinition) {
        super(databaseHolderDefinition);
        // The cast requires the converter registered for Calendar to be a CalendarConverter; any other
        // type throws ClassCastException when the adapter is built.
        this.dateConverter = (CalendarConverter) config.getTypeConverterForClass(Calendar.class);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Place model, int start) {
        // start offsets every index, so with start 0 the values fill placeholders 1 to 11 of the
        // INSERT. userId, userType and isLogin go through bindLong and are never bound as NULL.
        statement.bindLong(start + 1, model.userId);
        statement.bindStringOrNull(start + 2, model.userName);
        statement.bindStringOrNull(start + 3, model.userInfo);
        statement.bindStringOrNull(start + 4, model.name);
        // A null Calendar binds SQL NULL. Otherwise the converter's database value, a Long per the
        // Property typing, is bound.
        statement.bindNumberOrNull(start + 5, model.expireDate != null ? dateConverter.getDBValue(model.expireDate) : null);
        statement.bindStringOrNull(start + 6, model.token);
        statement.bindStringOrNull(start + 7, model.mobile1);
        statement.bindStringOrNull(start + 8, model.mobile);
        statement.bindStringOrNull(start + 9, model.telephone);
        statement.bindLong(start + 10, model.userType);
        statement.bindLong(start + 11, model.isLogin);
    }

    /**
     * Binds twelve values for the UPDATE in getUpdateStatementQuery: the eleven SET columns, then userId again at index
     * 12 for the WHERE clause.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Place model) {
        statement.bindLong(1, model.userId);
        statement.bindStringOrNull(2, model.userName);
        statement.bindStringOrNull(3, model.userInfo);
        statement.bindStringOrNull(4, model.name);
        statement.bindNumberOrNull(5, model.expireDate != null ? dateConverter.getDBValue(model.expireDate) : null);
        statement.bindStringOrNull(6, model.token);
        statement.bindStringOrNull(7, model.mobile1);
        statement.bindStringOrNull(8, model.mobile);
        statement.bindStringOrNull(9, model.telephone);
        statement.bindLong(10, model.userType);
        statement.bindLong(11, model.isLogin);
        // SET and WHERE both take model.userId, so an update rewrites the other columns of the
        // matching row but can't move that row to a different id.
        statement.bindLong(12, model.userId);
    }

    @Override
    public final boolean exists(Place model, DatabaseWrapper wrapper) {
        // Rows are matched only on the userId condition built by getPrimaryConditionClause.
        return SQLite.selectCountOf().from(Place.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    /**
     * userId alone identifies a row because it is the only primary key column in getCreationQuery.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(Place model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Two Place objects with equal userId resolve to the same row, whatever their other fields
        // hold.
        clause.and(userId.eq(model.userId));
        return clause;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Place model) {
        // Values are read by column name rather than position, so the column order of the SELECT
        // that produced the cursor doesn't matter.
        model.userId = cursor.getIntOrDefault("user_id");
        model.userName = cursor.getStringOrDefault("user_name");
        model.userInfo = cursor.getStringOrDefault("user_info");
        model.name = cursor.getStringOrDefault("name");
        // getColumnIndex returns -1 when the cursor lacks the column. Both that case and a SQL
        // NULL pass null to the converter, so expireDate becomes whatever the converter returns
        // for null.
        int columnIndex = cursor.getColumnIndex("expireDate");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            model.expireDate = dateConverter.getModelValue(null);
        } else {
            model.expireDate = dateConverter.getModelValue(cursor.getLong(columnIndex));
        }
        model.token = cursor.getStringOrDefault("token");
        model.mobile1 = cursor.getStringOrDefault("mobile1");
        model.mobile = cursor.getStringOrDefault("mobile");
        model.telephone = cursor.getStringOrDefault("telephone");
        model.userType = cursor.getIntOrDefault("user_type");
        model.isLogin = cursor.getIntOrDefault("is_login");
    }

    @Override
    public final Place newInstance() {
        // Gives DBFlow an empty Place for loadFromCursor to fill.
        return new Place();
    }

    @Override
    public final Class<Place> getModelClass() {
        return Place.class;
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `User` SET `user_id`=?,`user_name`=?,`user_info`=?,`name`=?,`expireDate`=?,`token`=?,`mobile1`=?,`mobile`=?,`telephone`=?,`user_type`=?,`is_login`=? WHERE `user_id`=?";
    }

    @Override
    public final String getTableName() {
        // The backticks are part of the returned name and match the quoting in the SQL strings.
        return "`User`";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // A plain INSERT with no conflict clause, so inserting a userId that already exists fails
        // on the primary-key constraint. Existing rows go through the UPDATE statement instead.
        return "INSERT INTO `User`(`user_id`,`user_name`,`user_info`,`name`,`expireDate`,`token`,`mobile1`,`mobile`,`telephone`,`user_type`,`is_login`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS leaves an existing table untouched, so a column added here never reaches a
        // database that already has the table. expireDate is an INTEGER column holding the
        // converter's long value.
        return "CREATE TABLE IF NOT EXISTS `User`(`user_id` INTEGER, `user_name` TEXT, `user_info` TEXT, `name` TEXT, `expireDate` INTEGER, `token` TEXT, `mobile1` TEXT, `mobile` TEXT, `telephone` TEXT, `user_type` INTEGER, `is_login` INTEGER, PRIMARY KEY(`user_id`))";
    }
}

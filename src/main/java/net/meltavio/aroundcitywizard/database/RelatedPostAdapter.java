/*
 * Persists RelatedPostEntity objects as rows of PostRelatedTable for DBFlow: it supplies the
 * table's SQL, binds entity fields into prepared INSERT and UPDATE statements, reads cursor rows
 * back into entities, and answers whether a row exists. The static Property columns are typed
 * column names for queries, such as PostConverter's lookup of related rows by parent_post_id. The
 * pair of parent_post_id and post_id is the table's primary key and drives both the UPDATE's WHERE
 * clause and exists(), so a related post is a separate row for each parent it belongs to.
 */
package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps RelatedPostEntity to PostRelatedTable. The column order parent_post_id, post_id, address
 * through feature must agree across bindToInsertStatement(), bindToUpdateStatement(),
 * getCompiledStatementQuery() and getUpdateStatementQuery(), or values land in the wrong columns.
 */
public final class RelatedPostAdapter extends ModelAdapter<RelatedPostEntity> {

    /**
     * PostConverter filters on this column to load every related row of one parent post; it is
     * also the first half of the primary key.
     */
    public final static Property<Integer> parentPostIdColumn = new Property<>(RelatedPostEntity.class, "parent_post_id");

    /**
     * Second half of the primary key, together with parentPostIdColumn.
     */
    public final static Property<Integer> postIdColumn = new Property<>(RelatedPostEntity.class, "post_id");

    public final static Property<String> addressColumn = new Property<>(RelatedPostEntity.class, "address");

    public final static Property<String> longitudeColumn = new Property<>(RelatedPostEntity.class, "longitude");

    public final static Property<String> latitudeColumn = new Property<>(RelatedPostEntity.class, "latitude");

    public final static Property<String> titleColumn = new Property<>(RelatedPostEntity.class, "title");

    public final static Property<String> linkColumn = new Property<>(RelatedPostEntity.class, "link");

    public final static Property<String> imgUrlColumn = new Property<>(RelatedPostEntity.class, "img_url");

    public final static Property<String> excerptColumn = new Property<>(RelatedPostEntity.class, "excerpt");

    public final static Property<String> tipsColumn = new Property<>(RelatedPostEntity.class, "tips");

    public final static Property<String> calendar1Column = new Property<>(RelatedPostEntity.class, "calendar1");

    public final static Property<String> calendar2Column = new Property<>(RelatedPostEntity.class, "calendar2");

    public final static Property<String> featureColumn = new Property<>(RelatedPostEntity.class, "feature");

    public RelatedPostAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Binds the 13 INSERT values of getCompiledStatementQuery(), shifted by index. With index 0 they fill placeholders 1
     * to 13.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement , RelatedPostEntity modelRel,
                              int index) {
        // Ints are bound with bindLong and strings with bindStringOrNull, so a null string field
        // is stored as SQL NULL.
        statement.bindLong(1 + index, modelRel.parentPostId);

        statement.bindLong(2 + index, modelRel.postId);

        statement.bindStringOrNull(3 + index, modelRel.address);

        statement.bindStringOrNull(4 + index, modelRel.longitude);

        statement.bindStringOrNull(5 + index, modelRel.latitude);

        statement.bindStringOrNull(6 + index, modelRel.title);

        statement.bindStringOrNull(7 + index, modelRel.link);

        statement.bindStringOrNull(8 + index, modelRel.imgUrl);

        statement.bindStringOrNull(9 + index, modelRel.excerpt);

        statement.bindStringOrNull(10 + index, modelRel.tips);

        statement.bindStringOrNull(11 + index, modelRel.calendar1);

        statement.bindStringOrNull(12 + index, modelRel.calendar2);

        statement.bindStringOrNull(13 + index, modelRel.feature);
    }

    /**
     * Binds all 15 placeholders of getUpdateStatementQuery(): 13 SET values in column order, then the two key values of
     * the WHERE clause.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement , RelatedPostEntity modelRel) {

        // The SET list includes the key columns themselves, so the row is rewritten with the same
        // key it was matched on.
        statement.bindLong(1, modelRel.parentPostId);

        statement.bindLong(2, modelRel.postId);

        statement.bindStringOrNull(3, modelRel.address);

        statement.bindStringOrNull(4, modelRel.longitude);

        statement.bindStringOrNull(5, modelRel.latitude);

        statement.bindStringOrNull(6, modelRel.title);

        statement.bindStringOrNull(7, modelRel.link);

        statement.bindStringOrNull(8, modelRel.imgUrl);

        statement.bindStringOrNull(9, modelRel.excerpt);

        statement.bindStringOrNull(10, modelRel.tips);

        statement.bindStringOrNull(11, modelRel.calendar1);

        statement.bindStringOrNull(12, modelRel.calendar2);

        statement.bindStringOrNull(13, modelRel.feature);

        // primary key values for the WHERE clause of the update statement
        statement.bindLong(14, modelRel.parentPostId);
        statement.bindLong(15, modelRel.postId);
    }

    /**
     * Queries PostRelatedTable with the key conditions from getPrimaryConditionClause(), so only parentPostId and postId
     * decide a match.
     */
    @Override
    public final boolean exists( RelatedPostEntity modelRel, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf().from(RelatedPostEntity.class).where(getPrimaryConditionClause(modelRel)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RelatedPostEntity modelRel) {
        // Both key columns are joined with AND, as in the WHERE clause of
        // getUpdateStatementQuery(); an entity still holding -1 for either id matches only a row
        // stored with -1.
        OperatorGroup conditions = OperatorGroup.clause();
        conditions.and(RelatedPostAdapter.parentPostIdColumn.eq(modelRel.parentPostId));
        conditions.and(RelatedPostAdapter.postIdColumn.eq(modelRel.postId));
        return conditions;
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor , RelatedPostEntity modelRel) {
        // Columns are read by name, so the cursor's column order does not matter; the reads cover
        // the same 13 columns the insert writes.
        modelRel.parentPostId = cursor.getIntOrDefault("parent_post_id");
        modelRel.postId = cursor.getIntOrDefault("post_id");
        modelRel.address = cursor.getStringOrDefault("address");
        modelRel.longitude = cursor.getStringOrDefault("longitude");
        modelRel.latitude = cursor.getStringOrDefault("latitude");
        modelRel.title = cursor.getStringOrDefault("title");
        modelRel.link = cursor.getStringOrDefault("link");
        modelRel.imgUrl = cursor.getStringOrDefault("img_url");
        modelRel.excerpt = cursor.getStringOrDefault("excerpt");
        modelRel.tips = cursor.getStringOrDefault("tips");
        modelRel.calendar1 = cursor.getStringOrDefault("calendar1");
        modelRel.calendar2 = cursor.getStringOrDefault("calendar2");
        modelRel.feature = cursor.getStringOrDefault("feature");
    }

    @Override
    public final RelatedPostEntity newInstance() {
        // Gives DBFlow a blank entity, ids at -1 and most strings empty, for loadFromCursor to
        // fill.
        return new RelatedPostEntity();
    }

    @Override
    public final Class<RelatedPostEntity> getModelClass() {
        return RelatedPostEntity.class;
    }

    @Override
    public final String getTableName() {
        // The backticks quote the name the same way the SQL strings below do.
        return "`PostRelatedTable`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The WHERE clause matches both primary key columns, and bindToUpdateStatement() binds them last at positions
        // 14 and 15.
        return "UPDATE `PostRelatedTable` SET `parent_post_id`=?,`post_id`=?,`address`=?,`longitude`=?,`latitude`=?,`title`=?,`link`=?,`img_url`=?,`excerpt`=?,`tips`=?,`calendar1`=?,`calendar2`=?,`feature`=? WHERE `parent_post_id`=? AND `post_id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Lists every column, so each insert supplies all 13 values.
        return "INSERT INTO `PostRelatedTable`(`parent_post_id`,`post_id`,`address`,`longitude`,`latitude`,`title`,`link`,`img_url`,`excerpt`,`tips`,`calendar1`,`calendar2`,`feature`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation harmless. The composite PRIMARY KEY rejects a
        // second insert with the same parent and post ids, so callers such as savePost check
        // exists() and update instead. Coordinates are TEXT and are parsed to doubles only when
        // markers are built.
        return "CREATE TABLE IF NOT EXISTS `PostRelatedTable`(`parent_post_id` INTEGER, `post_id` INTEGER, `address` TEXT, `longitude` TEXT, `latitude` TEXT, `title` TEXT, `link` TEXT, `img_url` TEXT, `excerpt` TEXT, `tips` TEXT, `calendar1` TEXT, `calendar2` TEXT, `feature` TEXT, PRIMARY KEY(`parent_post_id`, `post_id`))";
    }

}

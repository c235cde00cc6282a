package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps PostEntity to the `PostTable` table. Several lists must stay in step: the column order in
 * getCompiledStatementQuery(), getCreationQuery() and getUpdateStatementQuery(), the bind positions
 * in bindToUpdateStatement() and bindToInsertStatement(), the column names in the Property fields,
 * and the names read in loadFromCursor(). Adding or moving a column means changing all of them. A
 * shifted position puts values into the wrong column, and SQLite accepts this without error, since every
 * column but the two keys is TEXT.
 */
public final class PostTableAdapter extends ModelAdapter<PostEntity> {

    public PostTableAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Binds the model's values and its primary keys to an UPDATE statement created via
     * {@link #getUpdateStatementQuery()}.
     *
     * @param statement The DatabaseStatement to bind into.
     * @param model     The object to convert into the statement
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, PostEntity model) {
        // Positions 1 to 60 follow the SET list of getUpdateStatementQuery() column for column. The two keys are written
        // back as well. Because they come from the same model as the WHERE values, they are
        // rewritten with the values they already hold.
        statement.bindLong(1, model.postId);

        statement.bindLong(2, model.pageShowCatId);

        statement.bindStringOrNull(3, model.slug);

        statement.bindStringOrNull(4, model.date);

        statement.bindStringOrNull(5, model.modified);

        statement.bindStringOrNull(6, model.link);

        statement.bindStringOrNull(7, model.title);

        statement.bindStringOrNull(8, model.excerpt);

        statement.bindStringOrNull(9, model.content);

        statement.bindStringOrNull(10, model.categories);

        statement.bindStringOrNull(11, model.address);

        statement.bindStringOrNull(12, model.latitude);

        statement.bindStringOrNull(13, model.longitude);

        statement.bindStringOrNull(14, model.mobile);

        statement.bindStringOrNull(15, model.others);

        statement.bindStringOrNull(16, model.firstImg);

        statement.bindStringOrNull(17, model.tips);

        statement.bindStringOrNull(18, model.route1);

        statement.bindStringOrNull(19, model.route2);

        statement.bindStringOrNull(20, model.type);

        statement.bindStringOrNull(21, model.actionLink);

        statement.bindStringOrNull(22, model.feature);

        statement.bindStringOrNull(23, model.contacts);

        statement.bindStringOrNull(24, model.poster);

        statement.bindStringOrNull(25, model.sMobile);

        statement.bindStringOrNull(26, model.price1);

        statement.bindStringOrNull(27, model.content1);

        statement.bindStringOrNull(28, model.link1);

        statement.bindStringOrNull(29, model.start1);

        statement.bindStringOrNull(30, model.end1);

        statement.bindStringOrNull(31, model.total1);

        statement.bindStringOrNull(32, model.other1);

        statement.bindStringOrNull(33, model.price2);

        statement.bindStringOrNull(34, model.content2);

        statement.bindStringOrNull(35, model.link2);

        statement.bindStringOrNull(36, model.start2);

        statement.bindStringOrNull(37, model.end2);

        statement.bindStringOrNull(38, model.total2);

        statement.bindStringOrNull(39, model.other2);

        statement.bindStringOrNull(40, model.price3);

        statement.bindStringOrNull(41, model.content3);

        statement.bindStringOrNull(42, model.link3);

        statement.bindStringOrNull(43, model.start3);

        statement.bindStringOrNull(44, model.end3);

        statement.bindStringOrNull(45, model.total3);

        statement.bindStringOrNull(46, model.other3);

        statement.bindStringOrNull(47, model.price4);

        statement.bindStringOrNull(48, model.content4);

        statement.bindStringOrNull(49, model.link4);

        statement.bindStringOrNull(50, model.start4);

        statement.bindStringOrNull(51, model.end4);

        statement.bindStringOrNull(52, model.total4);

        statement.bindStringOrNull(53, model.other4);

        statement.bindStringOrNull(54, model.price5);

        statement.bindStringOrNull(55, model.content5);

        statement.bindStringOrNull(56, model.link5);

        statement.bindStringOrNull(57, model.start5);

        statement.bindStringOrNull(58, model.end5);

        statement.bindStringOrNull(59, model.total5);

        statement.bindStringOrNull(60, model.other5);


        // Positions 61 and 62 fill the WHERE clause of getUpdateStatementQuery(), taken from the same model as positions
        // 1 and 2. So an update only reaches the row that already holds the model's current keys.
        // If a key field is changed on the model and then updated, the row with the new keys is
        // targeted, not the old row.
        statement.bindLong(61, model.postId);

        statement.bindLong(62, model.pageShowCatId);


    }

    /**
     * Each column string must match the names in getCreationQuery() exactly.
     * getPrimaryConditionClause() and exists() build their conditions from postId and pageShowCatId
     * only.
     */
    public static final Property<Integer> postId = new Property(PostEntity.class, "post_id");

    public static final Property<Integer> pageShowCatId = new Property(PostEntity.class, "page_show_cat_id");

    public static final Property<String> slug = new Property(PostEntity.class, "slug");

    public static final Property<String> date = new Property(PostEntity.class, "date");

    public static final Property<String> modified = new Property(PostEntity.class, "modified");

    public static final Property<String> link = new Property(PostEntity.class, "link");

    public static final Property<String> title = new Property(PostEntity.class, "title");

    public static final Property<String> excerpt = new Property(PostEntity.class, "excerpt");

    public static final Property<String> content = new Property(PostEntity.class, "content");

    public static final Property<String> categories = new Property(PostEntity.class, "categories");

    public static final Property<String> address = new Property(PostEntity.class, "address");

    public static final Property<String> latitude = new Property(PostEntity.class, "latitude");

    public static final Property<String> longitude = new Property(PostEntity.class, "longitude");

    public static final Property<String> mobile = new Property(PostEntity.class, "mobile");

    public static final Property<String> others = new Property(PostEntity.class, "others");

    public static final Property<String> firstImg = new Property(PostEntity.class, "first_img");

    public static final Property<String> tips = new Property(PostEntity.class, "tips");

    public static final Property<String> route1 = new Property(PostEntity.class, "route1");

    public static final Property<String> route2 = new Property(PostEntity.class, "route2");

    public static final Property<String> type = new Property(PostEntity.class, "type");

    public static final Property<String> actionLink = new Property(PostEntity.class, "actionlink");

    public static final Property<String> feature = new Property(PostEntity.class, "feature");

    public static final Property<String> contacts = new Property(PostEntity.class, "contacts");

    public static final Property<String> poster = new Property(PostEntity.class, "poster");

    public static final Property<String> sMobile = new Property(PostEntity.class, "s_mobile");

    public static final Property<String> price1 = new Property(PostEntity.class, "price1");

    public static final Property<String> content1 = new Property(PostEntity.class, "content1");

    public static final Property<String> link1 = new Property(PostEntity.class, "link1");

    public static final Property<String> start1 = new Property(PostEntity.class, "start1");

    public static final Property<String> end1 = new Property(PostEntity.class, "end1");

    public static final Property<String> total1 = new Property(PostEntity.class, "total1");

    public static final Property<String> other1 = new Property(PostEntity.class, "other1");

    public static final Property<String> price2 = new Property(PostEntity.class, "price2");

    public static final Property<String> content2 = new Property(PostEntity.class, "content2");

    public static final Property<String> link2 = new Property(PostEntity.class, "link2");

    public static final Property<String> start2 = new Property(PostEntity.class, "start2");

    public static final Property<String> end2 = new Property(PostEntity.class, "end2");

    public static final Property<String> total2 = new Property(PostEntity.class, "total2");

    public static final Property<String> other2 = new Property(PostEntity.class, "other2");

    public static final Property<String> price3 = new Property(PostEntity.class, "price3");

    public static final Property<String> content3 = new Property(PostEntity.class, "content3");

    public static final Property<String> link3 = new Property(PostEntity.class, "link3");

    public static final Property<String> start3 = new Property(PostEntity.class, "start3");

    public static final Property<String> end3 = new Property(PostEntity.class, "end3");

    public static final Property<String> total3 = new Property(PostEntity.class, "total3");

    public static final Property<String> other3 = new Property(PostEntity.class, "other3");

    public static final Property<String> price4 = new Property(PostEntity.class, "price4");

    public static final Property<String> content4 = new Property(PostEntity.class, "content4");

    public static final Property<String> link4 = new Property(PostEntity.class, "link4");

    public static final Property<String> start4 = new Property(PostEntity.class, "start4");

    public static final Property<String> end4 = new Property(PostEntity.class, "end4");

    public static final Property<String> total4 = new Property(PostEntity.class, "total4");

    public static final Property<String> other4 = new Property(PostEntity.class, "other4");

    public static final Property<String> price5 = new Property(PostEntity.class, "price5");

    public static final Property<String> content5 = new Property(PostEntity.class, "content5");

    public static final Property<String> link5 = new Property(PostEntity.class, "link5");

    public static final Property<String> start5 = new Property(PostEntity.class, "start5");

    public static final Property<String> end5 = new Property(PostEntity.class, "end5");

    public static final Property<String> total5 = new Property(PostEntity.class, "total5");

    public static final Property<String> other5 = new Property(PostEntity.class, "other5");

    /**
     * Binds the model's values to an INSERT statement created via
     * {@link #getCompiledStatementQuery()}, placing them after the given index.
     *
     * @param statement The DatabaseStatement to bind into.
     * @param model     The object to convert into the statement
     * @param start     The index after which the values are bound
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, PostEntity model, int start) {
        // start lets these values follow placeholders bound earlier. With start 0 they fill
        // positions 1 to 60, matching the 60 columns and 60 question marks of getCompiledStatementQuery(). For example,
        // start 2 puts postId at 3, slug at 5 and other5 at 62.
        statement.bindLong(start + 1, model.postId);

        statement.bindLong(start + 2, model.pageShowCatId);

        statement.bindStringOrNull(start + 3, model.slug);

        statement.bindStringOrNull(start + 4, model.date);

        statement.bindStringOrNull(start + 5, model.modified);

        statement.bindStringOrNull(start + 6, model.link);

        statement.bindStringOrNull(start + 7, model.title);

        statement.bindStringOrNull(start + 8, model.excerpt);

        statement.bindStringOrNull(start + 9, model.content);

        statement.bindStringOrNull(start + 10, model.categories);

        statement.bindStringOrNull(start + 11, model.address);

        statement.bindStringOrNull(start + 12, model.latitude);

        statement.bindStringOrNull(start + 13, model.longitude);

        statement.bindStringOrNull(start + 14, model.mobile);

        statement.bindStringOrNull(start + 15, model.others);

        statement.bindStringOrNull(start + 16, model.firstImg);

        statement.bindStringOrNull(start + 17, model.tips);

        statement.bindStringOrNull(start + 18, model.route1);

        statement.bindStringOrNull(start + 19, model.route2);

        statement.bindStringOrNull(start + 20, model.type);

        statement.bindStringOrNull(start + 21, model.actionLink);

        statement.bindStringOrNull(start + 22, model.feature);

        statement.bindStringOrNull(start + 23, model.contacts);

        statement.bindStringOrNull(start + 24, model.poster);

        statement.bindStringOrNull(start + 25, model.sMobile);

        statement.bindStringOrNull(start + 26, model.price1);

        statement.bindStringOrNull(start + 27, model.content1);

        statement.bindStringOrNull(start + 28, model.link1);

        statement.bindStringOrNull(start + 29, model.start1);

        statement.bindStringOrNull(start + 30, model.end1);

        statement.bindStringOrNull(start + 31, model.total1);

        statement.bindStringOrNull(start + 32, model.other1);

        statement.bindStringOrNull(start + 33, model.price2);

        statement.bindStringOrNull(start + 34, model.content2);

        statement.bindStringOrNull(start + 35, model.link2);

        statement.bindStringOrNull(start + 36, model.start2);

        statement.bindStringOrNull(start + 37, model.end2);

        statement.bindStringOrNull(start + 38, model.total2);

        statement.bindStringOrNull(start + 39, model.other2);

        statement.bindStringOrNull(start + 40, model.price3);

        statement.bindStringOrNull(start + 41, model.content3);

        statement.bindStringOrNull(start + 42, model.link3);

        statement.bindStringOrNull(start + 43, model.start3);

        statement.bindStringOrNull(start + 44, model.end3);

        statement.bindStringOrNull(start + 45, model.total3);

        statement.bindStringOrNull(start + 46, model.other3);

        statement.bindStringOrNull(start + 47, model.price4);

        statement.bindStringOrNull(start + 48, model.content4);

        statement.bindStringOrNull(start + 49, model.link4);

        statement.bindStringOrNull(start + 50, model.start4);

        statement.bindStringOrNull(start + 51, model.end4);

        statement.bindStringOrNull(start + 52, model.total4);

        statement.bindStringOrNull(start + 53, model.other4);

        statement.bindStringOrNull(start + 54, model.price5);

        statement.bindStringOrNull(start + 55, model.content5);

        statement.bindStringOrNull(start + 56, model.link5);

        statement.bindStringOrNull(start + 57, model.start5);

        statement.bindStringOrNull(start + 58, model.end5);

        statement.bindStringOrNull(start + 59, model.total5);

        statement.bindStringOrNull(start + 60, model.other5);

    }

    /**
     * Builds the condition that matches the model's primary keys.
     *
     * @param model The object whose keys are used
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(PostEntity model) {
        // Both columns are required because the primary key is the pair (post_id,
        // page_show_cat_id). A condition on post_id alone could match several rows that share
        // post_id but differ in page_show_cat_id.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(postId.eq(model.postId));
        clause.and(pageShowCatId.eq(model.pageShowCatId));
        return clause;
    }

    /**
     * Checks whether a row with the model's primary keys is in the table.
     *
     * @param model   The object to look up
     * @param wrapper The DatabaseWrapper to query.
     * @return True if such a row was found.
     */
    @Override
    public final boolean exists(PostEntity model, DatabaseWrapper wrapper) {
        // Uses the same key condition as getPrimaryConditionClause(), so this check agrees with the
        // WHERE clause of getUpdateStatementQuery() about which row the model stands for.
        return SQLite.selectCountOf().from(PostEntity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    /**
     * Loads the data from the cursor into the specified model.
     *
     * @param model  The model to load the data into
     * @param cursor The cursor to load the data from
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, PostEntity model) {
        // Columns are read by name, so the order of these lines does not matter. Each name must
        // still match getCreationQuery(), including "first_img", "actionlink" and "s_mobile", which are spelled
        // differently from their fields.
        model.postId = cursor.getIntOrDefault("post_id");
        model.pageShowCatId = cursor.getIntOrDefault("page_show_cat_id");
        model.slug = cursor.getStringOrDefault("slug");
        model.date = cursor.getStringOrDefault("date");
        model.modified = cursor.getStringOrDefault("modified");
        model.link = cursor.getStringOrDefault("link");
        model.title = cursor.getStringOrDefault("title");
        model.excerpt = cursor.getStringOrDefault("excerpt");
        model.content = cursor.getStringOrDefault("content");
        model.categories = cursor.getStringOrDefault("categories");
        model.address = cursor.getStringOrDefault("address");
        model.latitude = cursor.getStringOrDefault("latitude");
        model.longitude = cursor.getStringOrDefault("longitude");
        model.mobile = cursor.getStringOrDefault("mobile");
        model.others = cursor.getStringOrDefault("others");
        model.firstImg = cursor.getStringOrDefault("first_img");
        model.tips = cursor.getStringOrDefault("tips");
        model.route1 = cursor.getStringOrDefault("route1");
        model.route2 = cursor.getStringOrDefault("route2");
        model.type = cursor.getStringOrDefault("type");
        model.actionLink = cursor.getStringOrDefault("actionlink");
        model.feature = cursor.getStringOrDefault("feature");
        model.contacts = cursor.getStringOrDefault("contacts");
        model.poster = cursor.getStringOrDefault("poster");
        model.sMobile = cursor.getStringOrDefault("s_mobile");
        model.price1 = cursor.getStringOrDefault("price1");
        model.content1 = cursor.getStringOrDefault("content1");
        model.link1 = cursor.getStringOrDefault("link1");
        model.start1 = cursor.getStringOrDefault("start1");
        model.end1 = cursor.getStringOrDefault("end1");
        model.total1 = cursor.getStringOrDefault("total1");
        model.other1 = cursor.getStringOrDefault("other1");
        model.price2 = cursor.getStringOrDefault("price2");
        model.content2 = cursor.getStringOrDefault("content2");
        model.link2 = cursor.getStringOrDefault("link2");
        model.start2 = cursor.getStringOrDefault("start2");
        model.end2 = cursor.getStringOrDefault("end2");
        model.total2 = cursor.getStringOrDefault("total2");
        model.other2 = cursor.getStringOrDefault("other2");
        model.price3 = cursor.getStringOrDefault("price3");
        model.content3 = cursor.getStringOrDefault("content3");
        model.link3 = cursor.getStringOrDefault("link3");
        model.start3 = cursor.getStringOrDefault("start3");
        model.end3 = cursor.getStringOrDefault("end3");
        model.total3 = cursor.getStringOrDefault("total3");
        model.other3 = cursor.getStringOrDefault("other3");
        model.price4 = cursor.getStringOrDefault("price4");
        model.content4 = cursor.getStringOrDefault("content4");
        model.link4 = cursor.getStringOrDefault("link4");
        model.start4 = cursor.getStringOrDefault("start4");
        model.end4 = cursor.getStringOrDefault("end4");
        model.total4 = cursor.getStringOrDefault("total4");
        model.other4 = cursor.getStringOrDefault("other4");
        model.price5 = cursor.getStringOrDefault("price5");
        model.content5 = cursor.getStringOrDefault("content5");
        model.link5 = cursor.getStringOrDefault("link5");
        model.start5 = cursor.getStringOrDefault("start5");
        model.end5 = cursor.getStringOrDefault("end5");
        model.total5 = cursor.getStringOrDefault("total5");
        model.other5 = cursor.getStringOrDefault("other5");
    }

    /**
     * @return A new {@link PostEntity}
     */
    @Override
    public final PostEntity newInstance() {
        return new PostEntity();
    }

    /**
     * @return The model class this adapter handles
     */
    @Override
    public final Class<PostEntity> getModelClass(){
        return PostEntity.class;
    }

    /**
     * @return The INSERT INTO VALUES query.
     */
    @Override
    public final String getCompiledStatementQuery(){

        // 60 columns and 60 placeholders; both counts must agree with each other and with the
        // offsets in bindToInsertStatement(). There is no conflict clause, so inserting a key pair that is already
        // present fails on the primary key constraint instead of replacing the row.
        return "INSERT INTO `PostTable`(`post_id`,`page_show_cat_id`,`slug`,`date`,`modified`,`link`,`title`,`excerpt`,`content`,`categories`,`address`,`latitude`,`longitude`,`mobile`,`others`,`first_img`,`tips`,`route1`,`route2`,`type`,`actionlink`,`feature`,`contacts`,`poster`,`s_mobile`,`price1`,`content1`,`link1`,`start1`,`end1`,`total1`,`other1`,`price2`,`content2`,`link2`,`start2`,`end2`,`total2`,`other2`,`price3`,`content3`,`link3`,`start3`,`end3`,`total3`,`other3`,`price4`,`content4`,`link4`,`start4`,`end4`,`total4`,`other4`,`price5`,`content5`,`link5`,`start5`,`end5`,`total5`,`other5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * @return The CREATE TABLE storage query.
     */
    @Override
    public  final String getCreationQuery() {
        // IF NOT EXISTS leaves an existing table unchanged, so a column added here does not appear
        // in a table that was already created. The primary key covers both integer columns
        // together; either may repeat on its own.
        return "CREATE TABLE IF NOT EXISTS `PostTable`(`post_id` INTEGER, `page_show_cat_id` INTEGER, `slug` TEXT, `date` TEXT, `modified` TEXT, `link` TEXT, `title` TEXT, `excerpt` TEXT, `content` TEXT, `categories` TEXT, `address` TEXT, `latitude` TEXT, `longitude` TEXT, `mobile` TEXT, `others` TEXT, `first_img` TEXT, `tips` TEXT, `route1` TEXT, `route2` TEXT, `type` TEXT, `actionlink` TEXT, `feature` TEXT, `contacts` TEXT, `poster` TEXT, `s_mobile` TEXT, `price1` TEXT, `content1` TEXT, `link1` TEXT, `start1` TEXT, `end1` TEXT, `total1` TEXT, `other1` TEXT, `price2` TEXT, `content2` TEXT, `link2` TEXT, `start2` TEXT, `end2` TEXT, `total2` TEXT, `other2` TEXT, `price3` TEXT, `content3` TEXT, `link3` TEXT, `start3` TEXT, `end3` TEXT, `total3` TEXT, `other3` TEXT, `price4` TEXT, `content4` TEXT, `link4` TEXT, `start4` TEXT, `end4` TEXT, `total4` TEXT, `other4` TEXT, `price5` TEXT, `content5` TEXT, `link5` TEXT, `start5` TEXT, `end5` TEXT, `total5` TEXT, `other5` TEXT, PRIMARY KEY(`post_id`, `page_show_cat_id`))";
    }

    /**
     * The table name in the DB.
     */
    @Override
    public  final String getTableName() {
        // Quoted with backticks in the same way as the table name inside the SQL strings above.
        return "`PostTable`";
    }

    /**
     * @return The UPDATE statement
     */
    @Override
    public  final String getUpdateStatementQuery() {
        // 62 placeholders: 60 in SET, then post_id and page_show_cat_id in WHERE, bound by bindToUpdateStatement() in
        // that order.
        return "UPDATE `PostTable` SET `post_id`=?,`page_show_cat_id`=?,`slug`=?,`date`=?,`modified`=?,`link`=?,`title`=?,`excerpt`=?,`content`=?,`categories`=?,`address`=?,`latitude`=?,`longitude`=?,`mobile`=?,`others`=?,`first_img`=?,`tips`=?,`route1`=?,`route2`=?,`type`=?,`actionlink`=?,`feature`=?,`contacts`=?,`poster`=?,`s_mobile`=?,`price1`=?,`content1`=?,`link1`=?,`start1`=?,`end1`=?,`total1`=?,`other1`=?,`price2`=?,`content2`=?,`link2`=?,`start2`=?,`end2`=?,`total2`=?,`other2`=?,`price3`=?,`content3`=?,`link3`=?,`start3`=?,`end3`=?,`total3`=?,`other3`=?,`price4`=?,`content4`=?,`link4`=?,`start4`=?,`end4`=?,`total4`=?,`other4`=?,`price5`=?,`content5`=?,`link5`=?,`start5`=?,`end5`=?,`total5`=?,`other5`=? WHERE `post_id`=? AND `page_show_cat_id`=?";
    }

}

package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.k;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps PostEntity to the `PostTable` table. Several lists must stay in step: the column order in
 * v(), w() and D(), the bind positions in a() and c(), the column names in the Property fields,
 * and the names read in o(). Adding or moving a column means changing all of them. A shifted
 * position puts values into the wrong column, and SQLite accepts this without error, since every
 * column but the two keys is TEXT.
 */
public final class PostTableAdapter extends ModelAdapter<PostEntity> {

    public PostTableAdapter(DatabaseDefinition ddb) {
        super(ddb);
    }

    /**
     * Binds the model's values and its primary keys to an UPDATE statement created via {@link #D()}.
     *
     * @param statement The DatabaseStatement to bind into.
     * @param model     The object to convert into the statement
     */
    @Override
    public final void a(DatabaseStatement statement, PostEntity model) {
        // Positions 1 to 60 follow the SET list of D() column for column. The two keys are written
        // back as well. Because they come from the same model as the WHERE values, they are
        // rewritten with the values they already hold.
        statement.g(1, model.postId);

        statement.g(2, model.pageShowCatId);

        statement.d(3, model.slug);

        statement.d(4, model.date);

        statement.d(5, model.modified);

        statement.d(6, model.link);

        statement.d(7, model.title);

        statement.d(8, model.excerpt);

        statement.d(9, model.content);

        statement.d(10, model.categories);

        statement.d(11, model.address);

        statement.d(12, model.latitude);

        statement.d(13, model.longitude);

        statement.d(14, model.mobile);

        statement.d(15, model.others);

        statement.d(16, model.firstImg);

        statement.d(17, model.tips);

        statement.d(18, model.route1);

        statement.d(19, model.route2);

        statement.d(20, model.type);

        statement.d(21, model.actionLink);

        statement.d(22, model.feature);

        statement.d(23, model.contacts);

        statement.d(24, model.poster);

        statement.d(25, model.sMobile);

        statement.d(26, model.price1);

        statement.d(27, model.content1);

        statement.d(28, model.link1);

        statement.d(29, model.start1);

        statement.d(30, model.end1);

        statement.d(31, model.total1);

        statement.d(32, model.other1);

        statement.d(33, model.price2);

        statement.d(34, model.content2);

        statement.d(35, model.link2);

        statement.d(36, model.start2);

        statement.d(37, model.end2);

        statement.d(38, model.total2);

        statement.d(39, model.other2);

        statement.d(40, model.price3);

        statement.d(41, model.content3);

        statement.d(42, model.link3);

        statement.d(43, model.start3);

        statement.d(44, model.end3);

        statement.d(45, model.total3);

        statement.d(46, model.other3);

        statement.d(47, model.price4);

        statement.d(48, model.content4);

        statement.d(49, model.link4);

        statement.d(50, model.start4);

        statement.d(51, model.end4);

        statement.d(52, model.total4);

        statement.d(53, model.other4);

        statement.d(54, model.price5);

        statement.d(55, model.content5);

        statement.d(56, model.link5);

        statement.d(57, model.start5);

        statement.d(58, model.end5);

        statement.d(59, model.total5);

        statement.d(60, model.other5);


        // Positions 61 and 62 fill the WHERE clause of D(), taken from the same model as positions
        // 1 and 2. So an update only reaches the row that already holds the model's current keys.
        // If a key field is changed on the model and then updated, the row with the new keys is
        // targeted, not the old row.
        statement.g(61, model.postId);

        statement.g(62, model.pageShowCatId);


    }

    /**
     * Each column string must match the names in w() exactly. l() and g() build their conditions
     * from postId and pageShowCatId only.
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
     * Binds the model's values to an INSERT statement created via {@link #v()}, placing them after the given index.
     *
     * @param statement The DatabaseStatement to bind into.
     * @param model     The object to convert into the statement
     * @param start     The index after which the values are bound
     */
    @Override
    public final void c(DatabaseStatement statement, PostEntity model, int start) {
        // start lets these values follow placeholders bound earlier. With start 0 they fill
        // positions 1 to 60, matching the 60 columns and 60 question marks of v(). For example,
        // start 2 puts postId at 3, slug at 5 and other5 at 62.
        statement.g(start + 1, model.postId);

        statement.g(start + 2, model.pageShowCatId);

        statement.d(start + 3, model.slug);

        statement.d(start + 4, model.date);

        statement.d(start + 5, model.modified);

        statement.d(start + 6, model.link);

        statement.d(start + 7, model.title);

        statement.d(start + 8, model.excerpt);

        statement.d(start + 9, model.content);

        statement.d(start + 10, model.categories);

        statement.d(start + 11, model.address);

        statement.d(start + 12, model.latitude);

        statement.d(start + 13, model.longitude);

        statement.d(start + 14, model.mobile);

        statement.d(start + 15, model.others);

        statement.d(start + 16, model.firstImg);

        statement.d(start + 17, model.tips);

        statement.d(start + 18, model.route1);

        statement.d(start + 19, model.route2);

        statement.d(start + 20, model.type);

        statement.d(start + 21, model.actionLink);

        statement.d(start + 22, model.feature);

        statement.d(start + 23, model.contacts);

        statement.d(start + 24, model.poster);

        statement.d(start + 25, model.sMobile);

        statement.d(start + 26, model.price1);

        statement.d(start + 27, model.content1);

        statement.d(start + 28, model.link1);

        statement.d(start + 29, model.start1);

        statement.d(start + 30, model.end1);

        statement.d(start + 31, model.total1);

        statement.d(start + 32, model.other1);

        statement.d(start + 33, model.price2);

        statement.d(start + 34, model.content2);

        statement.d(start + 35, model.link2);

        statement.d(start + 36, model.start2);

        statement.d(start + 37, model.end2);

        statement.d(start + 38, model.total2);

        statement.d(start + 39, model.other2);

        statement.d(start + 40, model.price3);

        statement.d(start + 41, model.content3);

        statement.d(start + 42, model.link3);

        statement.d(start + 43, model.start3);

        statement.d(start + 44, model.end3);

        statement.d(start + 45, model.total3);

        statement.d(start + 46, model.other3);

        statement.d(start + 47, model.price4);

        statement.d(start + 48, model.content4);

        statement.d(start + 49, model.link4);

        statement.d(start + 50, model.start4);

        statement.d(start + 51, model.end4);

        statement.d(start + 52, model.total4);

        statement.d(start + 53, model.other4);

        statement.d(start + 54, model.price5);

        statement.d(start + 55, model.content5);

        statement.d(start + 56, model.link5);

        statement.d(start + 57, model.start5);

        statement.d(start + 58, model.end5);

        statement.d(start + 59, model.total5);

        statement.d(start + 60, model.other5);

    }

    /**
     * Builds the condition that matches the model's primary keys.
     *
     * @param model The object whose keys are used
     */
    @Override
    public final k l(PostEntity model) {
        // Both columns are required because the primary key is the pair (post_id,
        // page_show_cat_id). A condition on post_id alone could match several rows that share
        // post_id but differ in page_show_cat_id.
        k clause = k.o();
        clause.m(postId.b(model.postId));
        clause.m(pageShowCatId.b(model.pageShowCatId));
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
    public final boolean g(PostEntity model, DatabaseWrapper wrapper) {
        // Uses the same key condition as l(), so this check agrees with the WHERE clause of D()
        // about which row the model stands for.
        return SQLite.b().b(PostEntity.class).n(l(model)).e(wrapper);
    }

    /**
     * Loads the data from the cursor into the specified model.
     *
     * @param model  The model to load the data into
     * @param cursor The cursor to load the data from
     */
    @Override
    public final void o(FlowCursor cursor, PostEntity model) {
        // Columns are read by name, so the order of these lines does not matter. Each name must
        // still match w(), including "first_img", "actionlink" and "s_mobile", which are spelled
        // differently from their fields.
        model.postId = cursor.c("post_id");
        model.pageShowCatId = cursor.c("page_show_cat_id");
        model.slug = cursor.e("slug");
        model.date = cursor.e("date");
        model.modified = cursor.e("modified");
        model.link = cursor.e("link");
        model.title = cursor.e("title");
        model.excerpt = cursor.e("excerpt");
        model.content = cursor.e("content");
        model.categories = cursor.e("categories");
        model.address = cursor.e("address");
        model.latitude = cursor.e("latitude");
        model.longitude = cursor.e("longitude");
        model.mobile = cursor.e("mobile");
        model.others = cursor.e("others");
        model.firstImg = cursor.e("first_img");
        model.tips = cursor.e("tips");
        model.route1 = cursor.e("route1");
        model.route2 = cursor.e("route2");
        model.type = cursor.e("type");
        model.actionLink = cursor.e("actionlink");
        model.feature = cursor.e("feature");
        model.contacts = cursor.e("contacts");
        model.poster = cursor.e("poster");
        model.sMobile = cursor.e("s_mobile");
        model.price1 = cursor.e("price1");
        model.content1 = cursor.e("content1");
        model.link1 = cursor.e("link1");
        model.start1 = cursor.e("start1");
        model.end1 = cursor.e("end1");
        model.total1 = cursor.e("total1");
        model.other1 = cursor.e("other1");
        model.price2 = cursor.e("price2");
        model.content2 = cursor.e("content2");
        model.link2 = cursor.e("link2");
        model.start2 = cursor.e("start2");
        model.end2 = cursor.e("end2");
        model.total2 = cursor.e("total2");
        model.other2 = cursor.e("other2");
        model.price3 = cursor.e("price3");
        model.content3 = cursor.e("content3");
        model.link3 = cursor.e("link3");
        model.start3 = cursor.e("start3");
        model.end3 = cursor.e("end3");
        model.total3 = cursor.e("total3");
        model.other3 = cursor.e("other3");
        model.price4 = cursor.e("price4");
        model.content4 = cursor.e("content4");
        model.link4 = cursor.e("link4");
        model.start4 = cursor.e("start4");
        model.end4 = cursor.e("end4");
        model.total4 = cursor.e("total4");
        model.other4 = cursor.e("other4");
        model.price5 = cursor.e("price5");
        model.content5 = cursor.e("content5");
        model.link5 = cursor.e("link5");
        model.start5 = cursor.e("start5");
        model.end5 = cursor.e("end5");
        model.total5 = cursor.e("total5");
        model.other5 = cursor.e("other5");
    }

    /**
     * @return A new {@link PostEntity}
     */
    @Override
    public final PostEntity r() {
        return new PostEntity();
    }

    /**
     * @return The model class this adapter handles
     */
    @Override
    public final Class<PostEntity> i(){
        return PostEntity.class;
    }

    /**
     * @return The INSERT INTO VALUES query.
     */
    @Override
    public final String v(){

        // 60 columns and 60 placeholders; both counts must agree with each other and with the
        // offsets in c(). There is no conflict clause, so inserting a key pair that is already
        // present fails on the primary key constraint instead of replacing the row.
        return "INSERT INTO `PostTable`(`post_id`,`page_show_cat_id`,`slug`,`date`,`modified`,`link`,`title`,`excerpt`,`content`,`categories`,`address`,`latitude`,`longitude`,`mobile`,`others`,`first_img`,`tips`,`route1`,`route2`,`type`,`actionlink`,`feature`,`contacts`,`poster`,`s_mobile`,`price1`,`content1`,`link1`,`start1`,`end1`,`total1`,`other1`,`price2`,`content2`,`link2`,`start2`,`end2`,`total2`,`other2`,`price3`,`content3`,`link3`,`start3`,`end3`,`total3`,`other3`,`price4`,`content4`,`link4`,`start4`,`end4`,`total4`,`other4`,`price5`,`content5`,`link5`,`start5`,`end5`,`total5`,`other5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * @return The CREATE TABLE storage query.
     */
    @Override
    public  final String w() {
        // IF NOT EXISTS leaves an existing table unchanged, so a column added here does not appear
        // in a table that was already created. The primary key covers both integer columns
        // together; either may repeat on its own.
        return "CREATE TABLE IF NOT EXISTS `PostTable`(`post_id` INTEGER, `page_show_cat_id` INTEGER, `slug` TEXT, `date` TEXT, `modified` TEXT, `link` TEXT, `title` TEXT, `excerpt` TEXT, `content` TEXT, `categories` TEXT, `address` TEXT, `latitude` TEXT, `longitude` TEXT, `mobile` TEXT, `others` TEXT, `first_img` TEXT, `tips` TEXT, `route1` TEXT, `route2` TEXT, `type` TEXT, `actionlink` TEXT, `feature` TEXT, `contacts` TEXT, `poster` TEXT, `s_mobile` TEXT, `price1` TEXT, `content1` TEXT, `link1` TEXT, `start1` TEXT, `end1` TEXT, `total1` TEXT, `other1` TEXT, `price2` TEXT, `content2` TEXT, `link2` TEXT, `start2` TEXT, `end2` TEXT, `total2` TEXT, `other2` TEXT, `price3` TEXT, `content3` TEXT, `link3` TEXT, `start3` TEXT, `end3` TEXT, `total3` TEXT, `other3` TEXT, `price4` TEXT, `content4` TEXT, `link4` TEXT, `start4` TEXT, `end4` TEXT, `total4` TEXT, `other4` TEXT, `price5` TEXT, `content5` TEXT, `link5` TEXT, `start5` TEXT, `end5` TEXT, `total5` TEXT, `other5` TEXT, PRIMARY KEY(`post_id`, `page_show_cat_id`))";
    }

    /**
     * The table name in the DB.
     */
    @Override
    public  final String b() {
        // Quoted with backticks in the same way as the table name inside the SQL strings above.
        return "`PostTable`";
    }

    /**
     * @return The UPDATE statement
     */
    @Override
    public  final String D() {
        // 62 placeholders: 60 in SET, then post_id and page_show_cat_id in WHERE, bound by a() in
        // that order.
        return "UPDATE `PostTable` SET `post_id`=?,`page_show_cat_id`=?,`slug`=?,`date`=?,`modified`=?,`link`=?,`title`=?,`excerpt`=?,`content`=?,`categories`=?,`address`=?,`latitude`=?,`longitude`=?,`mobile`=?,`others`=?,`first_img`=?,`tips`=?,`route1`=?,`route2`=?,`type`=?,`actionlink`=?,`feature`=?,`contacts`=?,`poster`=?,`s_mobile`=?,`price1`=?,`content1`=?,`link1`=?,`start1`=?,`end1`=?,`total1`=?,`other1`=?,`price2`=?,`content2`=?,`link2`=?,`start2`=?,`end2`=?,`total2`=?,`other2`=?,`price3`=?,`content3`=?,`link3`=?,`start3`=?,`end3`=?,`total3`=?,`other3`=?,`price4`=?,`content4`=?,`link4`=?,`start4`=?,`end4`=?,`total4`=?,`other4`=?,`price5`=?,`content5`=?,`link5`=?,`start5`=?,`end5`=?,`total5`=?,`other5`=? WHERE `post_id`=? AND `page_show_cat_id`=?";
    }

}

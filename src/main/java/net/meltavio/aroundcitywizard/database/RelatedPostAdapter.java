package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.k;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps RelatedPostEntity to PostRelatedTable. The column order parent_post_id, post_id, address
 * through feature must agree across c(), a(), v() and D(), or values land in the wrong columns.
 */
public final class RelatedPostAdapter extends ModelAdapter<RelatedPostEntity> {

    public final static Property<Integer> parentPostIdColumn = new Property<>(RelatedPostEntity.class, "parent_post_id");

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
     * Binds the 13 INSERT values of v(), shifted by index. With index 0 they fill placeholders 1
     * to 13.
     */
    @Override
    public final void c(DatabaseStatement wrapper , RelatedPostEntity modelRel,
                              int index) {
        wrapper.g(1 + index, modelRel.parentPostId);

        wrapper.g(2 + index, modelRel.postId);

        wrapper.d(3 + index, modelRel.address);

        wrapper.d(4 + index, modelRel.longitude);

        wrapper.d(5 + index, modelRel.latitude);

        wrapper.d(6 + index, modelRel.title);

        wrapper.d(7 + index, modelRel.link);

        wrapper.d(8 + index, modelRel.imgUrl);

        wrapper.d(9 + index, modelRel.excerpt);

        wrapper.d(10 + index, modelRel.tips);

        wrapper.d(11 + index, modelRel.calendar1);

        wrapper.d(12 + index, modelRel.calendar2);

        wrapper.d(13 + index, modelRel.feature);
    }

    /**
     * Binds all 15 placeholders of D(): 13 SET values in column order, then the two key values of
     * the WHERE clause.
     */
    @Override
    public final void a(DatabaseStatement wrapper , RelatedPostEntity modelRel) {

        wrapper.g(1, modelRel.parentPostId);

        wrapper.g(2, modelRel.postId);

        wrapper.d(3, modelRel.address);

        wrapper.d(4, modelRel.longitude);

        wrapper.d(5, modelRel.latitude);

        wrapper.d(6, modelRel.title);

        wrapper.d(7, modelRel.link);

        wrapper.d(8, modelRel.imgUrl);

        wrapper.d(9, modelRel.excerpt);

        wrapper.d(10, modelRel.tips);

        wrapper.d(11, modelRel.calendar1);

        wrapper.d(12, modelRel.calendar2);

        wrapper.d(13, modelRel.feature);

        // primary key values for the WHERE clause of the update statement
        wrapper.g(14, modelRel.parentPostId);
        wrapper.g(15, modelRel.postId);
    }

    /**
     * Queries PostRelatedTable with the key conditions from l(), so only parentPostId and postId
     * decide a match.
     */
    @Override
    public final boolean g( RelatedPostEntity modelRel, DatabaseWrapper wrapper) {
        return SQLite.b().b(RelatedPostEntity.class).n(l(modelRel)).e(wrapper);
    }

    @Override
    public final k l(RelatedPostEntity modelRel) {
        k conditions =  k.o();
        // Both key columns are needed. postId alone would match the same related post under every
        // parent.
        conditions.m(RelatedPostAdapter.parentPostIdColumn.b(modelRel.parentPostId));
        conditions.m(RelatedPostAdapter.postIdColumn.b(modelRel.postId));
        return conditions;
    }

    /**
     * Reads by column name, so the order of these reads does not have to follow the binding order.
     */
    @Override
    public final void o(FlowCursor cursor , RelatedPostEntity modelRel) {
        modelRel.parentPostId = cursor.c("parent_post_id");
        modelRel.postId = cursor.c("post_id");
        modelRel.address = cursor.e("address");
        modelRel.longitude = cursor.e("longitude");
        modelRel.latitude = cursor.e("latitude");
        modelRel.title = cursor.e("title");
        modelRel.link = cursor.e("link");
        modelRel.imgUrl = cursor.e("img_url");
        modelRel.excerpt = cursor.e("excerpt");
        modelRel.tips = cursor.e("tips");
        modelRel.calendar1 = cursor.e("calendar1");
        modelRel.calendar2 = cursor.e("calendar2");
        modelRel.feature = cursor.e("feature");
    }

    @Override
    public final RelatedPostEntity r() {
        return new RelatedPostEntity();
    }

    @Override
    public final Class<RelatedPostEntity> i() {
        return RelatedPostEntity.class;
    }

    @Override
    public final String b() {
        return "`PostRelatedTable`";
    }

    @Override
    public final String D() {
        // The WHERE clause matches both primary key columns, and a() binds them last at positions
        // 14 and 15.
        return "UPDATE `PostRelatedTable` SET `parent_post_id`=?,`post_id`=?,`address`=?,`longitude`=?,`latitude`=?,`title`=?,`link`=?,`img_url`=?,`excerpt`=?,`tips`=?,`calendar1`=?,`calendar2`=?,`feature`=? WHERE `parent_post_id`=? AND `post_id`=?";
    }

    @Override
    public final String v() {
        return "INSERT INTO `PostRelatedTable`(`parent_post_id`,`post_id`,`address`,`longitude`,`latitude`,`title`,`link`,`img_url`,`excerpt`,`tips`,`calendar1`,`calendar2`,`feature`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String w() {
        // The composite primary key allows one row per parent and related post pair. No column is
        // NOT NULL, so a null tips is stored as is.
        return "CREATE TABLE IF NOT EXISTS `PostRelatedTable`(`parent_post_id` INTEGER, `post_id` INTEGER, `address` TEXT, `longitude` TEXT, `latitude` TEXT, `title` TEXT, `link` TEXT, `img_url` TEXT, `excerpt` TEXT, `tips` TEXT, `calendar1` TEXT, `calendar2` TEXT, `feature` TEXT, PRIMARY KEY(`parent_post_id`, `post_id`))";
    }

}

/*
 * Converts posts between their JSON bean form and cached database rows, and reads and writes that
 * cache. savePost flattens a PostJson into one PostEntity tagged with the category it was saved
 * for, plus one RelatedPostEntity per related item keyed by the parent's id. toPostJson rebuilds
 * the bean from a PostEntity and queries its related rows back by that parent id. loadPosts
 * selects the cached rows of a category, converts each, and orders them with newestFirst. All
 * storage goes through DBFlow's SQLite query builder and BaseModel exists, insert and update.
 */
package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.meltavio.aroundcitywizard.Bean.ExtrasPostJson;
import net.meltavio.aroundcitywizard.Bean.PostContent;
import net.meltavio.aroundcitywizard.Bean.PostExcerpt;
import net.meltavio.aroundcitywizard.Bean.PostJson;
import net.meltavio.aroundcitywizard.Bean.PostTitle;
import net.meltavio.aroundcitywizard.Bean.RelatedJson;
import net.meltavio.aroundcitywizard.core.AppUtils;

public class PostConverter {

    /**
     * Orders posts by the Date that AppUtils.parseDate gives for each date string, parsing both
     * strings again on every comparison.
     */
    public static final Comparator<PostJson> newestFirst = new Comparator<PostJson>() {
        @Override
        public int compare(PostJson o1, PostJson o2) {
            Date date1 = AppUtils.parseDate(o1.getDate());
            Date date2 = AppUtils.parseDate(o2.getDate());

            // A post whose date AppUtils.parseDate returns null for sorts after the dated ones.
            if(date1==null || date2==null)
                return date1==null ? (date2==null ? 0 : 1) : -1 ;

            // Later posts first. For example, a post from day 2 sorts before one from day 1, and
            // posts of one date compare equal.
            return date2.compareTo(date1) ;
        }
    } ;

    /**
     * Builds a PostJson from a cached row plus its related rows. It returns null only for null
     * input. pageShowCatId and others are not copied back.
     */
    public static PostJson toPostJson(PostEntity intermediate){

        if(intermediate==null)
            return null ;

        PostJson json = new PostJson();

        // categories are stored as ";"-joined ids, the first item is skipped
        if(intermediate.categories!=null && !intermediate.categories.isEmpty()){
            // savePost writes a ';' before each id and one after the last, so the first split item
            // is the text that preceded the first id and is dropped, and split drops the trailing
            // empty item; stored text ending ';3;7;' gives [3, 7]. A non-numeric later item throws
            // NumberFormatException.
            String items[] = intermediate.categories.split(";");
            // With a single item, such as text holding no ';', cats is an empty array.
            int cats[] = new int[items.length-1] ;
            for(int i=1 ; i<items.length ; i++){
                cats[i-1] = Integer.parseInt(items[i]);
            }
            json.setCategories(cats);
        }

        // content
        PostContent content = new PostContent();
        // Content, excerpt and title are wrapped back into their bean objects through SetRendered,
        // matching the GetRendered values savePost stored.
        content.SetRendered(intermediate.content);
        json.setContent(content);

        // The date stays the raw string; newestFirst parses it only when sorting.
        json.setDate(intermediate.date);

        PostExcerpt excerpt = new PostExcerpt();
        excerpt.SetRendered(intermediate.excerpt);
        json.setExcerpt(excerpt);

        // id
        json.setId(intermediate.postId);

        // link
        json.setLink(intermediate.link);

        // slug
        json.setSlug(intermediate.slug);

        // post title
        PostTitle title = new PostTitle();
        title.SetRendered(intermediate.title);
        json.setTitle(title);

        json.setModified(intermediate.modified);

        // post extra info
        ExtrasPostJson extrasPostJson = new ExtrasPostJson() ;
        extrasPostJson.setActionlink(intermediate.actionLink);
        extrasPostJson.setAddress(intermediate.address);
        extrasPostJson.setFeature(intermediate.feature);
        extrasPostJson.setFirst_img(intermediate.firstImg);
        extrasPostJson.setLatitude(intermediate.latitude);
        extrasPostJson.setLongitude(intermediate.longitude);
        extrasPostJson.setMobile(intermediate.mobile);
        extrasPostJson.setRoute1(intermediate.route1);
        extrasPostJson.setRoute2(intermediate.route2);
        extrasPostJson.setTips(intermediate.tips);
        extrasPostJson.setType(intermediate.type);
        extrasPostJson.setContacts(intermediate.contacts);
        extrasPostJson.setPoster(intermediate.poster);
        extrasPostJson.setS_mobile(intermediate.sMobile);

        // five events
        extrasPostJson.setPrice1(intermediate.price1);
        extrasPostJson.setLink1(intermediate.link1);
        extrasPostJson.setContent1(intermediate.content1);
        extrasPostJson.setStart1(intermediate.start1);
        extrasPostJson.setEnd1(intermediate.end1);
        extrasPostJson.setOther1(intermediate.other1);
        extrasPostJson.setTotal1(intermediate.total1);

        extrasPostJson.setPrice2(intermediate.price2);
        extrasPostJson.setLink2(intermediate.link2);
        extrasPostJson.setContent2(intermediate.content2);
        extrasPostJson.setStart2(intermediate.start2);
        extrasPostJson.setEnd2(intermediate.end2);
        extrasPostJson.setOther2(intermediate.other2);
        extrasPostJson.setTotal2(intermediate.total2);

        extrasPostJson.setPrice3(intermediate.price3);
        extrasPostJson.setLink3(intermediate.link3);
        extrasPostJson.setContent3(intermediate.content3);
        extrasPostJson.setStart3(intermediate.start3);
        extrasPostJson.setEnd3(intermediate.end3);
        extrasPostJson.setOther3(intermediate.other3);
        extrasPostJson.setTotal3(intermediate.total3);

        extrasPostJson.setPrice4(intermediate.price4);
        extrasPostJson.setLink4(intermediate.link4);
        extrasPostJson.setContent4(intermediate.content4);
        extrasPostJson.setStart4(intermediate.start4);
        extrasPostJson.setEnd4(intermediate.end4);
        extrasPostJson.setOther4(intermediate.other4);
        extrasPostJson.setTotal4(intermediate.total4);

        extrasPostJson.setPrice5(intermediate.price5);
        extrasPostJson.setLink5(intermediate.link5);
        extrasPostJson.setContent5(intermediate.content5);
        extrasPostJson.setStart5(intermediate.start5);
        extrasPostJson.setEnd5(intermediate.end5);
        extrasPostJson.setOther5(intermediate.other5);
        extrasPostJson.setTotal5(intermediate.total5);

        // related
        List<RelatedPostEntity> relatedPostEntities
                = SQLite.select().from(RelatedPostEntity.class)
                .where(RelatedPostAdapter.parentPostIdColumn.is(intermediate.postId)).queryList();

        // Related rows come from the query above, whose parentPostId equals this post's postId, so
        // only items savePost stored under the same id appear.
        ArrayList<RelatedJson> relatedJsonList = new ArrayList<>() ;
        for(RelatedPostEntity p : relatedPostEntities){
            RelatedJson r = new RelatedJson() ;
            r.setTips(p.tips);
            r.setAddress(p.address);
            r.setCalendar1(p.calendar1);
            r.setCalendar2(p.calendar2);
            r.setExcerpt(p.excerpt);
            r.setFeature(p.feature);
            r.setId(p.postId);
            r.setImg_url(p.imgUrl);
            r.setLatitude(p.latitude);
            r.setLongitude(p.longitude);
            r.setLink(p.link);
            r.setTitle(p.title);
            relatedJsonList.add(r) ;
        }

        // The list is set even when empty, so getPost_related() on a converted post is never null,
        // which the size checks in PostMarkers rely on.
        extrasPostJson.setPost_related(relatedJsonList) ;

        json.setExtras_post_info(extrasPostJson);
        return json ;
    }

    public static ArrayList<PostJson> loadPosts(int categoryId){

        ArrayList<PostJson> jsonList = new ArrayList<>() ;

        // Selects the rows whose pageShowCatId equals categoryId, the value savePost stored with
        // each row.
        List<PostEntity> postEntities
                = SQLite.select().from(PostEntity.class)
                .where(PostTableAdapter.pageShowCatId.is(categoryId)).queryList();

        // toPostJson runs its own related-row query for each row, so loading n posts runs n+1
        // queries.
        for(PostEntity p : postEntities){
            PostJson json = toPostJson(p);
            if(json!=null)
                jsonList.add(json);
        }

        // Posts with dates that cannot be parsed come last.
        Collections.sort(jsonList , newestFirst);
        // With no matching rows the result is an empty list, not null.
        return jsonList;
    }

    /**
     * json and its extras, content, excerpt and title are all dereferenced, so a null in any of
     * them throws before the post row is written; a null related list throws after it. The method
     * returns 0 whenever it completes.
     */
    public static int savePost(PostJson json , int categoryId){

        PostEntity entity = new PostEntity() ;
        entity.pageShowCatId = categoryId;
        entity.postId = json.getId() ;
        entity.slug = json.getSlug();
        entity.date = json.getDate();
        entity.modified = json.getModified();
        entity.actionLink = json.getExtras_post_info().getActionlink();
        entity.address = json.getExtras_post_info().getAddress();
        entity.content = json.getContent().GetRendered();
        entity.price1 = json.getExtras_post_info().getPrice1();
        entity.content1 = json.getExtras_post_info().getContent1();
        entity.start1 = json.getExtras_post_info().getStart1() ;
        entity.end1 = json.getExtras_post_info().getEnd1();
        entity.link1 = json.getExtras_post_info().getLink1();
        entity.other1 = json.getExtras_post_info().getOther1();
        entity.total1 = json.getExtras_post_info().getTotal1();

        entity.price2 = json.getExtras_post_info().getPrice2();
        entity.content2 = json.getExtras_post_info().getContent2();
        entity.start2 = json.getExtras_post_info().getStart2() ;
        entity.end2 = json.getExtras_post_info().getEnd2();
        entity.link2 = json.getExtras_post_info().getLink2();
        entity.other2 = json.getExtras_post_info().getOther2();
        entity.total2 = json.getExtras_post_info().getTotal2();

        entity.price3 = json.getExtras_post_info().getPrice3();
        entity.content3 = json.getExtras_post_info().getContent3();
        entity.start3 = json.getExtras_post_info().getStart3() ;
        entity.end3 = json.getExtras_post_info().getEnd3();
        entity.link3 = json.getExtras_post_info().getLink3();
        entity.other3 = json.getExtras_post_info().getOther3();
        entity.total3 = json.getExtras_post_info().getTotal3();

        entity.price4 = json.getExtras_post_info().getPrice4();
        entity.content4 = json.getExtras_post_info().getContent4();
        entity.start4 = json.getExtras_post_info().getStart4() ;
        entity.end4 = json.getExtras_post_info().getEnd4();
        entity.link4 = json.getExtras_post_info().getLink4();
        entity.other4 = json.getExtras_post_info().getOther4();
        entity.total4 = json.getExtras_post_info().getTotal4();

        entity.price5 = json.getExtras_post_info().getPrice5();
        entity.content5 = json.getExtras_post_info().getContent5();
        entity.start5 = json.getExtras_post_info().getStart5();
        entity.end5 = json.getExtras_post_info().getEnd5();
        entity.link5 = json.getExtras_post_info().getLink5();
        entity.other5 = json.getExtras_post_info().getOther5();
        entity.total5 = json.getExtras_post_info().getTotal5();

        entity.excerpt = json.getExcerpt().GetRendered();
        entity.feature = json.getExtras_post_info().getFeature();
        entity.firstImg = json.getExtras_post_info().getFirst_img();
        entity.latitude = json.getExtras_post_info().getLatitude();
        entity.longitude = json.getExtras_post_info().getLongitude();
        entity.link = json.getLink();
        entity.others = json.getExtras_post_info().getOthers();
        entity.route1 = json.getExtras_post_info().getRoute1();
        entity.route2 = json.getExtras_post_info().getRoute2();
        entity.mobile = json.getExtras_post_info().getMobile();
        entity.tips = json.getExtras_post_info().getTips();
        entity.title = json.getTitle().GetRendered();
        entity.type = json.getExtras_post_info().getType() ;
        entity.contacts = json.getExtras_post_info().getContacts();
        entity.poster = json.getExtras_post_info().getPoster();
        entity.sMobile = json.getExtras_post_info().getS_mobile() ;

        // append categories
        if(json.getCategories()!=null){
            for(int c : json.getCategories()){
                // append category
                entity.categories += ";";
                entity.categories += c ;
            }

            entity.categories += ";" ;
        }

        // The model adapter's primary-key check for PostEntity decides whether the row exists; a
        // match is updated in place, otherwise a new row is inserted.
        if(!entity.exists()){
            entity.insert() ;
        }
        else{
            entity.update() ;
        }

        // save related posts
        for(RelatedJson r : json.getExtras_post_info().getPost_related()){
            RelatedPostEntity rpe = new RelatedPostEntity() ;

            rpe.postId = r.getId() ;
            // Links the row to this post; toPostJson finds related rows by this value.
            rpe.parentPostId = json.getId();
            rpe.address = r.getAddress() ;
            rpe.calendar1 = r.getCalendar1() ;
            rpe.calendar2 = r.getCalendar2() ;
            rpe.excerpt = r.getExcerpt() ;
            rpe.feature = r.getFeature() ;
            rpe.imgUrl = r.getImg_url() ;
            rpe.link = r.getLink() ;
            rpe.latitude = r.getLatitude() ;
            rpe.longitude = r.getLongitude() ;
            rpe.tips = r.getTips() ;
            rpe.title = r.getTitle() ;

            if(!rpe.exists()){
                rpe.insert() ;
            }
            else{
                rpe.update() ;
            }
        }

        // saved
        return 0 ;
    }
}

/*
 * Holds one cached post as a flat row: savePost fills its fields from a PostJson and toPostJson
 * reads them back, with storage coming from DBFlow's BaseModel through the model adapter for this
 * class. The five numbered groups of price, content, start, end, link, other and total hold the
 * five event slots of the post's extra info.
 */
package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class PostEntity extends BaseModel{

    /**
     * The category the post was saved under; loadPosts selects rows by it, and -1 means it was
     * never set.
     */
    public int pageShowCatId = -1;

    public int postId = -1 ;

    public String others = "";

    public String mobile = "";

    public String longitude = "";

    public String latitude = "";

    public String route2;

    public String route1;

    public String address = "";

    /**
     * Starts null, unlike most strings here; savePost appends each category id after a ';' and
     * closes with one more, and toPostJson skips the first split item.
     */
    public String categories ;

    public String content = "";

    public String excerpt = "";

    public String title = "";

    public String actionLink = "";

    public String type ;

    public String sMobile = "";

    public String contacts = "";

    public String poster = "";

    public String modified = "";

    public String date = "";

    public String link = "";

    public String slug = "";

    public String feature;

    public String firstImg;

    public String tips;

    public String other1 = "";

    public String total1 = "";

    public String end1 = "";

    public String start1 = "";

    public String link1 = "";

    public String content1 = "";

    public String price1 = "";

    public String other2 = "";

    public String total2 = "";

    public String end2 = "";

    public String start2 = "";

    public String link2 = "";

    public String content2 = "";

    public String price2 = "";

    public String other3 = "";

    public String total3 = "";

    public String end3 = "";

    public String start3 = "";

    public String link3 = "";

    public String content3 = "";

    public String price3 = "";

    public String other4 = "";

    public String total4 = "";

    public String end4 = "";

    public String start4 = "";

    public String link4 = "";

    public String content4 = "";

    public String price4 = "";

    public String other5 = "";

    public String total5 = "";

    public String end5 = "";

    public String start5 = "";

    public String link5 = "";

    public String content5 = "";

    public String price5 = "";
}

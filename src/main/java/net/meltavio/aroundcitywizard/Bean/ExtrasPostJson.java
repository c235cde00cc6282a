/*
 * Flat, serializable form of a post's extra details, in which each order slot is spread over
 * numbered fields and getOrderItem gathers the filled slots into a list of OrderContentItem.
 * Fields are read and written through plain getters and setters, except the five units and others,
 * which have getters only. getOrderItem reads the current field values on every call, so a change
 * made through a setter shows up in the next list it builds.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post's extras_post_info: its action type (100 map, 200/201/202/205 order, 300 call, 400
 * link), contact, place and route texts, up to five order slots (price, content, link, start, end,
 * other, total, unit) and the related posts. Every string starts empty and the list non-null.
 */
public class ExtrasPostJson implements Serializable {
    /**
     * Pinned, so instances serialized earlier still deserialize after fields are added or removed
     * compatibly.
     */
    private static final long serialVersionUID = 7382351359868556988L;
    /**
     * Held as text, so action codes such as "100" must be compared as strings, not as numbers.
     */
    private String type = "";
    private String actionlink = "";
    private String mobile = "";
    private String first_img = "";
    private String address = "";
    /**
     * Two route texts with fixed numbers; a third would need its own field and accessors.
     */
    private String route1 = "";
    private String route2 = "";
    private String tips = "";
    private String feature = "";
    /**
     * Latitude and longitude stay strings as received; converting them is up to the reader, and
     * the empty default does not parse as a number (Double.parseDouble throws on it).
     */
    private String latitude = "";
    private String longitude = "";
    private String contacts = "";
    private String poster = "";
    private String s_mobile = "";
    /**
     * Slot 1 of five: price, content, link, start, end, other and total, with its unit kept
     * further down in unit1. Slots 2 to 5 repeat the same seven fields.
     */
    private String price1 = "";
    private String content1 = "";
    private String link1 = "";
    private String start1 = "";
    private String end1 = "";
    private String other1 = "";
    private String total1 = "";
    /**
     * Slot 2; getOrderItem includes it only when price2 or content2 holds more than whitespace.
     */
    private String price2 = "";
    private String content2 = "";
    private String link2 = "";
    private String start2 = "";
    private String end2 = "";
    private String other2 = "";
    private String total2 = "";
    private String price3 = "";
    private String content3 = "";
    private String link3 = "";
    private String start3 = "";
    private String end3 = "";
    private String other3 = "";
    private String total3 = "";
    private String price4 = "";
    private String content4 = "";
    private String link4 = "";
    private String start4 = "";
    private String end4 = "";
    private String other4 = "";
    private String total4 = "";
    /**
     * Slot 5 is the last; a sixth slot would need fields here and a new row in getOrderItem's
     * table.
     */
    private String price5 = "";
    private String content5 = "";
    private String link5 = "";
    private String start5 = "";
    private String end5 = "";
    private String other5 = "";
    private String total5 = "";
    /**
     * Units for slots 1 to 5, with no setters; getOrderItem copies each into its slot's
     * amount_meta.
     */
    private String unit1 = "";
    private String unit2 = "";
    private String unit3 = "";
    private String unit4 = "";
    private String unit5 = "";
    /**
     * Has a getter only and takes no part in the order slots.
     */
    private String others = "";
    /**
     * setPost_related replaces this list wholesale and accepts null as well.
     */
    private ArrayList<RelatedJson> post_related = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActionlink() {
        return actionlink;
    }

    public void setActionlink(String actionlink) {
        this.actionlink = actionlink;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFirst_img() {
        return first_img;
    }

    public void setFirst_img(String first_img) {
        this.first_img = first_img;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRoute1() {
        return route1;
    }

    public void setRoute1(String route1) {
        this.route1 = route1;
    }

    public String getRoute2() {
        return route2;
    }

    public void setRoute2(String route2) {
        this.route2 = route2;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getS_mobile() {
        return s_mobile;
    }

    public void setS_mobile(String s_mobile) {
        this.s_mobile = s_mobile;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getStart1() {
        return start1;
    }

    public void setStart1(String start1) {
        this.start1 = start1;
    }

    public String getEnd1() {
        return end1;
    }

    public void setEnd1(String end1) {
        this.end1 = end1;
    }

    public String getOther1() {
        return other1;
    }

    public void setOther1(String other1) {
        this.other1 = other1;
    }

    public String getTotal1() {
        return total1;
    }

    public void setTotal1(String total1) {
        this.total1 = total1;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public String getStart2() {
        return start2;
    }

    public void setStart2(String start2) {
        this.start2 = start2;
    }

    public String getEnd2() {
        return end2;
    }

    public void setEnd2(String end2) {
        this.end2 = end2;
    }

    public String getOther2() {
        return other2;
    }

    public void setOther2(String other2) {
        this.other2 = other2;
    }

    public String getTotal2() {
        return total2;
    }

    public void setTotal2(String total2) {
        this.total2 = total2;
    }

    public String getPrice3() {
        return price3;
    }

    public void setPrice3(String price3) {
        this.price3 = price3;
    }

    public String getContent3() {
        return content3;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public String getLink3() {
        return link3;
    }

    public void setLink3(String link3) {
        this.link3 = link3;
    }

    public String getStart3() {
        return start3;
    }

    public void setStart3(String start3) {
        this.start3 = start3;
    }

    public String getEnd3() {
        return end3;
    }

    public void setEnd3(String end3) {
        this.end3 = end3;
    }

    public String getOther3() {
        return other3;
    }

    public void setOther3(String other3) {
        this.other3 = other3;
    }

    public String getTotal3() {
        return total3;
    }

    public void setTotal3(String total3) {
        this.total3 = total3;
    }

    public String getPrice4() {
        return price4;
    }

    public void setPrice4(String price4) {
        this.price4 = price4;
    }

    public String getContent4() {
        return content4;
    }

    public void setContent4(String content4) {
        this.content4 = content4;
    }

    public String getLink4() {
        return link4;
    }

    public void setLink4(String link4) {
        this.link4 = link4;
    }

    public String getStart4() {
        return start4;
    }

    public void setStart4(String start4) {
        this.start4 = start4;
    }

    public String getEnd4() {
        return end4;
    }

    public void setEnd4(String end4) {
        this.end4 = end4;
    }

    public String getOther4() {
        return other4;
    }

    public void setOther4(String other4) {
        this.other4 = other4;
    }

    public String getTotal4() {
        return total4;
    }

    public void setTotal4(String total4) {
        this.total4 = total4;
    }

    public String getPrice5() {
        return price5;
    }

    public void setPrice5(String price5) {
        this.price5 = price5;
    }

    public String getContent5() {
        return content5;
    }

    public void setContent5(String content5) {
        this.content5 = content5;
    }

    public String getLink5() {
        return link5;
    }

    public void setLink5(String link5) {
        this.link5 = link5;
    }

    public String getStart5() {
        return start5;
    }

    public void setStart5(String start5) {
        this.start5 = start5;
    }

    public String getEnd5() {
        return end5;
    }

    public void setEnd5(String end5) {
        this.end5 = end5;
    }

    public String getOther5() {
        return other5;
    }

    public void setOther5(String other5) {
        this.other5 = other5;
    }

    public String getTotal5() {
        return total5;
    }

    public void setTotal5(String total5) {
        this.total5 = total5;
    }

    public String getUnit1() {
        return unit1;
    }

    public String getUnit2() {
        return unit2;
    }

    public String getUnit3() {
        return unit3;
    }

    public String getUnit4() {
        return unit4;
    }

    public String getUnit5() {
        return unit5;
    }

    public String getOthers() {
        return others;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public ArrayList<RelatedJson> getPost_related() {
        return post_related;
    }

    /**
     * The argument becomes the stored list, so later changes the caller makes to it show here too.
     */
    public void setPost_related(ArrayList<RelatedJson> post_related) {
        this.post_related = post_related;
    }

    /**
     * The order items, built afresh on each call from the slots whose price or content is set, in
     * slot order; the unit goes to amount_meta.
     */
    public ArrayList<OrderContentItem> getOrderItem() {
        // One row per slot, with columns in OrderContentItem order: price, content, link, start,
        // end, other, total, unit. The table holds the field values at call time, so later setter
        // calls do not alter a list already returned.
        String[][] slots = {
                {price1, content1, link1, start1, end1, other1, total1, unit1},
                {price2, content2, link2, start2, end2, other2, total2, unit2},
                {price3, content3, link3, start3, end3, other3, total3, unit3},
                {price4, content4, link4, start4, end4, other4, total4, unit4},
                {price5, content5, link5, start5, end5, other5, total5, unit5}};
        // A fresh list on each call; with all five slots empty it stays empty, never null.
        ArrayList<OrderContentItem> items = new ArrayList<>();
        for (String[] slot : slots) {
            // A slot counts only when price or content has non-whitespace text. Example: price1 ""
            // and content1 "  " skip slot 1, while price2 "30" and content2 "" keep slot 2. The
            // list then holds one item, whose link, start, end and other may still be empty.
            if (isEmpty(slot[0]) && isEmpty(slot[1])) {
                continue;
            }
            // Every column is copied as it is, so empty or null link, start, end, other or total
            // values carry over unchanged.
            OrderContentItem item = new OrderContentItem();
            item.price = slot[0];
            item.content = slot[1];
            item.link = slot[2];
            item.start = slot[3];
            item.end = slot[4];
            item.other = slot[5];
            item.total = slot[6];
            // The unit lands in amount_meta; OrderContentItem is given no field named unit here.
            item.amount_meta = slot[7];
            items.add(item);
        }
        // Item order follows slot order, so the first filled slot becomes item 0 even when slot 1
        // is skipped.
        return items;
    }

    /**
     * Null counts as empty along with blank text, since a setter can store null in any slot field.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}

/*
 * Order record with nineteen private fields and no initializers. Strings start null and ints start
 * 0. Eight fields have setters; the others can only be read from outside this class.
 */
package net.meltavio.aroundcitywizard.Bean;

public class OrderItem {
    /**
     * Like status, id, post_id and pay_type, this is an int and reads 0 until set.
     */
    private int amount;
    private String amount_meta;
    private String comment;
    private String contact;
    private String content;
    private String create_time;
    private int id;
    private String link;
    private String mobile;
    private String name;
    private String order_string;
    private String other;
    /**
     * An int here, unlike OrderInfo's string pay_type, so the two records cannot share values
     * without conversion.
     */
    private int pay_type;
    private String price;
    private int post_id;
    private int status;
    /**
     * Has no setter; it can be read through getSubject but not assigned from outside.
     */
    private String subject;
    private String trade_no;
    private String use_time;

    public int getAmount() {
        return amount;
    }

    public String getAmount_meta() {
        return amount_meta;
    }

    public String getComment() {
        return comment;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getOrder_string() {
        return order_string;
    }

    public String getOther() {
        return other;
    }

    public int getPay_type() {
        return pay_type;
    }

    public int getPost_id() {
        return post_id;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getTrade_no() {
        return trade_no;
    }

    /**
     * Setters exist only for amount, amount_meta, comment, contact, content, id, order_string and
     * price.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAmount_meta(String amount_meta) {
        this.amount_meta = amount_meta;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_string(String order_string) {
        this.order_string = order_string;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

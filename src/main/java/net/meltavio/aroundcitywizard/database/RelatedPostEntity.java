/*
 * Holds one related item as a row: parentPostId and postId together form the table key, and the
 * remaining strings start empty except tips, which starts null.
 */
package net.meltavio.aroundcitywizard.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class RelatedPostEntity extends BaseModel {

    public int postId = -1 ;

    public int parentPostId = -1 ;

    public String feature = "" ;

    public String calendar2 = "" ;

    public String calendar1 = "" ;

    public String excerpt = "" ;

    public String imgUrl = "" ;

    public String link = "" ;

    public String title = "" ;

    public String latitude = "" ;

    public String longitude = "" ;

    public String address = "" ;

    public String tips ;
}
